/*
 * Hosts the app's drawer navigation. It combines a Navigation host fragment with a drawer layout,
 * and an app bar configuration lets the listed destinations show the drawer icon instead of an up
 * arrow. The static make methods build intents that carry either a destination id or a CSN.
 * onNewIntent turns those intents into navigations that pop back to mainFragment. A destination
 * listener keeps the drawer, the title, the action bar icon and the post-login menu highlight in
 * step with the current screen. onResume switches proxy context for notification intents, passes
 * notifications on and shows a one-time emergency login dialog.
 */
package epic.mychart.springboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.customview.widget.Openable;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.general.PatientAccess;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.menu.SHCMenuInitializer;
import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.notification.NotificationManager;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;
import org.taltara.myhealth.shcappframework.menu.SHCMenuSection;

public class MainActivity extends TitledMyChartActivity
{
	/**
	 * Matches the refresh key that onProxyChange puts in mainFragment's arguments.
	 */
	public static final String KEY_REFRESH = "refresh";
	public static final String INTENT_ACTION_NAVIGATE_TO_DESTINATION = "org.lanvedor.myhealth.action_navigation_to_destination";
	public static final String INTENT_ACTION_NAVIGATE_TO_APPOINTMENTS = "org.lanvedor.myhealth.action_navigate_to_appointments";
	public static final String EXTRA_NAV_DESTINATION_ID = "navDestinationId";
	private AppBarConfiguration mAppBarConfiguration;
	private boolean mFeaturesDataReady;
	private NavController mNavController;
	private Openable mOpenable;
	/**
	 * The last intent whose proxy context onResume checked. It is compared by reference, so each
	 * intent object is checked at most once.
	 */
	private Intent mProxyCheckedIntent;

