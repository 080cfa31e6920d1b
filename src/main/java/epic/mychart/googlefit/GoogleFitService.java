/*
 * Wraps the Google Fit calls to the server and the OAuth token exchange behind listener callbacks.
 * Each server call builds a small XML body with requestXml, hands it to a WPAsyncTask with a
 * namespace, and reports the parsed reply to the caller's listener. Link and unlink share one post
 * helper that reads the reply's Status tag. A readings upload first splits the readings into
 * requests. postReadings then sends those requests one after another and moves to the next only
 * after the server answers SUCCESS. Access tokens are cached per link id through ThisDevice
 * together with their absolute expiry time.
 */
package epic.mychart.googlefit;

import android.content.Context;
import android.os.AsyncTask;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.trackmyhealth.FlowsheetDataType;
import epic.mychart.trackmyhealth.FlowsheetReading;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.KeyStoreUtil;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls of the MyChart web service for Google Fit: the link information of the patient and this
 * device, linking and unlinking a device, and posting the readings read from Google Fit. Also the
 * OAuth client settings and the token exchange, run off the main thread.
 */
public final class GoogleFitService
{
    /**
     * The first three paths go through task.post with the session's patient index. The readings
     * path goes through postBackground with an explicit server URL and device id.
     */
    private static final String SERVICE_LINK_INFORMATION = "GoogleFit/GetLinkInformation";
    private static final String SERVICE_LINK = "GoogleFit/Link";
    private static final String SERVICE_UNLINK = "GoogleFit/Unlink";
    private static final String SERVICE_ADD_READINGS = "GoogleFit/AddExternalReadings";

    public interface IOnLoadLinkedDevicesInfoListener
    {
        void onLoaded(GoogleFitInfo googleFitInfo);

        void onFailed(WPCallInformation callInformation);
    }

    public interface IOnLinkGoogleFitListener
    {
        void onSucceeded(String link);

        void onFailed(WPCallInformation callInformation);
    }

    /**
     * Each addGoogleFitReadings run ends in one onFinished call carrying the outcome of the whole
     * chain of requests.
     */
    interface IOnAddGoogleFitReadingsListener
    {
        void onFinished(GoogleFitSyncResult result);
    }

    /**
     * onFailed carries no detail. It is used whenever either token comes back blank.
     */
    interface IOnFetchGoogleFitTokenListener
    {
        void onFetched(GoogleFitTokens tokens);

        void onFailed();
    }

    /**
     * Static helpers only; the class is never instantiated.
     */
    private GoogleFitService()
    {
    }

