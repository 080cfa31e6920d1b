/*
 * Static, stateless helpers that build display strings for a Medication (name, summary,
 * description, refill count and delivery method) from its fields and string resources. They also
 * copy OrionPrescription objects into Medication objects, each with a Pharmacy built from the
 * prescription's owning pharmacy. The name helpers fall back from product name to plain name, and
 * the description and refill helpers return an empty string when the medication or context is
 * null.
 */
package epic.mychart.medications;

import android.content.Context;
import android.text.TextUtils;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;

/**
 * Utility methods for displaying medications and converting Orion prescriptions to medications.
 */
public abstract class MedicationDisplayManager
{
    /**
     * A product name that is null or only whitespace is treated as bad and replaced by the
     * medication name, which is returned as it is.
     */
    public static String getDisplayName(Medication item)
    {
        String displayName;
        String productName = item.getProductName();

        if (WPString.isNullOrWhiteSpace(productName))
        {
            // Original med name if we have bad product name
            displayName = item.getName();
        }
        else
        {
            displayName = productName;
        }

        return displayName;
    }

    /**
     * With product "P" and brand "B", the summary is the refill display-name resource formatted
     * with both. A product without a brand gives "P", and no product gives the plain name. The
     * brand is ignored whenever the product name is missing.
     */
    public static String getMedicationSummary(Medication medication, Context context)
    {
        String MedSummaryName;
        if (!WPString.isNullOrWhiteSpace(medication.getProductName()))
        {
            if (!WPString.isNullOrWhiteSpace(medication.getCommonBrandName()))
            {
                //Product name together with the common brand name
                MedSummaryName = context.getString(R.string.medicationrefill_meddisplayname, medication.getProductName(),
                        medication.getCommonBrandName());
            }
            else
            {
                MedSummaryName = medication.getProductName();
            }
        }
        else
        {
            MedSummaryName = medication.getName();
        }

        return MedSummaryName;
    }

    /**
     * Brand and dosage together use the combined subtext format; a brand alone uses the
     * common-name format; dosage alone is returned unformatted; neither, or a null argument, gives
     * "".
     */
    public static String getMedicationDescription(Medication med, Context context) {
        String description = "";
        if (med != null && context != null) {
            String commBrandName = med.getCommonBrandName();
            String dosageInfo = med.getDosageInfo();
            if (!WPString.isNullOrWhiteSpace(commBrandName)) {
                if (!WPString.isNullOrWhiteSpace(dosageInfo)) {
                    description = String.format(context.getString(R.string.medications_subtext_commonnamewithdosage), commBrandName, dosageInfo);
                } else {
                    description = String.format(context.getString(R.string.medications_subtext_commonname), commBrandName);
                }
            } else if (!WPString.isNullOrWhiteSpace(dosageInfo)) {
                description = dosageInfo;
            }
        }

        return description;
    }

    /**
     * Traces: "0" gives the no-refills string, "1" gives the single-refill string, and "5" gives
     * the n-refills string with 5. A free-text value that is not all digits is wrapped in the
     * free-text string, and a null or blank count is shown as no refills remaining.
     */
    public static String getMedicationRefillText(Medication med, Context context)
    {
        String refillText = "";

        if ((med != null) && (context != null))
        {
            String numRefills;

            String numRefillsStr = med.getRefillsRemaining();

            if (WPString.isNullOrWhiteSpace(numRefillsStr))
            {
                // If we don't have a refill count, assume 0 refills and a blank number of
                // refills remaining.
                numRefills = context.getString(R.string.medicationbody_no_refills_remaining);
            }
            else if (TextUtils.isDigitsOnly(numRefillsStr))
            {
                // TextUtils.isDigitsOnly allows any length, so a long run of digits can still
                // exceed the int range here.
                try
                {
                    int numRefillsInt = Integer.parseInt(numRefillsStr);
                    if (numRefillsInt == 0)
                    {
                        numRefills = context.getString(R.string.medicationbody_no_refills_remaining);
                    }
                    else if (numRefillsInt == 1)
                    {
                        numRefills = context.getString(R.string.medicationbody_1_refill_remaining);
                    }
                    else
                    {
                        numRefills = context.getString(R.string.medicationbody_n_refills_remaining, numRefillsInt);
                    }
                }
                catch (NumberFormatException nfe)
                {
                    // Numeric values that are too large for the parser throw format exceptions.
                    // Original content is shown as if it were free text.
                    numRefills = context.getString(R.string.wp_medicationbody_freetext_refills, numRefillsStr);
                }
            }
            else
            {
                numRefills = context.getString(R.string.wp_medicationbody_freetext_refills, numRefillsStr);
            }

            refillText = numRefills;
        }

        return refillText;
    }

