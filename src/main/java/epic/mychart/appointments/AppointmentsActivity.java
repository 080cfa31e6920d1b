/*
 * Shows a patient's wait-list offers, upcoming appointments and paged past appointments in one
 * sectioned list, and can answer an appointment push notification with an e-check-in popup. doLoad
 * starts the upcoming request. On success it fills futureList and entriesList, and processEntries
 * derives offersList and links entries to appointments. Only then are past pages requested, one at
 * a time under the isLoading flag. The three adapters sit behind a SectionListAdapter whose
 * section order (offers, upcoming, past) the click-position arithmetic in resolveOnItemClick
 * depends on. Results from the detail and web-scheduling screens, and replies to offer accept or
 * decline requests, edit the same lists in place and then notify the section adapter. Lists,
 * paging token and expansion survive recreation through the instance-state and non-configuration
 * hooks.
 */
package epic.mychart.appointments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customadapters.SectionListAdapter;
import epic.mychart.custominterfaces.GrowableListActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.customviews.GrowableListView;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.GrowableListener;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lanvedor.myhealth.activities.SHCEcheckinLandingActivity;
import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.notification.MyHealthAppointmentNotification;
import org.lanvedor.myhealth.notification.MyHealthArrivalNotification;
import org.lanvedor.myhealth.notification.MyHealthNotification;
import org.lanvedor.myhealth.scheduling.ScheduleAppointmentActivity;
import org.lanvedor.myhealth.utilities.CheckinEngine;

//activity that displays upcoming & past appointments
public class AppointmentsActivity extends TitledMyChartActivity implements GrowableListActivity, EntryClickListener, SHCNavigationButtonFragment.OnFragmentInteractionListener
{
	// request code for result from future appointment activity
	private static final int REQUEST_CODE_FUTUREAPPOINTMENTACTIVITY = 1;
	/**
	 * The result of this request triggers a reload of upcoming appointments only when it comes
	 * back RESULT_OK and upcoming appointments are allowed.
	 */
	private static final int REQUEST_CODE_WEB_SCHEDULING = 2;
	
	/**
	 * Bundle key for the past-list paging token; it is saved and restored only when past
	 * appointments are allowed.
	 */
	private static final String PARCEL_LOADMORE = "lm"; // loadmore
	private static final String PARCEL_FUTUREEXPAND = "fe"; // future expand
	/**
	 * Extra carrying a CSN. When it is present and the detail features are on, onCreate opens the
	 * future appointment screen for that CSN.
	 */
	private static final String EXTRAS_CSN = "epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN";


	/**
	 * Set only when the launching notification was an arrival notification; it selects the Arrival
	 * launch type when the check-in engine starts.
	 */
	private boolean isArrivalNotificaton = false;
	/**
	 * For an arrival notification this holds the appointment notification it wraps, so both
	 * notification kinds reach the same CSN lookup in onCreate.
	 */
	private MyHealthAppointmentNotification appointmentNotification;
	private MyHealthArrivalNotification localArrivalNotification;
	private MyHealthNotification notificationRecieved;

	/**
	 * Carries the loaded lists and their done flags across a configuration change. It holds
	 * references to the live lists, and unpackNonConfigurationInstance copies their contents back
	 * into the new instance's final lists.
	 */
	private class StorageContainer
	{
		private ArrayList<Offer> offersList;
		private ArrayList<Appointment> futureList;
		private ArrayList<Appointment> pastList;

		private boolean isFutureDone;
		private boolean isPastDone;
	}
	/**
	 * Number of upcoming appointments shown before the LoadMore row while the upcoming list is
	 * collapsed.
	 */
	private static final int FUTURE_APPT_NUMBER = 4;
	/**
	 * Used only as the initial capacity of pastList; the server decides the actual page size.
	 */
	private static final int LOAD_INCREMENT = 25;
	public enum SchedulingType
	{
		UNALLOWED, NATIVE, WEB
	}

	private GrowableListView growableListView;
	private SectionListAdapter sectionAdapter;
	private OffersAdapter offersAdapter;
	private AppointmentListAdapter futureAdapter;
	private AppointmentListAdapter pastAdapter;
	// lists on which the adapters operate
	private final ArrayList<Offer> offersList = new ArrayList<Offer>();
	/**
	 * Rows bound to the upcoming adapter: a prefix of futureList plus dummy rows (Loading,
	 * LoadMore, Empty, NewAppointment). Its positions therefore match futureList indices only up
	 * to the first dummy row.
	 */
	private final ArrayList<Appointment> visibleUpcomingList = new ArrayList<Appointment>(5); // a refined list showing only the first few

	/**
	 * Full upcoming list from the server. addAppointmentToList inserts by binary search, so this
	 * list must stay sorted by date.
	 */
	private final ArrayList<Appointment> futureList = new ArrayList<Appointment>();
	private final ArrayList<Appointment> pastList = new ArrayList<Appointment>(LOAD_INCREMENT);
	/**
	 * Wait-list entries from the last upcoming load. viewAllOffers walks all of their offers, not
	 * just the ones shown in offersList.
	 */
	private final ArrayList<WaitListEntry> entriesList = new ArrayList<WaitListEntry>(1);

	/**
	 * Count of leading upcoming appointments that carry the alert badge; it is decremented when
	 * one of those is cancelled.
	 */
	private int badgeNum;
	/**
	 * Paging token sent with each past request. It starts at "-1" for the first page and is
	 * replaced by each response's LoadMoreDAT; an empty value means no more pages.
	 */
	private String loadMore = "-1";
	/**
	 * Ensures only one past-page request is in flight. makePastList sets it, a completed page
	 * clears it, and getLoading shares the same object with the growable list machinery.
	 */
	private final AtomicBoolean isLoading = new AtomicBoolean(false);
	private View loadingView = null;
	private View containerView;

	/**
	 * When true, all of futureList is shown instead of the first FUTURE_APPT_NUMBER entries; the
	 * value is persisted in the instance state.
	 */
	private boolean isFutureExpanded;

	/**
	 * Feature flags are read once, when the instance is constructed. Offers need both
	 * isAutoWaitlistAllowed and isAutoWaitListAvailable.
	 */
	private final boolean isAutoWaitlistAllowed = WPUtil.isFeatureEnabled("AUTOWAITLIST");
	private final boolean isFutureAllowed = WPUtil.isFeatureEnabled("APPTREVIEW");
	/**
	 * Past appointments are shown when either of the two features is enabled.
	 */
	private final boolean isPastAllowed = WPUtil.isFeatureEnabled("RECENTAPPTS") ||
		WPUtil.isFeatureEnabled("RECENTVISITS");

