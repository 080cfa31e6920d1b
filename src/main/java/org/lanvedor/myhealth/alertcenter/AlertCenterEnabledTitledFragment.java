/*
 * Adds an alert-center icon with an unviewed-count badge to the options menu of any fragment that
 * extends this class. It does this only when the mobile config's notification center settings
 * allow it for the current user and app mode. onCreate opts into the options menu.
 * onCreateOptionsMenu inflates the badge action view and caches its count TextView. Both
 * onCreateOptionsMenu and onResume ask AlertCenterDataManager to refresh the unviewed count,
 * passing this fragment as the listener. The listener callback reads the count back from the
 * manager and passes it to setupMenuItemBadge, and tapping the icon logs an event and opens
 * AlertCenterEventsActivity.
 */
package org.lanvedor.myhealth.alertcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import java.util.Calendar;
import java.util.HashMap;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;

/**
 * Fragment that adds an alert center icon with an unviewed-count badge on the right side of the tool bar.
 */
public class AlertCenterEnabledTitledFragment extends MyChartFragment implements AlertCenterDataManager.AlertCenterUnviewedCountChangedListener {

    /**
     * Set only when onCreateOptionsMenu inflates the badge menu, and captured by the action view's
     * click listener.
     */
    private MenuItem mAlertCenterMenuItem;

    /**
     * Null until the menu is created, so setupMenuItemBadge does nothing when a count arrives
     * earlier or when the alert center is not allowed.
     */
    private TextView mAlertEventsCountTextView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, so no badge would be added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isAlertCenterAllowed()) {
            Log.d("ACEnabledParentFragment","in onResume(): calling AlertCenterDataManager.getInstance().refreshUnviewedEventsCount() ");
            // Refreshing on every resume lets the badge drop events that AlertCenterEventsActivity
            // has since marked as viewed.
            AlertCenterDataManager.getInstance().refreshUnviewedEventsCount(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (isAlertCenterAllowed()) {
            Log.d(  "ACEnabledParentFragment","in onCreateOptionsMenu():inflating AC options menu");
            inflater.inflate(R.menu.badge_menu,menu);
            mAlertCenterMenuItem = menu.findItem(R.id.badge_menu_item);

            final View badgeView = mAlertCenterMenuItem.getActionView();
            ImageView notificationIcon = badgeView.findViewById(R.id.notification_icon);
            notificationIcon.setContentDescription(requireContext().getString(R.string.talkback_notification));
            mAlertEventsCountTextView = badgeView.findViewById(R.id.alerts_badge);
            // Hidden until a count arrives, after which setupMenuItemBadge switches it to VISIBLE
            // or GONE.
            mAlertEventsCountTextView.setVisibility(View.INVISIBLE);
            // taps on the custom action view are routed through onOptionsItemSelected
            badgeView.setOnClickListener(v -> onOptionsItemSelected(mAlertCenterMenuItem));
            // The badge TextView only exists from this point, so a count delivered by an earlier
            // refresh would have found it null and been dropped.
            AlertCenterDataManager.getInstance().refreshUnviewedEventsCount(this);
        }
    }





    /**
     * Overrided from AlertCenterDataManager.AlertCenterUnviewedCountChangedListener interface.
     */
    @Override
    public void onUnviewedEventsCountChanged() {
        // Ignores any value carried by the event and re-reads the count from the manager
        // singleton, so the badge shows the manager's current value.
        Log.d("ACEnabledParentFragment","onUnviewedEventsCountChanged(): unviewedEventsCount = " + AlertCenterDataManager.getInstance().getUnviewedEventsCount());
        setupMenuItemBadge(AlertCenterDataManager.getInstance().getUnviewedEventsCount());
    }

    /**
     * A count of 0 removes the badge with GONE. Any other count, for example 3, shows "3" and sets
     * a spoken description built from the talkback_unread_notification format with that same
     * number.
     */
    protected void setupMenuItemBadge(int unviewedEventsCount) {
        Log.d("ACEnabledParentFragment","setupMenuItemBudge(): unviewedEventsCount = " + unviewedEventsCount);
        if (mAlertEventsCountTextView != null) {
            if (unviewedEventsCount == 0) {
                mAlertEventsCountTextView.setVisibility(View.GONE);
            } else {
                mAlertEventsCountTextView.setText(String.valueOf(unviewedEventsCount));
                mAlertEventsCountTextView.setVisibility(View.VISIBLE);
                mAlertEventsCountTextView.setContentDescription(requireContext().getString(R.string.talkback_unread_notification, unviewedEventsCount));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the badge item is handled here, and every other item goes to the superclass.
        if (item.getItemId() == R.id.badge_menu_item) {
            logSplunkAlertCenterIconTapped();
            Intent intent = new Intent(requireContext(), AlertCenterEventsActivity.class);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }




    /*
    Logs the alert center icon tap as a notification center event.
     */
    private void logSplunkAlertCenterIconTapped() {
        HashMap<String, Object> metadata = new HashMap<String, Object>();
        metadata.put("action",(Object)"Open Notification Center");
        metadata.put("logTimeStamp",Long.toString(Calendar.getInstance().getTimeInMillis()));
        // isSubject is true when a relationship id is set, which is the same test
        // isAlertCenterAllowed uses for proxied access. logTimeStamp is stored as a decimal string
        // of epoch milliseconds.
        metadata.put("isSubject",TextUtils.isEmpty(SHCMiscUtilities.getCurrentUserRelationshipId())?false:true);
        metadata.put("auditSubType","Notification Center");
        OrionApi.logEvent(OrionLogEventType.NOTIFICATION_CENTER, metadata,null);
    }


    /**
     * A non-empty current user relationship id counts as proxied. That flag and the app mode,
     * turned into a string by the data manager, are checked against the notification center
     * settings. The check is repeated on each resume and menu creation, so a change of user or
     * mode takes effect there.
     */
    protected boolean isAlertCenterAllowed() {
        boolean isProxied = TextUtils.isEmpty(SHCMiscUtilities.getCurrentUserRelationshipId()) ? false : true;
        return SHCVersionUtil.getInstance().getMobileConfig().getNotificationCenterSettings().isAllowed(isProxied, AlertCenterDataManager.getInstance().appModeToString(SHCApplication.getShared().getCurrentAppMode()));
    }
}
