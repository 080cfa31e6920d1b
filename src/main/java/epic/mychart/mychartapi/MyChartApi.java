package epic.mychart.mychartapi;

import epic.mychart.mychartapi.model.PaymentPostingDataModel;

import java.util.HashMap;
import java.util.Map;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.utilities.SHCHttpUtil;
import org.taltara.myhealth.orionapi.api.OrionApi;

/**
 * API for connecting to different MyChart environments.
 */
@SuppressWarnings("HardCodedStringLiteral")
public class MyChartApi
{
    //Variables
    private static final String TAG = "MyChartApi";

    //Relative endpoint paths
    private static final String KEEP_ALIVE_PATH = "/Home/KeepAlive";
    /**
     * Each path begins with a slash and is appended directly to a base URL from
     * getMyChartHostname, which never ends in one.
     */
    private static final String GET_CSRF_TOKEN_PATH = "/Home/CSRFToken";
    private static final String LOAD_VISIT_PAYMENT_DATA_PATH = "/Billing/VisitPayment/LoadVisitPaymentData";
    private static final String GET_EXT_PMT_URL_PATH = "/Payments/PaymentMethod/GetExtPmtUrl";
    private static final String GET_EXT_PMT_RESULT_PATH = "/Payments/PaymentMethod/GetExtPmtResult";
    private static final String CLEAR_PAYMENT_SESSION_PATH = "/Payments/PaymentMethod/ClearPaymentSession";

    //Property names
    private static final String TOKEN_PROPERTY_NAME  = "__RequestVerificationToken";
    /**
     * Every request sends the session cookie under this header. Each POST also sends the CSRF
     * token as a header named like the hidden form field.
     */
    private static final String COOKIE_PROPERTY_NAME = "Cookie";

    //Prevent instantiation and subclassing
    private MyChartApi(){}


    //--------------------------------------Public API---------------------------------------------

    /**
     * Whether passed in URL is trying to make Keep Alive request
     *
     * @param url - URL to check if trying to make a Keep Alive request
     */
    public static boolean isKeepAliveUrl(String url)
    {
        // The match needs the exact base URL plus path, ignoring case, so a trailing slash or a
        // query string gives false. The base URL is resolved on each call, so the result follows
        // the currently preferred server.
        return (getMyChartHostname() + KEEP_ALIVE_PATH).equalsIgnoreCase(url);
    }

    /**
     * Gets CSRF token from the server. A CSRF token can be used to prevent CSRF attacks.
     *
     * @param cookie - Cookie
     * @param completionListener - To be notified of the async operation's outcome
     */
    public static void getCSRFToken(String cookie, SHCHttpUtil.CompletionListener completionListener)
    {
        //Build request
        String url = getMyChartHostname() + GET_CSRF_TOKEN_PATH;
        // Only the cookie is sent here, because this call is what obtains the token that the POSTs
        // need.
        String method = "GET";
        String body = null;
        Map<String, String> headers = new HashMap<>();
        headers.put(COOKIE_PROPERTY_NAME, cookie);

        //Make request
        SHCHttpUtil.connect(url, method, body, headers, completionListener);
    }

    /**
     * Loads the data required to start the process of paying for a billing record.
     *
     * @param token - CSRF token
     * @param cookie - Cookie
     * @param csn - Contact serial number of the visit that contains the bill to be paid
     * @param completionListener - To be notified of the async operation's outcome
     */
    public static void loadVisitPaymentData(String token, String cookie, String csn, SHCHttpUtil.CompletionListener completionListener)
    {
        //Build request
        String url = getMyChartHostname() + LOAD_VISIT_PAYMENT_DATA_PATH;
        String method = "POST";
        // The csn is inserted without encoding; e.g. csn 12345 gives the body "csn=12345".
        String body = String.format("csn=%s", csn);
        Map<String, String> headers = new HashMap<>();
        headers.put(TOKEN_PROPERTY_NAME, token);
        headers.put(COOKIE_PROPERTY_NAME, cookie);

        //Make request
        SHCHttpUtil.connect(url, method, body, headers, completionListener);
    }

