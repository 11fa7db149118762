/*
 * Holds one constant, the C2D_MESSAGE permission name, inside the nested class permission.
 */
package vn.tormerex.sdk.UnityInterface;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="vn.zenteria.darkpirates.permission.C2D_MESSAGE";
    }
}
