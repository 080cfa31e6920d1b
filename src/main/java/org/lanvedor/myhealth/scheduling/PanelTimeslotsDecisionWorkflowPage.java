/*
 * A workflow page that lets the user choose between two ways of picking times for a multi-visit
 * panel, launches the slot-picking activity, and marks itself complete once every component has a
 * selected slot. One of setupLayoutForTicketScheduling or setupLayoutForDirectScheduling must run
 * first. They set the ticket or visit type from which every later method reads its component
 * array, and the ticket takes precedence when it is set. Changing the radio choice sets the flow
 * mode and clears earlier picks. The start button sends that mode and the source data through the
 * host activity's result launcher, and refreshComponentsTimeslots copies the returned picks back
 * by index and revalidates.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitAppointmentType;

public class PanelTimeslotsDecisionWorkflowPage extends WorkflowPage {

    /**
     * Starts false, so the cards flow is sent unless a check change to the flexible option has
     * been seen.
     */
    private boolean isFlexibleFlow = false;

    /* RadioGroup for showing the two available options to select the time slots. */
    RadioGroup optionsGroup;

    /* Radio Button for card selection flow. */
    RadioButton cardsRB;

    /* Radio Button for flexible selection flow. */
    RadioButton flexibleRB;

    Button startSelectionBtn;

    /* Starting layout for slots selection. */
    ViewGroup slotsSelectionlayout;

    /* Layout to show when slots selection is complete. */
    ViewGroup selectionCompletedLayout;

    /* Saving the page's user answers. */
    ArrayList<String> answerIdsList = new ArrayList<>();

    /* Scheduling Ticket Info. */
    OrionAppointmentSchedulingTicket schedulingTicket = null;

    /* Panel Visit Type (from direct scheduling) flow. */
    OrionVisitAppointmentType panelVisitType = null;

    /**
     * Only inflates the layout; the view fields and listeners are assigned in setupView, so they
     * stay null until one of the two setup methods runs.
     */
    public PanelTimeslotsDecisionWorkflowPage(Context context, String pageId) {
        super(context);

        // Get the page layout view from inflater:
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pageLayout = inflater.inflate(R.layout.schedule_panel_timeslots_decision_page, null);

        mPageId = pageId;

        // Set the View that was inflated as this pages layout:
        setContentView(pageLayout);

        // Both the ticket and direct flows report the same step type from
        // ScheduleAppointmentPagesFlow.
        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.PanelTimeslotsOptions.toString();
    }

    /**
     * Setup the layout for panel timeslots flow from ticket scheduling.
     */
    public void setupLayoutForTicketScheduling(OrionAppointmentSchedulingTicket ticket)  {
        schedulingTicket = ticket;
        setupView();
    }

    /**
     * Setup the layout for panel timeslots flow from direct scheduling.
     */
    public void setupLayoutForDirectScheduling(OrionVisitAppointmentType visitType)  {
        panelVisitType = visitType;
        setupView();
    }

    /**
     * Each call clears the existing picks, looks up the views again and replaces both listeners,
     * so calling it repeatedly does not stack handlers.
     */
    private void setupView() {
        // Clear any existing time slots if any and reset flow to start again.
        clearSlotsOnSlotsSelectionRestart();

        optionsGroup = findViewById(R.id.timeslots_decision_radioGroup);
        cardsRB = findViewById(R.id.cards_rb);
        flexibleRB = findViewById(R.id.flexible_rb);
        slotsSelectionlayout = findViewById(R.id.slots_selection_layout);
        selectionCompletedLayout = findViewById(R.id.selection_completed_layout);

        SpannableStringBuilder cardsTitleBuilder = new SpannableStringBuilder();
        SpannableStringBuilder flexibleTitleBuilder = new SpannableStringBuilder();

        Typeface customRegularFont = SHCCustomFont.fromString("sanspro_regular", getContext());
        Typeface customSemiboldFont = SHCCustomFont.fromString("sanspro_semibold", getContext());

        // Setup the cards RB title.
        cardsTitleBuilder.append("Save some time");
        cardsTitleBuilder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(customSemiboldFont), 0,
                cardsTitleBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int len = cardsTitleBuilder.length();
        cardsTitleBuilder.append("\nThis option will automatically select times based on availability.");
        // The span starts at len + 1 to skip the newline, so for the 14-character "Save some time"
        // the regular font covers index 15 to the end.
        cardsTitleBuilder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(customRegularFont), len + 1,
                cardsTitleBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        cardsRB.setText(cardsTitleBuilder);

        // Setup the flexible RB title.
        flexibleTitleBuilder.append("Stay flexible");
        flexibleTitleBuilder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(customSemiboldFont), 0,
                flexibleTitleBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int len1 = flexibleTitleBuilder.length();
        flexibleTitleBuilder.append("\nThis option allows you to select available time slots separately.");
        // "Stay flexible" is 13 characters, so the regular font starts at index 14, just after the
        // newline.
        flexibleTitleBuilder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(customRegularFont), len1 + 1,
                flexibleTitleBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        flexibleRB.setText(flexibleTitleBuilder);

        optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.cards_rb) {
                    isFlexibleFlow = false;
                } else if (i == R.id.flexible_rb) {
                    isFlexibleFlow = true;
                }

                // Switching options throws away picks made under the other mode, and validatePage
                // then returns the page to its incomplete state.
                clearSlotsOnSlotsSelectionRestart();
                validatePage();
            }
        });

        startSelectionBtn = findViewById(R.id.start_time_selection_btn);
        startSelectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPanelTimeslotsActivity();
            }
        });

        // Selections were just cleared, so any non-empty component array fails validation here and
        // the start layout is shown with navigation hidden.
        validatePage();
    }

    /**
     * Clears the selected slots of all panel components:
     * 1. When the page is loaded.
     * 2. When the user switches back and forth on the options during multi visit booking.
     */
    private void clearSlotsOnSlotsSelectionRestart()  {
        ArrayList<OrionPanelBundleComponentData> panelComponentsList;
        if(schedulingTicket != null) {
            // The new list holds the same component objects, so setting null through it changes
            // the ticket's or visit type's own components.
            panelComponentsList = new ArrayList<OrionPanelBundleComponentData>(Arrays.asList(schedulingTicket.getMultiAppointmentData()));
        }
        else {
            panelComponentsList = new ArrayList<OrionPanelBundleComponentData>(Arrays.asList(panelVisitType.getMultiAppointmentData()));
        }

        for(int i = 0 ; i <  panelComponentsList.size(); i++) {
            panelComponentsList.get(i).setSelectedTimeSlot(null);
        }
    }

    private void launchPanelTimeslotsActivity()  {
        Intent intent = new Intent(this.getContext(), PanelTimeslotsActivity.class);
        // PanelTimeslotsActivity reads this to choose between the card-based and
        // separate-selection flows.
        intent.putExtra("TimeslotsSelectionFlexible", isFlexibleFlow);

        // The host is cast to TicketSchedulingActivity for tickets and to
        // ScheduleAppointmentActivity otherwise, so a different host would throw
        // ClassCastException at launch.
        if(schedulingTicket != null) {
            intent.putExtra("IsTicketScheduling", true);
            intent.putExtra("DecisionTreeId", schedulingTicket.getDecisionTreeId());
            // For tickets the scheduling index is the visit type id; the direct branch sends the
            // mobile schedule index instead.
            intent.putExtra("SchedulingIndex", schedulingTicket.getVisitTypeId());
            intent.putExtra("TicketFromDate", schedulingTicket.getFromDate());
            intent.putExtra("TicketToDate", schedulingTicket.getToDate());
            intent.putExtra("isBundleAppointment", schedulingTicket.isBundleAppointment());
            intent.putExtra("PanelComponentsData", schedulingTicket.getMultiAppointmentData());
            ((TicketSchedulingActivity) this.getContext()).getPanelTimeslotsResultLauncher().launch(intent);
        }
        else  {
            // The direct branch sends no isBundleAppointment extra, so the activity's default of
            // false applies, and the empty dates leave its date fields empty.
            intent.putExtra("IsTicketScheduling", false);
            intent.putExtra("DecisionTreeId", panelVisitType.getDecisionTreeId());
            intent.putExtra("SchedulingIndex", panelVisitType.getMobileScheduleIndex());
            intent.putExtra("TicketFromDate", "");
            intent.putExtra("TicketToDate", "");
            intent.putExtra("PanelComponentsData", panelVisitType.getMultiAppointmentData());
            ((ScheduleAppointmentActivity) this.getContext()).getPanelTimeslotsResultLauncher().launch(intent);
        }


    }

    /**
     * Refreshes the panel component list with the new slots obtained during panel timeslots selection.
     * @param updatedList Updated list of panel components with selected slots.
     */
    public void refreshComponentsTimeslots(ArrayList<OrionPanelBundleComponentData> updatedList) {
        // Selections are copied by position, so updatedList must list components in the same order
        // and be no longer than the component array; a longer list throws
        // IndexOutOfBoundsException.
        ArrayList<OrionPanelBundleComponentData> pagesComponentsList;
        if(schedulingTicket != null) {
            pagesComponentsList = new ArrayList<OrionPanelBundleComponentData>(Arrays.asList(schedulingTicket.getMultiAppointmentData()));
        }
        else {
            pagesComponentsList = new ArrayList<OrionPanelBundleComponentData>(Arrays.asList(panelVisitType.getMultiAppointmentData()));
        }

        for(int i = 0 ; i < updatedList.size(); i++) {
            pagesComponentsList.get(i).setSelectedTimeSlot(updatedList.get(i).getSelectedTimeSlot());
        }

        validatePage();
    }


    @Override
    public ValidationResult validatePage() {
        ValidationResult validationResult = new ValidationResult();
        // Validate if timeslots are selected for all the components.
        OrionPanelBundleComponentData[] components = null;
        if(schedulingTicket != null) {
            components = schedulingTicket.getMultiAppointmentData();
        }
        else {
            components = panelVisitType.getMultiAppointmentData();
        }

        // With a null array the loop is skipped and the result keeps whatever mPassed value it was
        // constructed with.
        if (components != null) {
            for (OrionPanelBundleComponentData comp : components) {
                if (comp.getSelectedTimeSlot() == null) {
                    validationResult.mPassed = false;
                    break;
                }
            }
        }

        // Now set the proper action buttons and layout for this page.
        if(validationResult.mPassed) {
            // Once every component has a slot, the start button layout gives way to the completed
            // layout and navigation is shown.
            setPageState(PageState.Complete);
            slotsSelectionlayout.setVisibility(View.GONE);
            selectionCompletedLayout.setVisibility(View.VISIBLE);
            this.setNavigationButtonVisibility(true);
        }
        else {
            // A missing slot hides navigation so the flow cannot advance, and shows the start
            // layout so selection can begin again.
            setPageState(PageState.Incomplete);
            setNavigationButtonVisibility(false);
            slotsSelectionlayout.setVisibility(View.VISIBLE);
            selectionCompletedLayout.setVisibility(View.GONE);
        }

        return validationResult;
    }

    @Override
    public void cleanupOnBackButtonTap() {
        // Picks are discarded on back so a return to this page starts fresh; navigation is then
        // shown again even though the picks are gone.
        super.cleanupOnBackButtonTap();
        // Clear the slots for the panel components.

        OrionPanelBundleComponentData[] components = null;
        if(schedulingTicket != null) {
            components = schedulingTicket.getMultiAppointmentData();
        }
        else {
            components = panelVisitType.getMultiAppointmentData();
        }

        if(components != null) {
            for (OrionPanelBundleComponentData comp : components) {
                if (comp.getSelectedTimeSlot() != null) {
                    comp.setSelectedTimeSlot(null);
                }
            }
        }

        // Show the next button again.
        setNavigationButtonVisibility(true);
    }

    /**
     * Reflects the last radio change handled since setup, or false if none was seen.
     */
    public boolean isFlexibleFlow()  {
        return isFlexibleFlow;
    }
}
