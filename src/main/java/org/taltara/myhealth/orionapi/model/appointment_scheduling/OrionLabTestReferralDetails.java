/*
 * Holds a lab test referral: id and priority with empty-string defaults, the referred provider, an
 * optional address and the reasons. init() passes a new empty OrionLabTestReferredProvider as the
 * provider fallback and null as the address fallback.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.Utils;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.OrionPatientAddress;

public class OrionLabTestReferralDetails extends OrionModelExtended implements Serializable {

    private OrionPatientAddress address;
    private String referralId;
    private String referralPriority;
    private String referralReasons;
    private OrionLabTestReferredProvider referredProvider;

    @Override
    protected void init() {
        referralId = getValue("referralId", "");
        referralPriority = getValue("referralPriority", "");
        referredProvider = getOrionModel(OrionLabTestReferredProvider.class, "referredProvider", new OrionLabTestReferredProvider());
        address = getOrionModel(OrionPatientAddress.class, "address", null);
        // The referralReasons string array is joined into one string by the Utils helper, so
        // getReferralReasons() hands back a single text rather than a list.
        referralReasons = Utils.concatenateStringArrayWithLineBreaks(getArray(String.class, "referralReasons"));
    }

    public OrionPatientAddress getAddress() {
        return address;
    }

    public String getReferralId() {
        return referralId;
    }

    public String getReferralPriority() {
        return referralPriority;
    }

    public String getReferralReasons() {
        return referralReasons;
    }

    public OrionLabTestReferredProvider getReferredProvider() {
        return referredProvider;
    }
}
