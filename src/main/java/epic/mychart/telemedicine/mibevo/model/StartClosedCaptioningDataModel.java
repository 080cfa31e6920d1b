/*
 * Carries the data of a closed-caption start response: the NATS server url and subscription token,
 * each null when its key was absent.
 */
package epic.mychart.telemedicine.mibevo.model;

import com.google.gson.annotations.SerializedName;

public class StartClosedCaptioningDataModel {
    @SerializedName("natsServerUrl") private String natsServerUrl;
    @SerializedName("subscriptionToken") private String subscriptionToken;

    public String getNatsServerUrl() {
        return natsServerUrl;
    }

    public String getSubscriptionToken() {
        return subscriptionToken;
    }
}
