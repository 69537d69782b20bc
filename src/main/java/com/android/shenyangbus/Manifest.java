package com.android.shenyangbus;

public final class Manifest {
    /**
     * JPush permission name, which must match the one declared in the app manifest.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.android.shenyangbus.permission.JPUSH_MESSAGE";
    }
}
