package epic.mychart.utilities;

import android.graphics.BitmapFactory;
import android.util.Log;

import epic.mychart.custominterfaces.ServiceStreamWriter;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.customobjects.WPObject;
import epic.mychart.customobjects.WPSSLSocketFactory;
import epic.mychart.general.AuditLog;
import epic.mychart.general.AuthenticateRequest;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.general.PatientAccess;
import epic.mychart.general.WPTermsConditionsEnum;
import epic.mychart.prelogin.PreLoginUtil;
import epic.mychart.prelogin.WebServer;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.lanvedor.myhealth.SHCApplication;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings({"JavaDoc"})
public class DataConnector
{
    private static final String CONTENT_TYPE_PROPERTY_KEY = "Content-Type";
    private static final String ACCEPT_HEADER_KEY = "Accept";
    private static final String USER_AGENT_HEADER_KEY = "User-Agent";
    private static final String DEVICE_ID = "X-Epic-DeviceID";

    public static final String phoneBook = "https://ichart2.vendor.example/mychart/orginfo.xml";

    private static final String phoneBookBackup = "https://ichart1.vendor.example/mychart/orginfo.xml";

    // These two keys are read from the phonebook's extra elements; CONNECTION_TEST_TIMEOUT is also
    // the storage key.
    private static final String REPORT_ADDRESS = "ReportAddress";
    private static final String CONNECTION_TEST_TIMEOUT = "ConnectionTestTimeout";

    // Chained calls reuse this object, so they clear it first when the earlier outcome must not
    // leak into the next one.
    private final WPCallInformation info;
    // Connect timeout of 30 s, read timeout of 60 s, and 300 s (5 min) for background posts.
    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;
    private static final int POST_BACKGROUND_TIMEOUT = 300000;
    private static final String WEBSITE_NAME = "X-Epic-WebsiteName";

    public DataConnector(String wsMethod)
    {
        info = new WPCallInformation();
        info.setMethod(wsMethod);
    }

    /**
     * Gets data from the specified web service with the given {@link epic.mychart.utilities.WPAsyncTask.Namespace}
     * @param service The web service name
     * @param constructUrl Whether to construct the URL for this call
     */
    public final void getFromService(String service, boolean constructUrl, String[] customServiceArguments, WPAsyncTask.Namespace namespace)
    {
        URL wsUrl = construcUrl(service, constructUrl, customServiceArguments, namespace);
        getFromURL(wsUrl, true);
    }

    /**
     * Gets data from the specified web service with the given {@link epic.mychart.utilities.WPAsyncTask.Namespace}
     * @param service The web service name
     * @param appendUserIndex The user for which the URL needs to be created
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    final void getFromService(String service, int appendUserIndex, String[] customServiceArguments, WPAsyncTask.Namespace namespace) {
        URL wsUrl = construcUrl(service, appendUserIndex, customServiceArguments, namespace);
        getFromURL(wsUrl, true);
    }

    /**
     * Gets data from the specified web service, constructing the URL with the selected user's index.
     * @param service The web service name
     * @param customServiceArguments Additional service arguments in the publicly-accessible URL
     */
    public final void getFromService(String service, String[] customServiceArguments, WPAsyncTask.Namespace namespace)
    {
        // true builds the URL with the session's selected user index when one is set.
        getFromService(service, true, customServiceArguments, namespace);
    }

    /**
     * Gets data from the specified web service with the given {@link epic.mychart.utilities.WPAsyncTask.Namespace}
     * @param service The web service name
     * @param constructUrl Whether to construct the URL for this call
     */
    public final void getFromService(String service, boolean constructUrl, WPAsyncTask.Namespace namespace)
    {
        getFromService(service, constructUrl, null, namespace);
    }

