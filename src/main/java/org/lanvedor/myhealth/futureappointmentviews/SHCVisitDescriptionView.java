/*
 * A LinearLayout that inflates a visit summary layout and fills it from one of three sources: a
 * booked appointment, a single-visit scheduling review, or a panel bundle review built from
 * several component slots. The constructors inflate the layout and set typefaces. A caller then
 * invokes a setup method, which looks up the child views, writes the date, time, arrival time and
 * duration, and shows or hides each part. The booked-appointment path also wires the cancel and
 * reschedule rows to a listener registered through setClickListener, while both review paths hide
 * the buttons row. Time lines can carry a time zone abbreviation in a muted, resized span.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.scheduling.SchedulingDataManager;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentReviewInfo;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitQuestionnaire;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;

public class SHCVisitDescriptionView extends LinearLayout {

    /**
     * These stay null until a setup method runs, because only the setup methods assign them;
     * setupFonts uses its own local lookups instead.
     */
    TextView mVisitTypeTextView, mVisitDateTextView, mVisitTimeTextView, mArrivalTimeTextView, mVisitDurationTextView, mInstructionsHeaderView;
    ImageView mArrivalReasonImageView;

    /**
     * Read at click time rather than captured, so setClickListener may be called before or after
     * setupLayout and still take effect.
     */
    private DescriptionViewButtonsClickedListener mButtonsClickListener;

    /**
     * Set in setupLayout from the teal color resource and used only to tint the cancel icon.
     */
    int userColor;

    /**
     * Inflation must come before setupFonts, which finds the inflated children by id and would get
     * null views otherwise; the other two constructors repeat the same order.
     */
    public SHCVisitDescriptionView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shc_visit_description_view, this);
        this.setupFonts(context);
    }

    public SHCVisitDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shc_visit_description_view, this);
        this.setupFonts(context);
    }

    public SHCVisitDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.shc_visit_description_view, this);
        this.setupFonts(context);
    }

    /**
     * With a null appointment nothing is looked up beyond the views, and the description layout
     * keeps whatever visibility the inflated layout gave it.
     */
    public void setupLayout(final Appointment appointment) {
        mVisitTypeTextView = (TextView) findViewById(R.id.type_textview);
        mVisitDateTextView = (TextView) findViewById(R.id.date_textview);
        mVisitTimeTextView = (TextView) findViewById(R.id.time_textview);
        mVisitDurationTextView = (TextView) findViewById(R.id.duration_textview);
        mArrivalTimeTextView = (TextView) findViewById(R.id.arrivaltime_textview);
        mArrivalReasonImageView = (ImageView) findViewById(R.id.arrivalreason_imageview);
        mInstructionsHeaderView = (TextView) findViewById(R.id.instructions_header_textview);
        userColor = ContextCompat.getColor(getContext(), R.color.shcTeal);
        final LinearLayout descriptionLayout = (LinearLayout) findViewById(R.id.description_layout);

        if (appointment != null) {
            // E-visits and on-demand video visits are treated alike here; the flag later hides the
            // date line, the duration and the reschedule row.
            boolean isEVisit = appointment.isEVisit() || appointment.isOnDemandVideoVisit();

            WPUtil.showIfPresent(mVisitTypeTextView, appointment.getVisitTypeName());

            TimeZone tz;
            if (appointment.isTelemedicine()) {
                // Telemedicine appointments are shown in the local time zone
                tz = TimeZone.getDefault();
            } else {
                tz = appointment.getTimeZone();
            }

            // The date uses the zone picked above, so a telemedicine visit shows the day as it
            // falls on the device, while other visits show the day in the appointment's own zone.
            String apptDateString = WPDate.DateToString(getContext(), appointment.getDate(),
                    WPDate.DateFormatType.FULL, tz);
            mVisitDateTextView.setText(apptDateString);
            mVisitDateTextView.setVisibility(isEVisit ? GONE : VISIBLE);

            // An empty result means no separate arrival line: either the time is TBD, it is a
            // surgery, there is no arrival time, or the arrival equals the start time.
            String arrivalTimeText = getArrivalTimeString(appointment, true);
            if (!appointment.isInpatientContext()) {
                mVisitTimeTextView.setVisibility(VISIBLE);
                // With an arrival line, the start time goes in the smaller time view as a "begins
                // at" phrase. Without one, the start time itself takes the arrival view's place as
                // the main line, and the time view and info icon are hidden.
                if (!WPString.isNullOrEmpty(arrivalTimeText)) {
                    CharSequence timeText = getTimeText(appointment, true, true);
                    WPUtil.showIfPresent(mVisitTimeTextView, timeText);
                } else {
                    CharSequence timeText = getTimeText(appointment, true, false);
                    WPUtil.showIfPresent(mArrivalTimeTextView, timeText);
                    mArrivalReasonImageView.setVisibility(GONE);
                    mVisitTimeTextView.setVisibility(GONE);
                }
            } else {
                mVisitTimeTextView.setVisibility(GONE);
            }

            // No duration for inpatient, composite or e-visit appointments
            if (!appointment.isInpatientContext() && !appointment.isCompositeAppointment()
                    && appointment.isDurationDisplayable() && !isEVisit) {
                // getApptDurationString can still return null, for example when the duration is
                // zero minutes, in which case showIfPresent decides whether the view stays shown.
                mVisitDurationTextView.setVisibility(VISIBLE);
                String durationText = SHCVisitDescriptionView.this.getApptDurationString(appointment);
                WPUtil.showIfPresent(mVisitDurationTextView, durationText);
            } else {
                mVisitDurationTextView.setVisibility(GONE);
            }


            // The reason is captured as final so the click handler below can show it in an alert
            // along with the "arrive by" wording of the same time.
            final String arrivalReason = appointment.getEarlyArrivalReason();
            // The info icon only appears when there is both an arrival line and a reason to
            // explain it; in every other case it is hidden.
            if (!WPString.isNullOrEmpty(arrivalTimeText)) {
                WPUtil.showIfPresent(mArrivalTimeTextView, arrivalTimeText);
                if (!WPString.isNullOrEmpty(arrivalReason)) {
                    mArrivalReasonImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MyChartActivity) getContext()).displayOkAlert(arrivalReason,
                                    getArrivalTimeString(appointment, false), false);
                        }
                    });
                    mArrivalReasonImageView.setContentDescription(arrivalReason);
                } else {
                    mArrivalReasonImageView.setVisibility(GONE);
                }
            } else {
                mArrivalReasonImageView.setVisibility(GONE);
            }

            // For a composite appointment, each component's non-empty instruction is appended on
            // its own line. Inpatient stays drop instructions entirely. Only the header's
            // visibility depends on the result.
            String instructions = appointment.getPatientInstruction();
            if (appointment.isCompositeAppointment()) {
                for (Appointment comp: appointment.getComponentAppointments()) {
                    if (!TextUtils.isEmpty(comp.getPatientInstruction())) {
                        instructions += "\n";
                        instructions += comp.getPatientInstruction();
                    }
                }
            } else if (appointment.isInpatientContext()) {
                instructions = "";
            }
            if (!TextUtils.isEmpty(instructions)) {
                mInstructionsHeaderView.setVisibility(VISIBLE);
            } else {
                mInstructionsHeaderView.setVisibility(GONE);
            }

            // A pending cancel request wins over any allowed flag, so an appointment with a
            // request already sent never shows the cancel row.
            boolean isCancelable = isAppointmentCancelable(appointment);

            // Setup the cancel appointment button
            final RelativeLayout cancelLayout = (RelativeLayout) findViewById(R.id.cancel_layout);
            // Both conditions must hold for the row to show: the appointment must be cancelable
            // and at least one of the two cancel feature flags must be on.
            if (!isCancelable || !(WPUtil.isFeatureEnabled("APPTCANCEL") ||
                    WPUtil.isFeatureEnabled("APPTDIRCANCEL"))) {
                cancelLayout.setVisibility(GONE);
            } else {
                final ImageView cancelImageView = (ImageView) findViewById(R.id.cancel_image);
                // Tints the icon's drawable in place with userColor, so the color must be
                // assigned, as it is a few lines above, before this runs.
                SHCMiscUtilities.colorifyImage(userColor, cancelImageView.getDrawable());
                cancelLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mButtonsClickListener != null) {
                            mButtonsClickListener.onCancelButtonClick();
                        }
                    }
                });
            }

            // Setup the reschedule button, which only shows up if the appointment allows rescheduling,
            // not based on the presence of any features
            final RelativeLayout rescheduleLayout = (RelativeLayout) findViewById(R.id.reschedule_layout);
            // Unlike cancel, no feature flag is checked. An e-visit never offers rescheduling,
            // even if the appointment allows it.
            if (!isEVisit && appointment.isReschedulingAllowed()) {
                rescheduleLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mButtonsClickListener != null) {
                            mButtonsClickListener.onRescheduleButtonClick();
                        }
                    }
                });
            } else {
                // The divider sits between the two buttons, so it goes with the reschedule row; if
                // only cancel remains, no stray line is drawn.
                findViewById(R.id.reschedule_cancel_divider).setVisibility(GONE);
                rescheduleLayout.setVisibility(GONE);
            }

            // Shown last, after every child's visibility has been decided.
            descriptionLayout.setVisibility(VISIBLE);
        }
    }
    /**
     * Fills the view before booking from review data and the chosen slot. The buttons row is
     * always hidden here because there is no appointment yet to cancel or reschedule. Neither
     * argument may be null, since both are dereferenced unguarded.
     */
    public void setupLayoutForSchedulingReview(OrionVisitSchedulingReview appt, String visitType, OrionVisitSchedulingSlot selectedSlot) {
        mVisitTypeTextView = (TextView) findViewById(R.id.type_textview);
        mVisitDateTextView = (TextView) findViewById(R.id.date_textview);
        mVisitTimeTextView = (TextView) findViewById(R.id.time_textview);
        mVisitDurationTextView = (TextView) findViewById(R.id.duration_textview);
        mArrivalTimeTextView = (TextView) findViewById(R.id.arrivaltime_textview);
        mArrivalReasonImageView = (ImageView) findViewById(R.id.arrivalreason_imageview);
        LinearLayout descriptionLayout = (LinearLayout) findViewById(R.id.description_layout);
        LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);
        buttonsLayout.setVisibility(GONE);

        // Label precedence: a questionnaire held by the scheduling singleton wins, then a
        // non-empty visitType, and otherwise the literal default stays.
        mVisitTypeTextView.setText("Appointment");
        OrionVisitQuestionnaire visitQuestionnaire = SchedulingDataManager.getInstance().getQuestionnaire();
        if (visitQuestionnaire != null) {
            mVisitTypeTextView.setText(visitQuestionnaire.getVisitTypeName());
        } else if (!WPString.isNullOrEmpty(visitType)) {
            mVisitTypeTextView.setText(visitType);
        }

        // Set up arrival time if it differs from the selected slot's start time
        if (!TextUtils.isEmpty(appt.getArrivalTime()) && !appt.getArrivalTime().equals(selectedSlot.getAvailableTimeSlot())) {
            // An arrival time is shown only when it is non-empty and differs from the slot start.
            // Both are compared as raw strings, so equal instants written differently count as
            // different.
            setupArrivalTimeForReview(appt.getArrivalTime(), selectedSlot);
            setupDateTime(selectedSlot, true);
        } else {
            setupDateTime(selectedSlot, false);
        }

        // Setup duration portion with duration from scheduling review or stored selected slot (if no duration is in the review data)
        if (appt.getAppointmentLength() == 0 && TextUtils.isEmpty(selectedSlot.getTimeSlotLength())) {
            // The line is hidden only when both sources are empty: the review length is zero and
            // the slot length string is empty.
            mVisitDurationTextView.setVisibility(GONE);
        } else {
            mVisitDurationTextView.setVisibility(VISIBLE);
            // The review's own length is preferred, for example 45 becomes "45 minutes
            // appointment". The slot length is a preformatted string, so only " appointment" is
            // appended to it.
            if (appt.getAppointmentLength() > 0) {
                mVisitDurationTextView.setText((Integer.toString(appt.getAppointmentLength()) + " minutes appointment"));
            } else {
                mVisitDurationTextView.setText(selectedSlot.getTimeSlotLength() + " appointment");
            }

        }

        descriptionLayout.setVisibility(VISIBLE);
    }

    /**
     * Same as the single-visit review, but for a bundle of components. Both the review's component
     * array and componentsData must have at least one element, because index 0 is read unguarded
     * and supplies the arrival, date and time.
     */
    public void setupLayoutForPanelSchedulingReview(OrionPanelBundleSchedulingReview panelReview, String visitType,
                                                     ArrayList<OrionPanelBundleComponentData> componentsData) {
        mVisitTypeTextView = (TextView) findViewById(R.id.type_textview);
        mVisitDateTextView = (TextView) findViewById(R.id.date_textview);
        mVisitTimeTextView = (TextView) findViewById(R.id.time_textview);
        mVisitDurationTextView = (TextView) findViewById(R.id.duration_textview);
        mArrivalTimeTextView = (TextView) findViewById(R.id.arrivaltime_textview);
        mArrivalReasonImageView = (ImageView) findViewById(R.id.arrivalreason_imageview);
        LinearLayout descriptionLayout = (LinearLayout) findViewById(R.id.description_layout);
        LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);
        buttonsLayout.setVisibility(GONE);

        mVisitTypeTextView.setText("Appointment");
        if (!WPString.isNullOrEmpty(visitType)) {
            mVisitTypeTextView.setText(visitType);
        }

        // Set up arrival time if it differs from the first component's selected slot start time
        String panelArrivalTime = panelReview.getComponentsReviewInfo()[0].getArrivalTime();
        // The first component's slot defines the bundle's start, so arrival is compared against
        // it, not against any later component.
        String panelSlotTime = componentsData.get(0).getSelectedTimeSlot().getAvailableTimeSlot();
        if (!TextUtils.isEmpty(panelArrivalTime) && !panelArrivalTime.equals(panelSlotTime)) {
            setupArrivalTimeForReview(panelArrivalTime, componentsData.get(0).getSelectedTimeSlot());
            setupDateTime(componentsData.get(0).getSelectedTimeSlot(), true);
        } else {
            setupDateTime(componentsData.get(0).getSelectedTimeSlot(), false);
        }

        // Setup duration portion with the summed durations of all components in the review data
        int panelDuration = 0;
        // Durations are summed across all components, for example 30 + 15 + 20 gives "65 minutes
        // appointment". Zero-length components add nothing.
        for (OrionPanelBundleComponentReviewInfo component: panelReview.getComponentsReviewInfo() ) {
            panelDuration += component.getAppointmentLength();
        }
        if (panelDuration > 0) {
            mVisitDurationTextView.setText((Integer.toString(panelDuration) + " minutes appointment"));
        } else {
            mVisitDurationTextView.setVisibility(GONE);
        }

        descriptionLayout.setVisibility(VISIBLE);
    }

    /**
     * Writes the date and start time for a review slot. When arrivalTimeShown is false, the start
     * time goes in the arrival view as the main line and the small time view is hidden, the same
     * arrangement setupLayout uses when there is no separate arrival.
     */
    private void setupDateTime (OrionVisitSchedulingSlot selectedSlot, boolean arrivalTimeShown) {
        Date startDate;

        // The slot start is an epoch-milliseconds string. A non-numeric value makes Long.parseLong
        // throw NumberFormatException, which this method does not catch.
        long timeLong = Long.parseLong(selectedSlot.getAvailableTimeSlot());
        startDate = new Date(timeLong);

        TimeZone tz;
        // Review times are always rendered in this fixed zone, regardless of the device zone.
        tz = TimeZone.getTimeZone("America/Los_Angeles");
        mVisitDateTextView.setText(WPDate.DateToString(getContext(), startDate, WPDate.DateFormatType.FULL, tz)); // the day in the zone of the time shown
        // Whether the abbreviation is the standard or the daylight form comes from the slot's own
        // flag, not from the date being formatted.
        String timezoneAbbrev = tz.getDisplayName(selectedSlot.isDaylightSavingTime(), TimeZone.SHORT, WPLocale.getLocale());
        String timeText = WPDate.DateToString(getContext(), startDate, WPDate.DateFormatType.TIME, tz);


        float textSizePx;
        // The zone abbreviation is drawn at 28sp when the time is the main line and at 14sp when
        // it is the smaller "begins at" line under an arrival time.
        if (!arrivalTimeShown) {
            textSizePx = WPUI.spToPx(getContext(), 28);
        } else {
            textSizePx = WPUI.spToPx(getContext(), 14);
        }
        // One span array per format argument: the time gets no styling, and the abbreviation gets
        // gray plus the absolute size.
        CharacterStyle[] emptyStyle = new CharacterStyle[]{};
        CharacterStyle[] style = new CharacterStyle[2];
        style[0] = new ForegroundColorSpan(getResources().getColor(R.color.shcPrimaryGray));
        // Adding 0.5 before the cast rounds to the nearest pixel, so 14sp at scale 1.5 gives 21.0
        // and then 21, and 28sp at scale 2.75 gives 77.0 and then 77.
        style[1] = new AbsoluteSizeSpan((int) (textSizePx + 0.5f));
        CharacterStyle[][] timeZoneStyle = new CharacterStyle[][] { emptyStyle, style};
        CharSequence slotTimeText = WPUI.formatStrings(getContext(), new String[] {timeText, timezoneAbbrev},  R.string.wp_futureappointmenttime_timetimezone, timeZoneStyle);

        String beginTimeString;
        // With an arrival line present, the start time is wrapped in the "begins at" phrase;
        // otherwise it is shown bare.
        if (arrivalTimeShown) {
            beginTimeString = getContext().getString(R.string.wp_futureappointment_begin_at_time, new Object[] {slotTimeText});
        } else {
            beginTimeString = slotTimeText.toString();
        }

        if (arrivalTimeShown) {
            mVisitTimeTextView.setText(beginTimeString);
        } else {
            mArrivalTimeTextView.setText(beginTimeString);
            mArrivalReasonImageView.setVisibility(GONE);
            mVisitTimeTextView.setVisibility(GONE);
        }
    }

    /**
     * Formats the review arrival time, given as epoch milliseconds, in the same fixed zone as
     * setupDateTime, so the two lines agree. Any info icon is hidden because reviews carry no
     * arrival reason.
     */
    private void setupArrivalTimeForReview(String arrivalTime, OrionVisitSchedulingSlot slot) {
        Date arrivalDate;
        TimeZone tz;
        long arrivalTimeLong = Long.parseLong(arrivalTime);
        arrivalDate = new Date(arrivalTimeLong);
        tz = TimeZone.getTimeZone("America/Los_Angeles");
        tz.getDisplayName(slot.isDaylightSavingTime(), TimeZone.SHORT, WPLocale.getLocale());
        String arrivalTimeText = getContext().getString(R.string.wp_futureappointment_arrivaltime, new Object[]{ WPDate.DateToString(getContext(), arrivalDate, WPDate.DateFormatType.TIME, tz) });
        mArrivalTimeTextView.setText(arrivalTimeText);
        mArrivalReasonImageView.setVisibility(GONE);
    }

    /**
     * Returns the time line for a booked appointment: TBD wording, an am/pm label for surgeries,
     * or the formatted time. The phrase is optionally wrapped as "begins at", and a zone
     * abbreviation is appended only when the device and the appointment hours differ. The result
     * may be null for a surgery with no am/pm marker.
     */
    private CharSequence getTimeText(Appointment appt, boolean larger, boolean showArrivalAt) {
        CharSequence timeText;
        if (appt.isTimeTBD()) {
            timeText = getContext().getString(R.string.wp_futureappointment_time_tbd);
        } else if (appt.isSurgery()) {
            // Matching is a case-sensitive substring check, so "7:30 am" picks the morning label
            // and "AM" matches neither, which yields null.
            if (appt.getSurgeryTimeOfDay().contains("am")) {
                timeText = getContext().getString(R.string.futureappointment_amappointment);
            } else if (appt.getSurgeryTimeOfDay().contains("pm")) {
                timeText = getContext().getString(R.string.futureappointment_pmappointment);
            } else {
                timeText = null;
            }
        } else {
            Date apptTime = appt.getDate();
            String tzAbbrev = "";
            TimeZone tz = appt.getTimeZone();
            if (tz != null) {
                // Phone and video visits are shown in the local time zone
                TimeZone displayTz = tz;
                // Phone and video visits, detected from the instruction text, are formatted in the
                // device zone. The abbreviation check below still compares against the
                // appointment's own zone.
                if (SHCMiscUtilities.isPhoneAppointment(appt.getPatientInstruction()) ||
                        SHCMiscUtilities.isVideoAppointment(appt.getPatientInstruction(), appt.isTelemedicine())) {
                    displayTz = TimeZone.getDefault();
                }
                timeText = WPDate.DateToString(getContext(), apptTime, WPDate.DateFormatType.TIME, displayTz);
                // Picks the daylight or standard abbreviation by asking whether the display zone
                // is in daylight time at the appointment instant, not at the current time.
                boolean daylight = displayTz.useDaylightTime() && displayTz.inDaylightTime(apptTime);
                // When the device and appointment hours currently match, the abbreviation stays
                // empty and the plain time is returned without the span formatting below.
                if (!compareLocalAndApptTimezones(TimeZone.getDefault(), tz)) {
                    tzAbbrev = displayTz.getDisplayName(daylight, TimeZone.SHORT, WPLocale.getLocale());
                }
            } else {
                timeText = WPDate.DateToString(getContext(), apptTime, WPDate.DateFormatType.TIME);
            }
            // The wrap happens before the zone is appended, so the abbreviation lands after the
            // whole "begins at" phrase.
            if (showArrivalAt) {
                timeText = getContext().getString(R.string.wp_futureappointment_begin_at_time, new Object[]{timeText});
            }
            if (!WPString.isNullOrEmpty(tzAbbrev)) {
                float textSizePx;
                if (!showArrivalAt) {
                    textSizePx = WPUI.spToPx(getContext(), 28);
                } else {
                    textSizePx = WPUI.spToPx(getContext(), 14);
                }
                CharacterStyle[] emptyStyle = new CharacterStyle[]{};
                CharacterStyle[] style = new CharacterStyle[]{};
                // Without larger, the abbreviation is still appended but with an empty span set,
                // so it takes the text view's own size and color.
                if (larger) {
                    style = new CharacterStyle[2];
                    style[0] = new ForegroundColorSpan(getResources().getColor(R.color.shcPrimaryGray));
                    style[1] = new AbsoluteSizeSpan((int) (textSizePx + 0.5f));
                }
                CharacterStyle[][] timeZoneStyle = new CharacterStyle[][]{emptyStyle, style};
                // timeText may already be a plain String here, since the getString wrap above
                // returns one, so toString is needed to pass it as a format argument.
                timeText = WPUI.formatStrings(getContext(), new String[]{timeText.toString(), tzAbbrev}, R.string.wp_futureappointmenttime_timetimezone, timeZoneStyle);
            }
        }
        return timeText;
    }

    /**
     * Reads the current hour of day from a fresh Calendar in its default zone, then re-reads it
     * after switching to the appointment zone. For example, 14 in both gives true. The comparison
     * is by hour only, and at the current instant rather than the appointment's.
     */
    private boolean compareLocalAndApptTimezones(TimeZone localTZ, TimeZone apptTZ) {
        Calendar cal = Calendar.getInstance();
        int localTZHrs = cal.get(Calendar.HOUR_OF_DAY);
        cal.setTimeZone(apptTZ);
        return localTZHrs == cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the localized minutes string only for displayable, non-surgery durations above zero;
     * otherwise it returns null, so callers must treat null as no duration.
     */
    private String getApptDurationString(Appointment appt) {
        if (appt.isDurationDisplayable() && !appt.isSurgery()) {
            int duration = appt.getDurationMinutes();
            if (duration > 0) {
                return getContext().getString(R.string.wp_futureappointmenttime_duration, duration);
            }
        }
        return null;
    }

    /**
     * arrivalAt picks the wording: "arrival time" for the on-screen line, or "arrive by" for the
     * alert shown from the info icon. Both format the same instant in the same zone rule as the
     * date line.
     */
    private String getArrivalTimeString(Appointment appt, boolean arrivalAt) {
        if (isAppointmentTimeDisplayable(appt)) {
            Date arrivalDate = appt.getArrivalDateTime();

            // An arrival equal to the start date adds nothing, so it yields the same empty string
            // as a missing arrival, and callers then use the single-line layout.
            if (arrivalDate != null && !arrivalDate.equals(appt.getDate())) {
                TimeZone tz;
                if (appt.isTelemedicine()) {
                    tz = TimeZone.getDefault();
                } else {
                    tz = appt.getTimeZone();
                }

                return arrivalAt ? getContext().getString(R.string.wp_futureappointment_arrivaltime,
                        WPDate.DateToString(getContext(), arrivalDate,
                                WPDate.DateFormatType.TIME, tz)) :
                        getContext().getString(R.string.wp_futureappointment_arriveby_time,
                                WPDate.DateToString(getContext(), arrivalDate,
                                        WPDate.DateFormatType.TIME, tz));
            }
        }
        return "";
    }

    /**
     * Shared by the arrival logic: TBD times and surgeries have no exact clock time, so they never
     * get an arrival line.
     */
    private boolean isAppointmentTimeDisplayable(Appointment appt) {
        return !appt.isTimeTBD() && !appt.isSurgery();
    }

    /**
     * Order matters: a request already sent returns false before the allowed flags are checked.
     * Otherwise either direct cancel or a cancel request is enough.
     */
    private boolean isAppointmentCancelable(Appointment appt) {
        if (appt.isCancelRequestSent()) {
            return false;
        }

        boolean isCancelable;

        if (appt.isCancelDirectAllowed()) {
            isCancelable = true;
        } else if (appt.isCancelRequestAllowed()) {
            isCancelable = true;
        } else {
            isCancelable = false;
        }

        return isCancelable;
    }

    /**
     * Runs right after inflation in every constructor. It applies the semibold face to the type,
     * time and arrival lines and the regular face to the date and duration lines, using local
     * lookups because the fields are not yet assigned.
     */
    private void setupFonts(Context context) {
        Typeface semiboldTypeface = SHCCustomFont.fromString("sanspro_semibold", context);
        Typeface regularTypeface = SHCCustomFont.fromString("sanspro_regular", context);

        TextView mVisitTypeTextView = (TextView) findViewById(R.id.type_textview);
        TextView mVisitTimeTextView = (TextView) findViewById(R.id.time_textview);
        TextView mArrivalTimeTextView = (TextView) findViewById(R.id.arrivaltime_textview);

        mVisitTypeTextView.setTypeface(semiboldTypeface);
        mVisitTimeTextView.setTypeface(semiboldTypeface);
        mArrivalTimeTextView.setTypeface(semiboldTypeface);

        TextView mVisitDateTextView = (TextView) findViewById(R.id.date_textview);
        TextView mVisitDurationTextView = (TextView) findViewById(R.id.duration_textview);

        mVisitDateTextView.setTypeface(regularTypeface);
        mVisitDurationTextView.setTypeface(regularTypeface);
    }

    /**
     * Passing null is tolerated: the click handlers check for null and then do nothing.
     */
    public void setClickListener(DescriptionViewButtonsClickedListener listener) {
        mButtonsClickListener = listener;
    }

    /**
     * Implemented by the host to react to the two action rows; each callback fires only if its row
     * was made clickable in setupLayout.
     */
    public interface DescriptionViewButtonsClickedListener {
        void onCancelButtonClick();
        void onRescheduleButtonClick();
    }
}