	private final boolean isBillingAvailable = WPUtil.isFeatureAvailable2012(AuthenticateResponse.Available2012Features.Billing);
	private final boolean isAutoWaitListAvailable = WPUtil.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.AutoWaitList);
	/**
	 * Initialized during field construction, before onCreate runs.
	 */
	private final SchedulingType schedulingType = getSchedulingType();

	/**
	 * isDataReady treats the data as ready once both restore flags are set.
	 */
	private boolean isInstanceStateRestored;
	private boolean isNonConfigStateRestored;
	/**
	 * The displayed flags keep displayData from showing a section again or reloading one that is
	 * already on screen.
	 */
	private boolean isPastDataDisplayed;
	private boolean isFutureDataDisplayed;
	/**
	 * Set when the corresponding server request completes, or when the non-configuration state
	 * restores that list.
	 */
	private boolean isFutureListLoaded;
	private boolean isPastListLoaded;

	/**
	 * The same view as containerView, cast to RelativeLayout. showLoading hides it, and a
	 * completed upcoming load shows it again.
	 */
	private RelativeLayout apptRoot = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read first because setupFutureAdapter passes this count to the upcoming adapter.
		badgeNum = getBadgeNum();

		// Default result for the caller. Handlers below replace it with
		// RESULT_CODE_UPDATE_ALERTS_YES whenever appointments or offers change.
		setResult(Constants.RESULT_CODE_UPDATE_ALERTS_NO, new Intent());

		Intent intent = getIntent();
		final String csnNum = intent.getStringExtra(EXTRAS_CSN);

		// The notification parcel is optional; anything other than the two known notification
		// types is only logged.
		notificationRecieved = (MyHealthNotification) intent.getParcelableExtra("MyHealthNotification");

		if (notificationRecieved instanceof MyHealthAppointmentNotification)
		{
			appointmentNotification = (MyHealthAppointmentNotification) notificationRecieved;
		}
		else if (notificationRecieved instanceof MyHealthArrivalNotification)
		{
			localArrivalNotification = (MyHealthArrivalNotification) notificationRecieved;
			appointmentNotification = localArrivalNotification.getMyHealthAppointmentNotification();
			isArrivalNotificaton = true;
		}
		else
		{
			Log.d("AppointmentsActivity ", "Notification recieved is not appointmentNotification / localArrivalNotification");
		}



		//If a CSN was passed in, open the future visit page.
		if (!WPString.isNullOrEmpty(csnNum) && WPUtil.isFeatureEnabled("APPTDETAILS") && WPUtil.isFeatureEnabled("APPTREVIEW")) {
			Intent cPLdetailIntent = FutureAppointmentActivity.makeIntent(this, csnNum);
			startActivity(cPLdetailIntent);
		}

		// Independently of the CSN extra, a CSN in the notification triggers a details fetch that
		// may end in the e-check-in popup.
		if(appointmentNotification!=null){
			String csnNumber=appointmentNotification.getCSN();
			if (!WPString.isNullOrEmpty(csnNumber) && WPUtil.isFeatureEnabled("APPTDETAILS") && WPUtil.isFeatureEnabled("APPTREVIEW")) {
				shcGetAppointmentDetails(csnNumber);
			}
		}


	}

	/**
	 * Fetches one appointment's details by CSN and shows the check-in popup only when that
	 * appointment's e-check-in is NotStarted or InProgress. Parse errors inside the callback are
	 * caught there. An IOException thrown while starting the request goes to handleFailedTask.
	 */
	public void shcGetAppointmentDetails(String csn) {
		try {
			AppointmentService.loadFutureAppointmentDetails(csn, new AppointmentService.OnFutureAppointmentDetailsLoadListener() {

				@Override
				public void onFutureAppointmentDetailsLoaded(String s) {

					try {
						Appointment appoint = new Appointment();
						appoint.parse(WPXML.getParser(s), "Appointment");
						if(appoint.getECheckInStatus()== Appointment.ECheckInStatus.NotStarted || appoint.getECheckInStatus()== Appointment.ECheckInStatus.InProgress)shcPushDialog(appoint);
					} catch (Exception e) {
						WPCallInformation callInformation = new WPCallInformation();
						callInformation.setException(e);
					}
				}

				@Override
				public void onFutureAppointmentDetailsNotLoaded(WPCallInformation rawCallInfo) {
				}
			});
		} catch (IOException e) {
			WPCallInformation rawCallInfo = new WPCallInformation();
			rawCallInfo.setException(e);

			handleFailedTask(rawCallInfo, true);
		}
	}

	/**
	 * Formats the arrival time in the appointment's time zone; returns an empty string when the
	 * appointment has no arrival time.
	 */
	public String getArrivalTimeString(final Appointment appointment)
	{
		String arrivalTimeString = "";
		final Date	appointmentArrivalDate = appointment.getArrivalDateTime();
		if(appointmentArrivalDate != null) {
			arrivalTimeString =  WPDate.DateToString(this, appointmentArrivalDate, WPDate.DateFormatType.TIME, appointment.getTimeZone());;
		}
		return arrivalTimeString;
	}

	public void shcPushDialog(final Appointment appointment){
		// Returns early while the activity is finishing, so no dialog is attached to an activity
		// that is going away.
		if ( isFinishing() ) {
			return;
		}
		String title, message;
		title = "Appointment";
		TimeZone tz;
		// Telemedicine dates are shown in the device's default zone; all other appointments use
		// their own zone.
		if (appointment.isTelemedicine()) {
			tz = TimeZone.getDefault();
		} else {
			tz = appointment.getTimeZone();
		}
		// The message mixes the resource text with HTML-style line breaks and bold tags.
		// getTimeText is called without color spans, so only its plain text is appended.
		message = getResources().getText(R.string.shc_push_message_one) +
				"<br><b>with</b><br>" + appointment.getProvider().getName() + "<br><b>for</b><br>" +
				WPDate.DateToString(this, appointment.getDate(), WPDate.DateFormatType.FULL,
						tz) + "<br><b>at</b><br>" + getTimeText(appointment, false);

		showPopup(title, message, appointment);
	}

	/**
	 * Applies the same span object to the first occurrence of each text, located with indexOf on
	 * the unmodified message.
	 */
	private String getTextWithSpan(String message, String[] texts, StyleSpan styleSpan)
	{
		SpannableStringBuilder boldSpan = new SpannableStringBuilder(message);

		for (String text : texts) {
			int startIndex = message.indexOf(text);
			boldSpan.setSpan(styleSpan, startIndex, text.length() + startIndex,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return boldSpan.toString();
	}


	@SuppressWarnings("ConstantConditions")
	private void showPopup(String title, String message,
	                       final Appointment appointment)
	{
		SHCMessageDialog myHealthMessageDialog = new SHCMessageDialog.Builder(this)
			.setTitle(title).setMessage(message)
			.setDialogType(SHCMessageDialog.DialogType.Confirm)
			.create();

		MessageDlgButtonDescriptor bt = new MessageDlgButtonDescriptor();
		bt.title = getString( R.string.shc_push_button_begin );
		bt.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
		bt.listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent phSurgicalIntent = new Intent(AppointmentsActivity.this, SHCEcheckinLandingActivity.class);
				// Arrival notifications use the Arrival launch type and every other case uses
				// Notification; both calls pass the same appointment notification.
				if (isArrivalNotificaton == true)
				{
					CheckinEngine.launchEngineForCSN(appointment.getCSN(), CheckinEngine.CheckinLaunchType.Arrival, appointmentNotification, appointment);
				}
				else
				{
					CheckinEngine.launchEngineForCSN(appointment.getCSN(), CheckinEngine.CheckinLaunchType.Notification, appointmentNotification, appointment);
				}
				startActivity(phSurgicalIntent);
			}
		};
		ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<MessageDlgButtonDescriptor>();
		buttons.add(bt);
		PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(this, myHealthMessageDialog, buttons);
		myHealthMessageDialog.getButtonListView().setAdapter(buttonListAdapter);

		displayPopupMessage(myHealthMessageDialog , false);

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	/**
	 * Order matters. The navigation buttons and drawer are set up first. Then upcoming
	 * appointments load, and makeFutureList(true) chains the past load after them. Past
	 * appointments load directly only when upcoming appointments are not allowed.
	 */
	@Override
	public void doLoad()
	{
		super.doLoad();
		addButtons();
		shcNavDrawerSetUp();

		// With scheduling allowed but upcoming appointments not allowed, the upcoming section is
		// still shown, holding only the new-appointment row.
		if (schedulingType != SchedulingType.UNALLOWED && !isFutureAllowed){
			displayFutureAppointments();
		}

		if (isFutureAllowed){
			makeFutureList(true);
		}
		else if (isPastAllowed){
			setupAdapters();
			makePastList();
		}
	}
	protected void updateLoadMore()
	{
		// An empty token from the last page means the server has nothing more, so the growable
		// list is told to stop requesting pages.
		if (loadMore.length() == 0)
			growableListView.markAsDone();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_FUTUREAPPOINTMENTACTIVITY:
			{
				// A result code of 1 or more is expanded by getResultTypes into one or more result
				// types. Each type's payload is read from the same data intent and applied to the
				// local lists in turn.
				if( resultCode >= 1 )
				{
					for (FutureAppointmentActivity.ResultType type : FutureAppointmentActivity.ResultType.getResultTypes(resultCode))
					{
						final Parcelable result = FutureAppointmentActivity.getResultForType(type, data);
						switch (type)
						{
							case CancelAppt:
								Bundle resultBundle = (Bundle)result;
								// Cancelled appointments are identified by DAT and are removed
								// locally only when direct cancellation was allowed.
								ArrayList<String> dats = resultBundle.getStringArrayList("extras_canceled_appts");
								boolean isAppointmentDirectCancellationAllowed = resultBundle.getBoolean("isDirCancel");
								if (isAppointmentDirectCancellationAllowed)
									markApptsAsCancelled(dats);
								//even if not cancelled directly, tell the caller to update
								setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES, new Intent());
								break;

							case Copay:
								markCopayAuthorized((Appointment)result);
								break;

							case ConfirmAppt:
								markApptAsConfirmed((Appointment)result);
								break;

                            case CheckInOnlineUpdate:
                                Appointment appointmentCheckedIn = (Appointment)result;
                                updateAppointmentList(appointmentCheckedIn);
                                break;

							// The offer is removed both from the flat offersList and from its
							// parent entry's own offer list, so later passes over the entries no
							// longer see it.
							case OfferUpdate:
								OfferUpdate update = (OfferUpdate)result;
								Offer offer = update.updatedOffer;
								int offerIndex = offersList.indexOf(offer);
								if (offerIndex > -1)
								{
									offersList.remove(offerIndex);
								}
								if (offer.getParent() != null)
								{
									offer.getParent().getOffers().remove(offer);
								}
								// Only an accepted offer that has a response and an old CSN swaps
								// the old upcoming appointment for the new one.
								if(update.response!= null&&!WPString.isNullOrEmpty( update.oldCSN)&&update.updatedOffer.getStatus()==Offer.OfferStatus.Accepted)
								{
									Appointment newAppt = update.response.getAppointment();
									replaceUpcomingAppointment( update.oldCSN,newAppt);
								}
								sectionAdapter.notifyDataSetChanged();
								setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES, new Intent());
								break;
						}
					}
				}
				break;
			}
			case REQUEST_CODE_WEB_SCHEDULING:
			{
				//show an activity indicator, then reload the future appointments
				if( resultCode == Activity.RESULT_OK && isFutureAllowed){
					showLoading();
					makeFutureList(false); //will display the future appointments after loading them
				}
			}
		}
	}

	/**
	 * Requests the next page of past appointments with the current loadMore token and appends it
	 * to pastList; an empty page adds one Empty dummy row instead. After displaying the page it
	 * clears isLoading and marks offers viewed, so the first past page is what triggers
	 * viewAllOffers on this path.
	 */
	public void getNextPage(boolean showDialog){
		WPAsyncTask<WPList<Appointment>> task = new WPAsyncTask<WPList<Appointment>>(this, new WPAsyncListener<WPList<Appointment>>() {

			@SuppressWarnings("ConstantConditions")
            @Override
            public void onTaskCompleted(final WPList<Appointment> listToAdd) {
                // The new token must be stored before displayPastList runs, because
                // displayPastList calls updateLoadMore to decide whether paging is finished.
                loadMore = listToAdd.getExtraElements().get("LoadMoreDAT");

                if (listToAdd.getObjectList().size() == 0)
                {
                    pastList.add(new DummyAppointment(DummyAppointment.DummyType.Empty));
                }
                else
                {
                    pastList.addAll(listToAdd.getObjectList());
                }
                displayPastList();
                isLoading.set(false);
                isPastListLoaded = true;
                viewAllOffers();
            }

            @Override
            public void onTaskFailed(final WPCallInformation raw) {
                handleFailedTask(raw, true);
            }
        });
		task.setShowDialog(showDialog);
		task.getList("appointments", new String[] { "past", loadMore }, Appointment.class, "Appointment");
    }

	private void scheduleAppt()
	{
		// NATIVE and UNALLOWED both open the native scheduling screen. Only WEB waits for a
		// result, and that result triggers the reload in onActivityResult.
		if (schedulingType == SchedulingType.NATIVE || schedulingType == SchedulingType.UNALLOWED)
		{
			Intent intent = new Intent(this, ScheduleAppointmentActivity.class);
			intent.putExtra("WORKFLOW_TITLE", "Make Appointment");
			startActivity(intent);
		}
		else if (schedulingType == SchedulingType.WEB)
		{
			startActivityForResult(new Intent(this, WebSchedulingActivity.class),
					REQUEST_CODE_WEB_SCHEDULING);
		}
	}
	/**
	 * Overload taking a View, the signature a layout click handler needs; it delegates to the
	 * private version.
	 */
	public void scheduleAppt(View view) {
		scheduleAppt();
	}

    /**
     * Interface entry point for the next page; it requests the page without a progress dialog.
     */
    @Override
    public void getNextPage()
    {
        getNextPage(false);
    }

    @Override
    public AtomicBoolean getLoading() { return isLoading; }

	@Override
	protected void packInstanceState(Bundle outState)
	{
		// Only the state of allowed sections is saved, matching exactly what unpackInstanceState
		// reads back.
		if (isPastAllowed) outState.putString(PARCEL_LOADMORE, loadMore);
		if (isFutureAllowed) outState.putBoolean(PARCEL_FUTUREEXPAND, isFutureExpanded);
	}
	@Override
	protected void unpackInstanceState(Bundle savedInstanceState)
	{
		if (isPastAllowed) loadMore = savedInstanceState.getString(PARCEL_LOADMORE);
		if (isFutureAllowed) isFutureExpanded = savedInstanceState.getBoolean(PARCEL_FUTUREEXPAND);

		isInstanceStateRestored = true;
	}

	@Override
	protected Object packNonConfigurationInstance() {
		try
		{
			// Stores the live list objects rather than copies; the done flags tell the next
			// instance which lists finished loading.
			StorageContainer bundle = new StorageContainer();
			bundle.offersList = offersList;
			bundle.futureList = futureList;
			bundle.pastList = pastList;
			bundle.isFutureDone = isFutureListLoaded;
			bundle.isPastDone = isPastListLoaded;

			return bundle;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object ncBundle) {
		if(ncBundle!=null)
		{
			StorageContainer bundle = (StorageContainer)ncBundle;

			if (bundle.isFutureDone)
			{
				futureList.clear();
				futureList.addAll(bundle.futureList);

				offersList.clear();
				offersList.addAll(bundle.offersList);

				isFutureListLoaded = true;
			}
			if (bundle.isPastDone)
			{
				pastList.clear();
				pastList.addAll(bundle.pastList);
				isPastListLoaded = true;
			}

			isNonConfigStateRestored = true;
		}

		return isNonConfigStateRestored;
	}

	@Override
	protected void setupBasicLayout()
	{
		shc_enableHome();

		setTitle(CustomStrings.get(this, CustomStrings.StringType.AppointmentsTitle));

		setupBottomNavigationButton(R.id.navLayout, "Make Appointment");

		// grid view and the loading screen
		growableListView = (GrowableListView)findViewById(R.id.Appointments_List);
		loadingView = findViewById(R.id.Appointments_Loading);
		containerView = findViewById(R.id.Appointments_Container);
		apptRoot = (RelativeLayout) containerView;

		// add on item click listener
		growableListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				//call on click
				resolveOnItemClick(parent, view, pos, id);
			}
		});
	}

	@Override
	protected void displayData()
	{

		//(future && !future displayed) || (!future() && schedulingType != UNALLOWED) -> might not be able to schedule appt
		//and don't need offers
		if ( (isFutureAllowed && !isFutureDataDisplayed) ||
				(!isFutureAllowed && schedulingType != SchedulingType.UNALLOWED) ||
				(isAutoWaitlistAllowed && isAutoWaitListAvailable))
		{
			// With no upcoming list yet and scheduling unallowed, a fresh load starts and also
			// queues the past load; otherwise whatever futureList holds is displayed.
			if (isFutureListLoaded == false && schedulingType == SchedulingType.UNALLOWED)
			{
				makeFutureList(true);
			}
			else
			{
				displayFutureAppointments();
			}
		}

		if (isPastAllowed && isPastDataDisplayed == false)
		{
			// Past rows restored from a previous instance are displayed directly; otherwise the
			// first page is requested.
			if (isPastListLoaded == true)
			{
				displayPastList();
			}
			else
			{
				makePastList();
			}
		}
	}

	@Override
	protected boolean isDataReady()
	{
		// Ready when both kinds of restored state have arrived, or when either list has finished
		// loading.
		return isAllStateRestored() || isFutureListLoaded || isPastListLoaded;
	}

	@Override
	protected boolean isDataDisplayed()
	{
		// Always false; per-section flags such as isPastDataDisplayed are kept separately.
		return false;
	}

	/**
	 * Displays results adding onto the bottom
     */
	private void displayPastList()
	{
		hideLoading();
		sectionAdapter.notifyDataSetChanged();
		updateLoadMore();

		isPastDataDisplayed = true;
	}

	private boolean isAllStateRestored()
	{
		return isInstanceStateRestored && isNonConfigStateRestored;
	}

	/**
	 * Takes the badge count from the springboard extras bundle and stores it in the session. When
	 * those extras are missing, it returns the session value from an earlier launch; if the
	 * session has none either, 0 is stored and returned.
	 */
	private int getBadgeNum()
	{
		// extract the extra from the intent
		Bundle intentExtras = getIntent().getExtras();
		int badgeNum = 0;
		Bundle springboardExtras = (intentExtras == null) ? null : intentExtras.getBundle("extras_springboard");
		// if we got nothing from the extras the app was restored from the background
		if (springboardExtras == null)
		{
			//restore the alert check from the session
			Integer upcomingAppointmentsAlert = (Integer) Session.get("keep_upcoming_appts_alert");
			if (upcomingAppointmentsAlert != null)
				return upcomingAppointmentsAlert.intValue();
		}
		else
		{
			badgeNum = springboardExtras.getInt("extras_apptbadge", 0);
		}
		// then put it away into the session
		Session.add("keep_upcoming_appts_alert", badgeNum);
		return badgeNum;
	}

	private void loadFutureAppointments(final boolean loadPastAppt)
	{
		// On success, futureList and entriesList are replaced wholesale and offers are rebuilt
		// from the entries. processEntries must run after futureList is filled, because it links
		// entries to appointments found there.
		AppointmentService.loadFutureAppointments2014(isAutoWaitListAvailable, isBillingAvailable, new AppointmentService.OnFutureAppointmentsLoadListener()
		{
			@Override
			public void onFutureAppointmentsNotLoaded(WPCallInformation rawCallInfo)
			{
				handleFailedTask( rawCallInfo, true );
			}

			@Override
			public void onFutureAppointmentsLoaded(AppointmentListResult result)
			{
				futureList.clear();
				futureList.addAll(result.getAppointments());
				entriesList.clear();
				entriesList.addAll(result.getEntries());
				processEntries(entriesList);

				isFutureListLoaded = true;
				displayFutureAppointments();

				// Past appointments are requested only after the upcoming ones arrive, so this
				// path never runs the two requests together.
				if (loadPastAppt == true)
				{
					doLoadAfterFutureAppointments();
				}
				// Undoes showLoading, which hides this root before a reload.
				apptRoot.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Rebuilds offersList with at most one offer per entry: the first Active offer after sorting
	 * that entry's offers by their natural order. Each entry is also attached to its upcoming
	 * appointment, and the collected offers are sorted again across all entries.
	 */
	private void processEntries(ArrayList<WaitListEntry> entries)
	{
		offersList.clear();

		for (WaitListEntry entry : entries)
		{
			//put in the first visible offer of the entry
			Collections.sort(entry.getOffers());
			for (Offer offer : entry.getOffers())
			{
				if (isOfferVisible(offer))
				{
					offersList.add(offer);
					break;
				}
			}
			//link them up
			putEntryIntoLinkedAppointment(entry);
		}

		Collections.sort(offersList);
	}

	/**
	 * Links an entry by its current appointment's CSN, falling back to the linked appointment's
	 * CSN. If neither CSN exists, or no upcoming appointment matches, nothing is linked.
	 */
	private void putEntryIntoLinkedAppointment(WaitListEntry entry)
	{
		String csn = "";
		if (entry.getCurrentAppointment() != null)
		{
			csn = entry.getCurrentAppointment().getCSN();
		}

		if (WPString.isNullOrEmpty(csn) && entry.getLinkedAppointment() != null)
		{
			csn = entry.getLinkedAppointment().getCSN();
		}

		if (WPString.isNullOrEmpty(csn) == false)
		{
			//find the appointment that has the csn
			Appointment future = getFutureApptByCSN(csn);
			if(future != null)
			{
				future.setWaitListEntry(entry);
			}
		}
	}

	/**
	 * Linear search by CSN; returns the first match, or null when no appointment matches.
	 */
	private Appointment getFutureApptByCSN(String csn)
	{
		for (Appointment appointment : futureList)
		{
			if (csn.equals(appointment.getCSN()))
			{
				return appointment;
			}
		}

		return null;
	}
	/**
	 * Only Active offers qualify for the offers section.
	 */
	private boolean isOfferVisible(Offer offer)
	{
		Offer.OfferStatus status = offer.getStatus();
		switch (status)
		{
			case Active:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Recreates the section adapter on each call, so the lists must be complete for this pass
	 * first. visibleUpcomingList is rebuilt before the adapter is notified.
	 */
	private void displayFutureAppointments()
	{
		hideLoading();
		setupAdapters();
		populateVisibleUpcomingList();
		sectionAdapter.notifyDataSetChanged();

		isFutureDataDisplayed = true;
	}

	/**
	 * With six upcoming appointments and the list collapsed, the rows are the first four plus
	 * LoadMore. With three appointments, all three are shown; with none, a single Empty row.
	 * NewAppointment is appended after any of these only when scheduling is allowed, so without
	 * upcoming access the list holds at most that row.
	 */
	public void populateVisibleUpcomingList()
	{
		visibleUpcomingList.clear();

		if (isFutureAllowed)
		{
			if (isFutureExpanded == false)
			{
				if (futureList.size() > FUTURE_APPT_NUMBER)
				{
					visibleUpcomingList.addAll(futureList.subList(0,
							FUTURE_APPT_NUMBER));
					visibleUpcomingList.add(new DummyAppointment(DummyAppointment.DummyType.LoadMore));
				} else if (futureList.size() > 0)
				{
					visibleUpcomingList.addAll(futureList);
				} else
				{
					visibleUpcomingList.add(new DummyAppointment(DummyAppointment.DummyType.Empty));
				}
			} else
			{
				visibleUpcomingList.addAll(futureList);
			}
		}

		if (schedulingType != SchedulingType.UNALLOWED)
		{
			visibleUpcomingList.add(new DummyAppointment(DummyAppointment.DummyType.NewAppointment));
		}
	}

	private void hideLoading()
	{
		containerView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}
	/**
	 * The root is hidden at once, while showing the loading view is posted to run on a later pass
	 * of the UI thread.
	 */
	private void showLoading()
	{
		apptRoot.setVisibility(View.GONE);
		loadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.VISIBLE);
			}
		});
	}


	/** Loads the past appointments, or marks offers as viewed if past appointments aren't allowed
	 */
	private void doLoadAfterFutureAppointments()
	{
		//start loading past
		if (isPastAllowed)
		{
			makePastList();
		}
		//if past appointments aren't allowed, mark the offers as viewed
		else if (isAutoWaitlistAllowed && isAutoWaitListAvailable)
		{
			viewAllOffers();
		}
	}

	private void makePastList()
	{
		// compareAndSet lets only the first caller start a request; calls made while a page is
		// loading return without doing anything.
		if (isLoading.compareAndSet(false, true))
		{
			getNextPage(false); //loadMore may be set after displayPastList()
		}
	}

    private void resolveOnPastItemClick(int pastPosition)
	{
		Appointment pastClicked = pastList.get( pastPosition);
		// Dummy rows are ignored, and visit summaries open only when that feature is on; the visit
		// is identified by its DAT.
		if (!(pastClicked instanceof DummyAppointment) && WPUtil.isFeatureEnabled("VISITSUMMARY")){
				Intent visitIntent = new Intent( this, PastAppointmentActivity.class);
				visitIntent.putExtra("apptDat", pastList.get(pastPosition).getDat());
				startActivity( visitIntent);
		}
	}

	/**
	 * Each present section contributes one header row before its items, in the order offers,
	 * upcoming, past. Example: with two offers and three upcoming rows, position 5 minus the
	 * offers header and two offers gives 2, and minus the upcoming header gives 1. Since 1 is
	 * below 3, upcoming row 1 is opened. Positions on headers or past the last row do nothing.
	 */
	private void resolveOnItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		int offerCount = getDisplayedOfferCount();
		int futureCount = getDisplayedFutureCount();
		int pastCount = getDisplayedPastCount();

		int index = position;

		if (isAutoWaitListAvailable && isAutoWaitlistAllowed && offersAdapter != null)
		{
			//first one is header
			index--;
			//go through offers
			index -= offerCount;
		}

		if (isFutureAllowed)
		{
			//first one is header
			index--;
			if (index >= 0 && index < futureCount)
			{
				resolveOnFutureItemClick(index);
				return;
			}
			else
			{
				index -= futureCount;
			}
		}

		if (isPastAllowed)
		{
			//first one is header
			index--;
			if (index >= 0 && index < pastCount)
			{
				resolveOnPastItemClick(index);
				return;
			}
		}
	}

	/**
	 * Each count is zero when its section is absent, matching the sections setupMasterAdapter
	 * adds.
	 */
	private int getDisplayedPastCount()
	{
		return (isPastAllowed && pastAdapter != null) ? pastAdapter.getCount() : 0;
	}

	private int getDisplayedFutureCount()
	{
		return (isFutureAllowed && futureAdapter != null) ? futureAdapter.getCount() : 0;
	}

	private int getDisplayedOfferCount()
	{
		return (isAutoWaitListAvailable && isAutoWaitlistAllowed && offersAdapter != null) ? offersAdapter.getCount() : 0;
	}

	private void makeFutureList(boolean loadPastAppt)
	{
		if (isFutureAllowed)
		{
			// The Loading row stays until populateVisibleUpcomingList clears the visible list once
			// the data arrives.
			visibleUpcomingList.add(new DummyAppointment(DummyAppointment.DummyType.Loading));
			loadFutureAppointments(loadPastAppt);
		}
	}

	/**
	 * Handle clicks on an item in the upcoming appointments list.
	 * This could be a load more or new appointment dummy appointment type or an actual appointment
	 * @param futurePosition the index of the item clicked in the visible upcoming list,
	 *                       NOT NECESSARILY THE UNDERLYING LIST (futureList) INDEX. If the list
	 *                       is not expanded and there are more appointments than
	 *                       FUTURE_APPT_NUMBER, the last item is the load more dummy appointment.
	 */
	private void resolveOnFutureItemClick(int futurePosition)
	{

		// Among dummy rows, only LoadMore reacts: it expands the list in place, and the other
		// dummy rows do nothing.
		if (visibleUpcomingList.get(futurePosition) instanceof DummyAppointment)
		{
			if (((DummyAppointment) visibleUpcomingList.get(futurePosition)).getType() == DummyAppointment.DummyType.LoadMore)
			{
				isFutureExpanded = true;
				populateVisibleUpcomingList();
				sectionAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			// Indexing futureList with the visible position relies on the real rows in
			// visibleUpcomingList being a prefix of futureList, in the same order.
			openFutureAppointment(futureList.get(futurePosition));
		}
	}
	private void openFutureAppointment(Appointment appointment)
	{
		// Detail results come back under REQUEST_CODE_FUTUREAPPOINTMENTACTIVITY; nothing happens
		// when appointment details are disabled.
		if (WPUtil.isFeatureEnabled("APPTDETAILS"))
		{
			Intent detailIntent = FutureAppointmentActivity.makeIntent(this, appointment);
			startActivityForResult(detailIntent, REQUEST_CODE_FUTUREAPPOINTMENTACTIVITY);
		}
	}


	@Override
	public void onFragmentInteraction(int buttonClicked) {

		// Any navigation button click starts scheduling; the button index is not used.
		scheduleAppt();

	}

	/**
	 * Removes each DAT from futureList and visibleUpcomingList separately, because their indices
	 * can differ once dummy rows are present. The adapter is notified once, after all removals.
	 */
	private void markApptsAsCancelled(ArrayList<String> dats)
	{
		for (String dat : dats)
		{
			//remove the appointment from the lists
			int index = indexOfDATInList(futureList, dat);
			if (index > -1)
			{
				//adjust badge number if adapter has a badge, aka if it has a number of upcoming appointments
				if (index < badgeNum)
				{
					badgeNum--;
					futureAdapter.setUpcomingAppts(badgeNum);
				}
				
				futureList.remove(index);
			}

			index = indexOfDATInList(visibleUpcomingList, dat);
			if(index > -1)
			{
				visibleUpcomingList.remove(index);
			}
		}
		sectionAdapter.notifyDataSetChanged();
	}

	/* Returns the index of the appointment or -1 if it is not found */
	public int indexOfDATInList(ArrayList<Appointment> list, String dat)
	{
		// Requires a non-null dat, since the comparison calls equals on it.
		for (int i = 0; i < list.size(); i++)
		{
			if (dat.equals(list.get(i).getDat()))
			{
				return i;
			}
		}

		return -1;
	}
    /**
     * Finds the existing entry through Appointment's equals and overwrites it with the returned
     * object; an appointment in neither list is left out.
     */
    private void updateAppointmentList(Appointment appointment) {

        // Update in futureList
        int futureIndex = futureList.indexOf(appointment);
        if(futureIndex > -1) {
            futureList.set(futureIndex, appointment);
        }

        // Update in visibleUpcomingList
        int visibleIndex = visibleUpcomingList.indexOf(appointment);
        if(visibleIndex > -1) {
            visibleUpcomingList.set(visibleIndex, appointment);
        }

        // Update the section adapter
        sectionAdapter.notifyDataSetChanged();
    }

	private void markCopayAuthorized(Appointment appointment)
	{
		updateAppointmentList(appointment);
	}
	private void markApptAsConfirmed(Appointment appointment)
	{
		updateAppointmentList(appointment);
	}

	/**
	 * After the swap in futureList, the visible list is rebuilt rather than edited, so its dummy
	 * rows stay correct; the caller notifies the adapter.
	 */
	private void replaceUpcomingAppointment(String oldCsn, Appointment newAppt)
	{
		replaceAppointmentInList(newAppt, oldCsn, futureList);

		populateVisibleUpcomingList();
	}

	/**
	 * Removes only the first appointment with the old CSN, then inserts the new one by date; if no
	 * appointment has the old CSN, the new one is simply added.
	 */
	private void replaceAppointmentInList(Appointment newAppt, String oldCsn, ArrayList<Appointment> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (oldCsn.equals(list.get(i).getCSN()))
			{
				list.remove(i);
				break;
			}
		}
		addAppointmentToList(newAppt, list);
	}

	/**
	 * Binary-searches by date ascending, so the list must already be in date order. Example: with
	 * dates 9:00, 10:00 and 12:00, a new 11:00 appointment gives a search result of -3, which
	 * becomes index 2, placing it before 12:00. An equal date returns that element's index, and
	 * the new appointment goes in front of it.
	 */
	private int addAppointmentToList(Appointment appt, ArrayList<Appointment> list)
	{
		int index = Collections.binarySearch(list, appt, new Comparator<Appointment>()
		{
			@Override
			public int compare(Appointment lhs, Appointment rhs)
			{
				return lhs.getDate().before(rhs.getDate()) ? -1 : lhs.getDate().after(rhs.getDate()) ? 1 : 0;
			}
		});
		//if index is negative then it is of the form (-insertionpoint -1) because it is not found in the array
		index = index < 0 ? -index - 1 : index;
		list.add(index, appt);
		return index;
	}


	@Override
	public void interestedInOfferClicked(final int position, final Offer offer)
	{

		WPAsyncListener<String> listener = new WPAsyncListener<String>()
		{
			@Override
			public void onTaskCompleted(String responseString) throws Throwable
			{
				RespondToOfferResponse response = WPXML.parseObject(responseString, "RespondToOfferResponse", RespondToOfferResponse.class);
				// Success inserts the booked appointment and shows its relative date and time in
				// the offered appointment's zone. Pending only informs the user. Any other status
				// is resolved from the offer status returned with the reply.
				switch (response.getStatus())
				{
					case Success:
						offerAccepted(offer, response);
						String date = WPDate.DateToString(AppointmentsActivity.this, offer.getOfferedAppointment().getDateTime(), WPDate.DateFormatType.RELATIVE, offer.getOfferedAppointment().getTimeZone());
						String time = WPDate.DateToString(AppointmentsActivity.this, offer.getOfferedAppointment().getDateTime(), WPDate.DateFormatType.TIME, offer.getOfferedAppointment().getTimeZone());
						String successMessage = getString(R.string.wp_futureappointment_alert_offersuccess, date, time);
						displayInfoMessage(successMessage, getString(R.string.wp_futureappointment_alert_offersuccess_title), false);
						break;
					case Pending:
						displayOkAlert(R.string.wp_futureappointment_alert_respondpending_accept, R.string.wp_futureappointment_alert_respondpending_accept_title, false);
						break;
					default:
						handleAcceptFail(position, offer, response);
				}

				Intent result = new Intent();
				setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES, result);

				offer.setIsRequestPending(false);
				sectionAdapter.notifyDataSetChanged();
			}

			private void handleAcceptFail(int position, Offer offer, RespondToOfferResponse response)
			{
				// dispatches on the ordinal of the returned offer status
				switch (response.getOfferStatus().ordinal())
				{
					case 1:
						displayErrorMessage(getResources().getString(R.string.wp_futureappointment_alert_respondfail_tryagain), getResources().getString(R.string.wp_futureappointment_alert_respondfail_title), false);
						offer.setIsRequestPending(false);
						sectionAdapter.notifyDataSetChanged();
						return;
					case 2:
						offerAccepted(offer, response);
						break;
					case 3:
						offerStatusRemove(position, offer, Offer.OfferStatus.Declined);
						WPOfferDisplayManager.postOffersViewed(offer);
						displayErrorMessage(getResources().getString(R.string.wp_futureappointment_alert_respondfail_alreadydeclined), getResources().getString(R.string.wp_futureappointment_alert_respondfail_title), false);
						offer.setIsRequestPending(false);
						sectionAdapter.notifyDataSetChanged();
						return;
					default:
						offerStatusRemove(position, offer, response.getOfferStatus());
						WPOfferDisplayManager.postOffersViewed(offer);
						displayErrorMessage(getResources().getString(R.string.wp_futureappointment_alert_respondfail_unavailable), getResources().getString(R.string.wp_futureappointment_alert_respondfail_title), false);
						offer.setIsRequestPending(false);
						sectionAdapter.notifyDataSetChanged();
						return;
				}
				offer.setIsRequestPending(false);
				sectionAdapter.notifyDataSetChanged();
			}

			@Override
			public void onTaskFailed(WPCallInformation rawCallInfo) throws Throwable
			{
				// A failed request only takes the offer out of the pending state; the lists are
				// unchanged.
				offer.setIsRequestPending(false);
				sectionAdapter.notifyDataSetChanged();
			}
		};


		// confirmClicked marks the offer pending so its row can show that state; the listener's
		// callbacks clear it again.
		WPOfferDisplayManager.showConfirmationForOffer(this, offer, new ConfirmClickedListener()
		{

			@Override
			public void confirmClicked()
			{
				offer.setIsRequestPending(true);
				sectionAdapter.notifyDataSetChanged();
			}
		}, listener);
	}

	@Override
	public void declineOfferClicked(final int position, final Offer offer)
	{
		WPAsyncListener<String> listener = new WPAsyncListener<String>()
		{
			@Override
			public void onTaskCompleted(String responseString) throws Throwable
			{
				RespondToOfferResponse response = WPXML.parseObject(responseString, "RespondToOfferResponse", RespondToOfferResponse.class);
				switch (response.getStatus())
				{
					case Success:
						offerStatusRemove(position, offer, Offer.OfferStatus.Declined);
						break;
					case Pending:
						displayOkAlert(R.string.wp_futureappointment_alert_respondpending_decline, R.string.wp_futureappointment_alert_respondpending_decline_title, false);
						offerStatusRemove(position, offer, Offer.OfferStatus.Declined);
						break;
					default:
						handleDeclineFail(position, offer, response);
				}

				offer.setIsRequestPending(false);
				sectionAdapter.notifyDataSetChanged();

				Intent result = new Intent();
				setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES, result);

			}

			private void handleDeclineFail(int position, Offer offer, RespondToOfferResponse response)
			{
				// Final statuses just remove the offer. An offer that was already accepted is
				// handled as an acceptance, so its appointment is inserted. Any other status asks
				// the user to retry.
				switch (response.getOfferStatus())
				{
					case Expired:
					case Declined:
					case Deleted:
					case Unavailable:
						offerStatusRemove(position, offer, response.getOfferStatus());
						break;
					case Accepted:
						displayOkAlert(R.string.wp_futureappointment_alert_respondfail_accepted, R.string.wp_futureappointment_alert_respondfail_accepted_title, false);
						offerAccepted(offer, response);
						WPOfferDisplayManager.postOffersViewed(offer);
						break;
					default:
						displayErrorMessage(getResources().getString(R.string.wp_futureappointment_alert_respondfail_tryagain), getResources().getString(R.string.shc_we_are_sorry), false);
						break;
				}
			}

			@Override
			public void onTaskFailed(WPCallInformation rawCallInfo) throws Throwable
			{
				offer.setIsRequestPending(false);
				sectionAdapter.notifyDataSetChanged();
			}
		};

		WPOfferDisplayManager.showConfirmationForDecline(this, offer, new ConfirmClickedListener()
		{
			@Override
			public void confirmClicked()
			{
				// Marks the offer pending only once, so a repeated confirm does not notify the
				// adapter again.
				if (offer.isRequestPending() == false)
				{
					offer.setIsRequestPending(true);
					sectionAdapter.notifyDataSetChanged();
				}
			}
		}, listener);
	}

	private void offerStatusRemove(int position, Offer offer, Offer.OfferStatus declined)
	{
		//offers may have rearranged time, don't rely on position
		offersList.remove(offer);
		// The given status is applied as-is, for example Expired or Unavailable passed from
		// handleDeclineFail.
		offer.setStatus(declined);
	}

	/**
	 * The response's appointment replaces the offer's linked appointment in futureList, or is
	 * added by date when there is none.
	 */
	private void offerAccepted(Offer offer, RespondToOfferResponse response)
	{
		Appointment newAppointment = response.getAppointment();
		offersList.remove(offer);
		offer.setStatus(Offer.OfferStatus.Accepted);

		insertAcceptedOfferedAppointment(offer, newAppointment);
	}

	/**
	 *
	 * @param apiOffer the accepted offer
	 * @param newAppointment the appointment booked from the offer
     */
	private void insertAcceptedOfferedAppointment(Offer apiOffer, Appointment newAppointment)
	{
		//now put the newAppt in appropriate position
		AutoWaitListAppointment oldAppt = apiOffer.getParent().getLinkedAppointment();
		if (oldAppt == null)
		{
			addAppointmentToList(newAppointment, futureList);
		}
		else
		{
			replaceAppointmentInList(newAppointment, oldAppt.getCSN(), futureList);
		}
		populateVisibleUpcomingList();
	}

	private void viewAllOffers()
	{
		// Posts every non-Active offer of every entry as viewed, but only when the auto wait list
		// is on and offersList is non-empty.
		if (this.isAutoWaitlistAllowed && isAutoWaitListAvailable && offersList != null && offersList.size() > 0)
		{
			ArrayList<Offer> offers = new ArrayList<Offer>();

			for (WaitListEntry entry : entriesList)
			{
				for (Offer offer : entry.getOffers())
				{
					if (offer.getStatus() != Offer.OfferStatus.Active)
					{
						offers.add(offer);
					}
				}
			}

			int numOffers = offers.size();
			if (numOffers > 0) //could be 0 if all offers are active
			{
				WPOfferDisplayManager.postOffersViewed(offers.toArray(new Offer[numOffers]));
			}
		}
	}

	private void setupAdapters()
	{
		// Each adapter is created lazily and only once, but the master adapter is rebuilt on every
		// call, so a section that becomes available later is added on the next call.
		setupOffersAdapter();
		setupFutureAdapter();
		setupPastAdapter();
		setupMasterAdapter();
	}

	private void setupOffersAdapter()
	{
		// Created only if offers exist at this moment; with an empty offers list there is no
		// offers section until a later call finds some.
		if (this.isAutoWaitlistAllowed && isAutoWaitListAvailable && offersAdapter == null && offersList.size() > 0)
		{
			offersAdapter = new OffersAdapter(this, offersList, this);
		}
	}

	private void setupFutureAdapter()
	{
		// Created even without upcoming access when scheduling is allowed, so the section can hold
		// the new-appointment row. It binds visibleUpcomingList and the badge count.
		if ((isFutureAllowed || schedulingType != SchedulingType.UNALLOWED)
			&& futureAdapter == null)
		{
			futureAdapter = new AppointmentListAdapter(this,
				R.layout.future_appointment_list_item, visibleUpcomingList, AppointmentListAdapter.AppointmentType.FUTURE, badgeNum);
		}
	}

	private void setupPastAdapter()
	{
		if (isPastAllowed && pastAdapter == null)
		{
			pastAdapter = new AppointmentListAdapter(this, R.layout.past_appointment_list_item, pastList, AppointmentListAdapter.AppointmentType.PAST);
			// Attached once, together with the past adapter, because past appointments are the
			// only paged section.
			growableListView.setOnScrollListener(new GrowableListener(this));
		}
	}

	private void setupMasterAdapter()
	{
		sectionAdapter = new SectionListAdapter(this, false);

		if (offersAdapter != null)
		{
			sectionAdapter.addList(getString(R.string.wp_appointments_offersheader), offersAdapter);
		}

		if (futureAdapter != null) //check will be false if not allowed because those are the criteria for at least initializing
		{
			// The header wording depends on whether the section lists appointments or only offers
			// scheduling.
			if (isFutureAllowed == true)
			{
				sectionAdapter.addList(getString(R.string.appointments_upcoming), futureAdapter);
			}
			else
			{
				sectionAdapter.addList(getString(R.string.wp_scheduledescription), futureAdapter);
			}
		}

		if (pastAdapter != null)
		{
			sectionAdapter.addList(getString(R.string.appointments_past), pastAdapter);
		}

		growableListView.setAdapter(sectionAdapter);
		// Without a past section there is nothing to page, so the list is marked done immediately.
		if (isPastAllowed == false)
		{
			growableListView.markAsDone();
		}
	}

	/**
	 * Builds an intent whose CSN extra makes onCreate open the future appointment screen for that
	 * appointment.
	 */
	public static Intent makeIntent(Context context, String chiefCompNotesId) {
		Intent res = new Intent(context, AppointmentsActivity.class);
		res.putExtra(EXTRAS_CSN, chiefCompNotesId);
		return res;
	}


	private SchedulingType getSchedulingType()
	{
		// Returns UNALLOWED; because the field is final, every check of schedulingType sees that
		// value.
		return SchedulingType.UNALLOWED;
	}

	@Override
	protected void shcSetupTitle() {
		// The title is the patient name kept in the session.
		getSupportActionBar().setTitle((String) Session.get("sPatientName"));
		getSupportActionBar().setSubtitle("Appointments");
	}

	private CharSequence getTimeText(Appointment appointment, boolean includeTimeColor)
	{
		CharSequence timeText;

		// Surgery appointments show an AM or PM label chosen from their time-of-day text, or null
		// when that text contains neither. Other appointments show the time followed by a short
		// zone name; with includeTimeColor, the zone part is colored and sized.
		if (appointment.isSurgery())
		{
			String surgeryTimeOfDay = appointment.getSurgeryTimeOfDay();

			if (surgeryTimeOfDay.contains("am"))
			{
				timeText = getString(R.string.futureappointment_amappointment);
			}
			else if (surgeryTimeOfDay.contains("pm"))
			{
				timeText = getString(R.string.futureappointment_pmappointment);
			}
			else
			{
				timeText = null;
			}
		}
		else
		{
			Date dateTime = appointment.getDate();

			String timeZoneDisplayName = "";
			String timeString = null;
			TimeZone timeZone = appointment.getTimeZone();
			if (timeZone != null)
			{
				// Telemedicine switches to the device zone only when the appointment has a zone;
				// an appointment without one is formatted with no zone name.
				if (appointment.isTelemedicine())
				{
					timeZone = TimeZone.getDefault();
				}

				timeString = WPDate.DateToString(this, dateTime, WPDate.DateFormatType.TIME, timeZone);

				// The daylight or standard zone name is chosen for the appointment's own date, not
				// for the current date.
				boolean displayDaylightTimeName = timeZone.useDaylightTime() && timeZone.inDaylightTime(dateTime);
				timeZoneDisplayName = timeZone.getDisplayName(displayDaylightTimeName, TimeZone.SHORT, WPLocale.getLocale());
			}
			else
			{
				timeString = WPDate.DateToString(this, dateTime, WPDate.DateFormatType.TIME);
			}

			timeText = timeString;

			if (!WPString.isNullOrEmpty(timeZoneDisplayName))
			{
				// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 52.6
				// becomes 53.
				float timeZoneTextSize = WPUI.spToPx(this, 20);
				CharacterStyle[] emptySpans = new CharacterStyle[0];
				CharacterStyle[] timeZoneSpans = includeTimeColor
					? new CharacterStyle[] { new ForegroundColorSpan(getResources().getColor(R.color.LabelColor)),
					new AbsoluteSizeSpan((int)(timeZoneTextSize + 0.5f)) }
					: emptySpans;
				timeText = WPUI.formatStrings(this, new String[] { timeString, timeZoneDisplayName },
					R.string.wp_futureappointmenttime_timetimezone, new CharacterStyle[][] { emptySpans, timeZoneSpans });
			}
		}

		return timeText;
	}

	/**
	 * No preparation is needed before a new page is requested.
	 */
	@Override
	public void aboutToGrow()
	{

	}

	@Override
	public MyChartActivity getActivity()
	{
		return this;
	}


	/**
	 * Layout holding the list, the loading view and the container that setupBasicLayout looks up.
	 */
	@Override
	protected int layoutID() {
		return R.layout.appointments;
	}
}
