/*
 * A card row for one panel-scheduling time slot that shows the time, visit name, facility and
 * address. When the user's security profile allows, it also shows the insurance network status.
 * All three constructors inflate the same layout into this view, so setupVisitLayout can find its
 * text views by id. The network status row is handed to InsuranceProviderNetworkView, which
 * controls its own visibility.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.lanvedor.myhealth.SHCApplication;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;

/**
 * A class that handles visits for panel scheduling
 */
public class PanelCardVisitView extends LinearLayout
{
    public PanelCardVisitView(Context context)
    {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.schedule_panel_card_visit_view, this);
    }

    public PanelCardVisitView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.schedule_panel_card_visit_view, this);
    }

    public PanelCardVisitView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.schedule_panel_card_visit_view, this);
    }

    //region Initialization

    /**
     * Sets up a layout for this view based on the passed in OrionVisitSchedulingSlot object.
     */
    public void setupVisitLayout(OrionVisitSchedulingSlot timeSlot, String visitName)
    {
        // Formats as a 12-hour clock with AM/PM, always in the Los Angeles time zone whatever the
        // device's own zone is.
        SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a");
        timeFormatter.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        // The slot string is read as milliseconds since the epoch; a non-numeric value throws
        // NumberFormatException.
        Date timeSlotDate = new Date(Long.parseLong(timeSlot.getAvailableTimeSlot()));

        //Display time slot
        TextView timeslotTv = (TextView) findViewById(R.id.arrival_time_tv);
        timeslotTv.setText(timeFormatter.format(timeSlotDate) + " - " + visitName);

        //Set structure name
        TextView structureNameTv = (TextView) findViewById(R.id.appt_facility_name_tv);
        // The slot's department and its address must be present, since both are dereferenced
        // without checks.
        structureNameTv.setText(timeSlot.getDepartment().getName());

        TextView appt_address_tv = (TextView) findViewById(R.id.address_tv);
        appt_address_tv.setText(timeSlot.getDepartment().getOrionAddress().addressToString());

        InsuranceProviderNetworkView networkView = (InsuranceProviderNetworkView) findViewById(R.id.provider_network_status_layout);

        // The network row is filled only if there is a current profile, it has the INSNETWORKCHECK
        // security point, and the slot reports a non-empty network value. Otherwise the row is
        // left as the inflated layout defines it.
        final OrionSecurityProfile securityProfile = SHCApplication.getCurrentSecurityProfile();
        // Because the network view is slightly different, we let it handle the layout visibility.
        if (securityProfile != null && securityProfile.hasSecurityPoints("INSNETWORKCHECK") &&
                !TextUtils.isEmpty(timeSlot.getProviderNetwork()))
        {
            networkView.setupLayout(timeSlot.getProviderNetwork(), timeSlot.getInsurancePlanName());
        }
    }
    //endregion
}