    /**
     * Google Fit is offered when the organization turns the feature on.
     */
    public static boolean isGoogleFitAvailable()
    {
        return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.GOOGLE_FIT);
    }

    /**
     * Whether the server takes readings of several row types in one request.
     */
    static boolean isMultiRowSupported()
    {
        return Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.GoogleFitMultiRow);
    }

    static String getGoogleClientId(Context context)
    {
        return context.getString(R.string.wp_google_fit_client_id);
    }

    static String getGoogleClientSecret(Context context)
    {
        return context.getString(R.string.wp_google_fit_client_secret);
    }

    /**
     * Caches the access token of a link with the time it stops being valid, as
     * "token&&&expiryMillis".
     */
    static void writeGoogleFitAccessToken(Context context, String linkId, String accessToken, long expireInSeconds)
    {
        // A blank link id, a blank token or a lifetime of zero or less returns early and leaves
        // any cached token as it is.
        if (WPString.isNullOrWhiteSpace(linkId) || WPString.isNullOrWhiteSpace(accessToken) || expireInSeconds <= 0)
        {
            return;
        }
        // Storage is initialised and the key pair under KEYSTORE_TOKEN_KEY_ALIAS is created before
        // ThisDevice's write.
        Storage.initStorage(context);
        KeyStoreUtil.createKeyPair(Constants.KEYSTORE_TOKEN_KEY_ALIAS, false, context);
        // Turns the lifetime into an absolute wall-clock time. For example, a token lasting 3600 s
        // and written at 1,000,000 ms is stored as token&&&4,600,000, so a reader can compare the
        // suffix with currentTimeMillis.
        long validUntil = System.currentTimeMillis() + expireInSeconds * 1000L;
        ThisDevice.writeGoogleFitAccessToken(linkId, accessToken + "&&&" + validUntil);
    }

    /**
     * Exchanges the auth code of a fresh sign-in for the refresh and access tokens.
     */
    static void fetchGoogleFitTokens(final String clientId, final String clientSecret, final String authCode,
                                     final IOnFetchGoogleFitTokenListener listener)
    {
        // doInBackground runs the HTTP exchange off the main thread. onPostExecute then calls the
        // listener back on the main thread.
        new AsyncTask<Void, Void, GoogleFitTokens>()
        {
            @Override
            protected GoogleFitTokens doInBackground(Void... voids)
            {
                return GoogleFitDataFetcher.fetchGoogleFitTokens(clientId, clientSecret, authCode);
            }

            @Override
            protected void onPostExecute(GoogleFitTokens tokens)
            {
                // Both tokens are required. A missing refresh token fails the fetch even when an
                // access token came back.
                if (WPString.isNullOrWhiteSpace(tokens.getRefreshToken()) || WPString.isNullOrWhiteSpace(tokens.getAccessToken()))
                {
                    listener.onFailed();
                }
                else
                {
                    listener.onFetched(tokens);
                }
            }
        }.execute();
    }

    /**
     * Loads the Google Fit settings of the current patient and the links of this device.
     */
    public static void loadLinkedDevicesInfo(String linkId, final IOnLoadLinkedDevicesInfoListener listener)
    {
        // A reply that does not parse into a GoogleFitInfo element is reported as onFailed with
        // null call information, so callers must accept null there.
        WPAsyncTask<String> task = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                GoogleFitInfo info = WPXML.parseObject(result, "GoogleFitInfo", GoogleFitInfo.class);
                if (info == null)
                {
                    listener.onFailed(null);
                }
                else
                {
                    listener.onLoaded(info);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation)
            {
                listener.onFailed(callInformation);
            }
        });
        // Uses the same namespace constant that requestXml serializes with, so the call and its
        // body agree.
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2017_Service);
        String xml;
        try
        {
            // A null link id is sent as an empty LinkID element rather than left out.
            xml = requestXml("GetLinkInformationRequest", "LinkID", linkId == null ? "" : linkId);
        }
        catch (IOException e)
        {
            // A serializer failure reaches the same onFailed path as a network failure, and
            // nothing is posted.
            listener.onFailed(new WPCallInformation(e));
            return;
        }
        task.post(SERVICE_LINK_INFORMATION, xml, Session.getPatientIndex());
    }

    /**
     * Links this device to Google Fit for the current patient; the listener gets the new link id.
     */
    static void linkGoogleFit(final IOnLinkGoogleFitListener listener)
    {
        // Sends this device's DeviceID and DeviceName. The LinkID in the reply is handed to the
        // listener as the new link.
        post(SERVICE_LINK, "LinkRequest", "DeviceName", ThisDevice.name(), ThisDevice.id(), listener);
    }

    /**
     * Removes the Google Fit link of a device of the current patient. The listener may be null.
     */
    public static void unlinkGoogleFit(String deviceId, final IOnLinkGoogleFitListener listener)
    {
        // Passing null for extraTag makes post write DeviceID alone.
        post(SERVICE_UNLINK, "UnlinkRequest", null, null, deviceId, listener);
    }

    /**
     * Shared by link and unlink. It writes the root element with DeviceID, plus one more element
     * when extraTag is given, and posts it for the session's patient index. A Status of SUCCESS
     * calls onSucceeded with the reply's LinkID. Any other status gives onFailed(null), and a
     * transport failure passes its call information. With a null listener the call is
     * fire-and-forget.
     */
    private static void post(String service, String root, String extraTag, String extraValue, String deviceId,
                             final IOnLinkGoogleFitListener listener)
    {
        WPAsyncTask<String> task = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                if (listener == null)
                {
                    return;
                }
                // usUpperCase makes the status match ignore case, so "Success" and "success" both
                // count.
                if ("SUCCESS".equals(WPString.usUpperCase(WPXML.getFirstInstanceOfTag(result, "Status"))))
                {
                    listener.onSucceeded(WPXML.getFirstInstanceOfTag(result, "LinkID"));
                }
                else
                {
                    listener.onFailed(null);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation)
            {
                if (listener != null)
                {
                    listener.onFailed(callInformation);
                }
            }
        });
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2017_Service);
        String xml;
        try
        {
            xml = extraTag == null ? requestXml(root, "DeviceID", deviceId) : requestXml(root, "DeviceID", deviceId, extraTag, extraValue);
        }
        catch (IOException e)
        {
            if (listener != null)
            {
                listener.onFailed(new WPCallInformation(e));
            }
            return;
        }
        task.post(service, xml, Session.getPatientIndex());
    }

    /**
     * Writes the root element with one child per name/value pair, in the order given, and returns
     * the XML text. Arguments are read in pairs, and the i + 1 bound drops a trailing name without
     * a value: (a, 1, b) writes only a.
     */
    private static String requestXml(String root, String... tagsAndValues) throws IOException
    {
        WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2017_Service);
        serializer.startDocument();
        serializer.startTag(root);
        for (int i = 0; i + 1 < tagsAndValues.length; i += 2)
        {
            serializer.writeTag(tagsAndValues[i], tagsAndValues[i + 1]);
        }
        serializer.endTag(root);
        serializer.endDocument();
        return serializer.toString();
    }

    /**
     * Posts readings read from Google Fit to the server of the link, without the user's ticket: the
     * link id and the device id say whose they are. With multi-row support all readings go in one
     * request, otherwise one request per row type. The listener gets the first result that is not
     * a success, or SUCCESS.
     */
    static void addGoogleFitReadings(String serverUrl, String deviceId, String linkId, boolean multiRow,
                                     Map<Integer, Integer> decimalMap, List<FlowsheetReading> readings, boolean wifiOnly,
                                     String enabledRows, boolean manualSync, IOnAddGoogleFitReadingsListener listener)
    {
        // A null decimals map becomes an empty one, so request building never receives null.
        Map<Integer, Integer> decimals = decimalMap == null ? new LinkedHashMap<Integer, Integer>() : decimalMap;
        List<AddExternalReadingsRequest> requests = new ArrayList<>();
        if (multiRow)
        {
            // Multi-row sends every reading, of all types together, in a single request.
            requests.add(new AddExternalReadingsRequest(deviceId, linkId, readings, decimals, wifiOnly, enabledRows, manualSync));
        }
        else
        {
            // LinkedHashMap keeps row types in the order each first appears, and requests go out
            // in that order. For example, readings of types 5, 7, 5 give two requests: type 5 with
            // two readings, then type 7.
            Map<Integer, List<FlowsheetReading>> byType = new LinkedHashMap<>();
            for (FlowsheetReading reading : readings)
            {
                List<FlowsheetReading> list = byType.get(reading.getDataType());
                if (list == null)
                {
                    list = new ArrayList<>();
                    byType.put(reading.getDataType(), list);
                }
                list.add(reading);
            }
            for (Map.Entry<Integer, List<FlowsheetReading>> entry : byType.entrySet())
            {
                requests.add(new AddExternalReadingsRequest(deviceId, linkId, FlowsheetDataType.toDataType(entry.getKey()),
                        entry.getValue(), decimals, wifiOnly, enabledRows, manualSync));
            }
        }
        // Starts the chain at index 0. With no requests at all, such as no readings outside
        // multi-row, the listener gets SUCCESS at once.
        postReadings(serverUrl, deviceId, requests, 0, listener);
    }

    private static void postReadings(final String serverUrl, final String deviceId, final List<AddExternalReadingsRequest> requests,
                                     final int index, final IOnAddGoogleFitReadingsListener listener)
    {
        // The end of the chain, reached only when every earlier request answered SUCCESS or was
        // skipped.
        if (index >= requests.size())
        {
            listener.onFinished(GoogleFitSyncResult.SUCCESS);
            return;
        }
        String xml;
        try
        {
            xml = requests.get(index).getRequestXml();
        }
        catch (IOException e)
        {
            listener.onFinished(GoogleFitSyncResult.FAILED);
            return;
        }
        // A request with blank XML is skipped rather than posted, and the chain moves on without
        // changing the final result.
        if (WPString.isNullOrWhiteSpace(xml))
        {
            postReadings(serverUrl, deviceId, requests, index + 1, listener);
            return;
        }
        WPAsyncTask<String> task = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                // The status decides whether the chain continues. SUCCESS posts the next request.
                // DISCONNECTED and any other status end the chain, so later requests are never
                // sent.
                String status = WPString.usUpperCase(WPXML.getFirstInstanceOfTag(result, "Status"));
                if ("SUCCESS".equals(status))
                {
                    postReadings(serverUrl, deviceId, requests, index + 1, listener);
                }
                else if ("DISCONNECTED".equals(status))
                {
                    listener.onFinished(GoogleFitSyncResult.DISCONNECTED);
                }
                else
                {
                    listener.onFinished(GoogleFitSyncResult.FAILED);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation)
            {
                // Only a SocketTimeoutException maps to TIMEOUT. Every other failure, including
                // null call information, gives FAILED.
                boolean timeout = callInformation != null && callInformation.getException() instanceof SocketTimeoutException;
                listener.onFinished(timeout ? GoogleFitSyncResult.TIMEOUT : GoogleFitSyncResult.FAILED);
            }
        });
        // Readings use the 2014 namespace. They are posted with postBackground to the given server
        // URL and device id rather than with the session's patient index.
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
        task.postBackground(serverUrl, deviceId, SERVICE_ADD_READINGS, xml);
    }
}
