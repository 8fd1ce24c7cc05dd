/*
 * Checks two permission steps in one run. The signed-in main activity starts PermissionsActivity,
 * which must ask for exactly Consts.PERMISSIONS and finish once they are granted. Later, after the
 * controller writes gpsbot on and both GPS delays pass, the main activity must ask for coarse and
 * fine location. Granting those must put the coordinates given to phoneAt into Global.
 */
package com.evdevan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evdevan.activities.PermissionsActivity;
import com.evdevan.utils.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest extends AppTestBase {

    /**
     * Two grant results, used as the answer to both permission requests below.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    @Test
    public void cameraAndMicrophoneAskedAndGrantedLocationIsRead() {
        phoneAt(-33.75, 151.5);

        MainActivity main = signedInMain();
        Intent asked;
        // The main activity may start other activities first, so started intents are taken in
        // order until the one for PermissionsActivity; if none is left, getNextStartedActivity
        // gives null and the loop fails on it.
        do asked = shadowOf(main).getNextStartedActivity();
        while (!asked.getComponent().getClassName().equals(PermissionsActivity.class.getName()));
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, asked).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertArrayEquals(Consts.PERMISSIONS, request.requestedPermissions);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, GRANTED);
        assertTrue(permissions.isFinishing());

        controllerWrites("gpsbot", "on");
        // Waits for the sum of both delays so that the scheduled location read has run and asked
        // for permission.
        idle(MainActivity.TIME_TO_START_GET_GPS_LOCATION + MainActivity.TIME_TO_UPDATE_GPS_LOCATION);
        request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
        // The shadow application gets the permissions too, because the result array passed to the
        // callback does not change what later permission checks return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, GRANTED);
        assertEquals(-33.75, Global.LATITUDE, 0);
        assertEquals(151.5, Global.LONGITUDE, 0);
    }
}
