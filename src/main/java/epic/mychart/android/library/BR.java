/*
 * Holds the data-binding variable id constants; _all, equal to 0, is the only one declared.
 */
package epic.mychart.android.library;

public class BR {
    public static final int _all = 0;
}
