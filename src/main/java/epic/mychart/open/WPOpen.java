/*
 * Static entry points that let host code drive the patient portal: switching which patient is
 * viewed, fetching alert counts, logging out, managing the inactivity and ticket timers, building
 * intents for enabled feature screens, and reading or setting per-patient images and colors.
 * Shared state lives in the Session store under string keys, with the patient list under
 * "keep_sPatientAccess" and the current index under "iLocalUserIndex". The methods read that state
 * and pass the real work to WPUtil, WPUI, DeviceTimer and DataConnector. Both download methods
 * throw if they are called on the main thread.
 */
package epic.mychart.open;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import epic.mychart.customobjects.WPList;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.springboard.Alert;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.DataConnector;
import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WPOpen {

    /**
     * Never instantiated; every other member is static and works on shared Session state.
     */
    private WPOpen() {

    }

    ///////////////////////////////////
    /// <region desc="Shared Methods">
    ///////////////////////////////////

    public static boolean setPatientIndex(int index) {
        // The patient list is shared through Session under this key. The cast is unchecked, so its
        // entries are assumed to be IWPPatientAccess.
        List<IWPPatientAccess> list = (List<IWPPatientAccess>) Session.get("keep_sPatientAccess");
        // Rejects a missing list and any index past the end. With three patients, index 3 gives
        // false; an empty list makes size minus one equal -1, so every index from 0 up is
        // rejected.
        if (list == null || index > (list.size() - 1)) {
            return false;
        }
        // The record is looked up here so the two-argument overload receives both the position and
        // the patient.
        setPatientIndex(index, list.get(index));
        return true;
    }

    private static void setPatientIndex(int index, IWPPatientAccess patient) {
        // The actual switch happens in WPUtil.changeProxyContext; both public setters end up here.
        WPUtil.changeProxyContext(index,patient);
    }

    /// <summary>
    /// Changes the patient that is currently being viewed.
    /// </summary>
    /// <param name="patient">The patient to set.</param>
    /// <returns>-1 if setting the patient failed, else, the index of the patient in the patient list.</returns>
    public static int setPatient(IWPPatientAccess patient) {
        List<IWPPatientAccess> list = (List<IWPPatientAccess>) Session.get("keep_sPatientAccess");
        if (list == null)
            return -1;

        // indexOf compares with equals, so an equal patient counts even if it is a different
        // object. With duplicates, the first position wins.
        int index = list.indexOf(patient);
        if (index < 0)
            return -1;

        // Passes the list's own element rather than the argument, so the switch uses the session's
        // stored record.
        setPatientIndex(index, list.get(index));
        return index;
    }

    ////////////////////////////////////
    /// <endregion>
    ////////////////////////////////////

    //////////////////////////////////
    /// <region desc="Open Connections">
    //////////////////////////////////

    /// <summary>
    /// Downloads a map FROM the server <String, Integer> where the string key represents the alert type 
    /// and its value represents the number of alerts of that type.
    /// 
    /// This cannot be invoked from the main thread.
    /// </summary>
    /// <returns>Map where the key represents the alert type and the value represents the number for each alerts 
    /// associated with that type.</returns>
    public static Map<String, Integer> downloadAlerts() {
        // Throws IllegalThreadStateException on the main thread. The result is read straight after
        // getList returns, so the request runs on the calling thread.
        forceNotMainThread();
        DataConnector access = new DataConnector("open.alerts");
        access.getList("alerts", null, Alert.class, "Alert", WPAsyncTask.Namespace.MyChart_2010_Service,
                       true);
        // The connector keeps its outcome in the call information. Anything other than a WPList
        // falls through to the null return below.
        Object result = access.getCallInformation().getResult();
        if (result instanceof WPList) {
            WPList listFromServer = (WPList) result;
            if (listFromServer != null && listFromServer.getObjectList() != null) {
                // Sized to the alert count. Each Alert adds its type and count; if two alerts
                // share a type, the later count replaces the earlier one.
                Map<String, Integer> retMap = new HashMap<String, Integer>(listFromServer.getObjectList().size());
                for (Alert a : (ArrayList<Alert>) listFromServer.getObjectList()) {
                    retMap.put(a.getType(), a.getCount());
                }
                return retMap;
            }
        }
        // Returns null rather than an empty map when the result is missing or is not a list, so
        // callers can tell "no data" apart from "no alerts".
        return null;
    }

    /// <summary>
    /// Logs out and clears the session.
    /// </summary>
    public static void doLogOut(Context context) {
        Log.d("WPOPEN", "CALL BACK");
        WPUtil.doLogout(context);
        // Clear the session
		Session.clear();
        // Added after the clear on purpose: Session.clear wipes every key, so putting this first
        // would lose it. The session is left holding only this flag.
        Session.add("keep_no_options", Boolean.TRUE);
    }

    ////
    // Device Timer
    ////

    public static void setTimeOutListener(IWPTimeOutListener listener) {
        // Thin wrappers over DeviceTimer. The listener and the timestamps are held there, not in
        // this class.
        DeviceTimer.setTimeOutListener(listener);
    }

    public static void delayDeviceTimeOut() {
        // Resets the device timestamp to now, which pushes the inactivity timeout back. The terms
        // screen and PreLoginUtil make the same call when opening the springboard.
        DeviceTimer.setDeviceTimestamp();
    }

    public static long millisToDeviceTimeOut() {
        // Remaining time in milliseconds, as DeviceTimer computes it from the last timestamp.
        return DeviceTimer.millisToDeviceTimeout();
    }

    public static void refreshAuthorizationToken(final IWPOnAuthorized onAuthorizationComplete) {
        // The callback is handed to DeviceTimer, which asks for a new ticket.
        DeviceTimer.requestNewTicket(onAuthorizationComplete);
    }

    public static long millisToTokenExpiration() {
        // Milliseconds left before the current ticket expires, as DeviceTimer reports it.
        return DeviceTimer.millisToTicketExpiration();
    }

    ////
    // Springboard Intents
    ////

    public static Intent makeSpringboardIntent(Context context) {
        // Always returns an intent, unlike the feature intents below.
        return new Intent(context, MainActivity.class);
    }

    public static Intent makeAppointmentsIntent(Context context) {
        // Every feature intent in this group returns null when its feature is disabled, so callers
        // must check for null before startActivity. The target activity class comes from the
        // feature type itself.
        if (WPBaseFeatureType.AppointmentsList.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.AppointmentsList.getActivityClass());
        } else {
            return null;
        }
    }

    public static Intent makeMessagesIntent(Context context) {
        if (WPBaseFeatureType.MessagesList.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.MessagesList.getActivityClass());
        } else {
            return null;
        }
    }

    public static Intent makeTestResultsIntent(Context context) {
        if (WPBaseFeatureType.TestResultsList.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.TestResultsList.getActivityClass());
        } else {
            return null;
        }
    }

    public static Intent makeBillingIntent(Context context) {
        if (WPBaseFeatureType.BillingAccountsList.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.BillingAccountsList.getActivityClass());
        } else {
            return null;
        }
    }

    public static Intent makeMedAdviceIntent(Context context) {
        if (WPBaseFeatureType.GetMedicalAdvice.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.GetMedicalAdvice.getActivityClass());
        } else {
            return null;
        }
    }

    public static Intent makeHealthRemindersIntent(Context context) {
        if (WPBaseFeatureType.HealthRemindersList.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.HealthRemindersList.getActivityClass());
        } else {
            return null;
        }
    }

    public static Intent makeHealthSummaryIntent(Context context) {
        if (WPBaseFeatureType.HealthSummary.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.HealthSummary.getActivityClass());
        } else {
            return null;
        }
    }

    public static Intent makeMedicationsIntent(Context context) {
        if (WPBaseFeatureType.MedicationsList.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.MedicationsList.getActivityClass());
        } else {
            return null;
        }
    }

    public static Intent makeWebQuestionnairesIntent(Context context) {
        if (WPBaseFeatureType.Questionnaires.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.Questionnaires.getActivityClass());
        } else {
            return null;
        }
    }

    public static Intent makeWebSchedulingIntent(Context context) {
        if (WPBaseFeatureType.WebScheduleAppointment.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.WebScheduleAppointment.getActivityClass());
        } else {
            return null;
        }
    }

    public static Intent makeInsuranceIntent(Context context) {
        if (WPBaseFeatureType.Insurance.isFeatureEnabled()) {
            return new Intent(context, WPBaseFeatureType.Insurance.getActivityClass());
        } else {
            return null;
        }
    }

    public static boolean isFeatureOn(String key) {
        // Checks a feature flag by its string key instead of by a WPBaseFeatureType.
        return WPUtil.isFeatureEnabled(key);
	}

    ////////////////////////////////////
    /// <endregion>
    ////////////////////////////////////

    ////////////////////////////////////
    /// <region desc="User and Patient Connections">
    ////////////////////////////////////

    public static IWPUser getUser() {
        // Returns null both when no user is stored and when the stored value is some other type.
        Object o = Session.get("keep_user");
        if (o instanceof IWPUser) {
            return (IWPUser) o;
        }
        else {
            return null;
        }
    }

    public static List<IWPPatientAccess> getPatients() {
        Object o = Session.get("keep_sPatientAccess");
        // The instanceof test also rejects null. Only the container type is checked, not the
        // element types.
        if (o == null || !(o instanceof List)) {
            return null;
        }
        else {
            return (List<IWPPatientAccess>) o;
        }
    }

    public static IWPPatientAccess getCurrentPatient() {
        return WPUtil.getCurrentPatient();
    }

    public static int getCurrentPatientIndex() {
        // Returns -1 both when the key is absent and when it holds null.
        if (Session.exists("iLocalUserIndex")) {
            Integer index = (Integer) Session.get("iLocalUserIndex");
            if (index != null) {
                return index;
            }
        }
        return -1;
    }

    public static boolean setPatientImage(Uri imagePath) {
        // Applies to whatever getCurrentPatient returns; gives false if there is no current
        // patient.
        return setPatientImage(getCurrentPatient(), imagePath);
    }

    public static boolean setPatientImage(IWPPatientAccess patient, Uri imagePath) {
        if (patient == null || imagePath == null) {
            return false;
        }
        // Images are keyed by account ID, so patient entries with the same account share one
        // image.
        return WPUI.setPatientImage(imagePath, patient.getAccountID());
    }

    public static Drawable getPatientImage(Context context) {
        return getPatientImage(getCurrentPatient(), context);
    }

    public static Drawable getPatientImage(IWPPatientAccess patient, Context context) {
        if (patient == null) {
            return null;
        }
        // The patient's name is passed to WPUI together with the account ID.
        return WPUI.getPatientImage(context, patient.getAccountID(), patient.getName());
    }

    public static boolean setPatientColor(int color) {
        return setPatientColor(getCurrentPatient(), color);
    }

    public static boolean setPatientColor(IWPPatientAccess patient, int color) {
        if (patient == null) {
            return false;
        }
        // Colors are stored per account ID, the same key used for images.
        return WPUI.setPatientColor(color, patient.getAccountID());
    }

    public static int getPatientColor(Context context, WPPatientColorEnum colorEnum) {
        return getPatientColor(getCurrentPatient(), context, colorEnum);
    }

    public static int getPatientColor(IWPPatientAccess patient, Context context, WPPatientColorEnum colorEnum) {
        if (patient == null) {
            // Returns 0 when there is no patient. As an ARGB color int, 0 is fully transparent.
            return 0;
        }
        // Maps the public enum onto WPUI's own. NORMAL and any unlisted value both map to NORMAL.
        WPUI.UserColorEnum colorType = WPUI.UserColorEnum.NORMAL;
        switch (colorEnum) {
            case HIGHLIGHT:
                colorType = WPUI.UserColorEnum.HIGHLIGHT;
                break;
            case BACKGROUND:
                colorType = WPUI.UserColorEnum.BACKGROUND;
                break;
            case NORMAL:
            default:
                colorType = WPUI.UserColorEnum.NORMAL;
                break;
        }
        return WPUI.getUserColor(context, patient.getAccountID(), colorType);
    }

    ////////////////////////////////////
    /// <endregion>
    ////////////////////////////////////

    //////////////////////////////////////
    /// <region desc="Utilities">
    //////////////////////////////////////

    private static void forceNotMainThread() {
        // Compares this thread's Looper with the main one. A worker thread without a Looper gets
        // null here and passes the check.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            throw new IllegalThreadStateException(
                "This method must be called off the main thread");
        }
    }

    ///<summary>
    /// This cannot be invoked from the main thread.
    ///</summary>
    private static AuthenticateResponse.LoginResultType downloadPatients() {
        forceNotMainThread();
        DataConnector access = new DataConnector("open.patientAccesses");
        access.getPatientAccesses();
        // The result is cast to LoginResultType without a check, so the connector must have stored
        // that type.
        return (AuthenticateResponse.LoginResultType) access.getCallInformation().getResult();
    }

    //////////////////////////////////////
    /// <endregion>
    //////////////////////////////////////
}
