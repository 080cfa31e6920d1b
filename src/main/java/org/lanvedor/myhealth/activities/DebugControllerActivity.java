/*
 * Debug settings screen that opens a private SharedPreferences file named by TAG, inflates the
 * debug layout, restores four checkboxes from stored booleans and then listens to them, writing
 * each change straight back under its key. onCreate runs a fixed order (content view, action bar,
 * views, handlers) because each step looks up views the earlier ones put in place, and listeners
 * must be attached only after the restored states are set. Toggling logging or wayfinding also
 * acts on the MyHealthDebugLog and LocationManager singletons. Two optional rows open the
 * notifications list and the log viewer, and subclasses reuse this setup and getFormattedDate.
 */
package org.lanvedor.myhealth.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.wayfinding.LocationManager;

/*
    View Controller for DebugControllerActivity

 */

public class DebugControllerActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * TAG is also the SharedPreferences file name in onCreate, so changing it points every flag at
     * a different file, and any flag not yet stored there reads back false.
     */
    public static final String TAG = "DebugControllerActivity";
    /**
     * Keys of the boolean flags kept in the TAG preferences file; each reads as false when absent.
     */
    public static final String DEBUG_KEY_USE_TEST_MOBILE_CONFIG = "use_test_mobile_config";
    private static final String DEBUG_LOG_SHARED_PREFERENCE = "debugLog";
    public static final String DEBUG_WAYFINDING_SHARED_PREFERENCE = "debugWayfinding";
    public static final String DEBUG_USER_PRESENT = "debugUserPresent";

    private SharedPreferences prefs;
    private LinearLayout debugLog;
    private LinearLayout viewSavedAppts;
    private CheckBox turnonLogging;
    private CheckBox checkBoxUseTestMobileConfig;
    private CheckBox checkBoxDebugWayfinding;
    private CheckBox checkBoxDebugUserPresent;
    ActionBar debugActionBar;
    TextView title;
    TextView done;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The file is opened from the application context with MODE_PRIVATE, so this activity and
        // its subclasses all read and write the same file.
        prefs = getApplicationContext()
                .getSharedPreferences(TAG, MODE_PRIVATE);
        setContentView(R.layout.activity_debug_controller);
        setupActionBar();
        setupViews();
        setupHandlers();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * One listener serves all four checkboxes. The sender is matched by reference against the
     * stored fields, and each branch persists with apply(), which writes asynchronously.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        SharedPreferences.Editor editor = prefs.edit();

        if(buttonView == turnonLogging)
        {
            editor.putBoolean(DEBUG_LOG_SHARED_PREFERENCE, isChecked).apply();
            if (isChecked) {
                // Turning logging on empties the existing log file first, so each session starts
                // with an empty log. Turning it off leaves the file for viewing.
                MyHealthDebugLog.getInstance().clearLogFile();
                MyHealthDebugLog.getInstance().turnOnLogging();
            } else {
                MyHealthDebugLog.getInstance().turnOffLogging();
            }
        }
        else if(buttonView == checkBoxDebugWayfinding)
        {
            editor.putBoolean(DEBUG_WAYFINDING_SHARED_PREFERENCE, isChecked).apply();
            // This runs on both check and uncheck, so the location manager's hospital locations
            // are cleared whichever way the flag moves.
            LocationManager.getInstance(getApplicationContext()).clearMeridianHospitalLocations();
        }
        else if(buttonView == checkBoxUseTestMobileConfig)
        {
            editor.putBoolean(DEBUG_KEY_USE_TEST_MOBILE_CONFIG, isChecked).apply();
        }
        else if(buttonView == checkBoxDebugUserPresent)
        {
            editor.putBoolean(DEBUG_USER_PRESENT, isChecked).apply();
        }
    }


    /**
     * Each checkbox is set from its stored flag before setupHandlers attaches the listeners.
     * Restoring state therefore fires no onCheckedChanged and does not clear the log.
     */
    private void setupViews() {

        turnonLogging = (CheckBox) findViewById(R.id.checkbox_logging);
        boolean isLoggingOn = prefs.getBoolean(DEBUG_LOG_SHARED_PREFERENCE, false);
        turnonLogging.setChecked(isLoggingOn);

        // No listener fires during the restore, so logging is switched on here directly when the
        // saved flag is true.
        if (isLoggingOn) {
            MyHealthDebugLog.getInstance().turnOnLogging();
        }

        checkBoxDebugWayfinding = (CheckBox) findViewById(R.id.checkbox_debug_wayfinding);
        boolean isDebugWayfindingOn = prefs.getBoolean(DEBUG_WAYFINDING_SHARED_PREFERENCE, false);
        checkBoxDebugWayfinding.setChecked(isDebugWayfindingOn);

        checkBoxUseTestMobileConfig = (CheckBox) findViewById(R.id.checkbox_use_test_mobile_config);
        boolean useTestMobileConfig = prefs.getBoolean(DEBUG_KEY_USE_TEST_MOBILE_CONFIG, false);
        checkBoxUseTestMobileConfig.setChecked(useTestMobileConfig);

        checkBoxDebugUserPresent = (CheckBox) findViewById(R.id.checkbox_debug_user_present);
        boolean isDebugUserPresent = prefs.getBoolean(DEBUG_USER_PRESENT, false);
        checkBoxDebugUserPresent.setChecked(isDebugUserPresent);

        // These rows may be absent from the layout. findViewById then returns null and
        // setupHandlers skips them.
        debugLog = (LinearLayout) findViewById(R.id.viewlog);
        viewSavedAppts = (LinearLayout) findViewById(R.id.viewappointments);
    }


    private void setupHandlers() {
        turnonLogging.setOnCheckedChangeListener(this);
        checkBoxDebugWayfinding.setOnCheckedChangeListener(this);
        checkBoxUseTestMobileConfig.setOnCheckedChangeListener(this);
        checkBoxDebugUserPresent.setOnCheckedChangeListener(this);

        if (viewSavedAppts != null) {
            viewSavedAppts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DebugControllerActivity.this, NotificationsListActivity.class);
                    startActivity(intent);
                }
            });
        }

        if (debugLog != null) {
            debugLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DebugControllerActivity.this, MyHealthDebugLogActivity.class);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Nothing is configured unless the theme supplies a support action bar; without one, the title
     * and the Done button are never set up.
     */
    protected void setupActionBar()
    {
        debugActionBar = getSupportActionBar();

        if(debugActionBar != null)
        {
            debugActionBar.setDisplayShowCustomEnabled(true);
            debugActionBar.setHomeButtonEnabled(false);
            debugActionBar.setDisplayHomeAsUpEnabled(false);
            debugActionBar.setDisplayShowTitleEnabled(true);
            debugActionBar.setCustomView(R.layout.shc_custom_action_bar);

            debugActionBar.setElevation(0);
            // These ids belong to the custom view set just above, so the lookups depend on
            // setCustomView having run first.
            title = (TextView) findViewById(R.id.shcactionbartitle);
            title.setText("MyHealth Debug");

            done = (TextView) findViewById(R.id.shc_account_nextordone);
            TextView cancel = (TextView) findViewById(R.id.shc_account_cancel);
            cancel.setVisibility(View.INVISIBLE);
            done.setText("Done");
            done.setEnabled(true);
            // Done only finishes the activity, since each preference change was already applied as
            // its box was toggled.
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                }
            });
        }

    }
    /**
     * Formats as MM/dd/yyyy HH:mm in 24-hour time and appends AM or PM from the hour. At 14:05 the
     * hour reads 14, which is at least 12, giving "... 14:05 PM"; 09:30 gives "... 09:30 AM".
     */
    protected String getFormattedDate(Date date)
    {
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        SimpleDateFormat hour = new SimpleDateFormat("HH", Locale.getDefault());
        String result = hour.format(date);
        String formattedDate = formatter.format(date);

        if (Integer.parseInt(result) >= 12) {
            formattedDate += " PM";
        }
        else {
            formattedDate += " AM";
        }

        return formattedDate;

    }
}
