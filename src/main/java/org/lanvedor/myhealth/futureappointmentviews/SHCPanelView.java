/*
 * Lays out a collapsible list of a panel appointment's component visits, one
 * SHCPanelAppointmentView per component, inside a layout that every constructor inflates into this
 * LinearLayout. setupLayout fills the list. It merges the patient instructions of the parent and
 * all components into one text shared by every row, pairs each row with the provider network
 * status at the same position, and wires the header to show or hide the list.
 * updateLayoutWithPaidCopay then marks rows paid by matching getAppointmentCsn, so it depends on
 * the container that setupLayout looks up.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.FutureAppointmentFragment;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.model.futureappointments.OrionProviderInsuranceNetworkStatus;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionProvidersNetworkStatus;

public class SHCPanelView extends LinearLayout {
    ViewGroup multiplePanelAppointmentsButtonView;
    ViewGroup multiplePanelAppointmentsContainer;
    /**
     * Starts true, so the first tap on the header collapses the list.
     */
    boolean panelsDisplayed = true;

    public SHCPanelView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.shc_visit_panels_view, this);
    }

    public SHCPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.shc_visit_panels_view, this);
    }

    public SHCPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.shc_visit_panels_view, this);
    }

    public void setupLayout(Appointment appt, OrionProvidersNetworkStatus providersNetworkStatus, FutureAppointmentFragment futureAppointmentFragment) {
        // Both views are looked up here rather than in the constructors, so the container field
        // stays null until setupLayout runs.
        multiplePanelAppointmentsButtonView = (ViewGroup) findViewById(R.id.multiple_panel_appts_button_layout);
        multiplePanelAppointmentsContainer = (ViewGroup) findViewById(R.id.panel_appointments_container);

        ArrayList<Appointment> panelAppointments = new ArrayList<>(appt.getComponentAppointments());

        // Clearing first lets setupLayout run again on the same view without stacking rows from an
        // earlier call.
        if(multiplePanelAppointmentsContainer.getChildCount()>0)
            multiplePanelAppointmentsContainer.removeAllViews();

        // Only entries with a non-empty instruction contribute, each as visit type name, newline,
        // instruction, newline. For example, parent "Lab"/"Fast" and component "Draw"/"Bring ID"
        // give "Lab\nFast\nDraw\nBring ID\n".
        String instructions = "";
        if(!TextUtils.isEmpty(appt.getPatientInstruction()))
            instructions += appt.getVisitTypeName()+"\n"+appt.getPatientInstruction()+"\n";

        for(Appointment a : panelAppointments){
            if(!TextUtils.isEmpty(a.getPatientInstruction()))
                instructions += a.getVisitTypeName()+"\n"+a.getPatientInstruction()+"\n";
        }

        // Stays null when the response or its array is null or the array is empty, which sends
        // every row down the null branch below.
        OrionProviderInsuranceNetworkStatus[] providerInsuranceStatuses = null;
        if(providersNetworkStatus != null && providersNetworkStatus.getProvidersNetworkStatuses() != null && providersNetworkStatus.getProvidersNetworkStatuses().length>0){
            providerInsuranceStatuses = providersNetworkStatus.getProvidersNetworkStatuses();
        }

        for(int i=0;i<panelAppointments.size();i++){
                SHCPanelAppointmentView appointmentView = new SHCPanelAppointmentView(getContext());
                // Statuses are matched to components by position only: with three components and
                // two statuses, the third row gets null.
                if(providerInsuranceStatuses != null && i<providerInsuranceStatuses.length)
                    appointmentView.setupView(panelAppointments.get(i), instructions, providerInsuranceStatuses[i], futureAppointmentFragment);
                else
                    appointmentView.setupView(panelAppointments.get(i), instructions, null, futureAppointmentFragment);

                multiplePanelAppointmentsContainer.addView(appointmentView);
        }

        multiplePanelAppointmentsButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!panelsDisplayed) {
                    ((ImageView) findViewById(R.id.right_caretarrow)).setImageDrawable(getContext().getDrawable(R.drawable.icn_collapse_up_arrow));
                    multiplePanelAppointmentsContainer.setVisibility(VISIBLE);
                    panelsDisplayed = true;
                } else {
                    ((ImageView) findViewById(R.id.right_caretarrow)).setImageDrawable(getContext().getDrawable(R.drawable.icn_expand_down_arrow));
                    multiplePanelAppointmentsContainer.setVisibility(GONE);
                    panelsDisplayed = false;
                }
            }
        });
    }

    public void updateLayoutWithPaidCopay(String panelToUpdate, boolean panelsPaymentPending){
        // An empty or null key changes nothing; otherwise every row whose CSN equals it is
        // updated. The cast holds because setupLayout adds only SHCPanelAppointmentView rows.
        if(!TextUtils.isEmpty(panelToUpdate)){
            for(int i=0;i<multiplePanelAppointmentsContainer.getChildCount();i++){
                SHCPanelAppointmentView panelItem = (SHCPanelAppointmentView)multiplePanelAppointmentsContainer.getChildAt(i);
                if(panelItem.getAppointmentCsn().equals(panelToUpdate))
                    panelItem.updateLayoutForPaidCopay(panelsPaymentPending);
            }
        }
    }

}
