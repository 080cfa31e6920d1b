/*
 * Pairs a service's url with its availability flag, as Gson fills them; omitted keys leave url
 * null and the flag false.
 */
package epic.mychart.telemedicine.mibevo.model;

import com.google.gson.annotations.SerializedName;

public class ServiceAvailableModel {
    @SerializedName("url") private String url;
    @SerializedName("isServiceAvailable") private boolean isServiceAvailable;

    public String getUrl() {
        return url;
    }

    public boolean isServiceAvailable() {
        return isServiceAvailable;
    }

}
