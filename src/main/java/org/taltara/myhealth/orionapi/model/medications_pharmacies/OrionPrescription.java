/*
 * Maps one prescription record into typed fields during init, reading scalar values and nested
 * provider, clinical-update, medication, refill and settings models by key. getPrescriptionStatus
 * derives a status from whether the record has an ID and from the clinical update's status code
 * and reference ID. getDescription uses that status to choose between an approval phrase and a
 * start-date phrase. Dates are stored as strings, and each call parses them and formats them as
 * MM/dd/yyyy. A selection flag, separate from the parsed data, can be set by callers.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPrescription extends OrionModelExtended implements Serializable {
    /**
     * Not filled by init: it starts false and changes only through setSelected.
     */
    boolean isSelected = false;

    private String id;
    private String name;
    private String productName;
    private String commonBrandName;
    private String dosage;
    private String sig;
    private String sigTranslationFromOrder;
    private boolean isSigRTL;
    private boolean isTranslationFromOrderRTL;
    /**
     * Although the name says ISO, this field and startDateISO are parsed below with
     * Long.parseLong, so a non-empty value must be decimal epoch milliseconds.
     */
    private String orderingDateISO;
    private String startDateISO;
    private boolean ignoreFutureStartDate;
    private String expirationDateISO;
    private String prescriptionNumber;
    private boolean isHiddenFromProxies;
    private String lastUpdateInstant;
    private OrionPrescriptionProvider authorizingProvider;
    private OrionPrescriptionProvider orderingProvider;
    private OrionClinicalUpdateInformation clinicalUpdateInformation;
    private OrionMedicationDetails medicationDetails;
    private OrionPrescriptionRefillDetails refillDetails;
    private OrionPrescriptionSettings prescriptionSettings;

    public enum PrescriptionStatus {
        OnFile,
        AddPending,
        RemovePending,
        Unknown
    }

    @Override
    protected void init() {
        // The boolean casts in this block unbox the result. IsSigRTL, IsTranslationFromOrderRTL,
        // IgnoreFutureStartDate and IsHiddenFromProxies must therefore yield non-null Boolean
        // values, or init throws a NullPointerException.
        id = (String)this.getValue("ID", String.class);
        name = (String)this.getValue("Name", String.class);
        // These three reads pass an empty string as the second argument instead of a class.
        productName = this.getValue("ProductName", "");
        commonBrandName = this.getValue("CommonBrandName", "");
        dosage = this.getValue("Dosage", "");
        sig = (String)this.getValue("Sig", String.class);
        sigTranslationFromOrder = (String)this.getValue("SigTranslationFromOrder", String.class);
        isSigRTL = (boolean) this.getValue("IsSigRTL", Boolean.class);
        isTranslationFromOrderRTL = (boolean) this.getValue("IsTranslationFromOrderRTL", Boolean.class);
        orderingDateISO = (String)this.getValue("OrderingDate", String.class);
        startDateISO = (String)this.getValue("StartDate", String.class);
        ignoreFutureStartDate = (boolean) this.getValue("IgnoreFutureStartDate", Boolean.class);
        expirationDateISO = (String)this.getValue("ExpirationDate", String.class);
        prescriptionNumber = (String)this.getValue("PrescriptionNumber", String.class);
        isHiddenFromProxies = (boolean) this.getValue("IsHiddenFromProxies", Boolean.class);
        lastUpdateInstant = (String)this.getValue("LastUpdateInstant", String.class);

        // Later methods dereference authorizingProvider, clinicalUpdateInformation and
        // medicationDetails without null checks, so they rely on these models being present.
        authorizingProvider = this.getOrionModel(OrionPrescriptionProvider.class, "AuthorizingProvider");
        orderingProvider = this.getOrionModel(OrionPrescriptionProvider.class, "OrderingProvider");
        clinicalUpdateInformation = this.getOrionModel(OrionClinicalUpdateInformation.class, "ClinicalUpdateInformation");
        medicationDetails = this.getOrionModel(OrionMedicationDetails.class, "MedicationDetails");
        refillDetails = this.getOrionModel(OrionPrescriptionRefillDetails.class, "RefillDetails");
        // Only this nested model is requested with an extra null argument, and
        // getApprovedByDescription checks it for null before use.
        prescriptionSettings = this.getOrionModel(OrionPrescriptionSettings.class, "PrescriptionSettings", null);
    }

    /**
     * With a non-empty ID, status "3" plus a reference ID gives RemovePending, and anything else
     * gives OnFile. With an empty ID, status "1" plus a reference ID gives AddPending, and
     * anything else gives Unknown. For example, an ID-less record with status "3" is Unknown.
     * TextUtils.isEmpty treats null and "" the same.
     */
    public PrescriptionStatus getPrescriptionStatus() {
        if (!TextUtils.isEmpty(id)) {
            // The null check on the status object must come before the getValue calls in the same
            // condition, which would otherwise dereference null.
            if (clinicalUpdateInformation.getClinicalInformationStatus() != null && !TextUtils.isEmpty(clinicalUpdateInformation.getClinicalInformationStatus().getValue()) && clinicalUpdateInformation.getClinicalInformationStatus().getValue().equals("3")) {
                if (!TextUtils.isEmpty(clinicalUpdateInformation.getReferenceId())) {
                    return PrescriptionStatus.RemovePending;
                } else {
                    return PrescriptionStatus.OnFile;
                }
            } else {
                return PrescriptionStatus.OnFile;
            }
        } else {
            if (clinicalUpdateInformation.getClinicalInformationStatus() != null && !TextUtils.isEmpty(clinicalUpdateInformation.getClinicalInformationStatus().getValue()) && clinicalUpdateInformation.getClinicalInformationStatus().getValue().equals("1")) {
                if (!TextUtils.isEmpty(clinicalUpdateInformation.getReferenceId())) {
                    return PrescriptionStatus.AddPending;
                } else {
                    return PrescriptionStatus.Unknown;
                }
            } else {
                return PrescriptionStatus.Unknown;
            }
        }
    }

    /**
     * Prefers the first medication friendly name over the Name key and falls back to the stored
     * name when the array is empty. The array's length is read directly, so it must not be null.
     */
    public String getName() {
        String name = this.name;
        if (medicationDetails.getMedicationFriendlyNames().length > 0) {
            name = medicationDetails.getMedicationFriendlyNames()[0].getText();
        }
        return name;
    }

    public String getMedicineInfoURL() {
        return medicationDetails.getInfoLinkURL();
    }

    /**
     * OnFile and RemovePending get the approval phrase, AddPending gets the start-date phrase, and
     * Unknown gets an empty string. The status is recomputed for each comparison.
     */
    public String getDescription() {
        String description = "";
        if (this.getPrescriptionStatus() == PrescriptionStatus.OnFile) {
            description = getApprovedByDescription();
        } else if (this.getPrescriptionStatus() == PrescriptionStatus.AddPending) {
            description = getStartDateDescription();
        } else if (this.getPrescriptionStatus() == PrescriptionStatus.RemovePending) {
            description = getApprovedByDescription();
        }

        return description;
    }

    /**
     * Builds the phrase in pieces. Provider "X" with no ordering date gives "Approved by X", and a
     * patient-reported setting turns that into "Self-added, approved by X". With no provider name
     * and no ordering date the result is "" and no prefix is added.
     */
    public String getApprovedByDescription() {
        // A new formatter is created on each call, using the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

        String approvedBy = "";
        if (! TextUtils.isEmpty(this.authorizingProvider.getName())) {
            approvedBy = "by " + this.authorizingProvider.getName();
        }

        if (! TextUtils.isEmpty(this.orderingDateISO)) {
            // Parses the string as base-10 milliseconds since the epoch; non-numeric text throws
            // NumberFormatException.
            long time = Long.parseLong(this.orderingDateISO, 10);
            approvedBy += " on " + df.format(new Date(time));
        }

        if (! TextUtils.isEmpty(approvedBy)) {
            if (this.prescriptionSettings != null && this.prescriptionSettings.isPatientReported()) {
                approvedBy = "Self-added, approved " + approvedBy;
            } else {
                approvedBy = "Approved " + approvedBy;
            }
        }

        return approvedBy;
    }

    /**
     * Returns "" when no start date is stored, which leaves getDescription empty for such
     * AddPending records.
     */
    private String getStartDateDescription() {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

        String startsOn = "";
        if (! TextUtils.isEmpty(this.startDateISO)) {
            long time = Long.parseLong(this.startDateISO, 10);
            startsOn = "Started taking on " + df.format(new Date(time));
        }
        return startsOn;
    }

    /**
     * Falls back to the current time, not null, when no start date is stored.
     */
    public Date getStartDate() {
        Date date = new Date();
        if (! TextUtils.isEmpty(this.startDateISO)) {
            long time = Long.parseLong(this.startDateISO, 10);
            date = new Date(time);
        }
        return date;
    }

    private String getComments() {
        String description = "";
        if (! TextUtils.isEmpty(this.clinicalUpdateInformation.getComments())) {
            description += this.clinicalUpdateInformation.getComments();
        }
        return description;
    }

    public String getReferenceId() {
        return this.clinicalUpdateInformation.getReferenceId();
    }

    public String getCommonBrandName() {
        return commonBrandName;
    }

    public String getDosage() {
        return dosage;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdateInstant() {
        return lastUpdateInstant;
    }

    public String getOrderingDateISO() {
        return orderingDateISO;
    }

    public OrionPrescriptionSettings getPrescriptionSettings() {
        return prescriptionSettings;
    }

    public String getProductName() {
        return productName;
    }

    public OrionPrescriptionRefillDetails getRefillDetails() {
        return refillDetails;
    }

    public String getSig() {
        return sig;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only lastUpdateInstant and isSelected can change after init.
     */
    public void setLastUpdateInstant(String lastUpdateInstant) {
        this.lastUpdateInstant = lastUpdateInstant;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
