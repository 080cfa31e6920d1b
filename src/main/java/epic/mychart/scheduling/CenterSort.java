/*
 * Orders centers so that any entry whose ID is "#" falls after all others, and otherwise orders
 * them by name using a collator for the app's language locale.
 */
package epic.mychart.scheduling;

import android.annotation.SuppressLint;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.utilities.WPLocale;

import java.text.Collator;
import java.util.Comparator;

/** A comparator for sorting Centers by name. The "#" ID is put at the end. */
public class CenterSort implements Comparator<WPCategory> {
    @SuppressLint("DefaultLocale")
    @Override
    public int compare(WPCategory a, WPCategory b) {
        // Two "#" entries that are not equal skip both checks below and are ordered by name.
        if(a.equals(b)) {
            return 0;
        } else if(a.getID().equals("#") && !b.getID().equals("#")) {
            return 1;
        } else if(b.getID().equals("#") && !a.getID().equals("#")) {
            return -1;
        }

        Collator collator = Collator.getInstance(WPLocale.getLanguageLocale());
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        // SECONDARY strength counts accent differences but ignores case.
        collator.setStrength(Collator.SECONDARY);
        return collator.compare(a.getName(), b.getName());
    }
}
