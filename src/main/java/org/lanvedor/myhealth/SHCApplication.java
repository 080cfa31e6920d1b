package org.lanvedor.myhealth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import epic.mychart.customobjects.WPApplication;
import epic.mychart.open.WPBaseFeatureType;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPUtil;

import java.util.HashMap;

import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.arrival.MeridianUtils;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.utilities.ProviderImageCache;
import org.taltara.myhealth.orionapi.model.OrionBulletin;
import org.taltara.myhealth.orionapi.model.OrionProxy;
import org.taltara.myhealth.orionapi.model.account.OrionAccount;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;

/**
 * The extension class of the WPApplication class, allow the developer to differentiate between
 * WebPass items and their own application environment.
 * <p>
 * Extension specific items for SHC Application class
 */

public class SHCApplication extends WPApplication {
    public static final String TAG = "SHCApplication";

    // Enum created to control the unique app modes
    public enum AppMode { OUT_PATIENT, IN_PATIENT, EMERGENCY_DEPT }

    /**
     * Set in onCreate. Until then getShared() returns null and getContext() throws
     * NullPointerException.
     */
    private static SHCApplication application;
    private static OrionBulletin outpatientBulletin;
    private static OrionBulletin inpatientBulletin;
    private static OrionAccount currentAccount;
    /**
     * Starts as OUT_PATIENT whatever the patient's admitted state is. Only setCurrentAppMode and
     * switchAppMode change it.
     */
    private AppMode currentAppMode = AppMode.OUT_PATIENT;
    private HashMap<String, Integer> badgeMap = new HashMap<>(0);
    private boolean isInpatientAppMode = false;

