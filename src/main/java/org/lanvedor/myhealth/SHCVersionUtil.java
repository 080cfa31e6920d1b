/*
 * Downloads a JSON configuration document, chooses the production or test address from a debug
 * preference, and copies its fields into the one MobileConfig owned by the single SHCVersionUtil
 * instance. downloadShc drives the flow: shc_getUrl fetches the text through shc_getUrlBytes, the
 * top-level object is parsed, a timing event is logged, server hosts are written into SHCServers,
 * and each optional field is read in its own try block, so one bad key does not stop the others.
 * The returned string is the payload's minimum Android version, or empty when the download or
 * parse fails. Callers read settings afterwards through getInstance().getMobileConfig(). Most
 * setters are private, so within the shown code downloadShc is where nearly all values are
 * written.
 */
package org.lanvedor.myhealth;

import android.content.Context;
import android.text.TextUtils;

import epic.mychart.customobjects.WPApplication;
import epic.mychart.customobjects.WPSSLSocketFactory;
import epic.mychart.utilities.WPSecrets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.activities.DebugControllerActivity;
import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.service.LogsUploadService;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;

/*
 * Version Util class.  It holds the current version of the App and downloads
 * the mobile configuration, including the minimum supported app version
 */
public class SHCVersionUtil {
    /**
     * Production config address, chosen when the use_test_mobile_config preference is false or
     * absent.
     */
    private static final String SHC_VERSION_JSON = "https://config.example/mobileAPIConfig.json";
    /**
     * Test config address, used only when that preference is true.
     */
    private static final String SHC_TEST_VERSION_JSON = "https://config.example/mobileAPIConfigTest.json";
    private static final String TAG = "SHCVersionUtil";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same MobileConfig.
     */
    private static final SHCVersionUtil INSTANCE = new SHCVersionUtil();
    /**
     * Final and created once; downloadShc mutates this object in place, so a reference a caller
     * obtained earlier shows the new values after a later download.
     */
    private final MobileConfig mobileConfig = new MobileConfig();


    // making sure only one instance of this class exists
    private SHCVersionUtil() {
    }

    /**
     * Decodes the body from shc_getUrlBytes with the platform default charset. A null result from
     * a non-200 status becomes the empty string, and the JSONObject constructor in downloadShc
     * then rejects it with a JSONException.
     */
    private String shc_getUrl(String path) throws IOException {
        byte[] bytes = shc_getUrlBytes(path);
        String result = "";
        if (bytes != null) {
            result = new String(bytes);
        }
        return result;
    }

    /**
     * Reads the whole response body into memory in 1024-byte chunks and returns it, or returns
     * null when the status is not 200. Disconnect runs in the finally block on every path,
     * including an exception thrown while reading.
     */
    private byte[] shc_getUrlBytes(String urlSpec) throws IOException {
        URL url = new URL(urlSpec);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Only HTTPS connections accept a socket factory; a plain http address skips this step and
        // uses the defaults.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(WPSSLSocketFactory.getSingleton());
        }

