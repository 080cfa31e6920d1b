/*
 * Holds the Gson-parsed reply of the getDocument request, exposing only the value read from its
 * Attachment key.
 */
package epic.mychart.documentcenter.models;

import com.google.gson.annotations.SerializedName;

import epic.mychart.messages.Attachment;

import java.io.Serializable;

public class GetDocumentResponse implements Serializable
{
    @SerializedName("Attachment")
    private Attachment _attachment;

    public Attachment getAttachment()
    {
        return _attachment;
    }
}
