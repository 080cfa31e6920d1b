/*
 * Wraps a closed-caption start response, as Gson maps it, pairing status and version strings with
 * its data payload.
 */
package epic.mychart.telemedicine.mibevo.model;

import com.google.gson.annotations.SerializedName;

public class StartClosedCaptioningModel {
    @SerializedName("data") private StartClosedCaptioningDataModel data;
    @SerializedName("status") private String status;
    @SerializedName("version") private String version;

    public StartClosedCaptioningDataModel getData() {
        // A missing data key yields a fresh empty payload whose url and token are null, not a null
        // reference.
        return data == null ? new StartClosedCaptioningDataModel() : data;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }


}
