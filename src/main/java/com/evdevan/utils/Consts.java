package com.evdevan.utils;

import android.Manifest;

public class Consts {

    // what the robot's video calls need
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
}
