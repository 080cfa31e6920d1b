/*
 * Builds the scheduling workflow page where the user declines an invitation ticket and picks a
 * reason for it. The constructor inflates the layout and labels the page. setupLayout must then be
 * called with the ticket: it fills in the visit name or the bundle components, and adds one radio
 * button per decline reason taken from SchedulingDataManager. Checking a button stores the
 * matching reason and revalidates, so the page state turns Complete only once a reason is held.
 * getSelectedReason hands that reason to whoever submits the decline.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionTicketDeclineReasonCode;

public class TicketDeclineWorkflowPage extends WorkflowPage {

    /**
     * Filled in setupLayout; each reason's array index is also its radio button id, which is how
     * the change listener maps a checked button back to a reason.
     */
    private OrionTicketDeclineReasonCode[] ticketDeclineReasonCodes;
    private OrionAppointmentSchedulingTicket mTicketToDecline;
    /**
     * Stays null until the user checks a radio button, and validatePage treats null as incomplete.
     */
    private OrionTicketDeclineReasonCode mSelectedReason;

    private boolean declineSuccess = false;


    TextView visitNameTV;
    private View mRootView;

    private RadioGroup reasonChoices;



    public TicketDeclineWorkflowPage(Context context, String pageId) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout parameters are not applied here;
        // setContentView attaches the view to the page.
        mRootView= inflater.inflate(R.layout.schedule_ticket_decline_view, null);

        this.mPageId = pageId;
        this.setContentView(mRootView);

        // Ties this page to the DeclineTicket step of the appointment pages flow.
        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.DeclineTicket.toString();
        mBottomButtonTitle = "Decline Invitation";

    }

    /**
     * Must run after construction and before the page is shown, since it looks up the views and
     * the reason list. A second call would add another set of radio buttons and bundle rows to the
     * same containers.
     */
    public void setupLayout(OrionAppointmentSchedulingTicket ticketToDecline) {


        mTicketToDecline = ticketToDecline;


        // The shared data manager must already hold visit specialties when this runs.
        ticketDeclineReasonCodes = SchedulingDataManager.getInstance().getVisitSpecialties().getDeclineReasons();
        reasonChoices = findViewById(R.id.reasons_radioGroup);
        visitNameTV = findViewById(R.id.visit_name);

        // Set the visit name/names
        if (!ticketToDecline.isBundleAppointment()) {
            String visitName = ticketToDecline.getDisplayName();
            // Without a display name the title view is hidden and the specialty line is left as
            // laid out.
            if (!TextUtils.isEmpty(visitName)) {
                visitNameTV.setText(ticketToDecline.getDisplayName());
                if (!TextUtils.isEmpty(ticketToDecline.getSpecialtyName())) {
                    TextView specialtyTV = findViewById(R.id.visit_specialty);
                    specialtyTV.setText(ticketToDecline.getSpecialtyName());
                    specialtyTV.setVisibility(View.VISIBLE);
                }
            } else {
                visitNameTV.setVisibility(View.GONE);
            }
        } else {
            // for bundle/group appointment
            ViewGroup visitsContainerVG = findViewById(R.id.bundle_visits_container);

            // With three components in the ticket, the loop below adds three
            // PanelDescriptionVisitView rows.
            ArrayList<OrionPanelBundleComponentData> componentsData = new ArrayList<>(Arrays.asList(ticketToDecline.getMultiAppointmentData()));

            visitNameTV.setText("Appointment Group");

            // The container is made visible only when there is at least one component, so an empty
            // bundle shows just the group title.
            if (componentsData.size() > 0) {

                // create layout line for each visit
                for (OrionPanelBundleComponentData data : componentsData) {

                    PanelDescriptionVisitView visitView = new PanelDescriptionVisitView(getContext());

                    visitView.setupLayout(data.getVisitTypeName());

                    visitsContainerVG.addView(visitView);
                }

                visitsContainerVG.setVisibility(View.VISIBLE);
            }

        }

        Typeface semiBold = SHCCustomFont.fromString("sanspro_semibold", getContext());

        // populate with the decline reason titles
        int id = 0;
        for (OrionTicketDeclineReasonCode reason : ticketDeclineReasonCodes) {

            RadioButton rb = new RadioButton(getContext());
            rb.setText(reason.getReasonTitle());

            rb.setTypeface(semiBold);

            rb.setTextColor(getResources().getColor(R.color.shcGray, null));

            rb.setTextSize(18f);

            rb.setGravity(Gravity.CENTER_VERTICAL);

            // Ids run 0, 1, 2 in array order. With reasons A, B, C, checking B reports checkedId
            // 1, which indexes back to B in the listener.
            rb.setId(id++);

            // Padding and margins are raw pixel values.
            rb.setPadding(8, 8, 50, 8);

            RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

            rprms.setMargins(0, 32, 15, 16);

            reasonChoices.addView(rb, rprms);
        }
        reasonChoices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mSelectedReason = ticketDeclineReasonCodes[checkedId];

                // Revalidating on each change moves the page to Complete as soon as a reason is
                // chosen.
                validatePage();
            }
        });

        // On a first call no reason is held yet, so the page starts Incomplete.
        validatePage();
    }

    @Override
    public ValidationResult validatePage() {

        // The result fails when no reason is held; otherwise mPassed keeps the value
        // ValidationResult starts with, and the page state follows it.
        ValidationResult result =  new ValidationResult ();

        if (mSelectedReason == null) {
            result.mPassed = false;
        }

        if (result.mPassed) {
            setPageState(PageState.Complete);
        }
        else {
            setPageState(PageState.Incomplete);
        }

        return result;
    }

    /**
     * Returns null before any selection.
     */
    public OrionTicketDeclineReasonCode getSelectedReason() {
        return mSelectedReason;
    }



}
