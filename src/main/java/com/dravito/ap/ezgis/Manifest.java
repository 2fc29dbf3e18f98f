/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package com.dravito.ap.ezgis;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dravito.ap.ezgis.permission.C2D_MESSAGE";
    }
}
