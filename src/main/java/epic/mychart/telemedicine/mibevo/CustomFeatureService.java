/*
 * Builds a GetExtensibleLinkRequest XML body, posts it to the Extensibility/GetExtensibleLink
 * endpoint and reports the parsed GetExtensibleLinkResponse through an IOnGetExtensibleLink
 * callback. The map overload turns each context entry into an FdiContextItem and delegates to the
 * list overload. The list overload creates the async task, serializes the request with
 * xmlForGetExtensibleLink and posts it for the session's patient index. A response with no URL and
 * a serialization IOException are both reported as failures, and each callback is skipped when the
 * listener is null.
 */
package epic.mychart.telemedicine.mibevo;

import android.os.AsyncTask;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.open.IWPPatientAccess;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The private constructor and final class keep this a holder of static methods only.
 */
public final class CustomFeatureService {

    private CustomFeatureService() {}

    /**
     * Task for getting the extensible link
     */
    public static AsyncTask getExtensibleLinkTask(IWPPatientAccess patientAccess, String returnId,
                                                  Map<String, String> contextDictionary, IOnGetExtensibleLink onGetExtensibleLink,
                                                  OrganizationInfo mibevoOrganizationInfo) {
        // Stays null for a null or empty map, which the serializer writes as an empty
        // ContextDictionary element.
        List<FdiContextItem> fdiContextList = null;

        if (contextDictionary != null && !contextDictionary.isEmpty()) {
            fdiContextList = new ArrayList<>();
            for (Map.Entry<String, String> entry : contextDictionary.entrySet()) {
                // Every item gets type "1". For example, the map {a=b} becomes one item with Type
                // "1", Name a and Value b; item order follows the map's iteration order.
                FdiContextItem fdiContextItem = new FdiContextItem("1", entry.getKey(), entry.getValue());
                fdiContextList.add(fdiContextItem);
            }
        }

        return getExtensibleLinkTask(patientAccess, returnId, fdiContextList, onGetExtensibleLink, mibevoOrganizationInfo);
    }

    /**
     * Task for getting the extensible link
     */
    public static AsyncTask getExtensibleLinkTask(IWPPatientAccess patientAccess, String returnId,
                                                  List<FdiContextItem> contextItems, final IOnGetExtensibleLink onGetExtensibleLink,
                                                  OrganizationInfo organizationInfo)
    {
        WPAsyncTask<String> wpAsyncTask = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String xml)
            {
                if (onGetExtensibleLink != null)
                {
                    // The reply is parsed from its GetExtensibleLinkResponse root element, and
                    // only after the null-listener check.
                    GetExtensibleLinkResponse response = WPXML.parseObject(xml, "GetExtensibleLinkResponse", GetExtensibleLinkResponse.class);

                    // A null or empty URL is reported as a failure with a default
                    // WPCallInformation, so onGetExtensibleLink is only called with a response
                    // that has a URL.
                    if (!WPString.isNullOrEmpty(response.getUrl()))
                    {
                        onGetExtensibleLink.onGetExtensibleLink(response);
                    }
                    else
                    {
                        onGetExtensibleLink.onFailGetExtensibleLink(new WPCallInformation());
                    }
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInfo)
            {
                if (onGetExtensibleLink != null)
                {
                    onGetExtensibleLink.onFailGetExtensibleLink(callInfo);
                }
            }
        });
        // The task's namespace is the same MyChart_2016_Service namespace the serializer in
        // xmlForGetExtensibleLink is built with.
        wpAsyncTask.setNamespace(WPAsyncTask.Namespace.MyChart_2016_Service);

        try
        {
            String xml = xmlForGetExtensibleLink(returnId, contextItems, organizationInfo);
            int patientIndex = Session.getPatientIndex(patientAccess);
            // The post happens only if the XML was built without an IOException.
            wpAsyncTask.post("Extensibility/GetExtensibleLink", xml, patientIndex);
        }
        catch (IOException e)
        {
            if (onGetExtensibleLink != null)
            {
                // A serialization failure is reported synchronously, before this method returns.
                // The task is still returned, even though it was never posted.
                onGetExtensibleLink.onFailGetExtensibleLink(new WPCallInformation(e));
            }
        }

        return wpAsyncTask;
    }

    /**
     * Generate the xml for getting the extensible link
     */
    private static String xmlForGetExtensibleLink(String returnId, List<FdiContextItem> contextItems,
                                                  OrganizationInfo organizationInfo) throws IOException
    {
        WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2016_Service);
        serializer.startDocument();
        serializer.startTag("GetExtensibleLinkRequest");

        // fdiIDType and serverUniqueID are always sent as empty tags; only fdiID carries the
        // caller's returnId.
        serializer.writeTag("fdiID", returnId);
        serializer.writeTag("fdiIDType", "");
        serializer.writeTag("serverUniqueID", "");

        // The ContextDictionary element is always written. It is left empty when contextItems is
        // null or has no entries.
        serializer.startTag("ContextDictionary");
        if (contextItems != null)
        {
            for (FdiContextItem item : contextItems)
            {
                serializer.startTag("ContextItem");
                serializer.writeTag("Type", item.getType());
                serializer.writeTag("Name", item.getName());
                serializer.writeTag("Value", item.getValue());
                serializer.endTag("ContextItem");
            }
        }
        serializer.endTag("ContextDictionary");

        // Get the organization ID for the link
        if (organizationInfo != null && organizationInfo.isExternal() && organizationInfo.getOrganizationID() != null)
        {
            // IsExternal and OrgID are written only for an external organization with a non-null
            // ID; otherwise both tags are left out of the request.
            serializer.writeTag("IsExternal", "true");
            serializer.writeTag("OrgID", organizationInfo.getOrganizationID());
        }

        serializer.endTag("GetExtensibleLinkRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    //region Listeners

    public interface IOnGetExtensibleLink
    {
        /**
         * Called only when the parsed response has a non-empty URL.
         */
        void onGetExtensibleLink(GetExtensibleLinkResponse response);

        /**
         * Receives the task's call info on a request failure, a default instance when the URL is
         * missing, or one wrapping the IOException when serialization fails.
         */
        void onFailGetExtensibleLink(WPCallInformation callInformation);
    }

    //endregion
}