    public static Context getContext() {
        return application.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initialization below, so getContext() and getShared() already work
        // during those calls.
        application = this;

        MyHealthDebugLog.getInstance().debugLifecycle("SHCApplication onCreate()");

        // Initialize storage
        Storage.initStorage(this);

        WPLocale.setAll(this.getResources());
        new SHCServers(this);
        MeridianUtils.configure(this);

        // Start BLE scanning for ble arrival management.
        ArrivalManager.getInstance().startBLEScan(this);

        // Load provider image cache.
        ProviderImageCache.getInstance();

        // Allow activities with secure content to prevent user screenshots or other events
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                // Defaults to true, so FLAG_SECURE stays on unless the user turned the setting
                // off. It is checked on every resume, so a changed setting applies to the next
                // activity that comes to the foreground.
                if (Storage.getUserSettingBoolean("preference_secure_window_content", true)) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Check to determine if the external storage is writable
     *
     * @return A boolean if external storage is writable
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Check to determine if the external storage is readable
     *
     * @return A boolean if external storage is readable
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /**
     * Add a new entry to the badge map
     *
     * @param key   The menu item id
     * @param value The value of new count
     */
    public void addToBadgeMap(String key, Integer value) {
        // A second put with the same menu item id overwrites the earlier count.
        badgeMap.put(key, value);
    }

    /**
     * Clear out the badge map
     */
    public void clearBadgeMap() {
        // Swaps in a new map rather than clearing. A map obtained earlier from getBadgeMap keeps
        // its old entries.
        badgeMap = new HashMap<>(0);
    }

    /**
     * Return the current admitted CSN of the patient
     *
     * @return The admitted CSN ("" if there is no current account)
     */
    public String getCurrentAdmittedCsn() {
        if (currentAccount != null) {
            // In proxy context the CSN comes from the proxy whose account id equals the current WP
            // rid; otherwise it comes from the account itself.
            if (WPUtil.inProxyContext()) {
                OrionProxy orionProxy = currentAccount.getOrionProxyByAccountId(WPUtil.getWPRid());
                return (orionProxy != null) ? orionProxy.getAdmittedCsn() : "";
            }
            return currentAccount.getAdmittedCsn();
        }
        return "";
    }

    /**
     * Return the current user's first name
     *
     * @return the first name given by SHC for the current account holder
     */
    public static String getCurrentUserFirstName() {
        // The caller must ensure a current account is set, since it is dereferenced without a null
        // check.
        return getCurrentAccount().getUser().getPersonDetails().getName().getFirstName();
    }

    /**
     * Return the current user's last name
     *
     * @return the last name given by SHC for the current account holder
     */
    public static String getCurrentUserLastName() {
        return getCurrentAccount().getUser().getPersonDetails().getName().getLastName();
    }

    /**
     * Return the current user's email address
     *
     * @return the email address given by SHC for the current account holder
     */
    public static String getCurrentUserMail() {
        if (getCurrentAccount() != null)
            return getCurrentAccount().getUser().getPersonDetails().getEmail();
        return "";
    }

    /**
     * Return the default AppMode based on admitted state.
     *
     * @return AppMode for displaying MyChartHome
     */
    public AppMode getDefaultAppMode() {
        // Without a current patient or an Orion account the mode is always OUT_PATIENT.
        if ((WPUtil.getCurrentPatient() == null) || (currentAccount == null))
            return AppMode.OUT_PATIENT;

        String currentRid = WPUtil.getCurrentPatient().getAccountID();

        // The emergency flag is tested before the hospital flag, so a record with both set yields
        // EMERGENCY_DEPT.
        if (currentAccount.getMyChartId().equals(currentRid)) {
            if (currentAccount.isEmergencyDeptAdmitted())
                return AppMode.EMERGENCY_DEPT;
            if (currentAccount.isHospitalAdmitted())
                return AppMode.IN_PATIENT;
        } else {
            // The proxy is looked up by the current patient's account id, not by the WP rid used
            // in getCurrentSecurityProfile.
            OrionProxy orionProxy = currentAccount.getOrionProxyByAccountId(currentRid);
            if (orionProxy == null)
                return AppMode.OUT_PATIENT;
            if (orionProxy.isEmergencyDeptAdmitted())
                return AppMode.EMERGENCY_DEPT;
            if (orionProxy.isHospitalAdmitted())
                return AppMode.IN_PATIENT;
        }

        return AppMode.OUT_PATIENT;
    }

    /**
     * Return if the AppMode is not In-Patient or Emergency Department
     *
     * @return isOutPatient boolean
     */
    public boolean isOutPatient() {
        // Recomputed from account state on each call; currentAppMode is not consulted.
        return (getDefaultAppMode() == AppMode.OUT_PATIENT);
    }

    /**
     * Return if the AppMode is Emergency Department
     *
     * @return isEmergencyDeptAdmitted boolean
     */
    public boolean isEmergencyDeptAdmitted() {
        return (getDefaultAppMode() == AppMode.EMERGENCY_DEPT);
    }

    /**
     * Toggle between the admitted (In-Patient or Emergency Department) view and the
     * Out-Patient view.
     */
    public void switchAppMode() {
        // Leaving an admitted mode always goes to OUT_PATIENT. Entering one picks EMERGENCY_DEPT
        // or IN_PATIENT from getDefaultAppMode, and yields IN_PATIENT even when that returns
        // OUT_PATIENT.
        if ((currentAppMode == AppMode.EMERGENCY_DEPT) || (currentAppMode == AppMode.IN_PATIENT)) {
            setCurrentAppMode(AppMode.OUT_PATIENT);
        } else {
            setCurrentAppMode(isEmergencyDeptAdmitted() ? AppMode.EMERGENCY_DEPT : AppMode.IN_PATIENT);
        }
    }

    /**
     * Translate a {@link WPBaseFeatureType} to its alert type API string
     *
     * @return a string that represents where the alert number belongs ("" if none)
     */
    public String getAlertType(WPBaseFeatureType featureType) {
        // Switching on a null featureType throws NullPointerException. Feature types not listed
        // map to "".
        switch (featureType) {
            case MessagesList:
                return "NewMessages";
            case BillingAccountsList:
                return "NewStatements";
            case AppointmentsList:
                return "UpcomingAppointments";
            case TestResultsList:
                return "NewLabs";
            case Education:
                return "NewPatientEducation";
            case Questionnaires:
                return "Questionnaires";
            case HealthRemindersList:
                return "HealthReminders";
            default:
                return "";
        }
    }

    // #region Getters and Setters
    // Getters and Setters for the static orion items
    public static OrionSecurityProfile getCurrentSecurityProfile() {
        // Returns the account's own profile when the WP rid is the account's MyChart id, otherwise
        // that proxy's profile. Returns null when there is no account or no matching proxy.
        if (getCurrentAccount() != null) {

            String currentProxyRid = WPUtil.getWPRid();

            if (getCurrentAccount().getMyChartId().equals(currentProxyRid)) {
                return getCurrentAccount().getSecurityProfile();
            }

            OrionProxy orionProxy = getCurrentAccount().getOrionProxyByAccountId(currentProxyRid);
            if (orionProxy == null)
                return null;

            return orionProxy.getSecurityProfile();
        }
        return null;
    }

    public static OrionAccount getCurrentAccount() {
        return currentAccount;
    }

    public static OrionBulletin getInpatientBulletin() {
        return inpatientBulletin;
    }

    public static OrionBulletin getOutpatientBulletin() {
        return outpatientBulletin;
    }

    public static SHCApplication getShared() {
        return application;
    }

    /**
     * These static items are shared across the whole process. Passing null makes the guarded
     * getters above fall back to "" or OUT_PATIENT.
     */
    public static void setCurrentAccount(OrionAccount currentAccount) {
        SHCApplication.currentAccount = currentAccount;
    }

    public static void setInpatientBulletin(OrionBulletin inpatientBulletin) {
        SHCApplication.inpatientBulletin = inpatientBulletin;
    }

    public static void setOutpatientBulletin(OrionBulletin outpatientBulletin) {
        SHCApplication.outpatientBulletin = outpatientBulletin;
    }

    public HashMap<String, Integer> getBadgeMap() {
        return badgeMap;
    }

    public AppMode getCurrentAppMode() {
        return currentAppMode;
    }

    /**
     * Not checked against the admitted state; any mode is accepted.
     */
    public void setCurrentAppMode(AppMode currentAppMode) {
        this.currentAppMode = currentAppMode;
    }
    // #endregion
}
