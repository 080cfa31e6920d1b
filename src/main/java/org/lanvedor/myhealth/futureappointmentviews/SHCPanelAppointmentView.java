/*
 * A compound view that inflates one panel-appointment layout and fills it from one of three
 * sources: a scheduled Appointment (setupView), an Appointment being canceled
 * (setupViewForCancellation), or a chosen slot from scheduling review
 * (setupViewForSchedulingReview). Each setup method looks up its child views by id into fields
 * before using them. The shared setupDescription and the phone and time helpers then read those
 * fields and mPanelAppointment, so that lookup must come first. Appointment times use the
 * appointment's own or the device's time zone. Review times are parsed from millisecond strings
 * and shown in a fixed America/Los_Angeles zone.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.Appointment.ECheckInStatus;
import epic.mychart.appointments.FutureAppointmentFragment;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPDate.DateFormatType;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

import java.util.Date;
import java.util.TimeZone;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.futureappointmentviews.listeners.CalendarViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.CopayViewListener;
import org.lanvedor.myhealth.futureappointmentviews.listeners.QuestionnaireViewListener;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog.DialogType;
import org.lanvedor.myhealth.scheduling.InsuranceProviderNetworkView;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentReviewInfo;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionProviderInsuranceNetworkStatus;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;

public class SHCPanelAppointmentView extends LinearLayout {
	/**
	 * Set by setupView or setupViewForCancellation. getAppointmentCsn and every click listener
	 * dereference it, so it must be assigned before either is used.
	 */
	Appointment mPanelAppointment;
	private TextView moreDetailsView;
	private TextView dateTV;
	private TextView arrivalTV;
	private TextView beginTimeTV;
	private TextView apptIconTV;
	private TextView facilityTV;
	private TextView addressTV;
	private TextView visitNameTV;
	private Button phoneButton;
	private ViewGroup moreDetailsContentLayout;
	/**
	 * Tracks the expand/collapse toggle. It starts false, so the first click on the more-details
	 * label shows the content layout.
	 */
	private boolean moreDetailsDisplayed = false;
	private boolean phoneAvailable = true;

	private SHCVisitCalendarView mCalendarView;
	private SHCVisitCopayView mCopayView;
	private SHCVisitQuestionnaireView mQuestView;
	private InsuranceProviderNetworkView insuranceProviderNetworkView;

	/**
	 * Each constructor inflates the same layout with this as parent, so the children become
	 * children of this view and the later findViewById calls in the setup methods can find them.
	 */
	public SHCPanelAppointmentView(Context context) {
		super(context);
		// Inflate special layout for panel appointments
		LayoutInflater.from(context).inflate(R.layout.shc_visit_panel_appt_view, this);
	}

	public SHCPanelAppointmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.shc_visit_panel_appt_view, this);
	}

	public SHCPanelAppointmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.shc_visit_panel_appt_view, this);
	}
	/**
	 * Called once after inflation for an upcoming appointment. The context must be a
	 * MyChartActivity, because the calendar listener, the phone dialog and the directions call all
	 * cast getContext() to it.
	 */
	public void setupView(Appointment appointment, String panelAppointmentsInstructions, OrionProviderInsuranceNetworkStatus insuranceProviderNetworkStatus, FutureAppointmentFragment fragment) {
		mPanelAppointment = appointment;
		arrivalTV = (TextView) findViewById(R.id.arrival_time_tv);
		apptIconTV = (TextView) findViewById(R.id.appt_icon);
		beginTimeTV = (TextView) findViewById(R.id.scheduled_time_tv);
		visitNameTV = (TextView) findViewById(R.id.visit_name_tv);
		addressTV = (TextView) findViewById(R.id.address_tv);
		phoneButton = (Button) findViewById(R.id.provider_phone_button);
		moreDetailsView = (TextView) findViewById(R.id.more_details_tv);

		visitNameTV.setText(appointment.getVisitTypeName());
		moreDetailsContentLayout = (ViewGroup) findViewById(R.id.more_details_layout);

		// Must follow the lookups above: with cancelling false, setupDescription writes to
		// arrivalTV, beginTimeTV, apptIconTV, moreDetailsView, addressTV and phoneButton. dateTV
		// is not looked up here and is not touched on this path.
		setupDescription(false);

		mCalendarView = findViewById(R.id.panel_calendar_view);
		mCalendarView.setupLayout(appointment, true);
		// The instructions string and appointment are handed to the calendar listener; the true
		// flag passed to setupLayout marks the calendar as belonging to a panel appointment.
		mCalendarView.setListener(new CalendarViewListener((MyChartActivity) this.getContext(), panelAppointmentsInstructions, appointment));

		mCopayView = findViewById(R.id.panel_copay_view);
		// With no copay, the copay view is neither populated nor given a listener and keeps
		// whatever state the layout defines. updateLayoutForPaidCopay still reaches it, since the
		// field is assigned either way.
		if (appointment.getCopay() != null) {
			mCopayView.setupLayoutForPanelAppointment(appointment);
			mCopayView.setListener(new CopayViewListener(fragment, appointment, null));
		}

		// The questionnaire section is only set up when eCheck-In doesn't apply yet
		mQuestView = findViewById(R.id.panel_quest_view);
		// Only the statuses NotNeeded, NotOffered, NotYetAvailable and Unknown set up the
		// questionnaire. Any other status leaves the questionnaire view unconfigured.
		if(appointment.getECheckInStatus() == ECheckInStatus.NotNeeded || appointment.getECheckInStatus() == ECheckInStatus.NotOffered || appointment.getECheckInStatus() == ECheckInStatus.NotYetAvailable || appointment.getECheckInStatus() == ECheckInStatus.Unknown){
			mQuestView.setupLayout(appointment, true);
			mQuestView.setListener(new QuestionnaireViewListener(fragment, appointment, true));
		}

		insuranceProviderNetworkView = (InsuranceProviderNetworkView) findViewById(R.id.provider_network_status_layout);
		OrionSecurityProfile profile = SHCApplication.getCurrentSecurityProfile();
		// All four conditions must hold: a current security profile, the INSNETWORKCHECK point, a
		// non-null status, and non-empty status and plan name. If any fails, the network view is
		// left as the layout defines it.
		if (profile != null && profile.hasSecurityPoints("INSNETWORKCHECK") && insuranceProviderNetworkStatus != null && !TextUtils.isEmpty(insuranceProviderNetworkStatus.getProviderNetworkStatus()) && !TextUtils.isEmpty(insuranceProviderNetworkStatus.getInsurancePlanName())) {
			insuranceProviderNetworkView.setupLayout(insuranceProviderNetworkStatus.getProviderNetworkStatus(), insuranceProviderNetworkStatus.getInsurancePlanName());
			insuranceProviderNetworkView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Without a primary department the phone button is hidden.
	 */
	private void setupPhoneSection() {

		// A missing department and a missing number are treated alike, so either one leads to the
		// hidden button below.
		String phone = mPanelAppointment.getPrimaryDepartment() != null ? mPanelAppointment.getPrimaryDepartment().getPhone() : null;
		if (WPString.isNullOrEmpty(phone))
			phoneButton.setVisibility(GONE);
		else {
			// The call icon goes in the left compound slot, which is index 0 of
			// getCompoundDrawables(). That drawable is then tinted teal in place.
			phoneButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
			Drawable phoneFix = phoneButton.getCompoundDrawables()[0];
			SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(),R.color.shcTeal), phoneFix);
			phoneButton.setText(phone);

			phoneButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The number is read again from the department at click time rather than
					// captured. The button is only wired when a department with a number existed
					// during setup.
					String phone = mPanelAppointment.getPrimaryDepartment().getPhone();
					if (!TextUtils.isEmpty(phone)) {
						((MyChartActivity) getContext()).displayMessageWithPhoneNumber(getResources().getString(R.string.call_dialog_title),
								getResources().getString(R.string.call_dialog_message), phone, DialogType.Confirm);
					}
				}
			});
		}
	}

	/**
	 * Populates the view for an appointment that is being canceled.
	 *
	 */
	public void setupViewForCancellation(Appointment appointment) {
		// Only the views the cancellation path writes to are looked up. With cancelling true,
		// setupDescription never touches moreDetailsView, addressTV or phoneButton.
		mPanelAppointment = appointment;
		dateTV = (TextView) findViewById(R.id.date_tv);
		arrivalTV = (TextView) findViewById(R.id.arrival_time_tv);
		apptIconTV = (TextView) findViewById(R.id.appt_icon);
		beginTimeTV = (TextView) findViewById(R.id.scheduled_time_tv);
		visitNameTV = (TextView) findViewById(R.id.visit_name_tv);

		visitNameTV.setText(appointment.getVisitTypeName());
		// Passing true shows the full date in dateTV, drops the duration suffix from the begin
		// time, and skips the address, phone and toggle wiring.
		setupDescription(true);
		// Calendar, copay and more-details sections are hidden outright, because a canceled visit
		// offers none of those actions.
		findViewById(R.id.panel_calendar_view).setVisibility(GONE);
		findViewById(R.id.panel_copay_view).setVisibility(GONE);
		findViewById(R.id.more_details_tv).setVisibility(GONE);
	}

	/**
	 * Sets up the visit view layout for a panel component in the scheduling review.
	 */
	public void setupViewForSchedulingReview(OrionPanelBundleComponentReviewInfo panelComponentReviewInfo, OrionPanelBundleComponentData panelData,
							   boolean showMoreDetails, boolean showDate, boolean showNetworkStatus) {
		apptIconTV = (TextView) findViewById(R.id.appt_icon);
		visitNameTV = (TextView) findViewById(R.id.visit_name_tv);
		arrivalTV = (TextView) findViewById(R.id.arrival_time_tv);
		apptIconTV = (TextView) findViewById(R.id.appt_icon);
		beginTimeTV = (TextView) findViewById(R.id.scheduled_time_tv);
		dateTV = (TextView) findViewById(R.id.date_tv);

		// Uses the same glyph that setupDescription writes, so review rows match the appointment
		// rows.
		apptIconTV.setText(String.valueOf('º'));			// The "icon" that's used in appts
		visitNameTV.setText(panelComponentReviewInfo.getVisitTypeName());

		OrionVisitSchedulingSlot timeSlot = panelData.getSelectedTimeSlot();
		// Must run after arrivalTV and beginTimeTV are looked up just above. It fills both from
		// the component's arrival time and the slot's start.
		setupArrivalBeginTimeForReview(panelComponentReviewInfo, panelData.getSelectedTimeSlot());

		moreDetailsContentLayout = (ViewGroup) findViewById(R.id.more_details_layout);
		findViewById(R.id.more_details_tv).setVisibility(View.GONE);		// No more details toggle for panel components

		if (showDate) {
			// The slot's available time is a decimal string of epoch milliseconds. A non-numeric
			// value makes Long.parseLong throw NumberFormatException.
			long millisecondsAsLong = Long.parseLong(timeSlot.getAvailableTimeSlot());
			Date appointmentDate = new Date(millisecondsAsLong);
			dateTV.setText((WPDate.DateToString(getContext(), appointmentDate, DateFormatType.FULL, TimeZone.getTimeZone("America/Los_Angeles"))));
			dateTV.setVisibility(VISIBLE);
		}

		OrionAppointmentDepartment department;
		// In review the details block is either hidden or shown fully expanded, with no toggle,
		// which is why the toggle label was hidden above.
		if (!showMoreDetails) {
			moreDetailsContentLayout.setVisibility(GONE);
		} else {
			facilityTV = (TextView) findViewById(R.id.appt_facility_name_tv);
			department = timeSlot.getDepartment();
			// An empty department name hides the facility label. A non-empty one makes it a link
			// that opens directions.
			if (!department.getName().equals("")) {
				facilityTV.setText(department.getName());
				facilityTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The address is built when the label is clicked, from the department
						// captured during setup.
						final String address = department.getOrionAddress().addressToString();
						WPUtil.getDirectionsToAddress((MyChartActivity) getContext(), address,
								"for future appointment", facilityTV);
					}
				});
			} else {
				facilityTV.setVisibility(GONE);
			}
			addressTV = (TextView) findViewById(R.id.address_tv);
			// If the formatted address is empty, addressTV keeps whatever text the layout gives
			// it.
			String addressForDepartment = department.getOrionAddress().addressToString();
			if (!addressForDepartment.equals("")) {
				addressTV.setText(addressForDepartment);
			}
			phoneButton = (Button) findViewById(R.id.provider_phone_button);
			// Captured as final so the click listener dials the number seen at setup time. It
			// mirrors setupPhoneSection, but reads the slot's department instead of the
			// appointment's.
			final String phone = department.getPhone();
			if (WPString.isNullOrEmpty(phone))
				phoneButton.setVisibility(GONE);
			else {
				phoneButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
				Drawable phoneFix = phoneButton.getCompoundDrawables()[0];
				SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(),R.color.shcTeal), phoneFix);
				phoneButton.setText(phone);

				phoneButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!TextUtils.isEmpty(phone)) {
							((MyChartActivity) getContext()).displayMessageWithPhoneNumber(getResources().getString(R.string.call_dialog_title),
									getResources().getString(R.string.call_dialog_message), phone, DialogType.Confirm);
						}
					}
				});
			}

			moreDetailsContentLayout.setVisibility(VISIBLE);
		}

		// Show the network status only when requested and the user has the security point
		if (showNetworkStatus) {
			insuranceProviderNetworkView = (InsuranceProviderNetworkView) findViewById(R.id.provider_network_status_layout);
			OrionSecurityProfile profile = SHCApplication.getCurrentSecurityProfile();
			if (profile != null && profile.hasSecurityPoints("INSNETWORKCHECK")) {
				// Unlike setupView, this path does not check that the network status or plan name
				// is non-empty before passing them on.
				insuranceProviderNetworkView.setupLayout(timeSlot.getProviderNetwork(), timeSlot.getInsurancePlanName());
				insuranceProviderNetworkView.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Compares the component's arrival string with the slot's start string as raw text. If arrival
	 * is empty or identical, for example both "1000", the arrival view is hidden and only the
	 * begin time is shown. Otherwise both are shown.
	 */
	private void setupArrivalBeginTimeForReview(OrionPanelBundleComponentReviewInfo panelComponentReviewInfo, OrionVisitSchedulingSlot timeSlot) {
		// Arrival and begin times
		String arrivalTimeString = panelComponentReviewInfo.getArrivalTime();
		String beginTimeString = timeSlot.getAvailableTimeSlot();
		TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");

		// Without a distinct arrival time, only show the begin time
		if (TextUtils.isEmpty(arrivalTimeString) || arrivalTimeString.equals(beginTimeString)) {
			arrivalTV.setVisibility(View.GONE);
			// The begin time is formatted in the fixed zone. Any non-empty slot length is appended
			// verbatim, so a length of "45" yields the begin text followed by " (45)".
			long arrivalMillisecondsAsLong = Long.parseLong(timeSlot.getAvailableTimeSlot());
			Date appointmentDate = new Date(arrivalMillisecondsAsLong);
			String string = getContext().getString(R.string.wp_futureappointment_begin_at_time, WPDate.DateToString(getContext(), appointmentDate, DateFormatType.TIME, timeZone));
			String slotLength = timeSlot.getTimeSlotLength();
			if (!TextUtils.isEmpty(slotLength)) {
				string += " (" + slotLength + ")";
			}
			WPUtil.showIfPresent(beginTimeTV, string);
		}else {	// Otherwise show both arrival and begin times
			// Reached only when the arrival string is non-empty and differs from the start string,
			// so it is parsed as milliseconds and written to arrivalTV.
			long arrivalMillisecondsAsLong = Long.parseLong(panelComponentReviewInfo.getArrivalTime());
			Date appointmentDate = new Date(arrivalMillisecondsAsLong);
			String arrivalString = getContext().getString(R.string.wp_futureappointment_arrivaltime, WPDate.DateToString(getContext(), appointmentDate, DateFormatType.TIME, timeZone));
			arrivalTV.setText(arrivalString);

			long millisecondsAsLong = Long.parseLong(timeSlot.getAvailableTimeSlot());
			Date beginDate = new Date(millisecondsAsLong);
			String string = getContext().getString(R.string.wp_futureappointment_begin_at_time, WPDate.DateToString(getContext(), beginDate, DateFormatType.TIME, timeZone));
			String slotLength = timeSlot.getTimeSlotLength();
			if (!TextUtils.isEmpty(slotLength)) {
				string += " (" + slotLength + ")";
			}
			WPUtil.showIfPresent(beginTimeTV, string);
		}
	}

	/**
	 * Shared by the normal and cancellation paths. The four branches below depend on which of the
	 * arrival and begin dates are null. When arrival is missing or matches the begin time, the
	 * begin text is put into arrivalTV and beginTimeTV is hidden, so a single time line appears.
	 */
	private void setupDescription(boolean cancelling) {
		apptIconTV.setText(String.valueOf('º'));			// The "icon" that's used in appts

		// When cancelling, show the date; telemedicine appointments use the device's time zone
		if (cancelling) {
			// The date line uses the device's zone for telemedicine and the appointment's zone
			// otherwise, matching how getTimeText formats the begin time.
			TimeZone timeZone;
			if (mPanelAppointment.isTelemedicine()) {
				timeZone = TimeZone.getDefault();
			} else {
				timeZone = mPanelAppointment.getTimeZone();
			}
			// Date
			String dateString = WPDate.DateToString(getContext(), mPanelAppointment.getDate(), DateFormatType.FULL, timeZone);
			dateTV.setText(dateString);
			dateTV.setVisibility(View.VISIBLE);
		}

		Date arrivalDateTime = mPanelAppointment.getArrivalDateTime();
		Date appointmentDate = mPanelAppointment.getDate();
		// With both dates missing, both time views are hidden and no time line is shown.
		if (arrivalDateTime == null && appointmentDate == null) {
			arrivalTV.setVisibility(View.GONE);
			beginTimeTV.setVisibility(View.GONE);

		} else if (arrivalDateTime != null && appointmentDate == null) {
			String arrivalTimeText = getArrivalTimeString(mPanelAppointment);
			arrivalTV.setText(arrivalTimeText);
			beginTimeTV.setVisibility(View.GONE);

		} else if (arrivalDateTime == null && appointmentDate != null) {
			// Arrival time is missing, so only the begin time is shown
			String beginTimeText = getTimeText(mPanelAppointment, cancelling);
			WPUtil.showIfPresent(arrivalTV, beginTimeText);
			beginTimeTV.setVisibility(View.GONE);

		} else {
			// The check compares formatted time strings rather than Date values, so two instants
			// that format identically count as the same time.
			if (isSameArrivalAndBeginTime(mPanelAppointment)) {
				// Only need to be concerned about the begin time.
				// Arrival time part will be hidden.
				String beginTimeText = getTimeText(mPanelAppointment, cancelling);
				WPUtil.showIfPresent(arrivalTV, beginTimeText);
				beginTimeTV.setVisibility(View.GONE);

			} else {
				// Both arrival and begin time are present and non-same.
				// Do UIs accordingly for each.
				String arrivalTimeText = getArrivalTimeString(mPanelAppointment);
				arrivalTV.setText(arrivalTimeText);
				String beginTimeText = getTimeText(mPanelAppointment, cancelling);
				WPUtil.showIfPresent(beginTimeTV, beginTimeText);
			}
		}
		// The toggle label appears only for non-canceled appointments. The cancellation path also
		// hides it explicitly.
		if (!cancelling) {
			moreDetailsView.setVisibility(View.VISIBLE);
		}

		// Hide the facility name view if there's none to display
		facilityTV = (TextView) findViewById(R.id.appt_facility_name_tv);
		// The name comes from the primary department when there is one, even if that name is
		// empty. Only without a primary department is the provider's department name used, and
		// only when non-empty.
		String departmentName = "";
		if (mPanelAppointment.getPrimaryDepartment() != null) {
			departmentName = mPanelAppointment.getPrimaryDepartment().getName();
		} else if (mPanelAppointment.getProvider() != null) {
			if (!TextUtils.isEmpty(mPanelAppointment.getProvider().getDepartmentName())) {
				departmentName = mPanelAppointment.getProvider().getDepartmentName();
			}
		}
		if (!TextUtils.isEmpty(departmentName)) {
			facilityTV.setText(departmentName);
			facilityTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The name may have come from the provider, with no department behind it. In
					// that case the click does nothing, because directions need the primary
					// department's address.
					if (mPanelAppointment.getPrimaryDepartment() == null) {
						return;
					}
					// Reads the department's getAddress() through toString(), whereas the review
					// path uses getOrionAddress().addressToString().
					String address = mPanelAppointment.getPrimaryDepartment().getAddress().toString();
					WPUtil.getDirectionsToAddress((MyChartActivity) getContext(), address,
							"for future appointment", facilityTV);
				}
			});
		} else {
			facilityTV.setVisibility(View.GONE);
		}

		// Make sure the address and phone are set up only if we're not cancelling.
		if (!cancelling) {
			// The address and phone read from the primary department; without one the address stays
			// empty and the phone is hidden.
			if (mPanelAppointment.getPrimaryDepartment() != null)
				addressTV.setText(mPanelAppointment.getPrimaryDepartment().getDisplayAddress());
			// Hides the phone button when there is no department or number. Otherwise it shows the
			// number with a tinted call icon and a confirm-call dialog on click.
			setupPhoneSection();

			moreDetailsView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Each click flips the flag and swaps the right-hand arrow: down when
					// collapsed, up when expanded. The flag and the layout visibility stay in step
					// only if nothing else changes that visibility.
					if (moreDetailsDisplayed) {

						// Hide it, set the "down arrow" on the right
						moreDetailsContentLayout.setVisibility(View.GONE);

						moreDetailsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_expand_down_arrow, 0);
						moreDetailsDisplayed = false;
					} else {

						//Show it, set the "up arrow" on the right
						moreDetailsContentLayout.setVisibility(View.VISIBLE);
						moreDetailsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_collapse_up_arrow, 0);
						moreDetailsDisplayed = true;
					}
				}
			});
		}
	}

	/**
	 * Throws NullPointerException if neither appointment-based setup method has been called.
	 */
	public String getAppointmentCsn() {
		return mPanelAppointment.getCSN();
	}

	/**
	 * Forwards to the copay view that setupView looked up, so it needs setupView to have run
	 * first.
	 */
	public void updateLayoutForPaidCopay(boolean hide) {
		mCopayView.updateLayout(hide);
	}

	/**
	 * Returns an empty string for time-TBD or surgery appointments, so arrivalTV is then set to
	 * blank text rather than hidden. Otherwise it always formats in the appointment's zone, even
	 * for telemedicine.
	 */
	private String getArrivalTimeString(Appointment appointment) {
		String arrivalTimeText = "";
		if (!appointment.isTimeTBD() && !appointment.isSurgery()) {
			Date arrivalDateTime = appointment.getArrivalDateTime();
			String arrivalTimeString = WPDate.DateToString(getContext(), arrivalDateTime, DateFormatType.TIME, appointment.getTimeZone());
			arrivalTimeText = getContext().getString(R.string.wp_futureappointment_arrivaltime, arrivalTimeString);
		}
		return arrivalTimeText;
	}

	/**
	 * For telemedicine the begin time uses the device's zone, otherwise the appointment's. A
	 * 30-minute duration when not cancelling gives the begin text plus " (30 min)". A zero or
	 * negative duration adds nothing.
	 */
	private String getTimeText(Appointment appointment, boolean cancelling) {
		// The duration is appended in parentheses unless cancelling
		Date appointmentDate = appointment.getDate();
		String beginTimeString;
		if (appointment.isTelemedicine()) {
			beginTimeString = WPDate.DateToString(getContext(), appointmentDate, DateFormatType.TIME, TimeZone.getDefault());
		} else {
			beginTimeString = WPDate.DateToString(getContext(), appointmentDate, DateFormatType.TIME, appointment.getTimeZone());
		}
		String beginTimeText = getContext().getString(R.string.wp_futureappointment_begin_at_time, beginTimeString);
		int duration = appointment.getDurationMinutes();
		if (duration > 0 && !cancelling) {
			beginTimeText += " (" + duration + " min)";
		}
		return beginTimeText;
	}

	/**
	 * Are the arrival and begin time fields same for this appointment?
	 *
	 * @param appointment Appointment object
	 * @return true if arrival and begin time are shown in one time field.
	 */
	private boolean isSameArrivalAndBeginTime(Appointment appointment) {
		// Both times are formatted as time-only in the appointment's zone, so the dates themselves
		// are not compared.
		Date arrivalDateTime = appointment.getArrivalDateTime();
		String arrivalTimeString = WPDate.DateToString(getContext(), arrivalDateTime, DateFormatType.TIME, appointment.getTimeZone());

		Date appointmentDate = appointment.getDate();
		String beginTimeString = WPDate.DateToString(getContext(), appointmentDate, DateFormatType.TIME, appointment.getTimeZone());
		// An equal result sends setupDescription down its single-time-line branch.
		if (arrivalTimeString.equals(beginTimeString)) {
			return true;
		} else {
			return false;
		}
	}
}
