/*
 * Shows the system permission request for the permissions passed to startActivity, or for audio
 * recording alone when checkOnlyAudio is true. It closes itself on the user's answer whether or
 * not anything was granted.
 */
package com.evdevan.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks for the permissions that the robot's video needs and finishes once the user has answered.
 */
public class PermissionsActivity extends Activity {

    private static final int PERMISSION_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "extraPermissions";
    private static final String EXTRA_CHECK_ONLY_AUDIO = "checkOnlyAudio";

    public static void startActivity(Activity activity, boolean checkOnlyAudio, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_CHECK_ONLY_AUDIO, checkOnlyAudio);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkOnlyAudio overrides the permission list, so a caller asking for audio only can pass
        // no permissions.
        String[] permissions = getIntent().getBooleanExtra(EXTRA_CHECK_ONLY_AUDIO, false)
                ? new String[]{Manifest.permission.RECORD_AUDIO}
                : getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        requestPermissions(permissions, PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not read, so callers must check again, for example with
        // PermissionsChecker.
        finish();
    }
}
