/*
 * Lists the generation states of a COVID PDF, each tied to the integer code Gson matches through
 * its SerializedName.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidPDFDocumentStatus
{
    @SerializedName("0")DocumentNotGenerated(0),
    @SerializedName("1")GeneratingDocument(1),
    @SerializedName("2")DocumentGenerated(2);

    private int _value;
    CovidPDFDocumentStatus(int val) { _value = val; }

    /**
     * Scans every constant for a matching code and returns null for any code other than 0, 1 or 2.
     */
    public static CovidPDFDocumentStatus fromValue(int value) {
        for (CovidPDFDocumentStatus status : CovidPDFDocumentStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }

    public int getValue() { return _value; }
}
