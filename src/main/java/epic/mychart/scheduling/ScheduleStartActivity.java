/*
 * Runs the first step of booking an appointment: it downloads the reasons for visit, then the
 * visit type and the schedulable providers for the chosen reason, and shows the current reason and
 * provider/location choice before starting the slot search. Data flows along one chain: doLoad
 * fetches scheduling/information, displayReason picks a reason, loadVisitInformation fetches
 * scheduling/visitTypes, loadSchedulingProvidersInfo fetches scheduling/providers, and
 * displayProvider with selectProvider resolves a provider. Downloaded data lives in an
 * InfoContainer that is carried across recreation, while reasonIndex, serID and centerID go
 * through the saved-state bundle and per-reason stored preferences. The same activity also takes
 * ACTION_COMPLETE intents, which route back to where the flow began and finish.
 */
package epic.mychart.scheduling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.appointments.AppointmentsActivity;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customadapters.NamedItemListAdapter;
import epic.mychart.customadapters.SectionListAdapter;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.general.CustomStrings;
import epic.mychart.sharedmodel.WPDepartment;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class ScheduleStartActivity extends TitledMyChartActivity {
	/**
	 * Holds the three server responses plus the reason list and the chosen provider;
	 * packNonConfigurationInstance hands it over on recreation so downloads are not repeated, and
	 * isFull needs all three responses and at least one reason.
	 */
	private class InfoContainer {
		/**
		 * Final and refilled in place, so the reason dialog's adapter, built once over this list,
		 * keeps seeing the current reasons; reasonIndex indexes into it.
		 */
		public final ArrayList<WPCategory> list;
		
		/**
		 * Null means no provider is chosen yet; resetProviderLocation clears it and selectProvider
		 * fills it from saved or derived IDs.
		 */
		public WPProvider provider;
		public SchedulingInformation reasonsInfo;
		public SchedulingProvidersInformation providersInfo;
		public VisitTypeInformation visitInfo;
		
		public InfoContainer() {
			list = new ArrayList<WPCategory>();
		}

		public boolean isFull() {
			return providersInfo != null && visitInfo != null && reasonsInfo != null && list.size() > 0;
		}
	}
	
	/**
	 * Chooses where didGetNewIntent goes when the flow completes: the appointments screen for the
	 * CSN, the main screen cleared to top, or just RESULT_OK for Open.
	 */
	public static enum Origin {
		AppointmentsActivity,
		MainActivity,
		Open
	}
	
	public static final String ACTION_COMPLETE = "epic.mychart.scheduling.library.ACTION_COMPLETE";
	public static final String EXTRA_CSN = "epic.mychart.scheduling.library.EXTRA_CSN";
	
	public static final String ACTION_START = "epic.mychart.scheduling.library.ACTION_START";
	public static final String EXTRA_ORIGIN = "epic.mychart.scheduling.library.EXTRA_ORIGIN";
	
	/**
	 * Bundle keys for packInstanceState and unpackInstanceState.
	 */
	private static final String IS_BUTTON_ENABLED = "is_button_enabled";
	private static final String REASON_FOR_VISIT_INDEX = "reason_for_visit_index";
	private static final String PROVIDER_ID = "ser_id";
	private static final String CENTER_ID = "center_id";
	
	private ListView providerListView;
	private SectionListAdapter mainAdapter;
	/**
	 * Rebuilt by extractData every time the provider dialog opens; its CenterSort key order must
	 * match the section order in mainAdapter, because the dialog's click handler maps a flat row
	 * position back to a center by walking these keys.
	 */
	private final TreeMap<WPCategory, ArrayList<WPProvider>> providerList = new TreeMap<WPCategory, ArrayList<WPProvider>>(new CenterSort());
	private AlertDialog reasonAlert;
	private AlertDialog providerAlert;
	
	private TextView reasonValue;
	private TextView providerValue;
	private TextView providerLocation;
	private Button findSlotsButton;
	
	private View reasonLoading;
	private View providerLoading;
	private View providerContainer;
	
	private InfoContainer info = new InfoContainer();
	
	/**
	 * Empty means unset: getProviderFromIDs reads an empty serID as "use the PCP" and an empty
	 * centerID as "derive the center from the provider's departments".
	 */
	private String serID = "";
	private String centerID = "";
	/**
	 * -1 means no reason chosen yet; displayReason turns it into a stored match or 0.
	 */
	private int reasonIndex = -1;
	private boolean isFindButtonEnabled;
	private boolean isLocationProviderSelectionEnabled;
	private boolean isReasonForVisitSelectionEnabled;
	private Origin origin;

	/**
	 * Builds the intent that ends the flow; the CSN is only used when origin is
	 * AppointmentsActivity.
	 */
	public static Intent makeCompleteIntent(Context context, String csn, Origin origin) {
		Intent intent = new Intent(context, ScheduleStartActivity.class);
		intent.setAction(ACTION_COMPLETE);
		intent.putExtra(EXTRA_CSN, csn);
		intent.putExtra(EXTRA_ORIGIN, origin);
		return intent;
	}
	
	public static Intent makeStartIntent(Context context, Origin origin) {
		Intent intent = new Intent(context, ScheduleStartActivity.class);
		intent.setAction(ACTION_START);
		intent.putExtra(EXTRA_ORIGIN, origin);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// For ACTION_COMPLETE this routes onward and finishes before any loading matters.
		didGetNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		didGetNewIntent(intent);
	}

	@Override
	protected int layoutID() {
		return R.layout.schedulestart;
	}

	@Override
	protected void doLoad() {
		// Fetches reasons only once; when a retained container already has them, the chain
		// continues without forced reloads so the cached visit and provider data are reused.
		if(info.reasonsInfo == null) {
			WPAsyncTask<SchedulingInformation> asyncTask = new WPAsyncTask<SchedulingInformation>(this, new WPAsyncListener<SchedulingInformation>() {
				@Override
				public void onTaskCompleted(SchedulingInformation value) {
					info.reasonsInfo = value;

					// Cleared first so a repeated fetch does not duplicate reasons.
					info.list.clear();
					info.list.addAll(info.reasonsInfo.getReasonsForVisit().getObjectList());

					if(displayReason()) {
						// Forced because new reasons may change what the current reasonIndex
						// points at, so visit type and providers must be fetched again.
						loadVisitInformation(true);
					}
				}

				@Override
				public void onTaskFailed(WPCallInformation errorInformation) {
					handleFailedTask(errorInformation, true);
				}
			});
			asyncTask.setShowDialog(false);
			asyncTask.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
			asyncTask.getObject("scheduling/information", null, SchedulingInformation.class, "SchedulingInformation");
		} else if(displayReason()) {
			loadVisitInformation();
		}
	}

	protected void loadVisitInformation(final boolean forceReload) {
		// forceReload is set when the reason changed; otherwise cached visit data is reused and
		// the chain goes straight on to providers.
		if(info.visitInfo == null || forceReload) {
			// Shows the loading state and disables Find before the request so a provider from the
			// previous reason cannot be used meanwhile.
			resetProviderLocation();

			WPAsyncTask<VisitTypeInformation> asyncTask = new WPAsyncTask<VisitTypeInformation>(this, new WPAsyncListener<VisitTypeInformation>() {
				@Override
				public void onTaskCompleted(VisitTypeInformation value) {
					info.visitInfo = value;

					// Passes forceReload along so providers are refetched together with a new
					// visit type.
					loadSchedulingProvidersInfo(forceReload);
				}

				@Override
				public void onTaskFailed(WPCallInformation errorInformation) {
					handleFailedTask(errorInformation, false);
				}
			});

			asyncTask.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
			asyncTask.setShowDialog(false);

			// The chosen reason's ID is the only argument of the request.
			asyncTask.getObject("scheduling/visitTypes", new String[]{info.reasonsInfo.getReasonsForVisit().getObjectList().get(reasonIndex).getID()}, VisitTypeInformation.class, "VisitTypeInformation");
		} else {
			loadSchedulingProvidersInfo();
		}
	}
	
	private void resetProviderLocation()
	{
		info.provider = null;
		providerValue.setText(R.string.loadingdialog_general);
		providerLocation.setText("");
		providerLoading.setVisibility(View.VISIBLE);
		isLocationProviderSelectionEnabled = false;
		enableFindSlots(false);
	}

	private void loadVisitInformation() {
		loadVisitInformation(false);
	}
	
	private void loadSchedulingProvidersInfo() {
		loadSchedulingProvidersInfo(false);
	}

	protected void loadSchedulingProvidersInfo(final boolean forceReload) {
		// Providers are only requested when the visit type can be scheduled; otherwise the user
		// just gets an alert.
		if(info.visitInfo != null && info.visitInfo.getVisitType().canSchedule()) {
			if(info.providersInfo == null || forceReload) {
				resetProviderLocation();

				WPAsyncTask<SchedulingProvidersInformation> asyncTask = new WPAsyncTask<SchedulingProvidersInformation>(this, new WPAsyncListener<SchedulingProvidersInformation>() {
					@Override
					public void onTaskCompleted(SchedulingProvidersInformation value) {
						info.providersInfo = value;

						displayProvider();
					}

					@Override
					public void onTaskFailed(WPCallInformation errorInformation) {
						handleFailedTask(errorInformation, false);
					}
				});
				asyncTask.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
				asyncTask.setShowDialog(false);

				asyncTask.getObject("scheduling/providers", new String[] {info.reasonsInfo.getReasonsForVisit().getObjectList().get(reasonIndex).getID()}, SchedulingProvidersInformation.class, "SchedulingProvidersInformation");
			} else {
				displayProvider();
			}
		} else {
			displayOkAlert(R.string.locationandprovider_cannotscheduleforreason, R.string.shc_we_are_sorry);
		}
	}

	protected boolean displayReason() {
		// With no reasons, or scheduling not allowed, the user is alerted and the activity
		// finishes, and the false result stops the load chain.
		if(info.reasonsInfo.isAllowed() && info.list.size() != 0) {
			if(reasonIndex < 0) {
				// The stored reason is matched against info.list through indexOf, that is, through
				// WPCategory equality on a probe category; no stored value or no match falls back
				// to the first reason.
				String storedReason = Storage.getApplicationString(Storage.getStoragePrefix() + "Preference_Scheduling_Reason", "");
				if(storedReason.length() > 0) {
					WPCategory category = new WPCategory();
					category.setIndex(storedReason);

					reasonIndex = info.list.indexOf(category);
				}

				if(reasonIndex < 0) {
					reasonIndex = 0;
				}
			}

			String reasonForVisit = info.list.get(reasonIndex).toString();
			reasonValue.setText(reasonForVisit);
			reasonLoading.setVisibility(View.GONE);
			isReasonForVisitSelectionEnabled = true;
			
			return true;
		} else {
			displayOkAlertThenFinish(R.string.reasonforvisit_empty);
			
			return false;
		}
	}

	/**
	 * With no providers for this reason the row shows the cannot-schedule text and is made neither
	 * focusable nor clickable, so the dialog cannot open.
	 */
	protected void displayProvider() {
		providerLoading.setVisibility(View.GONE);
		if(info.providersInfo == null || info.providersInfo.getProviders().getObjectList().size() == 0) {
			providerValue.setText(R.string.locationandprovider_cannotscheduleforreason);
			providerLocation.setText("");
			
			providerContainer.setFocusable(false);
			providerContainer.setClickable(false);
		} else {
			selectProvider();
			
			providerContainer.setFocusable(true);
			providerContainer.setClickable(true);
		}
	}
	
	/**
	 * Resolves info.provider first from the saved per-reason choice, then from the patient's PCP,
	 * and only then updates the row and the Find button.
	 */
	private void selectProvider()
	{
		//get the selected provider
		if(info.provider == null) {
			// The prefix includes reasonIndex so each reason keeps its own choice; for index 2 the
			// key is the storage prefix plus "2^Preference_Scheduling_Provider".
			String pref = Storage.getStoragePrefix() + reasonIndex + "^";
			String savedProvider = Storage.getApplicationString(pref + "Preference_Scheduling_Provider", "");
			if(savedProvider.length() > 0) {
				// The saved value has the form centerID|serID^ as written by saveChoices; for
				// "C1|S9^" this gives centerID "C1" and serID "S9".
				centerID = savedProvider.substring(0, savedProvider.indexOf("|"));
				serID = savedProvider.substring(savedProvider.indexOf("|") + 1, savedProvider.indexOf("^"));
				if(serID.length() > 0 && centerID.length() > 0) {
					ArrayList<WPProvider> selectedProvider = getProviderFromIDs();
					if(selectedProvider != null) {
						if(selectedProvider.size() > 0) {
							info.provider = selectedProvider.get(0);
						}
					}
				}
			}

			// Clearing both IDs makes getProviderFromIDs look for the PCP and derive its center.
			if(info.provider == null) {
				serID = "";
				centerID = "";

				ArrayList<WPProvider> selectedProvider = getProviderFromIDs();
				if(selectedProvider != null) {
					if(selectedProvider.size() > 0) {
						info.provider = selectedProvider.get(0);
					}
				}
			}
		}
		
		if (info.provider != null)
		{
			providerValue.setText(info.provider.getName());
			// Shows the name of the center whose ID equals centerID; if none matches, the location
			// text is not set here.
			for(WPCategory center : info.providersInfo.getCenters().getObjectList())
			{
				if (centerID.equals(center.getID()))
				{
					providerLocation.setText(center.getName());
				}
			}
			
			enableFindSlots(true);
		}
		else
		{
			serID = "";
			centerID = "";
			providerValue.setText(R.string.locationandprovider_selectprovider);
			providerLocation.setText("");
			
			enableFindSlots(false);
		}
		
		// Enabled even when nothing was resolved, so the user can still open the dialog and pick.
		isLocationProviderSelectionEnabled = true;
	}

	private void enableFindSlots(boolean enabled)
	{
		isFindButtonEnabled = enabled;
		
		WPUI.enableButton(findSlotsButton, enabled);
	}
	
	/**
	 * Returns a one-element list with the matching provider, an empty list when the provider has
	 * no department at the requested center, or null when the choice is ambiguous; it also writes
	 * back the resolved serID and centerID. When centerID is empty the center comes from the
	 * provider's departments, and departments at two different centers clear both IDs and return
	 * null. Example in PCP mode: a PCP P1 whose departments D1 and D2 are both at center C yields
	 * centerID "C", serID "P1" and the list [P1].
	 */
	private ArrayList<WPProvider> getProviderFromIDs() {
		ArrayList<WPDepartment> providerDepartments = new ArrayList<WPDepartment>();
		ArrayList<WPProvider> selectedProviderList = new ArrayList<WPProvider>(1);

		boolean isPCP = WPString.isNullOrWhiteSpace(serID);
		boolean noCenter = WPString.isNullOrWhiteSpace(centerID);

		WPCategory temp = null;

		for (WPProvider provider : info.providersInfo.getProviders().getObjectList()) {
			if (isPCP && provider.isPCP() || serID.equals(provider.getID())) {
				// a second PCP makes the choice ambiguous
				if (isPCP && !WPString.isNullOrWhiteSpace(serID)) {
					centerID = "";
					serID = "";
					return null;
				}

				for (WPDepartment dep : info.providersInfo.getDepartments().getObjectList()) {
					if (provider.getDepartmentIDs().indexOf(dep.getID()) >= 0) {
						WPCategory center = dep.getCenter();
						if (noCenter) {
							if (temp == null || temp.equals(center)) {
								centerID = center.getID();
								providerDepartments.add(dep);
								temp = center;
							} else {
								centerID = "";
								serID = "";
								return null;
							}
						} else if (center.getID().equals(centerID)) {
							providerDepartments.add(dep);
						}
					}
				}

				// A named provider matches at most once, so the search ends on the first hit.
				if (!isPCP) {
					if (providerDepartments.size() > 0) {
						selectedProviderList.add(provider);
					}
					return selectedProviderList;
				}

				// In PCP mode serID is filled in, so any later PCP match trips the ambiguity check
				// above.
				if (providerDepartments.size() > 0) {
					serID = provider.getID();
					selectedProviderList.add(provider);
				}
			}
		}

		return selectedProviderList;
	}
	
	@Override
	protected boolean isDataReady()
	{
		// Used by the base class to decide whether loading can be skipped.
		return info != null && info.isFull();
	}
	
	@Override
	protected boolean isDataDisplayed()
	{
		return false;
	}
	
	@Override
	protected void packInstanceState(Bundle savedInstanceState)
	{
		// Only the selection is saved here; the downloaded data travels separately through
		// packNonConfigurationInstance.
		savedInstanceState.putBoolean(IS_BUTTON_ENABLED, isFindButtonEnabled);
		savedInstanceState.putInt(REASON_FOR_VISIT_INDEX, reasonIndex);
		savedInstanceState.putString(PROVIDER_ID, serID);
		savedInstanceState.putString(CENTER_ID, centerID);
	}
	
	@Override
	protected void unpackInstanceState(Bundle savedInstanceState)
	{
		isFindButtonEnabled = savedInstanceState.getBoolean(IS_BUTTON_ENABLED);
		reasonIndex = savedInstanceState.getInt(REASON_FOR_VISIT_INDEX);
		serID = savedInstanceState.getString(PROVIDER_ID);
		centerID = savedInstanceState.getString(CENTER_ID);
	}
	
	@Override
	protected Object packNonConfigurationInstance() {
		return info;
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object nonConfigInstance) {
		if(nonConfigInstance != null) {
			// A null instance keeps the fresh empty container, so doLoad downloads everything
			// again.
			info = (InfoContainer) nonConfigInstance;
		}
		
		return false;
	}
	
	@Override
	protected void setupBasicLayout()
	{
		//set the identifying info
		setTitle(CustomStrings.get(this, CustomStrings.StringType.SchedulingTitle));
		((TextView)findViewById(R.id.ScheduleStart_Header)).setText(CustomStrings.get(this, CustomStrings.StringType.ScheduleHeader));
		
		reasonValue = (TextView)findViewById(R.id.ScheduleStart_ReasonForVisitValue);
		providerValue = (TextView)findViewById(R.id.ScheduleStart_LocationProviderValue);
		providerLocation = (TextView)findViewById(R.id.ScheduleStart_LocationProviderLocation);
		findSlotsButton = (Button)findViewById(R.id.ScheduleStart_FindAvailableTimes);
		
		reasonLoading = findViewById(R.id.ScheduleStart_ReasonForVisitLoading);
		providerLoading = findViewById(R.id.ScheduleStart_LocationProviderLoading);
		providerContainer = findViewById(R.id.ScheduleStart_LocationProvider);

		reasonValue.setText(R.string.loadingdialog_general);
		reasonLoading.setVisibility(View.VISIBLE);

		// Starts with the provider row loading and Find disabled until the load chain resolves a
		// provider.
		resetProviderLocation();
	}

	@Override
	protected void displayData()
	{
		displayReason();
		displayProvider();
	}
	
	@SuppressLint("InflateParams")
	public void onReasonForVisit(View view)
    {
		// The dialog is built once and reused, so the checked row is only set when it is created.
		if(isReasonForVisitSelectionEnabled) {
			if(reasonAlert == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(R.string.reasonforvisit_title);

				reasonAlert = builder.create();
				View reasonView = reasonAlert.getLayoutInflater().inflate(R.layout.reasonforvisit, null);

				NamedItemListAdapter<WPCategory> adapter = new NamedItemListAdapter<WPCategory>(this, info.list);

				ListView reasonList = (ListView) reasonView.findViewById(R.id.ReasonForVisit_Reasons);
				reasonList.setAdapter(adapter);
				reasonList.setItemChecked(reasonIndex, true);
				reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Choosing the same reason only closes the dialog; a new reason reloads
						// visit type and providers by force.
						if(position != reasonIndex) {
							reasonIndex = position;

							if(displayReason()) {
								loadVisitInformation(true);
							}
						}

						reasonAlert.dismiss();
					}
				});
				reasonAlert.setView(reasonView);
				reasonAlert.setOwnerActivity(this);
			}

			reasonAlert.show();
		}
    }

	@SuppressLint("InflateParams")
	public void onProviderLocation(View view) {
		if(isLocationProviderSelectionEnabled) {
			// Rebuilds providerList from the current provider data and gets the flat row of the
			// current selection, or -1.
			int foundItem = extractData(providerList);
			if(providerAlert == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View locationView = getLayoutInflater().inflate(R.layout.locationandprovider, null);
				builder.setInverseBackgroundForced(true);
				mainAdapter = new SectionListAdapter(this);

				providerListView = (ListView) locationView.findViewById(R.id.LocationAndProvider_List);
				providerListView.setAdapter(mainAdapter);
				providerListView.setBackgroundColor(Color.parseColor("#f5f5f5"));
				providerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						info.provider = (WPProvider) mainAdapter.getItem(position);
						serID = info.provider.getID();

						// each center section takes one header row plus its providers
						int lastCount = 0;
						WPCategory tempCenter;
						for(Iterator<WPCategory> ite = providerList.keySet().iterator(); ite.hasNext(); ) {
							tempCenter = ite.next();
							lastCount += providerList.get(tempCenter).size() + 1;
							if(lastCount > position) {
								centerID = tempCenter.getID();
								break;
							}
						}

						displayProvider();

						providerAlert.dismiss();
					}
				});
				builder.setView(locationView);
				providerAlert = builder.create();
			}

			// Refilled on every open in providerList's key order so row positions agree with the
			// mapping in the click handler.
			mainAdapter.clear();
			for(WPCategory center : providerList.keySet()) {
				mainAdapter.addList(center.getName(), new SchedulingProviderAdapter(this, providerList.get(center)));
			}
			mainAdapter.notifyDataSetChanged();

			providerAlert.show();

			if(foundItem >= 0) {
				// Checks the current provider's row and scrolls it to 80 pixels below the top of
				// the list.
				providerListView.setItemChecked(foundItem, true);
				providerListView.setSelectionFromTop(foundItem, 80);
			} else {
				providerListView.clearChoices();
				providerListView.setSelectionFromTop(0, 0);
			}
		}
	}
	
	/**
	 * Order matters: centers are added as empty sections first, providers are placed into them,
	 * and then empty sections are dropped while the selected row is located.
	 */
	private int extractData(TreeMap<WPCategory, ArrayList<WPProvider>> list)
    {
		list.clear();
		ArrayList<WPDepartment> deptList = info.providersInfo.getDepartments().getObjectList();
		
		//create a hash of centerID->center for easy searching
		HashMap<String, WPCategory> centerIDs = new HashMap<String, WPCategory>();
		initCenters(centerIDs, list);
		
		handleProviders(deptList, centerIDs, list);
		
		return handleFilledCenters(list);
    }
	
	/**
	 * The ID map gives back the exact key object stored in the TreeMap, so lookups by center ID
	 * hit the same entries.
	 */
	private void initCenters(HashMap<String, WPCategory> centerIDs, TreeMap<WPCategory, ArrayList<WPProvider>> providerList)
	{
		for(WPCategory center : info.providersInfo.getCenters().getObjectList())
		{
			providerList.put(center, new ArrayList<WPProvider>());
			centerIDs.put(center.getID(), center);
		}
	}
	
	/**
	 * Sorts each center's providers and computes the flat row of the provider matching serID at
	 * centerID, counting one header row per center; centers left empty are skipped in the count
	 * and removed. Example: A with 2 providers, then the second provider of B, gives 3 + 2 = row
	 * 5. Removal happens after the loop because changing the TreeMap while iterating its keys
	 * would throw.
	 */
	private int handleFilledCenters(TreeMap<WPCategory, ArrayList<WPProvider>> providerList)
	{
		int position = 0;
		ArrayList<WPCategory> remove = new ArrayList<WPCategory>();
		boolean found = false;
		//remove the centers who have no providers (in this reason)
		for (WPCategory center : providerList.keySet()) {
			if (providerList.get(center).size() == 0) {
				remove.add(center);
			} else {
				Collections.sort(providerList.get(center));
				
				if (centerID.equals(center.getID())) {
					int j = 0;
					for (WPProvider pro : providerList.get(center)) {
						if (serID.equals(pro.getID())) {
							j++;
							position += j;
							found = true;
							break;
						} else
							j++;
					}
				}
				if (!found) {
					position += providerList.get(center).size() + 1;
				}
			}
		}
		for(WPCategory center : remove)
		{
			providerList.remove(center);
		}
		
		return found ? position : -1;
	} 

	/**
	 * Departments missing from deptList and centers missing from the map are skipped; the contains
	 * check keeps a provider working in several departments of one center from being listed twice.
	 */
	private void handleProviders(ArrayList<WPDepartment> deptList, HashMap<String, WPCategory> centerIDs, TreeMap<WPCategory, ArrayList<WPProvider>> providerList) 
	{
		//for each provider, get the centers that they work at and enter them into the provider list
		for(WPProvider provider : info.providersInfo.getProviders().getObjectList())
		{
			for(String deptID : provider.getDepartmentIDs())
			{
				int index = deptList.indexOf(new WPDepartment(deptID));
				if(index >= 0)
				{
					ArrayList<WPProvider> providerHold = providerList.get(centerIDs.get(deptList.get(index).getCenter().getID()));
					if(providerHold != null)
					{
						if(!providerHold.contains(provider))
						{
							providerHold.add(provider);
						}
					}
				}
			}
		}
	}

	/**
	 * Saves the choice, then sends the slot search only the chosen provider's departments that are
	 * at the selected center, together with the visit type's allowed date range and the reason's
	 * index.
	 */
	public void onFindAvailableTimes(View view)
	{
		if (isFindButtonEnabled)
		{
			saveChoices();

			HashMap<String, ArrayList<String>> depts = new HashMap<String, ArrayList<String>>(1);
			depts.put(info.provider.getID(), new ArrayList<String>(info.provider.getDepartmentIDs().size()));
			ArrayList<WPDepartment> allDepts = info.providersInfo.getDepartments().getObjectList();
			for(String dept : info.provider.getDepartmentIDs()) {
				int index = allDepts.indexOf(new WPDepartment(dept));
				// Department IDs unknown to the provider data are skipped.
				if (index < 0)
					continue;
				WPDepartment testDept = allDepts.get(index);
				if (centerID.equals(testDept.getCenter().getID()))
					depts.get(info.provider.getID()).add(dept);
			}
			
			Intent intent = SlotsViewActivity.makeIntent(this, depts, info.visitInfo.getVisitType().getAllowedStartDate(), info.visitInfo.getVisitType().getAllowedEndDate(), info.reasonsInfo.getReasonsForVisit().getObjectList().get(reasonIndex).getIndex(), origin);
			// Forwards this activity's result target to the slot screen so its result reaches this
			// activity's caller.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
		}
		else
		{
			displayOkAlert(R.string.locationandprovider_selectprovider, R.string.webserver_select);
		}
	}
	
	/**
	 * Stores the reason ID globally and "centerID|providerID^" under the per-reason key that
	 * selectProvider parses.
	 */
	private void saveChoices()
	{
		WPCategory reason = info.list.get(reasonIndex);
		Storage.setApplicationString(Storage.getStoragePrefix() + "Preference_Scheduling_Reason", reason.getID());
			
		//save the location/provider for this reason
		String pref = Storage.getStoragePrefix() + reasonIndex + "^";
		String pro = info.provider.getID();
		
		Storage.setApplicationString(pref + "Preference_Scheduling_Provider", centerID + "|" + pro + "^");
	}

	private void didGetNewIntent(Intent launchData) {
		// A missing origin defaults to MainActivity, so completion then returns to the main
		// screen.
		origin = (Origin) launchData.getSerializableExtra(EXTRA_ORIGIN);
		if (origin == null) {
			origin = Origin.MainActivity;
		}

		// Only completion intents are acted on here; start intents leave loading to the normal
		// lifecycle.
		if (launchData.getAction().equals(ACTION_COMPLETE)) {
			Intent intent;
			switch (origin) {
				case AppointmentsActivity:
					intent = AppointmentsActivity.makeIntent(this, launchData.getStringExtra(EXTRA_CSN));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case MainActivity:
					intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case Open:
					setResult(RESULT_OK);
					break;
				default:
					break;
			}

			finish();
		}
	}
}
