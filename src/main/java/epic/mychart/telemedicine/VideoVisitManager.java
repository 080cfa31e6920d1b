/*
 * Prepares and launches a video visit along one of two paths, chosen by the contextual flag. On
 * the contextual path, a link URL is fetched through WPAPIFDILink, and that URL's XML is then
 * downloaded on a worker thread and parsed into a connection-info object. On the other path, a
 * Telemedicine/Initialize request is posted and its reply is parsed into an InitVideoResponse.
 * prepare must succeed before startVideoVisit, which launches MibevoVisitActivity only if the
 * object for the current path is present and valid. checkPermissions chains the runtime permission
 * prompts, and logEvent reports each launch stage to Orion.
 */
package epic.mychart.telemedicine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import epic.mychart.api.general.WPError;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.FutureAppointmentFragment;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.telemedicine.mibevo.MyHealthMibevoConnectionInfo;
import epic.mychart.telemedicine.mibevo.MibevoVisitActivity;
import epic.mychart.telemedicine.mibevo.WPAPIFDILink;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.permissions.PermissionCallback;
import org.lanvedor.myhealth.permissions.PermissionsManager;
import org.lanvedor.myhealth.permissions.PermissionsUtility;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.OrionProxy;

public class VideoVisitManager {
    private static final String TAG = "VideoVisitManager";

    /**
     * Starts empty and is replaced only by non-empty URLs, so an empty result from the link call
     * keeps the previous value.
     */
    private String mFdiUrl = "";
    /**
     * Written on the executor thread in fetchFdiConnectionInfo and read on the caller's thread, so
     * all access goes through the synchronized accessors.
     */
    private MyHealthMibevoConnectionInfo mFdiConnectionInfo;
    /**
     * Defaults to the contextual path. prepare and startVideoVisit must see the same value, or
     * startVideoVisit checks a field that prepare never filled.
     */
    private boolean mIsContextualVideo = true;
    /**
     * Filled only on the non-contextual path by fetchVideoResponse; startVideoVisit checks it for
     * null and validity.
     */
    private InitVideoResponse mVideoResponse;

    /**
     * Callback for fetchFdiUrl; the failure callback carries no error detail.
     */
    public interface GetUrlListener {
        void onSucceeded();
        void onFailed();
    }

    /**
     * Outcome of a full prepare; onFailed carries the call details used for error handling.
     */
    public interface GetConnectionInfoListener {
        void onSucceeded();
        void onFailed(WPCallInformation callInformation);
    }

    /**
     * The path is picked from mIsContextualVideo at call time: activity is unused on the
     * contextual path, and csn and providerId are unused on the other. listener may be null.
     */
    public void prepare(final MyChartActivity activity, String csn, String dat, final int providerId, final GetConnectionInfoListener listener) {
        if (mIsContextualVideo) {
            fetchFdiUrlAndConnectionInfo(csn, dat, providerId, listener);
        }
        else {
            fetchVideoResponse(activity, dat, listener);
        }
    }

