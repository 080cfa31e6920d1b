/*
 * Base class for screens shown after login. On create it needs a local user index in the session:
 * without one it logs out at once and skips initialization, otherwise it applies the locale and
 * runs the subclass hooks. On each start it checks the DeviceTimer idle timeout and logs out or
 * restarts the timer, then loads data unless the activity is finishing. User input refreshes the
 * timer's timestamps, and doLogout ends the session and returns to the login screen.
 */
package epic.mychart.customactivities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPUtil;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.activities.SHCLoginActivity;
import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;

public abstract class PostLoginMyChartActivity extends MyChartActivity implements TextWatcher {

    /**
     * Set first by doLogout and never reset here; TitledMyChartActivity.refreshBadgeNumbers reads
     * it to skip network calls while logging out.
     */
    protected boolean mLoggingOut = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the WPLocale settings after every configuration change, as onCreate does for a
        // new screen.
        WPLocale.setAll(getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the index is missing, doLogout finishes this activity, so onCreateInitialize and
        // restoreState never run for it.
        if(!Session.exists("iLocalUserIndex")) {
            doLogout(false);
        } else {
            WPLocale.setAll(getResources());
            onCreateInitialize(savedInstanceState);
            restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(DeviceTimer.isDeviceTimedOut()) {
            doLogout(false);
        } else {
            DeviceTimer.startTimer(this);
        }

        // When the timeout branch has just called doLogout, finish() has already run, so this
        // skips loading data for a screen that is closing.
        if(!isFinishing()) {
            loadAndDisplayData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with startTimer in onStart, so the timer runs only while this screen is visible.
        DeviceTimer.stopTimer(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // onUserInteraction fires for key, touch and trackball events, so any of these counts as
        // activity.
        DeviceTimer.setDeviceTimestamp();
    }

    protected void onCreateInitialize(Bundle savedInstanceState) {
        // Subclasses handle this as necessary.
    }

    /**
     * Final so the order holds. The flag is set before anything else, the activity finishes, and
     * the login screen is opened before the session is cleared. "keep_no_options" must be read
     * before Session.clear wipes it. Only the emergency and inpatient modes log a logout event.
     */
    public final void doLogout(boolean quittingApp) {
        mLoggingOut = true;
        WPUtil.doLogout(this);
        finish();

        if (!Session.exists("keep_no_options")) {
            Intent intent = new Intent(this, SHCLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //close all activities on the stack from MyChart
            // PreLoginMyChartActivity reads these same extras in handleQuittingApp and
            // areLoggingOut.
            intent.putExtra("extras_quittingapp", quittingApp);
            intent.putExtra("extras_loggingout", true);
            startActivity(intent);
        }

        SHCPostLoginMenu.clearInstance();
        Session.clear();

        if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
            OrionApi.logEvent(OrionLogEventType.ED_LOGOUT, null, null);
        } else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT){
            OrionApi.logEvent(OrionLogEventType.LOGOUT, null, null);
        }
    }


    /**
     * Only fields that have this activity registered as their TextWatcher report here. It sets the
     * activity timestamp, not the device timestamp that onUserInteraction sets.
     */
    public void afterTextChanged(Editable s) {
        // Whenever the user changes text on the screen, reset the timer
        DeviceTimer.setActivityTimestamp();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
