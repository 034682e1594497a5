/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package mnc.drawmenot;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mnc.drawmenot.permission.C2D_MESSAGE";
    }
}
