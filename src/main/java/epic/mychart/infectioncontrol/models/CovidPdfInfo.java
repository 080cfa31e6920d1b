/*
 * Holds a COVID PDF's document ID and generation status; Gson reads both from JSON and callers can
 * update them.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CovidPdfInfo implements Serializable
{
    @SerializedName("DocumentID")
    private String _documentID = "";
    /**
     * Starts as DocumentNotGenerated, so an instance whose JSON lacks this key still reports a
     * status.
     */
    @SerializedName("DocumentStatus")
    private CovidPDFDocumentStatus _documentStatus = CovidPDFDocumentStatus.DocumentNotGenerated;

    public String getDocumentID()
    {
        return _documentID;
    }

    public CovidPDFDocumentStatus getDocumentStatus()
    {
        return _documentStatus;
    }

    public void setDocumentID(String documentId)
    {
        _documentID = documentId;
    }

    public void setDocumentStatus(CovidPDFDocumentStatus status)
    {
        _documentStatus = status;
    }
}
