/*
 * Builds one payor's data-entry rules from a parsed record held by OrionModelExtended. init reads
 * the id and name as strings, turns six attribute codes into OrionInsurancePayorAttributeOption
 * values, and reads the card-upload flag. Each code and the flag sit in their own try, so a wrong
 * or missing value falls back to UNKNOWN, or true for the flag, without stopping the fields after
 * it. The getters only return what init stored, so before init runs they give null, or false for
 * the flag.
 */
package org.taltara.myhealth.orion.model.insurance;

import android.text.TextUtils;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionApplicableInsurancePayor extends OrionModelExtended {

    /**
     * Set by init, which uses true whenever the stored value cannot be read as a Boolean.
     */
    private boolean canUploadCard;
    private OrionInsurancePayorAttributeOption groupNumber;
    private OrionInsurancePayorAttributeOption memberId;
    private String payorId;
    private String payorName;
    private OrionInsurancePayorAttributeOption subscriberDob;
    private OrionInsurancePayorAttributeOption subscriberFirstName;
    private OrionInsurancePayorAttributeOption subscriberId;
    private OrionInsurancePayorAttributeOption subscriberLastName;

    public OrionInsurancePayorAttributeOption getGroupNumber() {
        return groupNumber;
    }

    public OrionInsurancePayorAttributeOption getMemberId() {
        return memberId;
    }

    public String getPayorId() {
        return payorId;
    }

    public String getPayorName() {
        return payorName;
    }

    public OrionInsurancePayorAttributeOption getSubscriberDob() {
        return subscriberDob;
    }

    public OrionInsurancePayorAttributeOption getSubscriberFirstName() {
        return subscriberFirstName;
    }

    public OrionInsurancePayorAttributeOption getSubscriberId() {
        return subscriberId;
    }

    public OrionInsurancePayorAttributeOption getSubscriberLastName() {
        return subscriberLastName;
    }

    public boolean isCanUploadCard() {
        return canUploadCard;
    }

    @Override
    protected void init() {
        // These two casts sit outside any try, so a value of another type raises
        // ClassCastException from init rather than falling back.
        payorId = (String) getValue("payorId");
        payorName = (String) getValue("payorName");

        // The catch handles a value that is not a String; a null cast to String still reaches
        // fromValue, which returns UNKNOWN by itself.
        try {
            memberId = OrionInsurancePayorAttributeOption.fromValue((String) getValue("memberId"));
        } catch (Exception ignored) {
            memberId = OrionInsurancePayorAttributeOption.UNKNOWN;
        }
        try {
            groupNumber = OrionInsurancePayorAttributeOption.fromValue((String) getValue("groupNumber"));
        } catch (Exception ignored) {
            groupNumber = OrionInsurancePayorAttributeOption.UNKNOWN;
        }
        try {
            subscriberId = OrionInsurancePayorAttributeOption.fromValue((String) getValue("subscriberId"));
        } catch (Exception ignored) {
            subscriberId = OrionInsurancePayorAttributeOption.UNKNOWN;
        }
        try {
            subscriberDob = OrionInsurancePayorAttributeOption.fromValue((String) getValue("subscriberDob"));
        } catch (Exception ignored) {
            subscriberDob = OrionInsurancePayorAttributeOption.UNKNOWN;
        }
        try {
            subscriberFirstName =
                    OrionInsurancePayorAttributeOption.fromValue((String) getValue("subscriberFirstName"));
        } catch (Exception ignored) {
            subscriberFirstName = OrionInsurancePayorAttributeOption.UNKNOWN;
        }
        try {
            subscriberLastName =
                    OrionInsurancePayorAttributeOption.fromValue((String) getValue("subscriberLastName"));
        } catch (Exception ignored) {
            subscriberLastName = OrionInsurancePayorAttributeOption.UNKNOWN;
        }
        try {
            // Unboxing a null Boolean throws NullPointerException, so a null result lands in the
            // catch and yields true, just as a non-Boolean value does.
            canUploadCard = (Boolean) getValue("canUploadCard");
        } catch (Exception ignored) {
            canUploadCard = true;
        }
    }

    // =================================================================================================================
    // Enums
    // =================================================================================================================

    public enum OrionInsurancePayorAttributeOption {

        OPTIONAL,
        REQUIRED,
        UNKNOWN;

        /**
         * Maps the service's code strings to options: "1" gives OPTIONAL and "2" gives REQUIRED,
         * while null, "" or any other text, such as "3" or "required", gives UNKNOWN.
         */
        static OrionInsurancePayorAttributeOption fromValue(String value) {

            // This check must come before the switch, because switching on a null String throws
            // NullPointerException.
            if (TextUtils.isEmpty(value)) {
                return UNKNOWN;
            }

            switch (value) {
                case "1":
                    return OPTIONAL;
                case "2":
                    return REQUIRED;
            }

            return UNKNOWN;
        }
    }
}
