/*
 * Holds permission name strings as constants, grouped under a nested permission class for lookup
 * by name.
 */
package epic.mychart.android.library;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.example.myhealth.permission.C2D_MESSAGE";
        public static final String myhealth="org.example.myhealth";
    }
}