    /**
     * Runs two asynchronous steps in sequence: the connection-info download starts only after
     * fetchFdiUrl has stored the URL, and a failure in either step ends at listener.onFailed.
     */
    public void fetchFdiUrlAndConnectionInfo(String csn, String dat, final int providerId, final GetConnectionInfoListener listener) {
        // Get the URL for MyHealth video (FDI)
        fetchFdiUrl(csn, dat, providerId, new GetUrlListener() {
            @Override
            public void onSucceeded() {
                // fetch the connection info using the URL we retrieved
                fetchFdiConnectionInfo(getFdiUrl(), listener);
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    // fetchFdiUrl's failure callback supplies no error, so an empty
                    // WPCallInformation is passed on.
                    listener.onFailed(new WPCallInformation());
                }
            }
        });
    }

    /**
     * Asks for the contextual link for the current patient, passing the appointment's CSN and DAT
     * as query parameters and the provider id as text.
     */
    public void fetchFdiUrl(String csn, String dat, int providerId, final GetUrlListener listener) {
        Map<String, String> params = new HashMap<>();
        // Build apiFDILink query parameters (to retrieve URL for contextual Mibevo link)
        params.put("CSN", csn);
        params.put("DAT", dat);

        WPAPIFDILink.getUrlString(WPUtil.getCurrentPatient(), String.valueOf(providerId), params, new WPAPIFDILink.IWPOnGetFDILink() {
            @Override
            public void onSucceeded(String url) {
                // We've got the url. Set that value and return success
                SHCLog.d(TAG, "Mibevo url received");
                // An empty url is ignored by setFdiUrl, but success is still reported, so the next
                // step may run with an older or empty URL.
                setFdiUrl(url);
                if (listener != null) {
                    listener.onSucceeded();
                }
            }

            @Override
            public void onFailed(WPError error) {
                Log.e(TAG, "fetchFdiUrl() failed! " + error);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Each call runs on a new single-thread executor. The method does a GET on fdiUrl; on HTTP 200
     * it parses and stores the body as connection info, and on any other code or an IOException it
     * builds an error instead. The result is then posted to the main looper, so the listener runs
     * on the UI thread.
     */
    public void fetchFdiConnectionInfo(String fdiUrl, final GetConnectionInfoListener listener) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            // Stays null on success; each failure branch assigns it, and that is how the posted
            // callback picks onSucceeded or onFailed.
            WPCallInformation errorInfo = null;
            // Do an HTTP GET to the FDI URL and retrieve the connection info for contextual video.
            // Given url, create connection
            URL getUrl = null;
            try {
                HttpURLConnection connection;
                getUrl = new URL(fdiUrl);
                connection = (HttpURLConnection) getUrl.openConnection();
                // The request carries this fixed desktop-browser User-Agent string instead of the
                // platform default.
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.100 Safari/537.36");

                // Get the response code and check for success
                int statusCode = connection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // Read response
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder responseStrBuilder = new StringBuilder();

                    String inputStr;
                    // readLine drops line terminators, so the body lines are joined with no
                    // separator before parsing.
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);
                    streamReader.close();

                    // Get the xml result of our mibevo url
                    String mibevoXml = responseStrBuilder.toString();

                    // Update the mibevo connection info (for contextual mibevo only)
                    setFdiConnectionInfo(new MyHealthMibevoConnectionInfo(mibevoXml));
                } else {
                    Log.e(TAG, "fetchFdiConnectionInfo() failed! HTTP response code: " + statusCode);
                    // Failed to get the connection info. Inform our listener.
                    errorInfo = new WPCallInformation();
                    // Fills the error details from the HTTP response, such as its status code.
                    errorInfo.setAllFromResponse(connection, false);
                }
            } catch (IOException e) {
                // Failed to get the connection info. Inform our listener.
                e.printStackTrace();
                errorInfo = new WPCallInformation(e);
            }

            // Post the status of the connection info back to the main thread
            if (listener != null) {
                // errorInfo is reassigned above, so the lambda needs this effectively final copy
                // to capture it.
                WPCallInformation info = errorInfo;
                // Hands the result back to the main thread, because the listener typically touches
                // UI.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (info == null) {
                        listener.onSucceeded();
                    } else {
                        listener.onFailed(info);
                    }
                });
            }
        });
    }

    /**
     * Non-contextual path: posts Telemedicine/Initialize with dat and parses the reply's
     * InitializeResponse element into an InitVideoResponse. Success is reported whatever the parse
     * yields, and startVideoVisit checks validity later.
     */
    public void fetchVideoResponse(MyChartActivity activity, String dat, final GetConnectionInfoListener listener) {
        WPTelemedicineUtils.initVideoRequest(activity, new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String response) {
                // parse the XML response string in order to get the InitVideoResponse object
                setVideoResponse(WPXML.parseObject(response, "InitializeResponse", InitVideoResponse.class));
                // notify our listener, if one is hooked up
                if (listener != null) {
                    listener.onSucceeded();
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) {
                // callInformation is dereferenced here, so the failure callback must supply a
                // non-null value.
                Log.e(TAG, "fetchVideoResponse() failed! HTTP response code: " + callInformation.getStatusCode());
                // notify our listener, if one is hooked up
                if (listener != null) {
                    listener.onFailed(callInformation);
                }
            }
        }, dat);
    }

    /**
     * Asks for camera, then RECORD_AUDIO, then POST_NOTIFICATIONS on API 33 and above, then
     * BLUETOOTH_CONNECT on API 31 and above while Bluetooth is on. Each callback starts the next
     * request, so the lambdas are declared in reverse order. listener must be non-null and
     * receives exactly one onResult.
     */
    public void checkPermissions(final AppCompatActivity activity, final AskPermissionListener listener) {
        // Last step: records that the Bluetooth request has been made and reports success even if
        // Bluetooth was denied, so Bluetooth never blocks the visit.
        PermissionCallback bluetoothCallback = isPermissionGranted -> {
            PermissionsUtility.setBluetoothPermissionFirstRequest(activity);
            SHCLog.d(TAG, "bluetoothCallback, isPermissionGranted: " + isPermissionGranted);
            listener.onResult(true);
        };

        // A notification denial ends the chain with false; otherwise Bluetooth is asked only on
        // API 31 and above with Bluetooth enabled, and all other cases end with true.
        PermissionCallback notificationCallback = isPermissionGranted -> {
            if (isPermissionGranted) {
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S && SHCMiscUtilities.isBluetoothEnabledOnDevice()){
                    boolean isBTScanGranted = PermissionsUtility.isPermissionGranted(activity, Manifest.permission.BLUETOOTH_SCAN);
                    boolean isBTConnectGranted = PermissionsUtility.isPermissionGranted(activity, Manifest.permission.BLUETOOTH_CONNECT);
                    boolean isFirstTimeBTPermRequest = PermissionsUtility.isBluetoothPermissionFirstRequest(activity);
                    boolean showBluetoothRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_CONNECT);
                    // A rationale dialog is shown only when neither Bluetooth permission is held
                    // and this is either the first request or the system asks for a rationale. For
                    // example, a first request with both denied gives true, and an already granted
                    // BLUETOOTH_SCAN gives false.
                    boolean showRationale = (!isBTScanGranted && !isBTConnectGranted) && (isFirstTimeBTPermRequest || showBluetoothRationale);
                    SHCLog.d(TAG, "isBTScanGranted: " + isBTScanGranted + ", isBTConnectGranted: " + isBTConnectGranted +", isFirstTimePermRequest: " + isFirstTimeBTPermRequest);
                    SHCLog.d(TAG, "shouldShowRationale: " + showBluetoothRationale + ", showRationale: " + showRationale);

                    // Only BLUETOOTH_CONNECT is requested; BLUETOOTH_SCAN only feeds the rationale
                    // decision, and no denied dialog is shown.
                    PermissionsManager.Builder()
                            .permission(Manifest.permission.BLUETOOTH_CONNECT)
                            .permissionCallback(bluetoothCallback)
                            .setPreConditionDialogUsed(showRationale)
                            .setPermissionDeniedDialog(false)
                            .ask(activity);
                }else {
                    listener.onResult(true);
                }
            }
            else{
                listener.onResult(false);
            }
        };

        PermissionCallback microphoneCallback = isPermissionGranted -> {
            if (isPermissionGranted) {
                // Below API 33, POST_NOTIFICATIONS is not a runtime permission, so the
                // notification step is treated as granted by calling its callback directly with
                // true.
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
                    PermissionsManager.Builder()
                            .permission(Manifest.permission.POST_NOTIFICATIONS)
                            .permissionCallback(notificationCallback)
                            .ask(activity);
                } else {
                    notificationCallback.result(true);
                }
            }
            else {
                listener.onResult(false);
            }
        };

        // A camera denial ends the chain at once, without asking for the microphone.
        PermissionCallback cameraCallback = isPermissionGranted -> {
            if (isPermissionGranted)
            {
                PermissionsManager.Builder()
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .permissionCallback(microphoneCallback)
                        .ask(activity);
            }
            else
            {
                listener.onResult(false);
            }
        };

        // Starts the chain; everything else runs from the permission callbacks.
        PermissionsManager.Builder()
                .permission(Manifest.permission.CAMERA)
                .permissionCallback(cameraCallback)
                .ask(activity);
    }

    /**
     * Logs BeginVisit first. If the object for the current path is missing or invalid, it logs
     * NotStarted with the failure flag and returns false. Otherwise it puts the object in the
     * intent, starts MibevoVisitActivity for a result under requestCode, logs Started and returns
     * true. Being synchronized, it cannot interleave with the synchronized setters.
     */
    public synchronized boolean startVideoVisit(MyChartActivity activity, Appointment appointment, int requestCode) {
        Intent intent = new Intent(activity, MibevoVisitActivity.class);
        //give the appointment that we're starting a video visit for to the intent that will open mibevo activity
        intent.putExtra("appointment", appointment);
        logEvent("BeginVisit", false, activity, appointment);
        if (mIsContextualVideo) {
            if (mFdiConnectionInfo == null || !mFdiConnectionInfo.isValid()) {
                logEvent("NotStarted", true, activity, appointment);
                return false;
            }
            // The two paths use different extra keys, "myhealth_mibevo_connection_info" and
            // "initvideoresponse", and the receiving activity must read the matching one.
            intent.putExtra("myhealth_mibevo_connection_info", mFdiConnectionInfo);
        } else {
            if (mVideoResponse == null || !mVideoResponse.isValid()) {
                logEvent("NotStarted", true, activity, appointment);
                return false;
            }
            intent.putExtra("initvideoresponse", mVideoResponse);
        }
        activity.startActivityForResult(intent, requestCode);
        // Started is logged only after the launch call; it is the only status for which logEvent
        // adds the contextual link details.
        logEvent("Started", false, activity, appointment);
        return true;
    }

    /**
     * Same checks and logging as the activity variant, but the launch is handed to the fragment.
     * fragment must be attached, because requireContext and requireActivity throw otherwise, and
     * it must be a FutureAppointmentFragment for the cast below.
     */
    public synchronized boolean startVideoVisit(MyChartFragment fragment, Appointment appointment) {
        Intent intent = new Intent(fragment.requireContext(), MibevoVisitActivity.class);
        //give the appointment that we're starting a video visit for to the intent that will open mibevo activity
        intent.putExtra("appointment", appointment);
        logEvent("BeginVisit", false, fragment.requireActivity(), appointment);
        if (mIsContextualVideo) {
            if (mFdiConnectionInfo == null || !mFdiConnectionInfo.isValid()) {
                logEvent("NotStarted", true, fragment.requireActivity(), appointment);
                return false;
            }
            intent.putExtra("myhealth_mibevo_connection_info", mFdiConnectionInfo);
        } else {
            if (mVideoResponse == null || !mVideoResponse.isValid()) {
                logEvent("NotStarted", true, fragment.requireActivity(), appointment);
                return false;
            }
            intent.putExtra("initvideoresponse", mVideoResponse);
        }
        ((FutureAppointmentFragment)fragment).startVideoVisit(intent);
        logEvent("Started", false, fragment.requireActivity(), appointment);
        return true;
    }

    public synchronized String getFdiUrl() {
        return mFdiUrl;
    }

    /**
     * Null or empty input is ignored, so the stored URL is never reset to empty once set.
     */
    private synchronized void setFdiUrl(String fdiUrl) {
        if (!TextUtils.isEmpty(fdiUrl))
            mFdiUrl = fdiUrl;
    }

    public synchronized MyHealthMibevoConnectionInfo getFdiConnectionInfo() {
        return mFdiConnectionInfo;
    }

    /**
     * Called from the worker thread; synchronized so callers on the main thread see the new value.
     */
    private synchronized void setFdiConnectionInfo(MyHealthMibevoConnectionInfo fdiConnectionInfo) {
        mFdiConnectionInfo = fdiConnectionInfo;
    }

    public synchronized InitVideoResponse getVideoResponse() {
        return mVideoResponse;
    }

    private synchronized void setVideoResponse(InitVideoResponse videoResponse) {
        this.mVideoResponse = videoResponse;
    }

    /**
     * Builds nested maps (deviceInfo, currentUser, apptInfo) plus top-level fields and sends them
     * as a VIDEO_VISITS event. The appointment, its provider and that provider's department must
     * be non-null, because they are dereferenced without checks.
     */
    public void logEvent(String callStatus, boolean isFailureCallStatus, Activity activity, Appointment appointment) {
        HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
        deviceInfo.put("appVersion", SHCVersionUtil.shcAppVersion());
        deviceInfo.put("appBuild", SHCVersionUtil.shcAppBuild());
        deviceInfo.put("deviceId", ThisDevice.id());
        deviceInfo.put("platform", "Android");
        deviceInfo.put("osVersion", Build.VERSION.RELEASE);
        deviceInfo.put("deviceModel", Build.MODEL);
        deviceInfo.put("network", SHCMiscUtilities.getNetworkType(activity));

        HashMap<String, Object> currentUser = new HashMap<String, Object>();
        boolean inProxyContext = WPUtil.inProxyContext();
        // isSubject holds the proxy-context flag itself.
        currentUser.put("isSubject", inProxyContext);
        if (inProxyContext) {
            // In proxy context, the MRN comes from the proxy record found by the current WPRid,
            // and is an empty string when no such record exists.
            OrionProxy orionProxy = SHCApplication.getCurrentAccount().getOrionProxyByAccountId(WPUtil.getWPRid());
            currentUser.put("mrn", (orionProxy != null) ? orionProxy.getMRN() : "");
        } else {
            currentUser.put("mrn", SHCApplication.getCurrentAccount().getMrn());
        }

        HashMap<String, Object> apptInfo = new HashMap<String, Object>();
        apptInfo.put("csn", appointment.getCSN());
        apptInfo.put("deptId", appointment.getProvider().getDepartment().getID());
        String deptName = appointment.getProvider().getDepartmentName();
        if (!TextUtils.isEmpty(deptName)) {
            apptInfo.put("deptName", deptName);
        }
        Date apptDateTime = appointment.getDate();
        if (apptDateTime != null) {
            // Stored as epoch milliseconds in text form, and left out when the appointment has no
            // date.
            apptInfo.put("apptDateTime", String.valueOf(apptDateTime.getTime()));
        }
        apptInfo.put("isContextualVisit", isContextualVideo());

        MyHealthMibevoConnectionInfo mibevoConnectionInfo = getFdiConnectionInfo();
        // Room details are attached only for a Started event on the contextual path with valid
        // connection info, so BeginVisit and NotStarted events never carry them.
        if (isContextualVideo() && "Started".equals(callStatus) && mibevoConnectionInfo != null && mibevoConnectionInfo.isValid()) {
            HashMap<String, Object> contextualDetails = new HashMap<String, Object>();
            contextualDetails.put("url", mibevoConnectionInfo.getUrl());
            contextualDetails.put("portal", mibevoConnectionInfo.getPortal());
            contextualDetails.put("roomKey", mibevoConnectionInfo.getRoomKey());
            contextualDetails.put("displayName", mibevoConnectionInfo.getDisplayName());
            if (!TextUtils.isEmpty(mibevoConnectionInfo.getF())) {
                contextualDetails.put("f", mibevoConnectionInfo.getF());
            }
            if (!TextUtils.isEmpty(mibevoConnectionInfo.getExtData())) {
                contextualDetails.put("extData", mibevoConnectionInfo.getExtData());
            }
            if (!TextUtils.isEmpty(mibevoConnectionInfo.getExtDataType())) {
                contextualDetails.put("extDataType", mibevoConnectionInfo.getExtDataType());
            }

            apptInfo.put("contextualLink", contextualDetails);
        }

        HashMap<String, Object> eventInfoMap = new HashMap<String, Object>();
        eventInfoMap.put("deviceInfo", deviceInfo);
        eventInfoMap.put("currentUser", currentUser);
        eventInfoMap.put("apptInfo", apptInfo);

        // CSN and department are repeated at the top level as well as inside apptInfo.
        eventInfoMap.put("csn", appointment.getCSN());
        eventInfoMap.put("deptId", appointment.getProvider().getDepartment().getID());
        if (!TextUtils.isEmpty(deptName)) {
            eventInfoMap.put("deptName", appointment.getProvider().getDepartmentName());
        }

        eventInfoMap.put("state", callStatus);
        // BeginVisit and TestVideo are stored under "event" and every other status under
        // "callStatus", while "state" always holds the status. For example, "Started" gives
        // state=Started and callStatus=Started.
        if ("BeginVisit".equals(callStatus) || "TestVideo".equals(callStatus)) {
            eventInfoMap.put("event", callStatus);
        } else {
            eventInfoMap.put("callStatus", callStatus);
        }

        // Flag the event when the connection info could not be used
        if (isFailureCallStatus) {
            eventInfoMap.put("connectionInfoError", true);
        }

        eventInfoMap.put("isContextualVisit", isContextualVideo());

        // Timestamp is the send time in epoch milliseconds as text, unlike apptDateTime, which is
        // the appointment time.
        eventInfoMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        eventInfoMap.put("appForeground", true);

        OrionApi.logEvent(OrionLogEventType.VIDEO_VISITS, eventInfoMap, null);
    }

    public boolean isContextualVideo() {
        return mIsContextualVideo;
    }

    /**
     * Must be set before prepare; changing it between prepare and startVideoVisit makes the start
     * check the object that was not fetched.
     */
    public void setIsContextualVideo(boolean isContextualVideo) {
        mIsContextualVideo = isContextualVideo;
    }

    /**
     * Receives the combined outcome of the checkPermissions chain: false if the camera, microphone
     * or notification permission is denied, true otherwise.
     */
    public interface AskPermissionListener {
        void onResult(boolean permissionsGranted);
    }
}
