/*
 * Abstract base activity that fills a navigation drawer with either the pre-login or the
 * post-login menu singleton, chosen by whether the session holds "iLocalUserIndex", and routes
 * taps on its items. setupBasicLayout builds the menu adapter and the drawer toggle. onResume and
 * onPause set and clear the highlighted item in the post-login section whose item matches this
 * activity's class name. onItemClicked sends each tap, by label or by post-login section ID, to a
 * browser view, an activity launched by class name, a proxy context switch, an app-mode switch or
 * logout. Subclasses give the layout through layoutID, and the drawer is only wired when that
 * layout holds a view with id drawer_layout.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.general.PatientAccess;
import epic.mychart.general.WPLog;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPUtil;

import java.util.HashMap;
import java.util.List;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.menu.SHCMenuInitializer.MenuSectionID;
import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.lanvedor.myhealth.menu.SHCPreLoginMenu;
import org.lanvedor.myhealth.servers.SHCServers;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.shcappframework.menu.SHCMenu;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;
import org.taltara.myhealth.shcappframework.menu.SHCNavigationMenuAdapter;

/**
 * Navigation drawer activity that is used to: 1. Handle postlogin and prelogin menu behavior via the onItemClicked override 2. Handle proxy context
 * switching/setup 3. Handle postlogin MenuSection selection highlighting 4. Handle logout via logout item click
 */
public abstract class SHCNavigationDrawerActivity extends MyChartActivity implements SHCNavigationMenuAdapter.ListItemClickListener {

    /**
     * Layout resource inflated by initLayout; supplied by each subclass.
     */
    protected abstract int layoutID();