    /**
     * Maps Pickup, Mail and Courier to their resource strings; every other type returns an empty
     * string rather than throwing.
     */
    public static String getDeliveryMethodName(Context context, DeliveryMethod.DeliveryMethodType deliveryMethodType)
    {
        String deliveryMethodName;
        switch (deliveryMethodType)
        {
            case Pickup:
                //Pickup at pharmacy
                deliveryMethodName =  context.getResources().getString(R.string.medicationrefill_deliveryMethodPickUp);
                break;
            case Mail:
                //Mail to home
                deliveryMethodName =  context.getResources().getString(R.string.medicationrefill_deliveryMethodMailOrder);
                break;
            case Courier:
                deliveryMethodName =  context.getResources().getString(R.string.medicationrefill_deliveryMethodCourier);
                break;
            default:
                deliveryMethodName = "";
        }

        return deliveryMethodName;
    }

    /**
     * Produces one Medication per prescription in input order. Each copies the id, name,
     * refillable flag, sig as instructions and last update instant, and gets a new Pharmacy filled
     * with the name, id, address, phone and hours of the owning pharmacy. Fields such as the brand
     * name or dosage are not set here.
     */
    public static ArrayList<Medication> convertOrionMedToEpicMed(ArrayList<OrionPrescription> currentRenewableMedications) {
        ArrayList<Medication> medicationList = new ArrayList<>();
        for(OrionPrescription currentMedOrion: currentRenewableMedications)
        {
            Medication medication = new Medication();
            medication.setID(currentMedOrion.getId());
            medication.setName(currentMedOrion.getName());
            medication.setCanRefill(currentMedOrion.getRefillDetails().isRefillable());
            medication.setInstructions(currentMedOrion.getSig());
            medication.setLastUpdateInstant(currentMedOrion.getLastUpdateInstant());


            Pharmacy pharmcy = new Pharmacy();
            pharmcy.setName(currentMedOrion.getRefillDetails().getOwningPharmacy().getName());
            pharmcy.setID(currentMedOrion.getRefillDetails().getOwningPharmacy().getId());
            pharmcy.setAddress(currentMedOrion.getRefillDetails().getOwningPharmacy().getPharmacyAddress());
            pharmcy.setPhone(currentMedOrion.getRefillDetails().getOwningPharmacy().getPhoneNumber());
            pharmcy.setHours(currentMedOrion.getRefillDetails().getOwningPharmacy().getHours());
            medication.setPharmacy(pharmcy);

            medicationList.add(medication);

        }

        return medicationList;
    }

    /**
     * Applies the same field mapping as the per-item loop in convertOrionMedToEpicMed to a single
     * prescription, so a field added to one conversion has to be added to the other to keep their
     * results alike.
     */
    public static Medication convertToEpic(OrionPrescription prescription) {
        Medication medication = new Medication();
        medication.setID(prescription.getId());
        medication.setName(prescription.getName());
        medication.setCanRefill(prescription.getRefillDetails().isRefillable());
        medication.setInstructions(prescription.getSig());
        medication.setLastUpdateInstant(prescription.getLastUpdateInstant());

        Pharmacy pharmcy = new Pharmacy();
        pharmcy.setName(prescription.getRefillDetails().getOwningPharmacy().getName());
        pharmcy.setID(prescription.getRefillDetails().getOwningPharmacy().getId());
        pharmcy.setAddress(prescription.getRefillDetails().getOwningPharmacy().getPharmacyAddress());
        pharmcy.setPhone(prescription.getRefillDetails().getOwningPharmacy().getPhoneNumber());
        pharmcy.setHours(prescription.getRefillDetails().getOwningPharmacy().getHours());
        medication.setPharmacy(pharmcy);

        return medication;
    }
}
