/*
 * Adds an alert-center badge to the action bar when the notification-center settings allow it for
 * the current user type and app mode. onCreateOptionsMenu inflates the badge menu and keeps its
 * item. onPrepareOptionsMenu wires the item's action view and hides the count, and every prepare
 * and every resume asks AlertCenterDataManager for a fresh unviewed count. The activity is its own
 * count listener, so the asynchronous result returns through onUnviewedEventsCountChanged, which
 * sets the badge text. Tapping the badge logs an event and opens AlertCenterEventsActivity.
 */
package org.lanvedor.myhealth.alertcenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.util.Calendar;
import java.util.HashMap;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;

abstract public class AlertCenterEnabledTitledActivity extends TitledMyChartActivity implements AlertCenterDataManager.AlertCenterUnviewedCountChangedListener {
    protected  MenuItem alertCenterMenuItem;
    protected  TextView alertEventsCountTextView;
    /**
     * Gate read by both menu callbacks. It starts true and is set true again by
     * tryCreateOptionsMenu; being protected, a subclass can set it false to keep the default menu.
     */
    protected boolean createOptionsMenu = true;

    protected void tryCreateOptionsMenu(){
        Log.d("ACEnabledParentActivity", "in tryCreateOptionsMenu(): calling invalidateOptionsMenu() ");

        // The flag is set before invalidateOptionsMenu because the framework then rebuilds the
        // menu through onCreateOptionsMenu and onPrepareOptionsMenu, and both read it.
        createOptionsMenu = true;
        invalidateOptionsMenu();

        Log.d("ACEnabledParentActivity", "in tryCreateOptionsMenu(): calling AlertCenterDataManager.getInstance().refreshUnviewedEventsCount() ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();


        if(isAlertCenterAllowed()) {
            Log.d("ACEnabledParentActivity", "in onResume(): calling AlertCenterDataManager.getInstance().refreshUnviewedEventsCount() ");
            // Each resume requests a fresh count. The result arrives later through
            // onUnviewedEventsCountChanged.
            AlertCenterDataManager.getInstance().refreshUnviewedEventsCount(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if(createOptionsMenu && isAlertCenterAllowed()) {
            Log.d("ACEnabledParentActivity", "in onCreateOptionsMenu():inflating AC options menu");
            getMenuInflater().inflate(R.menu.badge_menu,menu);
            alertCenterMenuItem = menu.findItem(R.id.badge_menu_item);
            // Returning here skips the superclass menu setup entirely.
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // alertCenterMenuItem stays null until onCreateOptionsMenu has inflated the badge menu, so
        // this guard skips badge setup for the default menu.
        if(createOptionsMenu && isAlertCenterAllowed() && alertCenterMenuItem != null) {
            Log.d("ACEnabledParentActivity", "in onPrepareOptionsMenu(): setting up alerts_badge");
            View v = alertCenterMenuItem.getActionView();
            alertEventsCountTextView = (TextView) v.findViewById(R.id.alerts_badge);
            // The badge starts hidden on each prepare and is shown again only when a nonzero count
            // arrives through setupMenuItemBudge.
            alertEventsCountTextView.setVisibility(View.INVISIBLE);
            // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so
            // the click is routed there by hand.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertCenterEnabledTitledActivity.this.onOptionsItemSelected(alertCenterMenuItem);
                }
            });

            AlertCenterDataManager.getInstance().refreshUnviewedEventsCount(this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.badge_menu_item) {

                logSplunkAlertCenterIconTapped();

                Intent alertCenterEventIntent = new Intent(this, AlertCenterEventsActivity.class);
                startActivity(alertCenterEventIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void logSplunkAlertCenterIconTapped(){
        HashMap<String, Object> auditLogDetails = new HashMap<String, Object>();
        auditLogDetails.put("action","Open Notification Center");
        auditLogDetails.put("logTimeStamp",Long.toString(Calendar.getInstance().getTimeInMillis()));
        // isSubject is true whenever the current relationship id is non-empty, the same rule
        // isAlertCenterAllowed uses.
        auditLogDetails.put("isSubject", !SHCMiscUtilities.getCurrentUserRelationshipId().isEmpty());
        auditLogDetails.put("auditSubType", "Notification Center");
        OrionApi.logEvent(OrionLogEventType.NOTIFICATION_CENTER, auditLogDetails,null);

    }
    //Is AC config enabled for the user and the current mode ?
    protected boolean isAlertCenterAllowed(){

        boolean isSubject = !SHCMiscUtilities.getCurrentUserRelationshipId().isEmpty();

        // The settings decide on two inputs: whether a relationship id is set, and the app mode
        // string, for example EMERGENCY_DEPT passed as ED.
        if(SHCVersionUtil.getInstance().getMobileConfig().getNotificationCenterSettings().isAllowed(
                isSubject,
                AlertCenterDataManager.getInstance().appModeToString(SHCApplication.getShared().getCurrentAppMode()) ) ) {
            return true;
        }

        return false;

    }

    protected void setupMenuItemBudge(int unviewedEventsCount){
        Log.d("ACEnabledParentActivity", "setupMenuItemBudge(): unviewedEventsCount = " + unviewedEventsCount);

        // Nothing happens before onPrepareOptionsMenu has found the badge view.
        if(alertEventsCountTextView != null) {
            // Zero removes the badge with GONE. Any other count, for example 3, shows the text
            // "3".
            if (unviewedEventsCount == 0) {
                alertEventsCountTextView.setVisibility(View.GONE);
            } else {
                alertEventsCountTextView.setText(String.valueOf(unviewedEventsCount));
                alertEventsCountTextView.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onUnviewedEventsCountChanged() {
        Log.d("ACEnabledParentActivity", "onUnviewedEventsCountChanged(): unviewedEventsCount = " + AlertCenterDataManager.getInstance().getUnviewedEventsCount());
        setupMenuItemBudge(AlertCenterDataManager.getInstance().getUnviewedEventsCount());
    }
}
