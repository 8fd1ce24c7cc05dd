package com.quickblox.sample.core.utils;

import android.app.ActivityThread;
import android.widget.Toast;

/** Stand-in for the QuickBlox samples' toast helper: shows a real Toast from the running application. */
public class Toaster {

    public static void shortToast(int resId) {
        Toast.makeText(ActivityThread.currentApplication(), resId, Toast.LENGTH_SHORT).show();
    }
}
