package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.AutoWaitListAppointment;
import epic.mychart.appointments.Offer;
import epic.mychart.appointments.WaitListEntry;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Will display a FastPass offer for an appointment
 */
public class SHCFastPassOfferView extends LinearLayout {

    /**
     * Becomes true once setupLayout finds an active offer, even if the container is then hidden
     * for lack of a linked appointment. Nothing here sets it back to false.
     */
    public boolean offerExists = false;
    TextView mStatusTextView;
    TextView mAccept, mDecline;
    LinearLayout mContentLayout;
    RelativeLayout mContainerLayout;
    OfferViewListener mListener;

    /**
     * Only inflates; child views are looked up in setupLayout, so the fields stay null until it
     * has run.
     */
    public SHCFastPassOfferView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.wp_offercell, this);
    }

    public SHCFastPassOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.wp_offercell, this);
    }

    public SHCFastPassOfferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.wp_offercell, this);
    }

    public void setupLayout(Appointment appointment) {
        Offer offer = getOffer(appointment);
        mContainerLayout = (RelativeLayout) findViewById(R.id.wp_container_layout);
        // Hide if there's no offer OR if the offer is inactive
        if (offer == null || offer.getStatus() != Offer.OfferStatus.Active) {
            mContainerLayout.setVisibility(GONE);
            return;
        }
        offerExists = true;
        mContainerLayout.setVisibility(VISIBLE);
        mContentLayout = (LinearLayout) findViewById(R.id.wp_offercell_content);
        mStatusTextView = (TextView) findViewById(R.id.wp_offercell_status);
        mAccept = (TextView) findViewById(R.id.wp_offercell_info_accept);
        mDecline = (TextView) findViewById(R.id.wp_offercell_info_decline);

        // Both rows need the linked appointment, so an offer without one is hidden.
        if(offer.getParent().getLinkedAppointment() != null)
            showActiveOffer(offer);
        else
            mContainerLayout.setVisibility(GONE);
    }

    /**
     * Returns the active (if there is one) offer for this appointment's waitlist entry
     */
    private Offer getOffer(final Appointment appointment) {
        WaitListEntry entry = appointment.getWaitListEntry();
        if (entry != null) {
            ArrayList<Offer> offers = entry.getOffers();
            // A missing entry, a null or empty list, or a list with no active offer all lead to
            // null.
            if (offers != null && offers.size() > 0) {
                // Sort the offers so the first active one in order is returned.
                Collections.sort(offers);
                // The sort above has reordered, in place, the list that getOffers returned.
                for (Offer offer : offers) {
                    if (offer.getStatus() == Offer.OfferStatus.Active) {
                        return offer;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns either the time the offer expires or the current time as a fallback
     */
    private CharSequence getExpirationTimeChars(final Offer offer) {
        Date expDate = offer.getExpirationInstantUTC();
        if (expDate == null) {
            // With no expiration instant the current time is shown, which formats with the "today"
            // wording.
            expDate = new Date();
        }
        return formatActiveStatusText(expDate);
    }

    /**
     * Gives the status text for an active offer, worded by whether the date is today, tomorrow or later.
     */
    private CharSequence formatActiveStatusText(final Date expDate) {
        String formattedTime = WPDate.DateToString(getContext(), expDate, WPDate.DateFormatType.TIME);
        int formatId;
        if (WPDate.isToday(expDate)) {
            formatId = R.string.wp_offercell_status_active_today;
        } else if (WPDate.isTomorrow(expDate)) {
            formatId = R.string.wp_offercell_status_active_tomorrow;
        } else {
            // 0 serves as a sentinel because Android never assigns 0 as a resource ID.
            formatId = 0; // falls through to the format with the full date
        }
        if (formatId != 0) {
            // The today and tomorrow formats take only the time; the general format below takes
            // the date and then the time, in that order.
            return WPUI.formatStrings(getContext(), new String[]{formattedTime}, formatId, null);
        }
        String formattedDate = WPDate.DateToString(getContext(), expDate, WPDate.DateFormatType.DAY_WITH_DATE);
        String[] headerStrings = {formattedDate, formattedTime};
        return WPUI.formatStrings(getContext(), headerStrings, R.string.wp_offercell_status_active, null);
    }

    /**
     * Displays the active status section and generates the offered appointment
     */
    private void showActiveOffer(final Offer myOffer) {

        final CharSequence offerExpTimeChars = getExpirationTimeChars(myOffer);
        mStatusTextView.setText("Earlier Appointment Available" + "\n" +offerExpTimeChars);

        // Remove rows added by an earlier setupLayout call
        for (int i = mContentLayout.getChildCount() - 1; i >= 0; i--) {
            if (Integer.valueOf(R.layout.wp_offercell_info).equals(mContentLayout.getChildAt(i).getTag())) {
                mContentLayout.removeViewAt(i);
            }
        }

        // Create a row for the offered appointment
        setupAppointmentContent(myOffer.getOfferedAppointment(),
                getContext().getString(R.string.wp_offercell_info_header_offer));

        // Create a row for the current appointment
        setupAppointmentContent(myOffer.getParent().getLinkedAppointment(),
                getContext().getString(R.string.wp_offercell_info_header_keep));

        // mListener is read at tap time, so setClickListener may be called before or after
        // setupLayout.
        mAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Check for null listener (not set) or pending requests (avoid double activity).
                if (mListener != null && !myOffer.isRequestPending()) {
                    mListener.onAcceptClick(myOffer);
                }
            }
        });
        mDecline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Check for null listener (not set) or pending requests (avoid double activity).
                if (mListener != null && !myOffer.isRequestPending()) {
                    mListener.onDeclineClick(myOffer);
                }
            }
        });
    }

    /**
     * Creates a row of offered appointment content on the offer cell
     */
    private void setupAppointmentContent(AutoWaitListAppointment autoWaitListAppointment, String headerText) {
        // With a null parent, the inflated root's layout attributes are not applied; the row takes
        // the default parameters of mContentLayout when added.
        View apptContent = LayoutInflater.from(this.getContext()).inflate(R.layout.wp_offercell_info, null);
        apptContent.setTag(R.layout.wp_offercell_info);
        TextView headerView = (TextView) apptContent.findViewById(R.id.wp_offercell_info_header);

        // Find UI elements for the offered apt
        TextView visitTypeView = (TextView) apptContent.findViewById(R.id.wp_offercell_info_visittype);
        TextView dateView = (TextView) apptContent.findViewById(R.id.wp_offercell_info_date);
        TextView departmentView = (TextView) apptContent.findViewById(R.id.wp_offercell_info_department);
        // Fill in the UI with offered apt content
        fillInApptInfo(autoWaitListAppointment, visitTypeView, dateView, departmentView);

        // Both rows use the keep backgrounds whatever the header text, and the content background
        // is set again on each call.
        headerView.setBackgroundResource(R.drawable.wp_offercell_info_header_keep_background);
        mContentLayout.setBackgroundResource(R.drawable.wp_offercell_info_content_keep_background);

        headerView.setText(headerText);

        // Rows are appended; rows from an earlier setupLayout call are removed in showActiveOffer.
        mContentLayout.addView(apptContent);
    }

    /**
     * Fills the visit type, date and department views with the appointment's details
     */
    private void fillInApptInfo(AutoWaitListAppointment appointment, TextView visitTypeView,
                            TextView dateView, TextView departmentView) {
        // The provider and its department are dereferenced without checks, so the appointment must
        // carry both.
        WPProvider provider = appointment.getProvider();

        String providerWithTitle = provider.getName();
        String location = provider.getDepartment().getName();
        String visitType = appointment.getVisitTypeName();
        Date date = appointment.getDateTime();

        // Visit Type
        visitTypeView.setText(visitType + " with " + providerWithTitle);

        // Department
        departmentView.setText(location);

        // Date
        String formattedDate = WPDate.DateToString(getContext(), date, WPDate.DateFormatType.DAY_WITH_RELATIVE_DATE, appointment.getTimeZone());
        // Date and time are formatted in the appointment's own time zone.
        String formattedTime = WPDate.DateToString(getContext(), date, WPDate.DateFormatType.TIME, appointment.getTimeZone());

        dateView.setText(formattedDate + " at " + formattedTime);
    }

    public void setClickListener(final OfferViewListener clickListener) {
        mListener = clickListener;
    }

    /**
     * Allows implementers to respond to taps on this view's buttons
     */
    public interface OfferViewListener {
        void onAcceptClick(Offer offer);
        void onDeclineClick(Offer offer);
    }
}