    /**
     * Requests an external payment URL for the given payment posting data.
     *
     * @param token - CSRF token
     * @param cookie - Cookie
     * @param paymentPostingDataModel - model with information to be sent to MyChart
     * @param completionListener - To be notified of the async operation's outcome
     */
    public static void getExternalPaymentUrl(String token, String cookie, PaymentPostingDataModel paymentPostingDataModel, SHCHttpUtil.CompletionListener completionListener)
    {
        //Build request
        String url = getMyChartHostname() + GET_EXT_PMT_URL_PATH;
        String method = "POST";
        // The body is the model's fields plus fixed extra fields; see
        // serializePaymentPostingDataModel for which values are replaced.
        String body = serializePaymentPostingDataModel(paymentPostingDataModel);
        Map<String, String> headers = new HashMap<>();
        headers.put(TOKEN_PROPERTY_NAME, token);
        headers.put(COOKIE_PROPERTY_NAME, cookie);

        //Make request
        SHCHttpUtil.connect(url, method, body, headers, completionListener);
    }

    /**
     *  Gets the status of a session between MyChart and a certain external payment provider.
     *
     * @param token - CSRF token
     * @param cookie - Cookie
     * @param sessionId - sessionId passed back from the API for getExternalPaymentUrl.
     * @param completionListener - To be notified of the async operation's outcome
     */
    public static void getExternalPaymentResult(String token, String cookie, String sessionId, SHCHttpUtil.CompletionListener completionListener)
    {
        //Build request
        String url = getMyChartHostname() + GET_EXT_PMT_RESULT_PATH;
        String method = "POST";
        // sessionId is the value returned in GetExtPmtUrlModel, sent in the same unencoded form
        // shape as csn.
        String body = String.format("sessionId=%s", sessionId);
        Map<String, String> headers = new HashMap<>();
        headers.put(TOKEN_PROPERTY_NAME, token);
        headers.put(COOKIE_PROPERTY_NAME, cookie);

        //Make request
        SHCHttpUtil.connect(url, method, body, headers, completionListener);
    }

    /**
     *  Clears a session between MyChart and a certain external payment provider.
     *
     * @param token - CSRF token
     * @param cookie - Cookie
     * @param sessionId - sessionId passed back from the API for getExternalPaymentUrl.
     * @param completionListener - To be notified of the async operation's outcome
     */
    public static void clearPaymentSession(String token, String cookie, String sessionId, SHCHttpUtil.CompletionListener completionListener)
    {
        //Build request
        String url = getMyChartHostname() + CLEAR_PAYMENT_SESSION_PATH;
        String method = "POST";
        // Same request shape as getExternalPaymentResult; only the path differs.
        String body = String.format("sessionId=%s", sessionId);
        Map<String, String> headers = new HashMap<>();
        headers.put(TOKEN_PROPERTY_NAME, token);
        headers.put(COOKIE_PROPERTY_NAME, cookie);

        //Make request
        SHCHttpUtil.connect(url, method, body, headers, completionListener);
    }


    //-----------------------------------Convenience Methods----------------------------------------

    /** Gets environment-specific base URL. */
    private static String getMyChartHostname()
    {
        //Get preferred environment
        String environment = OrionApi.getOrionEnvironmentName(SHCServers.getPreferredSHCServer(SHCApplication.getContext()).getOrionServer()).toLowerCase();

        //Determine MyChart base URL to use; unknown environments fall back to production
        String relativeMyChartUrl;
        // The name was lowercased above, so e.g. "UAT" matches the "uat" case.
        switch (environment)
        {
            case "prod":
                relativeMyChartUrl = "https://mychart.portal.example/portal_sso";
                break;
            case "stage":
                relativeMyChartUrl = "https://stagemychart.portal.example/portal_sso_stg";
                break;
            case "supd":
                relativeMyChartUrl = "https://supdmychart.portal.example/portal_sso_supd";
                break;
            case "uat":
                relativeMyChartUrl = "https://uatmychart.portal.example/portal_sso_uat";
                break;
            case "poc":
                relativeMyChartUrl = "https://pocmychart.portal.example/portal_sso_poc";
                break;
            default:
                relativeMyChartUrl = "https://mychart.portal.example/portal_sso";
                break;
        }

        return relativeMyChartUrl;
    }

