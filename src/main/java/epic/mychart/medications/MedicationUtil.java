package epic.mychart.medications;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;

/**
 * Holds only static helpers and is not meant to be created.
 */
public abstract class MedicationUtil {


    /**
     * Gets the Medication with the given prescriptionID from the list of medications.
     * @param prescriptionID The ID to use in looking up the prescription.
     * @param medications The set of medications to search in.
     * @return The medication for the given ID if found, otherwise null.
     */
    static public Medication getMedicationWithID(String prescriptionID, ArrayList<Medication> medications)
    {
        // Linear scan that returns the first match. The list and every medication ID must be
        // non-null.
        for(Medication medication: medications)
        {
            // IDs are compared ignoring case; a null prescriptionID never matches, so the result
            // is null.
            if(medication.getID().equalsIgnoreCase(prescriptionID))
            {
                return medication;
            }
        }

        return null;
    }


    /**
     * Shows the product name (semibold) and dosage (regular) of the prescription, or its name if
     * no product name is available.
     */
    static public void setDisplayMedicineName(Context context, OrionPrescription orionPrescription, TextView displayMedicineName) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Typeface regular_sans_pro = SHCCustomFont.fromString("sanspro_regular", context);
        Typeface medium_sans_pro = SHCCustomFont.fromString("sanspro_semibold", context);
        if(!TextUtils.isEmpty(orionPrescription.getProductName())){
            ssb.append(orionPrescription.getProductName());
            ssb.append("\n");
            if(!TextUtils.isEmpty(orionPrescription.getDosage())){
                ssb.append(orionPrescription.getDosage());
            }
            // The regular face covers the whole text first; the semibold span is applied after it
            // over the product name, so it takes effect for those characters. For "Aspirin\n81
            // mg", characters 0–7 are semibold and the rest are regular.
            ssb.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regular_sans_pro), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(medium_sans_pro), 0, orionPrescription.getProductName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }else {
            // With no product name, only the name is shown, all in semibold, and the dosage is
            // left out.
            ssb.append(orionPrescription.getName());
            ssb.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(medium_sans_pro), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        displayMedicineName.setText(ssb);
    }
}