	/**
	 * The csn is stored as the CSN extra. onNewIntent passes it on as a navigation argument only
	 * when it is non-empty.
	 */
	public static Intent makeAppointmentsIntent(Context context, String csn) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(MainActivity.INTENT_ACTION_NAVIGATE_TO_APPOINTMENTS);
		intent.putExtra("CSN", csn);
		// CLEAR_TOP together with SINGLE_TOP makes a running MainActivity receive the intent
		// through onNewIntent instead of stacking a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent makeTestResultsIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(MainActivity.INTENT_ACTION_NAVIGATE_TO_DESTINATION);
		intent.putExtra(MainActivity.EXTRA_NAV_DESTINATION_ID, R.id.testResultsFragment);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent makeMedicationsStandaloneIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(MainActivity.INTENT_ACTION_NAVIGATE_TO_DESTINATION);
		intent.putExtra(MainActivity.EXTRA_NAV_DESTINATION_ID, R.id.medicationsStandaloneFragment);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base class has already finished the activity, the view and navigation setup below
		// is skipped.
		if (this.isFinishing()) {
			return;
		}
		this.mOpenable = findViewById(R.id.drawer_layout);
		// The cast requires nav_host_fragment to be a NavHostFragment. Every later navigate call
		// goes through the controller obtained here.
		NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
		this.mNavController = navHostFragment.getNavController();
		// On each destination change, the listener closes the drawer and enables the action bar
		// icon only on mainFragment. It then sets the title from the destination's label, or to
		// empty when there is none, and updates the menu highlight.
		this.mNavController.addOnDestinationChangedListener((controller, destination, arguments) -> {
			if (this.mOpenable.isOpen()) {
				this.mOpenable.close();
			}
			enableActionBarIcon(destination.getId() == R.id.mainFragment);
			if(!TextUtils.isEmpty(destination.getLabel())) {
				this.setTitle(destination.getLabel());
			} else {
				this.setTitle("");
			}

			// Without the menu adapter there is no item to highlight, so only the drawer, icon and
			// title are updated.
			if(this.shcNavigationMenuAdapter == null) {
				return;
			}
			int menuNavDestinationId = destination.getId();
			// A screen inside a nested graph is looked up by its parent graph's id, so a menu item
			// tied to that graph stays highlighted on all its screens. Direct children of
			// main_nav_graph use their own id.
			if(destination.getParent() != null && destination.getParent().getId() != R.id.main_nav_graph) {
				menuNavDestinationId = destination.getParent().getId();
			}
			SHCMenuItem item = this.shcNavigationMenuAdapter.getMenuItemByNavDestinationId(menuNavDestinationId);
			if(item == null) {
				return;
			}
			// Highlights in Records, AccountManagement, Maps and Settings are reset to -1 before
			// the matching item is selected. Only Maps is null-checked, so the other three
			// sections must exist.
			SHCPostLoginMenu.getInstance().getSection(SHCMenuInitializer.MenuSectionID.Records.ordinal()).setHighlightedMenuItemID(-1);
			SHCPostLoginMenu.getInstance().getSection(SHCMenuInitializer.MenuSectionID.AccountManagement.ordinal()).setHighlightedMenuItemID(-1);
			SHCMenuSection mapSection = SHCPostLoginMenu.getInstance().getSection(SHCMenuInitializer.MenuSectionID.Maps.ordinal());
			if(mapSection != null) mapSection.setHighlightedMenuItemID(-1);
			SHCPostLoginMenu.getInstance().getSection(SHCMenuInitializer.MenuSectionID.Settings.ordinal()).setHighlightedMenuItemID(-1);
			SHCPostLoginMenu.getInstance().onMenuItemSelected(item.getPostLoginSectionID(), item.getId());
		});
		Set<Integer> topLevelDestinations = new HashSet();
		// We don't want back arrow on:
		topLevelDestinations.add(R.id.mainFragment);
		topLevelDestinations.add(R.id.messagesTabBarFragment);
		topLevelDestinations.add(R.id.medicationsStandaloneFragment);
		topLevelDestinations.add(R.id.testResultsFragment);
		topLevelDestinations.add(R.id.orderedTestsFragment);
		topLevelDestinations.add(R.id.webQuestionnairesFragment);
		topLevelDestinations.add(R.id.shareAccessWebViewFragment);
		topLevelDestinations.add(R.id.insuranceLandingFragment);
		topLevelDestinations.add(R.id.billingWebViewFragment);
		topLevelDestinations.add(R.id.healthSummaryLandingFragment);
		topLevelDestinations.add(R.id.careTeamFragment);
		topLevelDestinations.add(R.id.patientInfoFragment);
		topLevelDestinations.add(R.id.healthAdvisoriesFragment);
		topLevelDestinations.add(R.id.lettersWebViewFragment);
		topLevelDestinations.add(R.id.trackMyHealthFragment);
		topLevelDestinations.add(R.id.documentsFragment);
		topLevelDestinations.add(R.id.clinicalTrialsWebViewFragment);
		topLevelDestinations.add(R.id.quickScheduleWebViewFragment);
		topLevelDestinations.add(R.id.appointmentsListFragment);
		topLevelDestinations.add(R.id.proceduresFragment);
		topLevelDestinations.add(R.id.covidStatusFragment);
		topLevelDestinations.add(R.id.guestServicesFragment);
		topLevelDestinations.add(R.id.hospitalsAndClinicLocationsFragment);
		topLevelDestinations.add(R.id.hospitalInfoFragment);
		topLevelDestinations.add(R.id.dischargePlanFragment);
		topLevelDestinations.add(R.id.healthMetricsFragment);
		topLevelDestinations.add(R.id.inpatientMedicinesFragment);
		topLevelDestinations.add(R.id.careResLandingFragment);
		topLevelDestinations.add(R.id.patientGoalsFragment);
		topLevelDestinations.add(R.id.transitionCareRootFragment);
		topLevelDestinations.add(R.id.aboutFragment);
		topLevelDestinations.add(R.id.settingsFragment);
		// Destinations in the set get the drawer icon and all others get an up arrow. The openable
		// layout lets navigateUp open the drawer from a top-level screen.
		this.mAppBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations)
				.setOpenableLayout(this.mOpenable)
				.build();
		NavigationUI.setupActionBarWithNavController(this, this.mNavController, this.mAppBarConfiguration);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String action = intent.getAction();
		if(TextUtils.isEmpty(action)) {
			return;
		}
		if(action.equals(MainActivity.INTENT_ACTION_NAVIGATE_TO_DESTINATION)) {
			// Defaults to 0 when the extra is absent. makeTestResultsIntent and
			// makeMedicationsStandaloneIntent both set it.
			int destination = intent.getIntExtra(MainActivity.EXTRA_NAV_DESTINATION_ID, 0);
			// Pops back to mainFragment while keeping it, and single-top stops repeated intents
			// from stacking copies of the destination.
			this.mNavController.navigate(destination,null, new NavOptions.Builder()
					.setPopUpTo(R.id.mainFragment, false)
					.setLaunchSingleTop(true)
					.build());
			this.mOpenable.close();
		} else if(action.equals(MainActivity.INTENT_ACTION_NAVIGATE_TO_APPOINTMENTS)) {
			this.refreshBadgeNumbers();
			String csn = intent.getStringExtra("CSN");
			// Stays null when no CSN was given, so the appointments graph opens without arguments.
			Bundle data = null;
			if(!TextUtils.isEmpty(csn)) {
				data = new Bundle();
				data.putString("CSN", csn);
			}
			this.mNavController.navigate(R.id.appointments_nav_graph, data, new NavOptions.Builder()
					.setPopUpTo(R.id.mainFragment, false)
					.setLaunchSingleTop(true)
					.build());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// onNewIntent calls setIntent, so getIntent() is the latest intent. The proxy context
		// check runs once per intent.
		if(!isFinishing())
		{
			// If we're entering the application from a notification, verify that this is the currently-selected proxy context
			if(getIntent() != mProxyCheckedIntent && getIntent().getParcelableExtra("MyHealthNotification") != null && WPUtil.inProxyContext())
			{
				// Recorded before the context change, so later resumes with the same intent skip
				// this branch.
				mProxyCheckedIntent = getIntent();
				// Have the work done as if we simply selected the appropriate patient context change
				changeProxyContext(0, (PatientAccess)((List)Session.get("keep_sPatientAccess")).get(0));
			}
			// Runs on every resume while the activity is not finishing, after any proxy switch
			// above.
			NotificationManager.getInstance().handleNotification(this);
			//Show popup for first time emergency login.
			if (SHCVersionUtil.getInstance().getMobileConfig().isShowEmergencyLoginPopup() && Session.exists("first_time_emergency_dialog")) {
				// The flag is removed before the dialog is built, so the popup appears at most
				// once per flag. If the title or message is empty, nothing is shown.
				Session.remove("first_time_emergency_dialog");
				String titleString = SHCVersionUtil.getInstance().getMobileConfig().getEmergencyLoginTitle();
				String messageHTML = SHCVersionUtil.getInstance().getMobileConfig().getEmergencyLoginHtml();
				if(!TextUtils.isEmpty(titleString) && !TextUtils.isEmpty(messageHTML)) {
					SHCMessageDialog dialog = new SHCMessageDialog.Builder(this)
							.setTitle(titleString)
							.setMessage(messageHTML)
							.applySpan(true)
							.setDialogType(SHCMessageDialog.DialogType.InfoDialog)
							.setCancelable(false)
							.showCloseButton(true)
							.create();
					dialog.showWindow(this.getWindow().getDecorView());
				}
			}
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The toggle is synced only when the drawer is open at this point, and only if
		// mDrawerToggle exists.
		if(this.mDrawerToggle != null && this.mOpenable.isOpen()) {
			this.mDrawerToggle.syncState();
		}
	}

	@Override
	protected void displayData()
	{

	}

	@Override
	protected boolean isDataDisplayed()
	{
		return false;
	}

	@Override
	protected boolean isDataReady()
	{
		return false;
	}

	public boolean isFeaturesDataReady()
	{
		return mFeaturesDataReady;
	}

	@Override
	protected int layoutID()
	{
		return R.layout.main_activity;
	}

	@Override
	protected void packInstanceState(Bundle outState)
	{

	}

	@Override
	protected Object packNonConfigurationInstance()
	{
		return null;
	}

	public void setFeaturesDataReady(boolean featuresDataReady)
	{
		this.mFeaturesDataReady = featuresDataReady;
	}

	@Override
	protected void unpackInstanceState(Bundle savedInstanceState)
	{

	}

	@Override
	public boolean onSupportNavigateUp() {
		// On a top-level destination, navigateUp opens the drawer. Elsewhere it pops the back
		// stack.
		return NavigationUI.navigateUp(this.mNavController, this.mAppBarConfiguration);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			// The drawer toggle icon is resynced when the current screen is top-level.
			if(this.mNavController.getCurrentDestination() != null && this.mAppBarConfiguration.getTopLevelDestinations().contains(
					this.mNavController.getCurrentDestination().getId())) {
				this.mDrawerToggle.syncState();
			}
			// The home press reaches the superclass only while the drawer is open. Otherwise,
			// returning false leaves it unhandled here.
			if(mOpenable.isOpen()) {
				return super.onOptionsItemSelected(item);
			}
			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object nonconfig)
	{
		return false;
	}

	@Override
	protected void setupBasicLayout() {
		this.shc_enableHome();
		this.shcNavDrawerSetUp();
	}

	@Override
	public void onAppModeMenuItemClicked() {
		super.onAppModeMenuItemClicked();
		// Changing app mode returns to mainFragment and then logs the switch for the new mode.
		// Modes outside the three cases log nothing.
		this.mNavController.navigate(R.id.mainFragment, null, new NavOptions.Builder()
		.setPopUpTo(R.id.mainFragment, false)
		.setLaunchSingleTop(true)
		.build());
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

	@Override
	public void onProxyChange(int patientContext, PatientAccess patientAccess)
	{
		// After the base class switches proxy, mainFragment is shown with refresh set to true and
		// the back stack above it cleared.
		super.onProxyChange(patientContext, patientAccess);
		Bundle bundle = new Bundle();
		bundle.putBoolean("refresh", true);
		this.mNavController.navigate(R.id.mainFragment, bundle, new NavOptions.Builder()
				.setPopUpTo(R.id.mainFragment, false)
				.setLaunchSingleTop(true)
				.build());
	}

	@Override
	public void onNavMenuItemClicked(SHCMenuItem item) {
		super.onNavMenuItemClicked(item);
		// Uses the same pop-to-mainFragment, single-top navigation as the intents, plus the
		// default navigation animations.
		this.mNavController.navigate(item.getNavDestinationId(), null, new NavOptions.Builder()
				.setPopUpTo(R.id.mainFragment, false)
				.setEnterAnim(R.anim.nav_default_enter_anim)
				.setExitAnim(R.anim.nav_default_exit_anim)
				.setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
				.setPopExitAnim(R.anim.nav_default_pop_exit_anim)
				.setLaunchSingleTop(true)
				.build());
		this.mOpenable.close();
		// Page loads are logged only outside outpatient mode and never for the HOME item. For
		// example, in EMERGENCY_DEPT a non-home item logs fromEDFeature(label) with
		// action=pageLoad.
		if(!item.getLabel().equalsIgnoreCase("HOME") && SHCApplication.getShared().getCurrentAppMode() != SHCApplication.AppMode.OUT_PATIENT) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("action", "pageLoad");
			OrionApi.logEvent(SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT
					? OrionLogEventType.fromEDFeature(item.getLabel()) : OrionLogEventType.fromInpatientFeature(item.getLabel()),
					params, null);
		}
	}
}
