/*
 * Holds the app's map-receive permission name as a string constant.
 */
package com.lorrovo.drivesafer;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.lorrovo.drivesafer.permission.MAPS_RECEIVE";
    }
}
