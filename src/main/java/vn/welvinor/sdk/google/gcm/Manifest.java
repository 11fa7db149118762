/*
 * Holds the same C2D_MESSAGE permission name string for code in this package.
 */
package vn.welvinor.sdk.google.gcm;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="vn.zenteria.darkpirates.permission.C2D_MESSAGE";
    }
}
