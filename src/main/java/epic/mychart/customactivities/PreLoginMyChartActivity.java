/*
 * Base class for screens shown before login. It restores saved state on create and loads data on
 * start unless finishing. It stops the device idle timer on every resume. A screen marked with
 * markAsDone finishes itself at its next pause, and handleQuittingApp closes the screen when the
 * app is quitting.
 */
package epic.mychart.customactivities;

import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.Session;

public abstract class PreLoginMyChartActivity extends MyChartActivity implements OneTimeMyChartActivity {
    private boolean isDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!isFinishing()) {
            loadAndDisplayData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceTimer.stopTimer();
    }

    @Override
    protected void onPause() {
        // finish() is called before super.onPause, so a done screen is gone once the user leaves
        // it.
        if (isDone)
            finish();

        super.onPause();
    }

    public void handleQuittingApp() {
        // Two signals are checked: the intent extra set by doLogout, and a session entry. The
        // session entry is removed so it takes effect only once.
        if (getIntent().getBooleanExtra(("extras_quittingapp"), false)) {
            finish();
        }

        if (Session.get("extras_quittingapp") != null) {
            Session.remove("extras_quittingapp");
            finish();
        }
    }

    /**
     * The phone book (the list of servers) could not be downloaded: tells the user.
     */
    protected void phoneBookServiceDidFail(WPCallInformation callInformation) {
        displayOkAlert(R.string.generic_servererr);
    }

    public boolean areLoggingOut(){
        // True only when the intent came from doLogout, which always sets this extra to true.
        return  (getIntent().getBooleanExtra(("extras_loggingout"), false));
    }

    /**
     * Marks the current activity as done, so it finishes when paused.
     */
    public void markAsDone() {
        isDone = true;
    }

}
