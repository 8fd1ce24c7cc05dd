/*
 * Holds the app's own cloud-to-device messaging permission name as a constant.
 */
package com.evdevan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.evdevan.permission.C2D_MESSAGE";
    }
}