    /**
     * Gets the CSRF token embedded in HTML.
     *
     * @param html - HTML containing embedded CSRF token
     */
    public static String parseCSRFToken(String html)
    {
        //Lines in HTML that contain the token will look something like this:
        //<input name="__RequestVerificationToken" type="hidden" value="<token>" />

        String token = null;

        //Is there an input element in the HTML with the name "__RequestVerificationToken"?
        if (html.contains(String.format("name=\"%s\"", TOKEN_PROPERTY_NAME)))
        {
            // When value=" is absent, indexOf gives -1, so the start becomes 6, which the check
            // below rejects.
            final int valueStartIndex = 7 + html.indexOf("value=\"", html.indexOf(String.format("name=\"%s\"", TOKEN_PROPERTY_NAME))); //Add 7 to account for search substring
            final int valueEndIndex = html.indexOf("\"", valueStartIndex);

            // Needs a found opening quote and at least one character before the closing quote.
            // Example: value=" at index 100 and a token "abc" give start 107, end 110 and the
            // substring "abc".
            if ((valueStartIndex >= 7) && (valueEndIndex > valueStartIndex))
            {
                token = html.substring(valueStartIndex, valueEndIndex);
            }
        }

        // Null when there is no token input or no usable value. A null html throws at the contains
        // call instead.
        return token;
    }

    /**
     * Retrieves key-value pairs from PaymentPostingDataModel, and serializes them into a form body String.
     *
     * @param paymentPostingDataModel - model with information to be sent to MyChart
     */
    private static String serializePaymentPostingDataModel(PaymentPostingDataModel paymentPostingDataModel) {
        // getKeyValuePairs builds a new map on each call, so the additions below leave the model
        // unchanged.
        Map<String, String> keyValuePairs = paymentPostingDataModel.getKeyValuePairs();

        // Populate additional fields not included in keyValuePairs
        Map<String, String> additionalKeyValuePairs = new HashMap<>();
        //Placeholder, replaced below with the value of Details[0].GuarantorAccountId
        additionalKeyValuePairs.put("PrimaryGuarantorAccountId", "fill in later");
        additionalKeyValuePairs.put("RequireToken", "false");
        additionalKeyValuePairs.put("DeviceSupportsApplePay", "false");
        additionalKeyValuePairs.put("DeviceSupportsGooglePay", "false");
        additionalKeyValuePairs.put("UseEpicHttp", "true");
        additionalKeyValuePairs.put("SelectedPaymentMethod", "Manual"); // default payment option
        additionalKeyValuePairs.put("UsingStoredPaymentMethod", "false");

        // This must come before the guarantor fix-up below, or the placeholder would replace the
        // real account ID.
        keyValuePairs.putAll(additionalKeyValuePairs);

        // Default values
        // Set default total amount to 0
        keyValuePairs.put("TotalPaymentAmount", "0");
        // Set default payment amount to 0
        keyValuePairs.put("Details%5B0%5D.PaymentAmount", "0");
        // These puts run after the model's values were copied, so the sent total, first detail
        // amount and transaction type are always "0", "0" and "1". If the model had no details,
        // the guarantor lookup below yields null.
        keyValuePairs.put("TransactionType", "1");

        // Fix PrimaryGuarantorAccountId once we've included Details
        keyValuePairs.put("PrimaryGuarantorAccountId", keyValuePairs.get("Details%5B0%5D.GuarantorAccountId"));

        // Serialize key-value pairs into a form body String
        StringBuilder urlEncodedString = new StringBuilder();

        // HashMap order is unspecified, so fields appear in no fixed order. Keys and values are
        // appended without encoding, which is why the detail keys already carry %5B and %5D.
        for (Map.Entry<String, String> entrySet : keyValuePairs.entrySet())
        {
            String key = entrySet.getKey();
            String value = entrySet.getValue();

            // Example: {A=1, B=x} becomes "A=1&B=x&" before the trailing "&" is removed.
            urlEncodedString.append(key).append("=").append(value).append("&");
        }

        // Delete the trailing "&"
        if (urlEncodedString.length() > 0) {
            urlEncodedString.deleteCharAt(urlEncodedString.length() - 1);
        }

        return urlEncodedString.toString();
    }
}