        try {
            ByteArrayOutputStream byStream = new ByteArrayOutputStream();
            InputStream inputStream = connection.getInputStream();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            int bytesRead = 0;
            byte[ ] buffer = new byte[1024];

            // read returns -1 at end of stream. A 2500-byte body might arrive as 1024, 1024 and
            // 452 bytes, and each write copies only the bytes actually read, never the stale tail
            // of the buffer.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                byStream.write(buffer, 0, bytesRead);
            }

            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
            // returns everything written.
            byStream.close();
            return byStream.toByteArray();
        }
        finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches and applies the configuration synchronously on the calling thread, because
     * shc_getUrl performs blocking network I/O. It returns the androidMinimumVersion text, or ""
     * when the download, the parse or that key fails.
     */
    public String downloadShc(){
        String minAppVersionPayload = "";
        // Start time for the response-time figure that is logged in both the success path and the
        // IOException path.
        long startTime = System.currentTimeMillis();


        try {
            Context context = SHCApplication.getContext();
            // The flag lives in the private preferences file named by the debug controller's TAG;
            // a missing key means production.
            boolean useTestUrl = context.getSharedPreferences(DebugControllerActivity.TAG, Context.MODE_PRIVATE)
                    .getBoolean("use_test_mobile_config", false);
            String url = useTestUrl ? SHC_TEST_VERSION_JSON : SHC_VERSION_JSON;
            String jsonBuilder = shc_getUrl(url);
            // Measured after the body is fully read but before parsing, so it covers the
            // connection and the transfer but not the JSON work.
            long responseTime = System.currentTimeMillis() - startTime;

            // Throws JSONException for an empty or malformed body. The outer catch then prints it,
            // and the method returns "" without logging an event or touching MobileConfig.
            JSONObject jsonObject = new JSONObject(jsonBuilder);

            HashMap<String, Object> params = new HashMap<>();
            params.put("apiError", false);
            // Only durations above two seconds are reported, and integer division truncates to
            // whole seconds: 2999 ms logs 2, and 2000 ms logs nothing.
            if (responseTime > 2000) {
                params.put("responseTime", responseTime/1000);
            }
            // Logged as a successful download even if later keys turn out to be missing, because
            // field parsing happens after this call.
            OrionApi.logEvent(OrionLogEventType.MOBILE_CONFIG_DOWNLOAD, params, null);

            // These four keys are required together. If any one is missing, the method returns at
            // once: the minimum version may already be stored if its key was present, but none of
            // the later settings or the log upload are applied.
            try {
                minAppVersionPayload = jsonObject.getString("androidMinimumVersion");
                String prod_connect_host = jsonObject.getString("host");
                String prod_connect_path = jsonObject.getString("path");
                String prod_orion_host = jsonObject.getString("orionURL");
                SHCServers.SHC_INTERCONNECT_PRODUCTION_SERVER = "https://" + prod_connect_host + prod_connect_path;
                SHCServers.SHC_ORION_PRODUCTION_SERVER_HOST = prod_orion_host;
                // Called only after both static fields are assigned, so it sees the new host
                // values.
                SHCServers.updateProdServerUrls();

            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
                return minAppVersionPayload;
            }

            // From here on each key is optional and read in its own try block. A missing or
            // unconvertible key only prints a stack trace, and that field keeps its previous or
            // default value.
            try {
                // An empty string maps to OFF through stringToEnum. A missing key leaves the
                // earlier state, which is null before any successful read.
                mobileConfig.setPatientInitiatedWayfindingState(PIWState.stringToEnum(jsonObject.getString("patientInitiatedWayfinding")));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setWayfindingEnabled(jsonObject.getBoolean("wayfindingEnabled"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setUseAWSPlacemarkRequest(jsonObject.getBoolean("useAWSPlacemarkRequest"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                // A missing value keeps the field default of 60 minutes, or the value from an
                // earlier download.
                mobileConfig.setArrivalWindowMinutes(jsonObject.getInt("arrivalWindowMinutes"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setShowBulletin(jsonObject.getBoolean("showBulletin"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setBulletinTitle(jsonObject.getString("bulletinTitle"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setBulletinSubtitle(jsonObject.getString("bulletinSubtitle"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setBulletinLink(jsonObject.getString("bulletinLink"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setInpatientShowBulletin(jsonObject.getBoolean("inpatientShowBulletin"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setInpatientBulletinTitle(jsonObject.getString("inpatientBulletinTitle"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setInpatientBulletinSubtitle(jsonObject.getString("inpatientBulletinSubtitle"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setInpatientBulletinLink(jsonObject.getString("inpatientBulletinLink"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            //Mibevo Log catcher fields
            boolean collectLogs = false;
            // Unlike the keys above, the log collection keys fall back to fixed defaults in their
            // catch blocks. A missing key therefore resets any value left by a previous download
            // instead of keeping it.
            try {
                // collectLogs is also held in a local because it is passed to enqueueWork at the
                // end. If the key is missing, both the local and the field end up false.
                collectLogs = jsonObject.getBoolean("collectAppLogs");
                mobileConfig.setCollectAppLogs(collectLogs);
            }
            catch (JSONException jsonException) {
                mobileConfig.setCollectAppLogs(false);
            }
            try {
                // The fallback of 7 matches the field initializer, so a first download and a later
                // download without this key give the same value.
                mobileConfig.setMibevoMaxLogAgeDays(jsonObject.getInt("mibevoMaxLogAgeDays"));
            }
            catch (JSONException jsonException) {
                mobileConfig.setMibevoMaxLogAgeDays(7);
            }
            try {
                mobileConfig.setMibevoLogFilter(jsonObject.getString("mibevoLogFilter"));
            }
            catch (JSONException jsonException) {
                mobileConfig.setMibevoLogFilter("standard");
            }
            try {
                mobileConfig.setMibevoLogPrefix(jsonObject.getString("mibevoLogPrefix"));
            }
            catch (JSONException jsonException) {
                mobileConfig.setMibevoLogPrefix("MibevoMyHealth");
            }
            try {
                mobileConfig.setS3BucketUploadPrefix(jsonObject.getString("s3BucketUploadPrefix"));
            }
            catch (JSONException jsonException) {
                mobileConfig.setS3BucketUploadPrefix("https://logs.example/VideoVisitLogs");
            }
            try {
                // A missing key keeps the earlier value, which starts at 250.
                mobileConfig.setAndroidNearbyDefaultDistance(jsonObject.getInt("androidNearbyDefaultDistance"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setMibevoChatEnabled(jsonObject.getBoolean("mibevoChatEnabled"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            try {
                mobileConfig.setMibevoClosedCaptionEnabled(jsonObject.getBoolean("mibevoClosedCaptionEnabled"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            try {
                mobileConfig.setMibevoServiceDiscoveryUrl(jsonObject.getString("mibevoServiceDiscoveryUrl"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            try {
                mobileConfig.setShowEmergencyLoginPopup(jsonObject.getBoolean("showEmergencyLoginPopup"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            try {
                mobileConfig.setEmergencyLoginTitle(jsonObject.getString("emergencyLoginTitle"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            try {
                mobileConfig.setEmergencyLoginHtml(jsonObject.getString("emergencyLoginHtml"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            try {
                mobileConfig.setEnhanceECheckin(jsonObject.getBoolean("allowEnhancedCheckin"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            try {
                // The notification settings are parsed as one unit. If the nested object,
                // androidEnabled, or allowedPatientContexts is missing, the remaining steps in
                // this block are skipped, though setEnabled may already have run.
                JSONObject notificationCenterSettings = jsonObject.getJSONObject("notificationCenterSettings");
                mobileConfig.getNotificationCenterSettings().setEnabled(notificationCenterSettings.getBoolean("androidEnabled"));
                JSONArray jsonAllowedPatientContextsArray = notificationCenterSettings.getJSONArray("allowedPatientContexts");
                if (jsonAllowedPatientContextsArray != null) {
                    String[] allowedPatientContextsArray = new String[jsonAllowedPatientContextsArray.length()];
                    for (int i = 0; i < jsonAllowedPatientContextsArray.length(); i++) {
                        // Each element is stored through toString, so a number or a nested value
                        // becomes its text form; for example, 5 becomes "5".
                        allowedPatientContextsArray[i] = jsonAllowedPatientContextsArray.get(i).toString();
                    }
                    mobileConfig.getNotificationCenterSettings().setAllowedPatientContexts(allowedPatientContextsArray);
                }

                JSONArray jsonAllowedSubjectContextsArray = notificationCenterSettings.getJSONArray("allowedSubjectContexts");
                if (jsonAllowedSubjectContextsArray != null) {
                    String[] allowedSubjectContextsArray = new String[jsonAllowedSubjectContextsArray.length()];
                    for (int i = 0; i < allowedSubjectContextsArray.length; i++) {
                        allowedSubjectContextsArray[i] = jsonAllowedSubjectContextsArray.get(i).toString();
                    }
                    // Each array replaces the previous one wholesale, and isAllowed compares
                    // topics against these exact strings.
                    mobileConfig.getNotificationCenterSettings().setAllowedSubjectContexts(allowedSubjectContextsArray);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            try {
                mobileConfig.setShowMessageComposeLanding(jsonObject.getBoolean("showMessageComposeLanding"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            // allow for in-app viewing of ambra images
            try {
                mobileConfig.setAllowAmbraViewer(jsonObject.getBoolean("allowAmbraViewer"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            // version of the mychart plug-in to use
            try {
                // A missing key leaves the field null on the first run, and the plug-in version
                // getter then returns its fixed fallback.
                mobileConfig.setEpicMyChartVersion(jsonObject.getString("epicMyChartAndroidVersion"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            // allows for showing test result trends in the test result view
            try {
                mobileConfig.setShowTestResultTrends(jsonObject.getBoolean("showTestResultTrends"));
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            // Reached only when the required host keys parsed. It passes the values just applied,
            // which come either from the payload or from the defaults set in the catch blocks
            // above.
            LogsUploadService.enqueueWork(collectLogs, mobileConfig.getMibevoMaxLogAgeDays(),
                    mobileConfig.getMibevoLogPrefix(), mobileConfig.getS3BucketUploadPrefix());
        }
        catch (IOException ioException) {
            HashMap<String, Object> params = new HashMap<>();
            long responseTime = System.currentTimeMillis() - startTime;
            params.put("apiError", true);
            params.put("errorDescription", ioException.getLocalizedMessage());
            if (responseTime > 2000) {
                params.put("responseTime", responseTime/1000);
            }
            OrionApi.logEvent(OrionLogEventType.MOBILE_CONFIG_DOWNLOAD, params, null);
        }
        catch (JSONException j_exception) {
            j_exception.printStackTrace();
        }
        return minAppVersionPayload;
    }

    // grabs the app version
    public static String shcAppBuild(){
        // Converts the version code to text through string concatenation.
        return "" + WPApplication.shc_appVersionCode;
    }
    public static String shcAppVersion(){
        // Same conversion, applied to the version reported by WPSecrets.
        return "" + WPSecrets.getVersion();
    }
    // returns the instance of this class. Enforcing a singleton structure
    public static SHCVersionUtil getInstance(){
        return INSTANCE;
    }

    /**
     * Returns the live shared object, not a copy, so each value read from it reflects the last
     * downloadShc call that reached that field.
     */
    public MobileConfig getMobileConfig() {
        return mobileConfig;
    }

    /**
     * Inner class used to abstract out any info returned by the mobileConfig
     */
    public class MobileConfig {

        /**
         * Fields without initializers hold Java defaults (false, 0, null) until a download sets
         * them. Initialized fields hold the values the app uses when the payload lacks the key.
         */
        private boolean showBulletin;
        private String bulletinTitle;
        private String bulletinSubtitle;
        private String bulletinLink;
        private PIWState patientInitiatedWayfindingState;
        private boolean wayfindingEnabled;
        private boolean useAWSPlacemarkRequest;
        private int arrivalWindowMinutes = 60;
        private boolean inpatientShowBulletin;
        private String inpatientBulletinTitle;
        private String inpatientBulletinSubtitle;
        private String inpatientBulletinLink;
        private boolean collectAppLogs = false;
        private int mibevoMaxLogAgeDays = 7;
        private String mibevoLogFilter = "standard";
        private String mibevoLogPrefix = "MibevoMyHealth";
        private String s3BucketUploadPrefix = "https://logs.example/VideoVisitLogs";
        private int androidNearbyDefaultDistance = 250;
        private boolean mibevoChatEnabled = false;
        private boolean mibevoClosedCaptionEnabled = false;
        private String mibevoServiceDiscoveryUrl = "";
        private boolean showEmergencyLoginPopup = false;
        private String emergencyLoginTitle;
        private String emergencyLoginHtml;
        /**
         * Created along with the config and never replaced; downloadShc updates it in place
         * through the getter.
         */
        private NotificationCenterSettings notificationCenterSettings = new NotificationCenterSettings();
        private boolean includeMedicationsAllergiesInECheckin;
        private boolean showMessageComposeLanding;
        private boolean allowAmbraViewer;
        private String epicMyChartAndroidVersion;
        private boolean showTestResultTrends;

        public MobileConfig() {}

        // sets the version of the mychart plug-in to use, as provided by the api
        private void setEpicMyChartVersion (String version) {
            epicMyChartAndroidVersion = version;
        }
        /**
         * TextUtils.isEmpty treats null and "" alike, so both a missing key and an empty value
         * return the fixed fallback version string.
         */
        public String getEpicMyChartVersion() {
            return TextUtils.isEmpty(epicMyChartAndroidVersion) ? "10.9.2" : epicMyChartAndroidVersion;
        }

        // allows for the show bulletin to be displayed
        private void setShowBulletin(boolean showBulletin){
            this.showBulletin = showBulletin;
        }
        public boolean isShowBulletin(){
            return showBulletin;
        }

        // allows for the bulletin message to be changed
        private void setBulletinTitle(String bulletinTitle){
            this.bulletinTitle = bulletinTitle;
        }
        public String getBulletinTitle(){
            return bulletinTitle;
        }

        private void setBulletinSubtitle(String bulletinSubtitle){
            this.bulletinSubtitle = bulletinSubtitle;
        }
        public String getBulletinSubtitle(){
            return bulletinSubtitle;
        }

        // allows for a link to be added with the bulletin info
        private void setBulletinLink(String bulletinLink){
            this.bulletinLink = bulletinLink;
        }
        public String getBulletinLink(){
            return bulletinLink;
        }

        private void setPatientInitiatedWayfindingState(PIWState patientInitiatedWayfindingState) {
            this.patientInitiatedWayfindingState = patientInitiatedWayfindingState;
        }
        public PIWState getPatientInitiatedWayfindingState() {
            return patientInitiatedWayfindingState;
        }

        private void setWayfindingEnabled(boolean wayfindingEnabled){
            this.wayfindingEnabled = wayfindingEnabled;
        }
        public boolean isWayfindingEnabled(){
            return wayfindingEnabled;
        }

        private void setUseAWSPlacemarkRequest(boolean useAWSPlacemarkRequest){
            this.useAWSPlacemarkRequest = useAWSPlacemarkRequest;
        }
        public boolean isUseAWSPlacemarkRequest(){
            return useAWSPlacemarkRequest;
        }

        // sets the arrival window time in minutes for e-checkin
        private void setArrivalWindowMinutes (int arrivalWindowMinutes) {
            this.arrivalWindowMinutes = arrivalWindowMinutes;
        }
        public int getArrivalWindowMinutes () {
            return arrivalWindowMinutes;
        }

        private void setInpatientShowBulletin(boolean inpatientShowBulletin){
            this.inpatientShowBulletin = inpatientShowBulletin;
        }
        public boolean isInpatientShowBulletin(){
            return inpatientShowBulletin;
        }

        private void setInpatientBulletinTitle(String inpatientBulletinTitle){
            this.inpatientBulletinTitle = inpatientBulletinTitle;
        }
        public String getInpatientBulletinTitle(){
            return inpatientBulletinTitle;
        }

        private void setInpatientBulletinSubtitle(String inpatientBulletinSubtitle){
            this.inpatientBulletinSubtitle = inpatientBulletinSubtitle;
        }
        public String getInpatientBulletinSubtitle(){
            return inpatientBulletinSubtitle;
        }

        private void setInpatientBulletinLink(String inpatientBulletinLink){
            this.inpatientBulletinLink = inpatientBulletinLink;
        }
        public String getInpatientBulletinLink(){
            return inpatientBulletinLink;
        }
        /**
         * Public, unlike most setters here, so outside code can override the distance. The next
         * download overwrites it only when the key is present.
         */
        public void setAndroidNearbyDefaultDistance(int androidNearbyDefaultDistance) {
            this.androidNearbyDefaultDistance = androidNearbyDefaultDistance;
        }

        public int getAndroidNearbyDefaultDistance() {
            return androidNearbyDefaultDistance;
        }

        private void setCollectAppLogs(boolean collectAppLogs){
            this.collectAppLogs = collectAppLogs;
        }
        public boolean getCollectAppLogs() {
            return collectAppLogs;
        }

        private void setMibevoMaxLogAgeDays(int mibevoMaxLogAgeDays){
            this.mibevoMaxLogAgeDays = mibevoMaxLogAgeDays;
        }
        public int getMibevoMaxLogAgeDays() {
            return mibevoMaxLogAgeDays;
        }

        private void setMibevoLogFilter(String mibevoLogFilter){
            this.mibevoLogFilter = mibevoLogFilter;
        }
        public String getMibevoLogFilter(){
            return mibevoLogFilter;
        }

        private void setMibevoLogPrefix(String mibevoLogPrefix){
            this.mibevoLogPrefix = mibevoLogPrefix;
        }
        public String getMibevoLogPrefix() {
            return mibevoLogPrefix;
        }

        private void setS3BucketUploadPrefix(String s3BucketUploadPrefix){
            this.s3BucketUploadPrefix = s3BucketUploadPrefix;
        }
        public String getS3BucketUploadPrefix() {
            return s3BucketUploadPrefix;
        }

        private void setMibevoChatEnabled(boolean mibevoChatEnabled) {
            this. mibevoChatEnabled = mibevoChatEnabled;
        }
        public boolean isMibevoChatEnabled() {
            return mibevoChatEnabled;
        }

        private void setMibevoClosedCaptionEnabled(boolean mibevoClosedCaptionEnabled) {
            this. mibevoClosedCaptionEnabled = mibevoClosedCaptionEnabled;
        }

        public boolean isMibevoClosedCaptionEnabled() {
            return mibevoClosedCaptionEnabled;
        }

        private void setMibevoServiceDiscoveryUrl(String mibevoServiceDiscoveryUrl) {
            this. mibevoServiceDiscoveryUrl = mibevoServiceDiscoveryUrl;
        }

        public String getMibevoServiceDiscoveryUrl() {
            return mibevoServiceDiscoveryUrl;
        }

        private void setShowEmergencyLoginPopup(boolean showEmergencyLoginPopup){
            this.showEmergencyLoginPopup = showEmergencyLoginPopup;
        }

        public boolean isShowEmergencyLoginPopup() {
            return showEmergencyLoginPopup;
        }

        private void setEmergencyLoginTitle(String emergencyLoginTitle) {
            this.emergencyLoginTitle = emergencyLoginTitle;
        }

        public String getEmergencyLoginTitle() {
            return emergencyLoginTitle;
        }

        private void setEmergencyLoginHtml(String emergencyLoginHtml) {
            this.emergencyLoginHtml = emergencyLoginHtml;
        }

        public String getEmergencyLoginHtml() {
            return emergencyLoginHtml;
        }

        private void setEnhanceECheckin(boolean includeMedicationsAllergiesInECheckin) {
            this.includeMedicationsAllergiesInECheckin = includeMedicationsAllergiesInECheckin;
        }

        // always enabled; the configured value is not used
        public boolean getEnhanceECheckin() {
            return true;
        }

        public NotificationCenterSettings getNotificationCenterSettings() {
            return notificationCenterSettings;
        }

        // controls whether the compose link added by the api is displayed
        private void setShowMessageComposeLanding(boolean showMessageComposeLanding) {
            this.showMessageComposeLanding = showMessageComposeLanding;
        }

        public boolean getShowMessageComposeLanding() {
            return showMessageComposeLanding;
        }

        private void setAllowAmbraViewer(boolean allowAmbraViewer) {
            this.allowAmbraViewer = allowAmbraViewer;
        }
        public boolean getAllowAmbraViewer() {
            return allowAmbraViewer;
        }

        /**
         * Public setter. downloadShc also writes this field from showTestResultTrends whenever
         * that key is present.
         */
        public void setShowTestResultTrends(boolean showTestResultTrends) {
            this.showTestResultTrends = showTestResultTrends;
        }

        public boolean getShowTestResultTrends() {
            return showTestResultTrends;
        }
    }

    /**
     * Wayfinding mode parsed from the config string; value stores the lowercase text each constant
     * was declared with.
     */
    public enum PIWState {
        PROD("prod"),
        DEV("dev"),
        OFF("off");

        private String value;

        PIWState(String value) {
            this.value = value;
        }

        /**
         * Private, yet reachable from downloadShc because nested members share access. Matching
         * ignores case: "PROD" and "Prod" both give PROD, while null, empty, "off" and unknown
         * text such as "beta" all give OFF.
         */
        private static PIWState stringToEnum(String str) {
            if (TextUtils.isEmpty(str)) {
                return PIWState.OFF;
            }

            switch (str.toLowerCase()) {
                case "prod":
                    return PIWState.PROD;
                case "dev":
                    return PIWState.DEV;
                case "off":
                default:
                    return PIWState.OFF;
            }
        }
    }

    /**
     * A topic passes only when androidEnabled is set and the topic appears in the list for its
     * kind, subject or patient.
     */
    public class NotificationCenterSettings {
        private boolean androidEnabled = false;
        /**
         * These start as empty arrays rather than null, so isAllowed can wrap them before any
         * download has supplied contexts.
         */
        private String[] allowedPatientContexts = new String[0];
        private String[] allowedSubjectContexts = new String[0];

        public NotificationCenterSettings() {

        }

        /**
         * Stores the caller's array reference directly, so later changes to that array change what
         * isAllowed sees.
         */
        public void setAllowedPatientContexts(String[ ] allowed_patient_contexts) {
            this.allowedPatientContexts = allowed_patient_contexts;
        }

        public void setAllowedSubjectContexts(String[ ] allowed_subject_contexts) {
            this.allowedSubjectContexts = allowed_subject_contexts;
        }

        /**
         * Matching is exact and case-sensitive, since List.contains uses equals. With subject
         * contexts {"Billing"}, isAllowed(true, "Billing") is true and isAllowed(true, "billing")
         * is false. A null topic gives false unless the array holds null.
         */
        public boolean isAllowed(boolean isSubject, String messageTopic) {
            if (androidEnabled) {
                if (isSubject) {
                    return Arrays.asList(allowedSubjectContexts).contains(messageTopic);
                } else {
                    return Arrays.asList(allowedPatientContexts).contains(messageTopic);
                }
            }

            return false;
        }

        /**
         * Written from androidEnabled before the context arrays are parsed, so it can be true
         * while the arrays still hold earlier or empty values.
         */
        public void setEnabled(boolean enabled) {
            this.androidEnabled = enabled;
        }
    }
}
