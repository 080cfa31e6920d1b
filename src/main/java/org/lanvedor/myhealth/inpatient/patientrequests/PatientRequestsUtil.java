/*
 * Picks an icon for a request name by testing keywords against the lower-cased name in a fixed
 * order. The first match wins, so the order of the tests decides names that match more than one
 * keyword.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import java.util.Locale;

import epic.mychart.android.library.R;

/**
 * Utility class for patient requests.
 */
public class PatientRequestsUtil {
    /**
     * Returns the drawable resource id of the icon for a requested item, chosen from words in its
     * name (case-insensitive). A name with no known word, or null, gets the general request icon.
     */
    public static int getItemResourceId(String itemName) {
        // Locale.US keeps the lower-casing the same whatever the device language.
        String name = itemName == null ? "" : itemName.toLowerCase(Locale.US);
        if (name.contains("blanket") || name.contains("pillow") || name.contains("linen")) {
            return R.drawable.ic_bed;
        } else if (name.contains("chair") && !name.contains("wheel")) {
            return R.drawable.ic_chair;
        } else if (name.contains("wheelchair")) {
            return R.drawable.icn_wheelchair;
        } else if (name.contains("shower") || name.contains("bath")) {
            return R.drawable.ic_showr;
        } else if (name.contains("toiletr") || name.contains("toothbrush") || name.contains("wash")) {
            return R.drawable.icn_wash;
        } else if (name.contains("water") || name.matches("(?s).*\\bice.*") || name.contains("drink")) {
            return R.drawable.icn_mouth;
        } else if (name.contains("interpreter") || name.contains("hearing")) {
            return R.drawable.icn_ear;
        } else if (name.contains("chaplain") || name.contains("spiritual") || name.contains("relations")) {
            return R.drawable.ic_person;
        } else if (name.contains("parking") || name.contains("ride") || name.contains("transport")) {
            return R.drawable.icn_ride;
        } else if (name.contains("phone") || name.contains("call")) {
            // "phone" and "call" give the call icon only when no earlier keyword matched.
            return R.drawable.ic_call;
        }
        return R.drawable.ic_clipboard;
    }
}
