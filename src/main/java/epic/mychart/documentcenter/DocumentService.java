/*
 * Fetches one document from the server and hands the result to a caller-supplied listener.
 * loadDocument builds a JSON request body with jsonForGetDocument and posts it to
 * Document/getDocument through a WPAsyncTask. On completion, Gson parses the reply into
 * GetDocumentResponse and its attachment goes to onDocumentLoaded; on failure, the call
 * information goes to onDocumentNotLoaded. The class keeps no state, so each call builds its own
 * task and listener.
 */
package epic.mychart.documentcenter;

import com.google.gson.GsonBuilder;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.documentcenter.models.GetDocumentResponse;
import epic.mychart.messages.Attachment;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPString;

import org.json.JSONException;
import org.json.JSONObject;

public final class DocumentService
{
    /**
     * loadDocument calls onDocumentLoaded from the task's completion path and onDocumentNotLoaded
     * from its failure path.
     */
    public
    interface IOnGetDocumentListener
    {
        void onDocumentNotLoaded(WPCallInformation callInformation);
        void onDocumentLoaded(Attachment item);
    }

    /**
     * Results reach the caller only through callback, from the task's listener, never as a return
     * value.
     */
    public static void loadDocument(final String documentId, final String orgId,
                                    final IOnGetDocumentListener callback)
    {
        final WPAsyncTask<String> task = new WPAsyncTask<>(new WPAsyncListener<String>()
        {

            @Override
            public void onTaskCompleted(final String info)
            {
                // Gson fills the response's field from the reply's Attachment key.
                GetDocumentResponse response = new GsonBuilder().create().fromJson(info, GetDocumentResponse.class);
                callback.onDocumentLoaded(response.getAttachment());
            }

            @Override
            public void onTaskFailed(final WPCallInformation information)
            {
                callback.onDocumentNotLoaded(information);
            }
        });
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2019_Service);
        // The last argument is true when the session's patient index is zero or above; an index of
        // -1 passes false.
        task.postJson("Document/getDocument", jsonForGetDocument(documentId, orgId), (Session.getPatientIndex() > -1));
    }

    /**
     * Example: documentId D1 with orgId null gives keys DcsId D1, DcsExt PDF and IsExternal false;
     * orgId O9 adds OrgID O9 and makes IsExternal true.
     */
    private static String jsonForGetDocument(final String documentId, final String orgId)
    {
        final JSONObject parameters = new JSONObject();
        try
        {
            parameters.put("DcsId", documentId);
            parameters.put("DcsExt", "PDF");
            // A null, empty or whitespace-only orgId leaves OrgID out entirely, and the same test
            // sets IsExternal, so the two always agree.
            if (!WPString.isNullOrWhiteSpace(orgId))
            {
                parameters.put("OrgID", orgId);
            }
            parameters.put("IsExternal", !WPString.isNullOrWhiteSpace(orgId));
        }
        catch (JSONException e)
        {
            // If a put throws, the keys added before it are still returned.
            e.printStackTrace();
        }
        return parameters.toString();
    }
}
