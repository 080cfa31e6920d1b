/*
 * Models one ordered test read from keyed data. init fills each instance field through the
 * inherited getValue, getArray, getOrionModel and getOrionModelArray helpers, most of them given a
 * key and a fallback, and the getters then return the stored values unchanged. Nested parts such
 * as the providers, the ordering department, diagnoses, order questions and op data become their
 * own model objects, while comment and instruction lines are joined into single strings. Only
 * referral details and the standing order fall back to null; the other nested parts fall back to
 * empty objects or zero-length arrays.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.Utils;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.OrionProvider;

public class OrionOrderedLabTest extends OrionModelExtended implements Serializable {

    private static final String[] internalLabAndImagingClassOrderCodes = {
        "4", "43", "50", "48", "2", "96", "75", "51", "11", "74", "88", "82", "92", "93", "95"
    };

    private static final String[] internalOutpatientReferralClassOrderCodes = {
            "55", "80", "83"
    };

    private static final String[] internalGeneralSupplyClassOrderCodes = {
            "23", "22"
    };

    private static final String[] internalPhysicalTherapyAndDischargeClassOrderCodes = {
            "22", "50", "1"
    };

    private String comments;
    private OrionLabTestDiagnosis[] diagnoses;
    private String expectedDate;
    private String expirationDate;
    private String instructions;
    private boolean isFutureOrder;
    private boolean isStandingOrder;
    private String labCorpCode;
    private OrionOrderedLabOPData opData;
    private String orderClass;
    private String orderDate;
    private String orderId;
    private String orderName;
    private OrionTestOrderQuestion[] orderQuestions;
    private String orderType;
    private OrionLabTestOrderingDepartment orderingDepartment;
    /**
     * Filled from the "authorizingProvider" key, not "provider", and returned by getProvider; the
     * separate orderingProvider field holds the "orderingProvider" key.
     */
    private OrionProvider provider;
    private OrionProvider orderingProvider;
    private String questCode;
    private OrionLabTestReferralDetails referralDetails;
    private String shcCode;
    private OrionLabTestStandingOrder standingOrder;
    private boolean showPrintBanner;


    @Override
    protected void init() {
        provider = getOrionModel(OrionProvider.class, "authorizingProvider", new OrionProvider());
        orderingProvider = getOrionModel(OrionProvider.class, "orderingProvider", new OrionProvider());
        orderingDepartment = getOrionModel(
                OrionLabTestOrderingDepartment.class, "orderingDepartment", new OrionLabTestOrderingDepartment());
        // Plain string fields pass "" as the fallback, so when it applies their getters return ""
        // rather than null.
        orderName = getValue("orderName", "");
        orderId = getValue("orderId", "");
        shcCode = getValue("shcCode", "");
        labCorpCode = getValue("labCorpCode", "");
        questCode = getValue("questCode", "");
        orderClass = getValue("orderClass", "");
        orderType = getValue("orderType", "");
        orderDate = getValue("orderDate", "");
        expirationDate = getValue("expirationDate", "");
        expectedDate = getValue("expectedDate", "");
        // The "comments" and "instructions" arrays are joined by
        // Utils.concatenateStringArrayWithLineBreaks, so callers get one string per field instead
        // of an array.
        comments = Utils.concatenateStringArrayWithLineBreaks(getArray(String.class, "comments"));
        instructions = Utils.concatenateStringArrayWithLineBreaks(getArray(String.class, "instructions"));
        // These two fall back to null, unlike the other nested models, so getStandingOrder and
        // getReferralDetails can return null and callers must check.
        standingOrder = getOrionModel(OrionLabTestStandingOrder.class, "standingOrder", null);
        referralDetails = getOrionModel(OrionLabTestReferralDetails.class, "referralDetails", null);
        showPrintBanner = getValue("showPrintBanner", false);
        isFutureOrder = getValue("isFutureOrder", false);
        isStandingOrder = getValue("isStandingOrder", false);

        // Array fallbacks are zero-length arrays, so when the fallback applies callers can loop
        // over getDiagnoses and getOrderQuestions without a null check.
        diagnoses = getOrionModelArray(OrionLabTestDiagnosis.class, "diagnoses", new OrionLabTestDiagnosis[0]);
        orderQuestions = getOrionModelArray(
                OrionTestOrderQuestion.class, "orderQuestions", new OrionTestOrderQuestion[0]);
        opData = getOrionModel(OrionOrderedLabOPData.class, "opData", new OrionOrderedLabOPData());
    }

    public String getComments() {
        return comments;
    }

    /**
     * Returns the department read from the "orderingDepartment" key, even though the getter name
     * is shorter.
     */
    public OrionLabTestOrderingDepartment getDepartment() {
        return orderingDepartment;
    }

    public OrionLabTestDiagnosis[] getDiagnoses() {
        return diagnoses;
    }

    public String getExpectedDate() {
        return expectedDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getLabCorpCode() {
        return labCorpCode;
    }

    public OrionOrderedLabOPData getOpData() {
        return opData;
    }

    public String getOrderClass() {
        return orderClass;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public OrionTestOrderQuestion[] getOrderQuestions() {
        return orderQuestions;
    }

    public String getOrderType() {
        return orderType;
    }

    public OrionProvider getOrderingProvider() {
        return orderingProvider;
    }

    /**
     * Returns the authorizing provider; use getOrderingProvider for the provider stored under
     * "orderingProvider".
     */
    public OrionProvider getProvider() {
        return provider;
    }

    public String getQuestCode() {
        return questCode;
    }

    public OrionLabTestReferralDetails getReferralDetails() {
        return referralDetails;
    }

    public String getShcCode() {
        return shcCode;
    }

    public OrionLabTestStandingOrder getStandingOrder() {
        return standingOrder;
    }

    public boolean isFutureOrder() {
        return isFutureOrder;
    }

    public boolean isShowPrintBanner() {
        return showPrintBanner;
    }

    public boolean isStandingOrder() {
        return isStandingOrder;
    }
}
