/*
 * Reports whether the app lacks any of the given permissions: true at the first denied one, false
 * when all are granted or none are given.
 */
package com.evdevan.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsChecker {

    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }

    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) return true;
        }
        return false;
    }
}
