/*
 * Stands in for the interface the data binding compiler generates for an app: it lists the
 * instance binding adapters of the app's layouts. The app's two bound layouts use none, so it is
 * empty, as the compiler would generate it.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