    /**
     * Intent extra key under which the two-argument openActivity passes a page title.
     */
    private static final String PAGE_TITLE = "actionBarTitle";
    /**
     * Both the pre-login and post-login FAQ items open this page in a browser view.
     */
    private static final String FAQs_URL = "https://hospital.example/for-patients-visitors/myhealth/faqs.html";
    private static final String PRIVACY_POLICY_URL = "https://hospital.example/for-patients-visitors/guest-services/patient-privacy.html";
    private static final String BEHAVIORAL_STANDARDS_URL = "https://hospital.example/for-patients-visitors/behavioral-standards.html";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Adapter and menu are created in shcNavDrawerSetUp and stay null until setupBasicLayout runs,
     * which is why onResume and onPause check them.
     */
    private SHCNavigationMenuAdapter shcNavigationMenuAdapter;
    private SHCMenu shcMenu;

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // Skips building the layout when the activity is already finishing, for example when the
        // base onCreate ended it.
        if(!isFinishing()){
            initLayout();
            setupTitleLayout();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (shcMenu != null && shcNavigationMenuAdapter != null) {
            // Re-binds the shared menu singleton to this activity's adapter on each resume, since
            // every drawer activity uses the same menu instance.
            shcMenu.setAdapter(shcNavigationMenuAdapter);
            //Initialize the appropriate menu based on the current activity name if the preselected item wasn't set.
            String uiActivityName = this.getLocalClassName();
            SHCMenuItem preSelectedItem = shcNavigationMenuAdapter.getSelectedItem();
            // If the adapter's selected item is missing or belongs to another activity, the item
            // whose activity name matches this class is looked up and highlighted in its own
            // post-login section.
            if(preSelectedItem==null || !uiActivityName.equals(preSelectedItem.getUiActivityName())){
                SHCMenuItem selectedMenuItem = shcNavigationMenuAdapter.getMenuItemByActivityName(uiActivityName);
                if(selectedMenuItem!=null){
                    SHCPostLoginMenu.getInstance().getSection(selectedMenuItem.getPostLoginSectionID())
                            .setHighlightedMenuItemID(selectedMenuItem.getId());
                }
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        //Unselect current menu item in Post login menu UI
        String uiActivityName = this.getLocalClassName();
        // Clearing the highlight with -1 leaves no item in that section marked while another
        // activity is in front; onResume marks it again on return.
        if(shcNavigationMenuAdapter!=null) {
            SHCMenuItem selectedMenuItem = shcNavigationMenuAdapter.getMenuItemByActivityName(uiActivityName);
            if(selectedMenuItem!=null){
                SHCPostLoginMenu.getInstance().getSection(selectedMenuItem.getPostLoginSectionID())
                        .setHighlightedMenuItemID(-1);
            }
        }
    }

    protected void initLayout() {
        setContentView(layoutID());
    }

    protected void setupTitleLayout() {
        setupPatientNameInTitleBar();
    }

    /**
     * Hides the inherited action bar icon and shows the text title view, with the default title
     * cleared.
     */
    protected void setupPatientNameInTitleBar() {
        imgIcon.setVisibility(View.GONE);
        txtTitle.setVisibility(View.VISIBLE);
        setTitle("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // loadAndDisplayData is inherited; it is skipped once the activity is finishing.
        if (!isFinishing()) {
            loadAndDisplayData();
        }
    }

    @Override
    protected void setupBasicLayout() {
        // Home-button support is turned on before the drawer is built, so the toggle has a home
        // button to take over.
        shc_enableHome();
        shcNavDrawerSetUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button tap to open or close the drawer; other items, or all
        // items when no drawer exists, go to the base class.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void shc_enableHome() {
       if (actionBar != null) {
           actionBar.setDisplayHomeAsUpEnabled(true);
           actionBar.setHomeButtonEnabled(true);
       }
    }

    protected void shcNavDrawerSetUp() {
        // A session entry under "iLocalUserIndex" marks a logged-in user; without it the pre-login
        // menu is shown. onItemClicked tests the same key.
        if (!Session.exists("iLocalUserIndex")) {
            shcMenu = SHCPreLoginMenu.getInstance();
            shcNavigationMenuAdapter = new SHCNavigationMenuAdapter(this, shcMenu);
        } else {
            shcMenu = SHCPostLoginMenu.getInstance();
            shcNavigationMenuAdapter = new SHCNavigationMenuAdapter(this, shcMenu);
        }
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Without a drawer the menu and adapter still exist, but mDrawerToggle stays null.
        if (mDrawerLayout == null) {
            return;
        }

        // The two zero arguments are the open and close content-description string resources.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds the action bar menu on every open and close of the drawer.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        // Brings the toggle's indicator in line with the drawer's current open or closed state.
        mDrawerToggle.syncState();
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerList = findViewById(R.id.ProxySwitch_ProxyList);
        // The same ListView shows whichever menu was chosen above.
        mDrawerList.setAdapter(shcNavigationMenuAdapter);

    }

    @Override
    public void onItemClicked(SHCMenuItem item) {
        if (!Session.exists("iLocalUserIndex")) {
            // Pre-login items are matched by lowercased label, so "Service Desk" becomes "service
            // desk".
            String label = item.getLabel().toLowerCase();
            switch (label) {
                case "faq":
                    mDrawerLayout.closeDrawers(); //for Prelogin Menu item FAQ
                    Intent preLoginIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FAQs_URL));
                    startActivity(preLoginIntent);
                    break;

                case "service desk":
                    mDrawerLayout.closeDrawers(); //for Prelogin Menu item Service Desk
                    String url = "https://" + SHCServers.getPreferredSHCServer(this).getOrionServer() + "/HelpDeskCenter";
                    Intent preLoginIntentforhelp = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(preLoginIntentforhelp);
                    break;

                case "privacy policy":
                    mDrawerLayout.closeDrawers();
                    Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL));
                    startActivity(privacyPolicyIntent);
                    break;
                case "behavioral standards":
                    mDrawerLayout.closeDrawers();
                    Intent behavioralStandardsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BEHAVIORAL_STANDARDS_URL));
                    startActivity(behavioralStandardsIntent);
                    break;
                default:
                    // Any other pre-login item starts its activity by class name with an empty
                    // page-title extra and no CLEAR_TOP flag.
                    openActivity(item.getUiActivityName(), "");
                    break;
            }
        } else {
            // Post-login items are dispatched by comparing their section ID with MenuSectionID
            // ordinals, so section IDs must follow the enum's declaration order.
            if (item.getPostLoginSectionID() == MenuSectionID.Records.ordinal()) {
                // The highlight is set before launching, so the drawer marks the chosen record
                // item.
                SHCPostLoginMenu.getInstance().getSection(MenuSectionID.Records.ordinal()).setHighlightedMenuItemID(item.getId());
                openActivity(item.getUiActivityName());
                // A page-load event is logged only for record items other than HOME and only
                // outside OUT_PATIENT mode; the label is mapped to an event type through the ED or
                // the inpatient table depending on the mode.
                if (!item.getLabel().toUpperCase().equals("HOME") && SHCApplication.getShared().getCurrentAppMode() != SHCApplication.AppMode.OUT_PATIENT) {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("action", "pageLoad");
                    OrionLogEventType logEvent;
                    if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
                        logEvent = OrionLogEventType.fromEDFeature(item.getLabel());
                    } else {
                        logEvent = OrionLogEventType.fromInpatientFeature(item.getLabel());
                    }
                    OrionApi.logEvent(logEvent, props, null);
                }
            } else if (item.getPostLoginSectionID() == MenuSectionID.Patients.ordinal()) {
                // The patient is found by matching the item label against the names in the
                // session's PatientAccess list.
                PatientAccess patient = getPatient(item.getLabel());
                // Steps run in order: switch the session context, mark the patient selected,
                // rebuild the menu, close the drawer, select Records item 0, then return to the
                // main screen.
                changeProxyContext(item.getId(), patient);
                SHCPostLoginMenu.getInstance().onMenuItemSelected(item.getPostLoginSectionID(), item.getId());
                SHCPostLoginMenu.getInstance().updatePostLoginMenu();
                mDrawerLayout.closeDrawers();
                SHCPostLoginMenu.getInstance().onMenuItemSelected(MenuSectionID.Records.ordinal(), 0);
                launchMain();
                OrionApi.logEvent(OrionLogEventType.TO_INPATIENT_PROXY, null, null);
            } else if (item.getPostLoginSectionID() == MenuSectionID.Settings.ordinal()) {
                // The logout item is recognised by comparing its label, ignoring case, with the
                // logout string resource.
                if (item.getLabel().equalsIgnoreCase(getString(R.string.titledmychartactivity_logout))) {
                    //After user logged out manually disabling biometric login
                    SharedPreferences appSharedPreferences = getSharedPreferences("biometric_shared_preference", Context.MODE_PRIVATE);
                    // The flag is written to the "biometric_shared_preference" file before logout
                    // starts.
                    appSharedPreferences.edit().putBoolean("manually_log_out", true).apply();

                    // False marks an ordinary logout rather than quitting the app.
                    doLogout(false);
                } else if (item.getLabel().equalsIgnoreCase("Privacy Policy")) {
                    mDrawerLayout.closeDrawers();
                    Intent settingsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL));
                    startActivity(settingsIntent);
                } else if (item.getLabel().equalsIgnoreCase("Behavioral Standards")) {
                    mDrawerLayout.closeDrawers();
                    Intent settingsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BEHAVIORAL_STANDARDS_URL));
                    startActivity(settingsIntent);
                } else {
                    openActivity(item.getUiActivityName());
                }

            } else if (item.getPostLoginSectionID() == MenuSectionID.AccountManagement.ordinal()) {
                openActivity(item.getUiActivityName());
            } else if (item.getPostLoginSectionID() == MenuSectionID.Help.ordinal()) {
                // Help items other than FAQ and Service Desk do nothing here.
                if (item.getLabel().equalsIgnoreCase("FAQ")) {
                    mDrawerLayout.closeDrawers();
                    Intent postLoginIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FAQs_URL));
                    startActivity(postLoginIntent);
                } else if (item.getLabel().equalsIgnoreCase("Service Desk")) {
                    mDrawerLayout.closeDrawers();
                    String url = "https://" + SHCServers.getPreferredSHCServer(this).getOrionServer() + "/HelpDeskCenter";
                    Intent postLoginIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(postLoginIntent);
                }
            }
            else if (item.getPostLoginSectionID() == MenuSectionID.AppMode.ordinal()) {
                // The mode is switched first, so the switch below logs the mode the app has just
                // entered.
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
                    default:
                        break;
                }
                // Records item 0 is highlighted again before returning to the main screen.
                SHCPostLoginMenu.getInstance().getSection(MenuSectionID.Records.ordinal()).setHighlightedMenuItemID(0);
                launchMain();
            } else if (item.getPostLoginSectionID() == MenuSectionID.Maps.ordinal()) {
                openActivity(item.getUiActivityName());
            }
        }
    }

    /**
     * Starts the activity with the page-title extra and no flags; an unknown class name returns
     * quietly after the drawer has closed.
     */
    private void openActivity(String uiActivityName, String pageTitle) {
        mDrawerLayout.closeDrawers();
        Class<?> activityClass = null;
        try {
            activityClass = Class.forName(uiActivityName);
        } catch (ClassNotFoundException e){
            //Class Not Found
            return;
        }
        Intent intent = new Intent(SHCNavigationDrawerActivity.this, activityClass);
        intent.putExtra(PAGE_TITLE, pageTitle);
        startActivity(intent);
    }

    /**
     * Like the overload above but with no title extra; FLAG_ACTIVITY_CLEAR_TOP reuses an instance
     * already in the back stack and finishes the activities above it instead of stacking another
     * copy.
     */
    private void openActivity(String uiActivityName) {
        mDrawerLayout.closeDrawers();
        Class<?> activityClass = null;
        try {
            activityClass = Class.forName(uiActivityName);
        } catch (ClassNotFoundException e){
            //Class Not Found
            return;
        }
        Intent intent = new Intent(SHCNavigationDrawerActivity.this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void launchMain() {
        // CLEAR_TOP brings back an existing MainActivity and drops the screens above it.
        Intent intent = new Intent(SHCNavigationDrawerActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Helper method to get a specified PatientAccess object from a given text label
     */
    private PatientAccess getPatient(String label) {
        // Linear search by exact, case-sensitive name; returns the first match, or null when no
        // name matches.
        List<PatientAccess> patients = (List<PatientAccess>) Session.get("keep_sPatientAccess");
        for (PatientAccess p : patients) {
            if (p.getName().equals(label)) {
                return p;
            }
        }
        return null;
    }

    private void doLogout(boolean aQuittingApp) {
        // Order matters: the library logout runs, this activity finishes, and the post-login menu
        // singleton is cleared so the next login builds a fresh one.
        WPUtil.doLogout(this);

        finish();

        SHCPostLoginMenu.clearInstance();

        // The login screen is opened unless the session holds "keep_no_options"; the extras tell
        // it that a logout happened and whether the app is quitting.
        if (!Session.exists("keep_no_options")) {
            Intent intent = new Intent(this, SHCLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("extras_quittingapp", aQuittingApp);
            intent.putExtra("extras_loggingout", true);

            startActivity(intent);
        }

        // Log user out in Orion if they were an active in app mode
        if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
            OrionApi.logEvent(OrionLogEventType.ED_LOGOUT, null, null);
        } else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
            OrionApi.logEvent(OrionLogEventType.LOGOUT, null, null);
        }
    }

    private void changeProxyContext(int aDesiredIndex, PatientAccess aPatientAccess) {
        // The previous index is read before Session.switchContext, so the proxy-exit audit below
        // reflects the context being left.
        int localUserIndex = (Integer) Session.get("iLocalUserIndex");

        Session.switchContext();

        // The new index, patient name and access class are stored in the new session context.
        Session.add("iLocalUserIndex", aDesiredIndex);
        Session.add("sPatientName", aPatientAccess.getName());
        Session.add("AccessClass", aPatientAccess.getEnabled());

        // The chosen index is also saved in preferences; commit writes it synchronously.
        SharedPreferences.Editor e = getPrefEditor();
        e.putInt("Preference_LocalUserIndex", aDesiredIndex);
        e.commit();

        // Audit order: ProxyExit when the old index is above 0, SwitchContext always, ProxyEnter
        // when the new index is above 0. Switching from index 0 to 2 logs SwitchContext then
        // ProxyEnter; from 2 to 0 it logs ProxyExit then SwitchContext.
        if (localUserIndex > 0) {
            WPUtil.audit(new WPLog(WPLog.WPLogType.ProxyExit, WPLog.CommandActionType.Get, "Leaving proxy context"));
        }

        String wprIDMessage = String.format("Child WPR ID: %s", WPUtil.getWPRid());
        WPUtil.audit(new WPLog(WPLog.WPLogType.SwitchContext, WPLog.CommandActionType.Get, wprIDMessage, true));

        if (aDesiredIndex > 0) {
            WPUtil.audit(new WPLog(WPLog.WPLogType.ProxyEnter, WPLog.CommandActionType.Get, "Entering proxy context"));
        }
    }

    private void onAppModeMenuItemClicked() {
        // Switches the app mode, rebuilds the post-login menu for it, refreshes the action bar
        // menu, then closes the drawer.
        SHCApplication.getShared().switchAppMode();
        SHCPostLoginMenu.getInstance().updatePostLoginMenu();
        invalidateOptionsMenu();
        mDrawerLayout.closeDrawers();
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    /**
     * The drawer base holds no data of its own, so these loading and state hooks report nothing
     * ready and keep no saved state.
     */
    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }
    @Override
    protected void displayData() {

    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected void packInstanceState(Bundle aOutState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle aInState) {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object aConfig) {
        return false;
    }

}