    /**
     * Takes the connection to a URL and downloads the data on it.
     * @param wsUrl The URL to get data from.
     * @param addAuth Whether to add the authentication and user-agent headers to the connection request before getting data
     * @param timeOut How long to wait for the connection to time out, in milliseconds
     */
    public void getFromURL(URL wsUrl, boolean addAuth, int timeOut)
    {
        // A null URL means construcUrl already recorded the MalformedURLException, so nothing is
        // sent.
        if (wsUrl == null)
            return;

        // Any negative value, such as the -1 from getFromURL(String), selects the 30 s default.
        if (timeOut < 0)
            timeOut = CONNECTION_TIMEOUT;

        HttpURLConnection urlConnection = setUpConnection(wsUrl, addAuth, timeOut);

        if (urlConnection != null) {
            try {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false); // this is a GET call
                handleResponse(urlConnection);
            } catch (Throwable ex) {
                info.setException(ex);
            } finally {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Takes the connection to a URL and downloads the data on it.
     * @param wsUrl The URL to get data from.
     * @param addAuth Whether to add the authentication and user-agent headers to the connection request before getting data
     */
    public void getFromURL(URL wsUrl, boolean addAuth)
    {
        getFromURL(wsUrl, addAuth, CONNECTION_TIMEOUT);
    }

    /**
     * Takes the connection to a URL and downloads the data on it.
     * @param address The URL address to create the URL from
     * @param timeOut How long to wait for the connection to time out, in milliseconds
     */
    public void getFromURL(String address, int timeOut)
    {
        try {
            // Plain addresses get only the user-agent headers, never the Authorization header.
            getFromURL(new URL(address), false, timeOut);
        } catch (MalformedURLException e) {
            info.setException(e);
        }
    }

    /**
     * Takes the connection to a URL and downloads the data on it.
     * @param address The URL address to create the URL from
     */
    public final void getFromURL(String address)
    {
        // -1 is replaced by CONNECTION_TIMEOUT in getFromURL(URL, boolean, int).
        getFromURL(address, -1);
    }

    /**
     * Posts a string to the specified web service with the given {@link epic.mychart.utilities.WPAsyncTask.Namespace} and retrieves data.
     * @param service The web service name
     * @param json the string to POST
     */
    public final void postToService(String service, String json, WPAsyncTask.Namespace namespace) {
        postToService(service, json, false, namespace);
    }

    /**
     * Posts a string to the specified web service with the given {@link epic.mychart.utilities.WPAsyncTask.Namespace} and retrieves data.
     * @param service The web service name
     * @param json the string to POST
     * @param constructUrl Whether to construct the URL for this call
     */
    public final void postToService(String service, String json, boolean constructUrl, WPAsyncTask.Namespace namespace) {
        URL wsUrl = construcUrl(service, constructUrl, null, namespace);
        postStringToURL(wsUrl, json, true, null);
    }

    public final void postToService(String service, String json, boolean constructUrl, int userIndex, String baseUrl, WPAsyncTask.Namespace namespace) {
        // a null or empty baseUrl posts to the current server as above
        URL wsUrl = WPString.isNullOrEmpty(baseUrl) ? construcUrl(service, constructUrl, null, namespace) : getUrl(baseUrl, service, userIndex, null, namespace);
        postStringToURL(wsUrl, json, true, null);
    }

    /**
     * Posts without the authentication header, using the given base URL and a device ID header.
     * @param baseUrl The base URL of the web services
     * @param deviceId The device ID sent as a header
     * @param service The web service name
     * @param json the string to POST
     */
    public final void postBackground(String baseUrl, String deviceId, String service, String json, WPAsyncTask.Namespace namespace){
        // -1 leaves the user index out of the path. A null or empty baseUrl falls back to the
        // application's web-service URL.
        URL postUrl = getUrl(baseUrl, service, -1, null, namespace);
        Map<String, String> additionalHeaders = new HashMap<>();
        additionalHeaders.put(DEVICE_ID, deviceId);
        // Only the connect timeout grows to 300000 ms (5 min); the read timeout stays at 60 s. No
        // Authorization header is sent.
        postStringToURL(postUrl, json, false, additionalHeaders, POST_BACKGROUND_TIMEOUT);
    }

    private void postStringToURL(URL wsUrl, String postdata, boolean addBypassAuth, Map<String, String> additionalHeaders) {
        postStringToURL(wsUrl, postdata, addBypassAuth, additionalHeaders, CONNECTION_TIMEOUT);
    }

    public final void postStringToURL(URL wsUrl, String postdata, boolean addBypassAuth, Map<String, String> additionalHeaders, int timeOut) {
        HttpURLConnection urlConnection = setUpConnection(wsUrl, addBypassAuth, timeOut);

        if (urlConnection != null) {
            DataOutputStream output = null;
            try {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // 0 selects the default chunk size, so the body is streamed without a
                // Content-Length.
                urlConnection.setChunkedStreamingMode(0); // use default chunk size
                urlConnection.setRequestProperty(CONTENT_TYPE_PROPERTY_KEY, "text/xml");
                if (additionalHeaders != null) {
                    for (Map.Entry<String, String> additionalHeader: additionalHeaders.entrySet()) {
                        urlConnection.setRequestProperty(additionalHeader.getKey(), additionalHeader.getValue());
                    }
                }
                // Headers and the method must be set before getOutputStream, which starts the
                // request.
                urlConnection.setRequestMethod("POST"); // this is a POST call
                output = new DataOutputStream(urlConnection.getOutputStream());
                output.write(WPString.getBytes(postdata));
                handleResponse(urlConnection);
            } catch (Throwable e) {
                info.setException(e);
            } finally {
                // The stream and the connection are released even when writing or reading fails.
                WPUtil.closeCloseable(output);
                urlConnection.disconnect();
            }
        }
    }

    /**
     * A way to dynamically write to the POST stream before obtaining the response from the server.
     * @param service The web service name.
     * @param stream The stream to write to the output.
     * @param constructUrl Whether to construct the URL for this call
     * @param namespace The namespace version corresponding to the web service
     */
    public void postStreamToService(String service, ServiceStreamWriter stream, boolean constructUrl, WPAsyncTask.Namespace namespace)
    {
        // A failure while building the URL or setting up the connection is recorded and ends the
        // call before anything is sent.
        HttpURLConnection urlConnection = null;
        try {
            URL wsUrl = construcUrl(service, constructUrl, null, namespace);
            urlConnection = setUpConnection(wsUrl, true);
        } catch (Exception e){
            info.setException(e);
            return;
        }

        if (urlConnection != null) {
            DataOutputStream output = null;
            try {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setChunkedStreamingMode(0); // use default chunk size
                urlConnection.setRequestMethod("POST"); // this is a POST call
                urlConnection.setRequestProperty(CONTENT_TYPE_PROPERTY_KEY, "text/xml");
                // A failure inside the writer is recorded, but the response is still read
                // afterwards.
                try
                {
                    output = new DataOutputStream(urlConnection.getOutputStream());
                    stream.writeToOuputStream(output);
                } catch (Throwable e){
                    info.setException(e);
                } finally {
                    WPUtil.closeCloseable(output);
                }

                handleResponse(urlConnection);
            } catch (Throwable e) {
                info.setException(e);
            } finally {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Posts the JSON data at the given URL.
     * @param service The web service name.
     * @param json The JSON to post.
     * @param constructUrl Whether to construct the URL for this call
     * @param namespace The {@link epic.mychart.utilities.WPAsyncTask.Namespace} defining the URL.
     */
    public final void postJson(String service, String json, boolean constructUrl, WPAsyncTask.Namespace namespace) {
        URL postUrl = construcUrl(service, constructUrl, null, namespace);
        postJsonInner(postUrl, json, true, null, CONNECTION_TIMEOUT);
    }

    private final void postJsonInner(URL postUrl, String json, boolean addBypassAuth, Map<String, String> additionalHeaders, int timeoutInMillis) {
        HttpURLConnection urlConnection = setUpConnection(postUrl, addBypassAuth, timeoutInMillis);

        if (urlConnection != null) {
            DataOutputStream output = null;
            try {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setChunkedStreamingMode(0);
                // JSON calls send and accept application/json, while the other POSTs send
                // text/xml.
                urlConnection.setRequestProperty(CONTENT_TYPE_PROPERTY_KEY, "application/json");
                urlConnection.setRequestProperty(ACCEPT_HEADER_KEY, "application/json");
                if (additionalHeaders != null) {
                    for (Map.Entry<String, String> additionalHeader: additionalHeaders.entrySet()) {
                        urlConnection.setRequestProperty(additionalHeader.getKey(), additionalHeader.getValue());
                    }
                }
                urlConnection.setRequestMethod("POST");
                output = new DataOutputStream(urlConnection.getOutputStream());
                output.write(WPString.getBytes(json));
                handleResponse(urlConnection);
            } catch (Throwable e) {
                info.setException(e);
            } finally {
                WPUtil.closeCloseable(output);
                urlConnection.disconnect();
            }
        }
    }

    public final void getFromURLs(String[] urls) {
        if (urls == null)
            return;

        int i = 0;
        // The do-while reads urls[0] before checking the length, so the array must hold at least
        // one URL. info is cleared before each attempt, so only the last attempt's outcome
        // remains.
        do {
            info.clear();
            getFromURL(urls[i++]);
        } while (!info.isResponseOk() && i < urls.length);
    }

    public final void getImageFromUrl(String url) {
        // record the requested URL
        info.setUrl(url);
        Log.d("DataConnector image URL", url);

        // convert the String to a URL
        if (!url.startsWith("https"))
            url = url.replaceFirst("http", "https");
        URL newurl;
        try {
            newurl = new URL(url);
        } catch (MalformedURLException e) {
            info.setException(e);
            return;
        }

        InputStream in = null;
        HttpURLConnection urlConnection = null;

        try {
            // try to open the streams
            urlConnection = (HttpURLConnection) newurl.openConnection();
            setSSLFactory(urlConnection);
            urlConnection.setDoInput(true);
            // default connection timeout of 30 seconds
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.connect();

            in = urlConnection.getInputStream();
            // BitmapFactory returns null for data it cannot decode, and the call is still marked
            // as a good result below.
            info.setResult(BitmapFactory.decodeStream(in));
            // set the description for the result of the call
            info.setAllFromResult("goodResult", true);
        } catch (Throwable e) {
            info.setException(e);
        } finally {
            WPUtil.closeCloseable(in);
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    public final void getPhonebook() {
        String customPhonebook;
        boolean gotFromAPhone = false;
        long newExpiration = 0;

        // A valid custom server address takes precedence over a custom phonebook address.
        if (PreLoginUtil.hasValidCustomPhonebook()) {
            // 1. if there is a custom server address
            customPhonebook = Storage.getUserSettingString("Preference_CustomServer");
        } else {
            // 2. orginfo address url
            customPhonebook = Storage.getUserSettingString("Preference_CustomPhoneBook");
        }

        // The cached phonebook is used only when no custom address is configured and the cache has
        // not expired.
        if (WPString.isNullOrWhiteSpace(customPhonebook) && !phonebookIsExpired()) {
            // 3. cached phonebook that has an expiration date
            String phonebookXML = Storage.getApplicationString("Preference_Phonebook_XML", "");
            info.setAllFromResult(phonebookXML, true);
            // A non-network URL is recorded so the result shows it came from the cache.
            info.setUrl("epicmychart://utilies/DataConnector/getPhonebook");
        }

        // The cache defaults to "", so an empty cache is fetched from the network just like an
        // expired one.
        if (WPString.isNullOrWhiteSpace(info.getXML())) {
            gotFromAPhone = true;
            getPhoneBookFromURL(customPhonebook);

            String phonebookXML = info.getXML();
            // On a failed or empty fetch, info keeps the failure and no parse or cache update
            // happens.
            if (!info.isResponseOk() || info.isException() || WPString.isNullOrEmpty(phonebookXML))
                return;

            // get the current time
            Date expiration = new Date();
            // The fetch time is captured now, and the expiry is written only after the XML has
            // parsed.
            newExpiration = expiration.getTime();
        }

        if (WPString.isNullOrWhiteSpace(info.getXML())) {
            return;
        }

        try {
            // If parsing fails, it returns before the report address is stored or the cache is
            // updated.
            XmlPullParser xml = WPXML.getParser(info.getXML());
            info.setResult(WPXML.parseList(xml, "WebServer", "ArrayOfWebServer", WebServer.class));
        } catch (XmlPullParserException e) {
            info.setException(e);
            return;
        }

        // This must follow the parse above because it reads the parsed list from info's result.
        storeReportAddressAndConnectionTimeout();

        // Phonebooks from a custom address are never cached, so they are fetched again every time.
        if (gotFromAPhone && WPString.isNullOrWhiteSpace(customPhonebook)) {
            // if we actually called the web service and no custom address is used, cache the values on the phone
            Storage.setApplicationString("Preference_Phonebook_XML", info.getXML());
            // 3600000 ms = 60 × 60 × 1000, one hour after the fetch.
            Storage.setApplicationLong("Preference_Phonebook_Inst", newExpiration + 3600000); // expiration date - set to 1 hour in the future
        }
    }

    /**
     * Handles the call to the login web service.
     * @param username The username for the user logging in
     * @param password The password for the user logging in
     * @param twoFactorCode The 2FA entered by the user
     * @param stringsFile The filename of the custom strings file to get, if applicable
     */
    public final void login(String username, String password, String twoFactorCode, String stringsFile, boolean isRedirectingToHomeUrl) {
        AuthenticateResponse ap;

        WPAsyncTask.Namespace loginNamespace = WPAsyncTask.Namespace.MyChart_2010_Service;
        String xml;
        try {
            AuthenticateRequest authRequest = new AuthenticateRequest(username, password, twoFactorCode);
            xml = authRequest.getXML(loginNamespace);
        } catch (Exception e) {
            // If the request XML cannot be built, the result is Unknown with the exception
            // attached, and nothing is sent.
            info.setResult(AuthenticateResponse.LoginResultType.Unknown);
            info.setException(e);
            return;
        }
        postToService("authenticate", xml, loginNamespace);

        // if AuthenticateResponse information came back and there's nothing wrong with the response
        if (!info.isResponseOk()) {
            info.setResult(handleLoginError());
            return;
        }

        // parse the returned response
        String authResponse = info.getXML();
        if (WPString.isNullOrWhiteSpace(authResponse)) {
            info.setResult(AuthenticateResponse.LoginResultType.NoResponse);
            return;
        }

        // A response that cannot be parsed is reported as InternalError.
        ap = WPXML.parseObject(authResponse, "AuthenticateResponse", AuthenticateResponse.class);
        if (ap == null) {
            info.setResult(AuthenticateResponse.LoginResultType.InternalError);
            return;
        }

        // if the server asks for a redirect, re-call auth with the Home Dashboard URL
        if (ap.getStatus() == AuthenticateResponse.LoginResultType.RedirectToHome && !isRedirectingToHomeUrl) {
            WPApplication.setRedirectToHomeUrl(ap.getHomeURL());
            login(username, password, twoFactorCode, stringsFile, true);
            return;
        }

        if (ap.getStatus() != AuthenticateResponse.LoginResultType.Success) {
            info.setResult(ap.getStatus());
            return;
        }

        // Read-only logins stop here, before anything is stored in the session.
        if (ap.isReadOnly()) {
            info.setResult(AuthenticateResponse.LoginResultType.ReadOnly);
            return;
        }

        // If this is a successful auth and they didn't redirect, assign the user's Home Dashboard URL.
        if (!isRedirectingToHomeUrl) {
            WPApplication.setRedirectToHomeUrl(ap.getHomeURL());
        }

        // encrypt the ticket to be stored in memory
        ap.encryptTicket();

        // add the new audit log to the session
        Session.add("keep_auditLog", new AuditLog());
        // addAuthHeader reads this username, so it has to be stored before any authenticated call
        // that follows.
        Session.add("keep_sPatientUsername", username);

        handleAuthResponse(ap, stringsFile);
    }

    /**
     * Gets an object from the specified web service using the specified {@link epic.mychart.utilities.WPAsyncTask.Namespace}.
     * @param serviceName The web service name
     * @param classType The class of the object to obtain
     * @param elementName The name of the segment of the response XML that will be sent to xml pull parser.
     * The XML pull parser will get the sub-object with this tag name.
     * @param customServiceArguments Additional service arguments in the publicly-accessible URL
     */
    public final <T extends WPObject> void getObject(String serviceName, String[] customServiceArguments, Class<T> classType, String elementName, WPAsyncTask.Namespace namespace) {
        // get the response object
        getFromService(serviceName, customServiceArguments, namespace);
        handleObject(classType, elementName);
    }

    public final <T extends WPObject> void getObject(String serviceName, String[] customServiceArguments, Class<T> classType, String elementName, boolean constructUrl, WPAsyncTask.Namespace namespace) {
        // get the response object
        getFromService(serviceName, constructUrl, customServiceArguments, namespace);
        handleObject(classType, elementName);
    }

    public final <T extends WPObject> void getObject(String serviceName, String[] customServiceArguments, Class<T> classType, String elementName, int userIndex, String baseUrl, WPAsyncTask.Namespace namespace) {
        // get the response object from the given server; a null or empty baseUrl uses the user's server
        getFromURL(getUrl(baseUrl, serviceName, userIndex, customServiceArguments, namespace), true);
        handleObject(classType, elementName);
    }

    private <T extends WPObject> void handleObject(Class<T> classType, String elementName) {
        String xmlResults = info.getXML();
        // The parse is skipped on a failed or blank response, leaving whatever result the call
        // recorded.
        if (!info.isResponseOk() || WPString.isNullOrWhiteSpace(xmlResults))
            return;

         // parse the results into an object using the XML Pull Parser and add the return value
        info.setResult(WPXML.parseObject(xmlResults, elementName, classType));
    }

    public final <T extends WPObject> void getList(String serviceName, String[] customServiceArguments, Class<T> classType, String elementName, WPAsyncTask.Namespace namespace, boolean constructUrl) {
        getFromService(serviceName, constructUrl, customServiceArguments, namespace);

        String xml = info.getXML();
        // A failed or blank response leaves info as the call set it, with no list parsed.
        if (WPString.isNullOrWhiteSpace(xml) || !info.isResponseOk())
            return;

        info.setResult(WPXML.parseList(xml, elementName, classType));
    }

    /**
     * Calls the WP Web service to obtain the correct CustomStrings file, parses it into a HashMap and stores the HashMap to be used for all future custom strings calls
     * @param serviceName The web service name to get the CustomStrings file
     * @param stringsFile The name of the CustomStrings file, assuming it exists, not the full path
     * @param namespace The {@link epic.mychart.utilities.WPAsyncTask.Namespace} needed to call the web service
     */
    public void getCustomStrings(String serviceName, String stringsFile, WPAsyncTask.Namespace namespace, String[] customServiceArguments) {
        // false builds the URL without a user index segment.
        getFromService(serviceName, false, customServiceArguments, namespace);
        String xml = info.getXML();

        // nothing to parse if the call failed or returned no xml
        if (!info.isResponseOk() || WPString.isNullOrWhiteSpace(xml)) {
            return;
        }

        // parse the xml into a hashmap
        HashMap<String, String> stringHashMap = CustomStrings.getStrings(stringsFile);
        WPXML.parseHashMap("dict", "key", "string", xml, stringHashMap);
    }

    public final void handleAuthResponse(AuthenticateResponse ap, String stringsFile) {
        // set the ticket and the user's session values
        Session.add("keep_sTicket", ap.getTicket());
        Session.add("sPatientName", ap.getName());
        Session.add("AccessClass", ap.getEnabled());
        // Locale.US keeps the upper-casing independent of the device locale. valueOf throws if the
        // value matches no WPTermsConditionsEnum constant.
        Session.add("keep_login_termsconditions", WPTermsConditionsEnum.valueOf(ap.getShowTermsConditions().toUpperCase(Locale.US)));
        Session.add("keep_user", ap);
        Session.add("Keep_isPatient", ap.isPatient());
        Session.add("Keep_allowRxRefill", ap.isAllowRxRefill());

        Session.add( "keep_features2011", ap.getAvailable2011Features());
        Session.add("keep_features2012", ap.getAvailable2012Features());
        Session.add("keep_features2013", ap.getAvailable2013Features());
        Session.add("keep_features2014", ap.getAvailable2014Features());
        Session.add("keep_features2015", ap.getAvailable2015Features());
        Session.add("keep_features2017", ap.getAvailable2017Features());
        Session.add("keep_features2018", ap.getAvailable2018Features());
        Session.add("keep_features2019", ap.getAvailable2019Features());
        Session.add("keep_features2020", ap.getAvailable2020Features());
        Session.add("keep_features2021", ap.getAvailable2021Features());

        // The two-factor values are only written when a status is present.
        if(ap.TwoFactorStatus() != null) {
            Session.add("keep_status", ap.TwoFactorStatus());
            Session.add("keep_allowed", ap.getTwoFactorAllowedDestinations());
            Session.add("keep_trusted", ap.allowTrustedDevices());
        }

        if(ap.getSelectedEncryptionMethod() != null){
            Session.add("keep_selectedMethod", String.valueOf(ap.getSelectedEncryptionMethod().getValue()));
        } else {
            // null is stored on purpose, so addAuthHeader builds the header without a method part.
            Session.add("keep_selectedMethod", null);
        }

        DeviceTimer.setDeviceTimeout(ap.getDeviceTimeout());
        DeviceTimer.setTicketTimeout(ap.getTicketTimeout());

        // Temporary files are cleared on every successful login.
        FileUtil.clearTempDirectories(SHCApplication.getContext());
        FileUtil.clearOrphanedTempFiles(SHCApplication.getContext());

        // get the URL to get the strings
        WPAsyncTask.Namespace namespace = WPAsyncTask.Namespace.MyChart_2010_Service;
        String[] constructArgs = null;

        // With multiple locales the 2011 namespace is used, and the language string becomes one
        // path argument after customStrings.
        if (WPLocale.getMultipleLocalesAllowed()) {
            namespace = WPAsyncTask.Namespace.MyChart_2011_Service;
            constructArgs = new String[1];
            constructArgs[0] = WPLocale.getLanguageString();
        }

        // download the CustomStrings file associated with the location
        info.clear();
        getCustomStrings("customStrings", stringsFile, namespace, constructArgs);
        // Success is reported even if the custom-strings download failed or returned nothing.
        info.setResult(AuthenticateResponse.LoginResultType.Success);
    }

    /**
     * Gets the XML response from the patientAccesses web service, creates a list of PatientAccess objects from that XML,
     * adds the user's own access first if the user is a patient, fills in missing account IDs,
     * and stores the list and the associated home URLs. The outcome is set as the call result.
     */
    public final void getPatientAccesses() {
        PatientAccess patientAccess;
        List<PatientAccess> patientAccesses = new ArrayList<>();
        ArrayList<String> homeUrls;

        WPList<PatientAccess> activeGrant;
        AuthenticateResponse patient = (AuthenticateResponse)
                Session.get("keep_user");

        // Proxy accesses are fetched only when the PROXYACCESS feature is enabled.
        if (WPUtil.isFeatureEnabled("PROXYACCESS")) {
            info.clear();
            getFromService("patientAccesses", false, WPAsyncTask.Namespace.MyChart_2010_Service);

            if (!info.isResponseOk()) {
                info.setResult(handleLoginError());
                return;
            }

            String xml = info.getXML();
            if (WPString.isNullOrWhiteSpace(xml)) {
                info.setResult(AuthenticateResponse.LoginResultType.NoResponse);
                return;
            }

            activeGrant = WPXML.parseList(xml, "PatientAccess", PatientAccess.class);

            List<PatientAccess> listOfProxyAccesses = activeGrant.getObjectList();
            patientAccesses.addAll(listOfProxyAccesses);
        }

        // if there is no stored authentication response, report no response
        if (patient == null) {
            // This check comes after the proxy fetch, so the fetch result is replaced by
            // NoResponse.
            info.setResult(AuthenticateResponse.LoginResultType.NoResponse);
            return;
        }

        // if the user is a patient, put their own access first
        if (patient.isPatient()) {
            patientAccess = new PatientAccess(patient);
            // The user's own access goes to index 0, so it becomes the default for the session
            // name, features and the home URL list.
            patientAccesses.add(0, patientAccess);
        }

        // if the user has at least one access
        if (patientAccesses.size() > 0) {

            // add the name and enabled features of the first access to the session
            Session.add("sPatientName", patientAccesses.get(0).getName());
            Session.add("AccessClass", patientAccesses.get(0).getEnabled());

            int i = 0;
            homeUrls = new ArrayList<>();
            for (PatientAccess walk : patientAccesses) {
                // If this PatientAccess doesn't have an account ID...
                if (walk.getAccountID().length() == 0) {
                    // Add the index of the user
                    Session.add("iLocalUserIndex", i);

                    // Then find what it is and set it in PatientAccess
                    info.clear();
                    getFromService("patientInformation", true, WPAsyncTask.Namespace.MyChart_2010_Service);

                    String accountID;

                    String xml = info.getXML();
                    if (!info.isResponseOk() || WPString.isNullOrWhiteSpace(xml)) {
                        // A failed lookup still gives the access a unique ID, such as "tempWPR2"
                        // for index 2, and marks the call OK so the remaining accesses keep going.
                        accountID = "tempWPR" + i;
                        info.setAllFromResult(accountID, true);
                    } else
                        accountID = WPXML.getFirstInstanceOfTag(xml, "AccountID");

                    walk.setAccountID(accountID);
                }
                // homeUrls keeps the same order as patientAccesses, so a user index selects both
                // the access and its home URL.
                homeUrls.add(walk.getHomeURL());
                i++;
            }
            WPApplication.setHomeUrls(homeUrls);
            // set the current user in focus to 0
            Session.add("iLocalUserIndex", 0);

            // add the list of accesses to the session
            Session.add("keep_sPatientAccess", patientAccesses);
            info.setAllFromResult("SUCCESS", true);
            info.setResult(AuthenticateResponse.LoginResultType.Success);
        } else {
            // if there are no patient accesses, set the result as such
            info.setAllFromResult("NOACCESS", true);
            info.setResult(AuthenticateResponse.LoginResultType.NoAccess);
        }
    }

    /**
     * Tests the expiration date on the phonebook and returns whether it is expired or not.
     * If the expiration date is not in the storage, it will be considered expired.
     * @return Whether the phonebook is expired
     */
    public final boolean phonebookIsExpired() {
        // remove deprecated objects
        Storage.removeApplicationSetting("Preference_Phonebook_URL");

        // A missing value reads as 0, the epoch, so no stored expiry always counts as expired.
        long expirationLong = Storage.getApplicationLong("Preference_Phonebook_Inst", 0);
        Date now = new Date();
        Date expiration = new Date(expirationLong);
        return now.after(expiration);

    }

    public void getPhoneBookFromURL(String customPhonebook){
        String[] phoneBookArr;
        if (!WPString.isNullOrWhiteSpace(customPhonebook)) {
            phoneBookArr = new String[1];
            phoneBookArr[0] = customPhonebook;
        } else {
            phoneBookArr = new String[2];
            phoneBookArr[0] = phoneBook;
            phoneBookArr[1] = phoneBookBackup;
        }

        getFromURLs(phoneBookArr);
    }

    private HttpURLConnection setUpConnection(URL wsUrl, boolean addAuthAndUASHeaders) {
        return setUpConnection(wsUrl, addAuthAndUASHeaders, CONNECTION_TIMEOUT);
    }

    // If opening fails, this records the exception and returns null. A failure after opening still
    // returns the opened connection with the exception recorded. A null URL fails here as well.
    private HttpURLConnection setUpConnection(URL wsUrl, boolean addAuthAndUASHeaders, int timeout) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) wsUrl.openConnection();
            setSSLFactory(urlConnection);
            urlConnection.setConnectTimeout(timeout);
            // read timeout of one minute
            urlConnection.setReadTimeout(READ_TIMEOUT);
            if (addAuthAndUASHeaders)
                addAuthAndUASHeaders(urlConnection);
            else
                addUserAgentStringHeader(urlConnection);
        } catch (Throwable e) {
            info.setException(e);
        }

        return urlConnection;
    }

    // A security failure takes precedence over an HTTP 500 status; anything else maps to Unknown.
    private AuthenticateResponse.LoginResultType handleLoginError(){
        if (info.isSecurityException())
            return AuthenticateResponse.LoginResultType.NotSecure;

        if (info.getStatusCode() == 500)
            return AuthenticateResponse.LoginResultType.InternalError;

        return AuthenticateResponse.LoginResultType.Unknown;
    }

    private URL construcUrl(String service, boolean useUserIndex, String[] customServiceArguments, WPAsyncTask.Namespace namespace) {
        String postUrl = getServiceAddress(service, useUserIndex, namespace);
        // info records the URL before the extra arguments are appended. On a malformed URL this
        // returns null with the exception recorded.
        info.setUrl(postUrl);

        // append the rest of the service arguments
        postUrl += constructServiceArgs(customServiceArguments);

        // create the URL
        URL wsUrl = null;
        try {
            wsUrl = new URL(postUrl);
        } catch (MalformedURLException e) {
            info.setException(e);
        }

        return wsUrl;
    }

    private URL construcUrl(String service, int useUserIndex, String[] customServiceArguments, WPAsyncTask.Namespace namespace) {
        return getUrl(null, service, useUserIndex, customServiceArguments, namespace);
    }

    private URL getUrl(String baseUrl, String service, int useUserIndex, String[] customServiceArguments, WPAsyncTask.Namespace namespace) {
        // Without a base URL, a non-negative index selects that user's web-service URL; otherwise
        // the default one is used.
        if (WPString.isNullOrEmpty(baseUrl)) {
            if (useUserIndex > -1)
                baseUrl = WPApplication.getUrlForWebServices(useUserIndex);
            else
                baseUrl = WPApplication.getUrlForWebServices();
        }

        String postUrl = getServiceAddress(baseUrl, service, useUserIndex, namespace);
        info.setUrl(postUrl);

        // append the rest of the service arguments
        postUrl += constructServiceArgs(customServiceArguments);
        // create the URL
        URL wsUrl = null;
        try {
            wsUrl = new URL(postUrl);
        } catch (MalformedURLException e) {
            info.setException(e);
        }

        return wsUrl;
    }

    private String getServiceAddress(String baseUrl, String service, int useUserIndex, final WPAsyncTask.Namespace namespace) {
        String serviceAddress;

        if (useUserIndex > -1) {
            // baseUrl and the namespace are joined with no separator. For index 2 and service "x"
            // the result is base + namespace + "/2/x".
            serviceAddress = String.format(Locale.US, "%s%s/%d/%s", baseUrl, namespace.get(), useUserIndex, service);
        } else {
            serviceAddress = String.format(Locale.US, "%s%s/%s", baseUrl, namespace.get(), service);
        }
        return serviceAddress;
    }

    private String getServiceAddress(String service, boolean useUserIndex, final WPAsyncTask.Namespace namespace) {
        String postUrl;
        if (useUserIndex) {
            Object userIndexObject = Session.get("iLocalUserIndex");
            // A missing or non-Integer selection falls back to the default URL with no index
            // segment.
            if (userIndexObject != null && userIndexObject instanceof Integer) {
                int selectedUserIndex = (Integer) userIndexObject;
                postUrl = String.format(Locale.US, "%s%s/%d/%s",
                        WPApplication.getUrlForWebServices(selectedUserIndex), namespace.get(), selectedUserIndex, service);
            } else {
                // if no user has been selected, use the default
                postUrl = String.format(Locale.US, "%s%s/%s", WPApplication.getUrlForWebServices(), namespace.get(), service);
            }
        } else {
            postUrl = String.format(Locale.US, "%s%s/%s", WPApplication.getUrlForWebServices(), namespace.get(), service);
            Log.d("SHC/DataConnector", "URL for connection is " + postUrl);
        }
        return postUrl;
    }

    private void handleResponse(HttpURLConnection urlConnection) {
        info.setAllFromResponse(urlConnection, true);
    }

    // A null array gives "". Empty strings are skipped and each element must be non-null, so {"a",
    // ""} gives "/a".
    private String constructServiceArgs(String[] additionalPublicServiceArguments){
        if (additionalPublicServiceArguments != null){
            StringBuilder builder = new StringBuilder();
            for (String additionalServiceArgument : additionalPublicServiceArguments) {
                if (additionalServiceArgument.length() > 0)
                    builder.append("/" + additionalServiceArgument);
            }
            return builder.toString();
        } else {
            return  "";
        }
    }

    // The auth header is added first, then the user-agent headers.
    private void addAuthAndUASHeaders(HttpURLConnection urlConnection) {
        addAuthHeader(urlConnection);
        addUserAgentStringHeader(urlConnection);
    }

    private void addUserAgentStringHeader(HttpURLConnection urlConnection) {
        urlConnection.setRequestProperty(USER_AGENT_HEADER_KEY, WPUtil.getUserAgentString());
        urlConnection.setRequestProperty("X-Epic-Copyright", "The contents of this message are copyrighted and confidential. Any use or reproduction of this message other than with Vendor's MyChart is strictly prohibited.");
    }

    // No ticket means no Authorization header. The header reads "MyChart user:ticket:method", or
    // "MyChart user:ticket" when no method is stored.
    private void addAuthHeader(HttpURLConnection urlConnection) {
        // get the session variables
        String ticket = (String) Session.get("keep_sTicket");
        String method = (String) Session.get("keep_selectedMethod");

        // if the ticket is null, do not add the header
        if (ticket != null) {
            // add the authorization header without the method if it is null, otherwise add it with it
            String authHeader;
            if (method != null){
                Object patientUsername = Session.get("keep_sPatientUsername");
                authHeader = String.format("MyChart %s:%s:%s", patientUsername, ticket, method);
            }else {
                Object patientUsername = Session.get("keep_sPatientUsername");
                authHeader = String.format("MyChart %s:%s", patientUsername, ticket);
            }

            // add the authorization header
            urlConnection.setRequestProperty("Authorization", authHeader);
        }
    }

    /**
     * Stores the report address and connection test timeout sent with the phonebook.
     */
    private void storeReportAddressAndConnectionTimeout() {
        // This unchecked cast relies on info's result being the WPList<WebServer> parsed in
        // getPhonebook, so it must run only after that parse.
        WPList<WebServer> testObj = (WPList<WebServer>) info.getResult();
        HashMap<String, String> extraElements = testObj.getExtraElements();

        // set the report address
        String reportAddress = "";
        if (extraElements.containsKey(REPORT_ADDRESS))
            reportAddress = extraElements.get(REPORT_ADDRESS);

        // A missing or blank ReportAddress falls back to the built-in report address.
        if (WPString.isNullOrWhiteSpace(reportAddress))
            reportAddress = "https://ichart2.vendor.example/mychart/web/Report";

        Storage.setApplicationString("Preference_Report_Address", reportAddress);

        // set the desired connection timeout (default to 500 if no response or bad response)
        int timeout = -1;
        if (extraElements.containsKey(CONNECTION_TEST_TIMEOUT)){
            try{
                timeout = Integer.parseInt(extraElements.get(CONNECTION_TEST_TIMEOUT));
            } catch (Exception ignore){
            }
        }

        // -1 marks "missing or not a number", so a missing or unparsable value stores 500. A
        // literal -1 sent by the server also becomes 500.
        if (timeout == -1)
            timeout = 500;

        Storage.setApplicationInteger(CONNECTION_TEST_TIMEOUT, timeout);
    }

    /**
     * Sets the SSL socket factory to the given urlConnection if is it an instance of {@link HttpsURLConnection} and the WPSSLSocketFactory object is not null.
     * By default, this sets the socket factory to the WPSSLSocketFactory.
     * @param urlConnection the HttpURLConnection to set the factory to
     */
    private void setSSLFactory(HttpURLConnection urlConnection){
        // Only HTTPS connections get the custom factory; if getSingleton returns null, the
        // platform default stays in place.
        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
            WPSSLSocketFactory factory = WPSSLSocketFactory.getSingleton();
            if (factory != null){
                httpsConnection.setSSLSocketFactory(factory);
            }
        }
    }

    // This is the same object every call writes to, so it reflects the most recent call.
    public WPCallInformation getCallInformation() {
        return info;
    }
}
