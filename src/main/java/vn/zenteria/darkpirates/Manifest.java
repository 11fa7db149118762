/*
 * Exposes the C2D_MESSAGE permission name as a constant in this package.
 */
package vn.zenteria.darkpirates;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="vn.zenteria.darkpirates.permission.C2D_MESSAGE";
    }
}
