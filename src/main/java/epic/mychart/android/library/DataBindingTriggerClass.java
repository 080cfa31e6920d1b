/*
 * An empty public class with no fields or methods.
 */
package epic.mychart.android.library;

public class DataBindingTriggerClass {
}
