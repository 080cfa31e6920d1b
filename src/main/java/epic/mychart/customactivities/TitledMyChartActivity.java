/*
 * Base class for post-login screens that have an action bar title, an optional navigation drawer
 * and a footer toolbar. After the parent's login and timeout checks, onCreate sets the subclass
 * layout, locks the drawer, sets the title area and paints the footer. A subclass calls
 * shcNavDrawerSetUp to unlock the drawer and fill it from the shared post-login menu.
 * onItemClicked sends each menu item, by its section, to one of several actions: a navigation
 * hook, an activity opened by class name, a browser link, a patient context switch, an app mode
 * switch, or logout. getBadgeNumbers loads alert counts into the application badge map, then
 * rebuilds the menu and redisplays the screen.
 */
package epic.mychart.customactivities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import epic.mychart.android.library.R;
import epic.mychart.general.PatientAccess;
import epic.mychart.general.WPLog;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.menu.SHCMenuInitializer;
import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.alerts.OrionAlert;
import org.taltara.myhealth.orionapi.model.alerts.OrionAlerts;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;
import org.taltara.myhealth.shcappframework.menu.SHCNavigationMenuAdapter;

public abstract class TitledMyChartActivity extends PostLoginMyChartActivity implements SHCNavigationMenuAdapter.ListItemClickListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * True by default. getBadgeNumbers calls displayData only while this is true, so a subclass
     * can clear it until its own data has arrived.
     */
    protected boolean isDataLoaded = true;
    protected View footerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Null when the layout has no drawer_layout view; shcNavDrawerSetUp then sets up nothing.
     */
    public DrawerLayout mDrawerLayout;
    public SHCNavigationMenuAdapter shcNavigationMenuAdapter;

    /**
     * Resource ID passed to setContentView. To have a drawer, the layout must contain
     * drawer_layout and ProxySwitch_ProxyList.
     */
    protected abstract int layoutID();

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent's onCreate may have called doLogout, which finishes the activity; building
        // the layout is skipped then.
        if(!isFinishing()) {
            initLayout();
            setupTitleLayout();
            setupFooterLayout();
        }
    }

    @Override
    protected void doLoad() {
        // Empty implementation, to be overridden in subclasses.
    }

    private Drawable getToolbarBackgroundDrawable(){
        // A fixed dark grey; the footer is always painted with it when a footer view exists.
        return new ColorDrawable(Color.parseColor("#333333"));
    }

    /**
     * Initialize the view layout.
     * Override this subclass if you need to do anything else in it
     */
    protected void initLayout(){
        setContentView(layoutID());
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Layouts without a drawer skip this. The lock stays until shcNavDrawerSetUp lifts it.
        if(mDrawerLayout != null) {
            // Disable swipe for open and close drawer gesture.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Adds the screen's buttons once its layout is set; screens with buttons of their own override
     * it.
     */
    protected void addButtons() {
    }

    /**
     * Setup the patient name title layout
     */
    protected void setupTitleLayout() {
        setupPatientNameInTitleBar();
    }

    /**
     * Show the icon on the main screen and an empty title on all other screens.
     */
    protected void setupPatientNameInTitleBar(){
        // txtTitle and imgIcon are inherited views. The main screen shows the icon; every other
        // screen shows an emptied text title.
        if (this instanceof MainActivity) {
            txtTitle.setVisibility(View.GONE);
            imgIcon.setVisibility(View.VISIBLE);
        }
        else {
            imgIcon.setVisibility(View.GONE);
            txtTitle.setVisibility(View.VISIBLE);
            setTitle("");
        }
    }

    /**
     * Switches the same two views but leaves the title text as it is, unlike
     * setupPatientNameInTitleBar.
     */
    public final void enableActionBarIcon(boolean flag) {
        if (flag) {
            txtTitle.setVisibility(View.GONE);
            imgIcon.setVisibility(View.VISIBLE);
        }
        else {
            imgIcon.setVisibility(View.GONE);
            txtTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setup the layout with a footer toolbar background color
     */
    private void setupFooterLayout() {

        this.footerLayout = findViewById(R.id.wp_toolbarfooter);
        final Drawable toolbarBackgroundDrawable = getToolbarBackgroundDrawable();
        // The footer is optional; layouts without wp_toolbarfooter keep their own background.
        if (toolbarBackgroundDrawable != null && this.footerLayout != null){
            WPAndroidAPI.setBackground(this.footerLayout, toolbarBackgroundDrawable);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always returns true, so the menu is shown with no item changes.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // mDrawerToggle stays null until shcNavDrawerSetUp runs, so without a drawer every item
        // goes to the parent.
        if (mDrawerToggle != null){
            // The action bar home/up action should open or close the drawer.
            // ActionBarDrawerToggle will take care of this.
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Empty hook that onItemClicked calls for items that carry a navigation destination;
     * subclasses that host that navigation override it.
     */
    public void onNavMenuItemClicked(SHCMenuItem shcMenuItem) {

    }

    /**
     * Must run after initLayout, because it relies on mDrawerLayout and on views in the loaded
     * layout.
     */
    protected void shcNavDrawerSetUp(){
        // Return if the mDrawerLayout is null which implies the drawer toggle is not to be set.
        if(mDrawerLayout == null) {
            return;
        }

        // Drop the swipe lock set in initLayout.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the side navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0){
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // After closing, the home button is announced as opening the menu; after opening,
                // it is announced as closing it.
                TitledMyChartActivity.this.actionBar.setHomeActionContentDescription(R.string.talkback_open_menu);

            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                TitledMyChartActivity.this.actionBar.setHomeActionContentDescription(R.string.talkback_close_menu);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        //Get mDrawerList from navigation drawer layout.
        mDrawerList = (ListView) findViewById(R.id.ProxySwitch_ProxyList);

        // This activity is passed in as the adapter's ListItemClickListener, and the list shows
        // the shared SHCPostLoginMenu instance.
        shcNavigationMenuAdapter = new SHCNavigationMenuAdapter(this, SHCPostLoginMenu.getInstance());
        mDrawerList.setAdapter(shcNavigationMenuAdapter);
    }

    public void enableDrawerIcon(boolean flag){
        // Valid only after shcNavDrawerSetUp has created the toggle.
        mDrawerToggle.setDrawerIndicatorEnabled(flag);
    }

    public void onProxyChange(int proxyValue, PatientAccess currentAccess){
            // Drops the current account's inpatient connect info after each context switch; an
            // override that skips super keeps the old info.
            SHCApplication.getCurrentAccount().setOrionInpatientConnectInfo(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each time a titled screen resumes, all of the app's posted notifications are dismissed.
        notificationManager.cancelAll();
    }

    protected void getBadgeNumbers(){
        // Cleared first, so alert types missing from the new response lose their old counts.
        getSHCApplication().clearBadgeMap();

        String userRelationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();

        // With ALERTS off, no request is made and the menu and display refresh right away. With it
        // on, the same refresh runs in the completion handler.
        if(WPUtil.isFeatureEnabled("ALERTS")) {
            OrionApi.alerts(userRelationshipId, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted (OrionAPIResult result){
                    try {
                        // On a connection error, a missing body, or a JSONException (for example,
                        // no "response" key), the badge map stays empty, but the menu still
                        // updates and displayData still runs. Alerts of two types with counts 3
                        // and 1 lead to two addToBadgeMap calls with those counts.
                        if (result.getConnectionError() == null) {
                            if (result.getResponseObject() != null && result.getResponseObject().getOrionResponseJSONObject() != null) {

                                JSONObject orionJSON = result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");

                                OrionAlerts orionAlerts = new OrionAlerts();
                                orionAlerts.setJSONObject(orionJSON);

                                OrionAlert[] alerts = orionAlerts.getOrionAlerts();
                                if (alerts != null && alerts.length > 0) {
                                    for (OrionAlert alert : alerts) {
                                        getSHCApplication().addToBadgeMap(alert.getAlertType(), alert.getCount());
                                    }

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SHCPostLoginMenu.getInstance().updatePostLoginMenu();

                    if (isDataLoaded){
                        displayData();
                    }

                }
            });
        } else {
            SHCPostLoginMenu.getInstance().updatePostLoginMenu();
            if (isDataLoaded) {
                displayData();
            }
        }

    }

    public void refreshBadgeNumbers(){
        // don't make any online calls if logout is in progress.
        if (!mLoggingOut){
            getBadgeNumbers();
        }
    }

    public void changeProxyContext(int proxyValue,PatientAccess newAccess){

        // store the initial index so the audit log records the proxy exit correctly.
        int initialPContext =  (int) Session.get("iLocalUserIndex");

        // The session keys are re-added after the switch so the new context holds the chosen
        // patient.
        Session.switchContext();
        Session.add("iLocalUserIndex", proxyValue);
        Session.add("sPatientName", newAccess.getName());
        Session.add("AccessClass", newAccess.getEnabled());

        // reset the application mode when switching context.
        SHCApplication.getShared().setCurrentAppMode(SHCApplication.getShared().getDefaultAppMode());


        // audit event for exiting from a proxy account
        if(initialPContext > 0) {
            WPUtil.audit(new WPLog(WPLog.WPLogType.ProxyExit, WPLog.CommandActionType.Get, "Leaving proxy context"));
        }

        // always make sure we log this switch event.
        WPUtil.audit(new WPLog(WPLog.WPLogType.SwitchContext, WPLog.CommandActionType.Get,
                String.format("Child WPR ID: %s",WPUtil.getWPRid()),true));

        // audit event for entering to a proxy account
        if(proxyValue > 0) {
            WPUtil.audit(new WPLog(WPLog.WPLogType.ProxyEnter, WPLog.CommandActionType.Get, "Entering proxy context"));
        }

        //call onproxychange
        onProxyChange(proxyValue,newAccess);
    }


    /**
     * actionBar may be null on screens without one; the call then does nothing.
     */
    protected void shc_enableHome(){
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public void onItemClicked(SHCMenuItem shcMenuItem) {

        // Sections are matched by MenuSectionID ordinals, so the enum order must match the IDs the
        // menu items carry. An item from any section not listed here does nothing.
        if (shcMenuItem.getPostLoginSectionID() == SHCMenuInitializer.MenuSectionID.Records.ordinal()) {
            // A positive navigation destination means in-screen navigation instead of a separate
            // activity.
            if (shcMenuItem.getNavDestinationId() > 0) {
                onNavMenuItemClicked(shcMenuItem);
            } else {
                openActivity(shcMenuItem.getUiActivityName(), true);
            }

        } else if (shcMenuItem.getPostLoginSectionID() == SHCMenuInitializer.MenuSectionID.Patients.ordinal()) {
            // For patient entries, the item ID serves as both the index into "keep_sPatientAccess"
            // and the new "iLocalUserIndex". The context is switched before the menu selection and
            // rebuild.
            final int proxyValue = shcMenuItem.getId();
            PatientAccess newAccess = getPatient(proxyValue);


            changeProxyContext(proxyValue, newAccess);
            SHCPostLoginMenu.getInstance().onMenuItemSelected(shcMenuItem.getPostLoginSectionID(), shcMenuItem.getId());
            SHCPostLoginMenu.getInstance().updatePostLoginMenu();
            mDrawerLayout.closeDrawers();

            OrionApi.logEvent(OrionLogEventType.TO_INPATIENT_PROXY, null, null);

        } else if (shcMenuItem.getPostLoginSectionID() == SHCMenuInitializer.MenuSectionID.Settings.ordinal()) {
            // The logout label is compared with a localized string; the other labels below are
            // compared with fixed English text, case-insensitively.
            if (shcMenuItem.getLabel().equalsIgnoreCase(getString(R.string.titledmychartactivity_logout))) {
                // The manual-logout flag is written to the biometric preferences before doLogout
                // clears the session. apply() saves it in the background.
                SharedPreferences prefs = getSharedPreferences("biometric_shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("manually_log_out", true);
                editor.apply();
                doLogout(false);
            }
            else if(shcMenuItem.getLabel().equalsIgnoreCase("Privacy Policy")){
                mDrawerLayout.closeDrawers();
                // External pages open through ACTION_VIEW in whatever app handles the link, after
                // the drawer closes.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://healthsystem.example/for-patients-visitors/guest-services/patient-privacy.html")));
            }
            else if(shcMenuItem.getLabel().equalsIgnoreCase("Behavioral Standards")){
                mDrawerLayout.closeDrawers();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://healthsystem.example/for-patients-visitors/behavioral-standards.html")));
            }
            else {
                // The settings and about screens use in-screen navigation; other settings items
                // open an activity by class name.
                if(shcMenuItem.getNavDestinationId() == R.id.settingsFragment || shcMenuItem.getNavDestinationId() == R.id.aboutFragment){
                    onNavMenuItemClicked(shcMenuItem);
                }else{
                    openActivity(shcMenuItem.getUiActivityName(), true);
                }
            }
        }else if (shcMenuItem.getPostLoginSectionID() == SHCMenuInitializer.MenuSectionID.AccountManagement.ordinal()) {
            if(shcMenuItem.getNavDestinationId() == R.id.shareAccessWebViewFragment) {
                onNavMenuItemClicked(shcMenuItem);
            }else{
                openActivity(shcMenuItem.getUiActivityName(), true);
            }
        } else  if (shcMenuItem.getPostLoginSectionID() == SHCMenuInitializer.MenuSectionID.Help.ordinal()) {
            if (shcMenuItem.getLabel().equalsIgnoreCase("FAQ")) {
                mDrawerLayout.closeDrawers();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://healthsystem.example/for-patients-visitors/myhealth/faqs.html")));

            }
            else if (shcMenuItem.getLabel().equalsIgnoreCase("Service Desk")) {
                mDrawerLayout.closeDrawers();
                // The address is built each time from the preferred server's Orion host, so it
                // follows a change of server.
                String urlServiceDesk = "https://" + SHCServers.getPreferredSHCServer(this).getOrionServer() + "/HelpDeskCenter";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlServiceDesk)));

            }
        }
        else if (shcMenuItem.getPostLoginSectionID() == SHCMenuInitializer.MenuSectionID.AppMode.ordinal()) {
            // The mode is switched first, so the logged event names the mode that is now current.
            onAppModeMenuItemClicked();
            switch (SHCApplication.getShared().getCurrentAppMode()) {
                case OUT_PATIENT:
                    OrionApi.logEvent(OrionLogEventType.TO_OUTPATIENT, null, null);
                    break;
                case EMERGENCY_DEPT:
                    OrionApi.logEvent(OrionLogEventType.TO_ED, null, null);
                    break;
                case IN_PATIENT:
                    OrionApi.logEvent(OrionLogEventType.TO_INPATIENT, null, null);
                    break;
            }
        }
        else if (shcMenuItem.getPostLoginSectionID() == SHCMenuInitializer.MenuSectionID.Maps.ordinal()) {
            if(shcMenuItem.getNavDestinationId() == R.id.hospital_and_clinic_locations_nav_graph) {
                onNavMenuItemClicked(shcMenuItem);
            }else{
                openActivity(shcMenuItem.getUiActivityName(), true);
            }
        }
    }

    public void onAppModeMenuItemClicked() {
        // The mode is switched, the menu is rebuilt for the new mode, and the drawer is closed.
        SHCApplication.getShared().switchAppMode();
        SHCPostLoginMenu.getInstance().updatePostLoginMenu();
        mDrawerLayout.closeDrawers();
    }

    private PatientAccess getPatient(int key) {
        // Returns null when the key is past the end; for example, with 3 entries, key 3 gives
        // null.
        List<PatientAccess> patientAccesses = (List<PatientAccess>) Session.get("keep_sPatientAccess");
        if (key < patientAccesses.size())
            return patientAccesses.get(key);
        return null;
    }

    public void openActivity(String uiActivityName, boolean closeDrawer) {
        // The drawer is closed even if the class lookup below fails.
        if(closeDrawer) mDrawerLayout.closeDrawers();
        Class<?> cls = null;
        try{
            // Needs a fully qualified class name; an unknown name makes the method return without
            // opening anything.
            cls = Class.forName(uiActivityName);
        }catch(ClassNotFoundException e){return;}

        Intent intent = new Intent(this, cls);
        // If the activity already exists in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void shcSetupTitle() {
        // Shows the "sPatientName" session value, which changeProxyContext updates on each switch.
        getSupportActionBar().setTitle((String)Session.get("sPatientName"));
    }
}
