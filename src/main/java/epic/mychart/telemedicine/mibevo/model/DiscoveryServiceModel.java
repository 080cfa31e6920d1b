/*
 * Holds the set of backend services, as Gson maps them from JSON, each as a ServiceAvailableModel
 * under its own key. Every getter swaps in a fresh default ServiceAvailableModel when its key was
 * absent or null, so callers can chain isServiceAvailable() or getUrl() without null checks.
 */
package epic.mychart.telemedicine.mibevo.model;

import com.google.gson.annotations.SerializedName;

public class DiscoveryServiceModel {
    @SerializedName("sendSMS") private ServiceAvailableModel sendSMS;
    @SerializedName("verifyPortal") private ServiceAvailableModel verifyPortal;
    @SerializedName("epicService") private ServiceAvailableModel epicService;
    @SerializedName("closedCaption") private ServiceAvailableModel closedCaption;
    @SerializedName("eventServer") private ServiceAvailableModel eventServer;

    /** This method is used to prevent returning null from the Services. This helps sanitize the input that is coming from the backend. */
    public ServiceAvailableModel getSendSMS()
    {
        // The fallback is a new object on each call, with url null and the flag false, so a
        // missing service reads as unavailable and changes to it are not kept.
        return sendSMS == null ? new ServiceAvailableModel() : sendSMS;
    }

    public ServiceAvailableModel getVerifyPortal()
    {
        return verifyPortal == null ? new ServiceAvailableModel() : verifyPortal;
    }

    public ServiceAvailableModel getEpicService()
    {
        return epicService == null ? new ServiceAvailableModel() : epicService;
    }

    public ServiceAvailableModel getClosedCaption() {
        return closedCaption == null ? new ServiceAvailableModel() : closedCaption;
    }

    public ServiceAvailableModel getEventServer() {
        return eventServer == null ? new ServiceAvailableModel() : eventServer;
    }
}
