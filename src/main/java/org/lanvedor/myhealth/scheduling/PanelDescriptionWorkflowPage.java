/*
 * A scheduling step that lists the names of the visit types in a panel and needs no input.
 * setupLayout adds one description row per panel component and then marks the page complete by
 * validating it. Validation never depends on content.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;

/**
 * Represents the panel description page listing the visit types of a panel
 */
public class PanelDescriptionWorkflowPage extends WorkflowPage
{

    public PanelDescriptionWorkflowPage(Context context, String pageId)
    {
        super(context);

        //Inflate the layout view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pageDescriptionView = inflater.inflate(R.layout.schedule_panel_description_view, null);

        mPageId = pageId;   // unique Id associated to this page.

        //set the content view to Page
        setContentView(pageDescriptionView);

        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.PanelDescription.toString();
    }

    public void setupLayout(ArrayList<OrionPanelBundleComponentData> panelBundleComponentDatas)
    {
        ViewGroup orderLayout = (ViewGroup) findViewById(R.id.visit_types_container);

        // Adds a row per component in list order. An empty list adds none, and repeated calls
        // append rather than replace.
        for (OrionPanelBundleComponentData data : panelBundleComponentDatas)
        {
            PanelDescriptionVisitView panelCardVisitView = new PanelDescriptionVisitView(getContext());
            panelCardVisitView.setupLayout(data.getVisitTypeName());
            orderLayout.addView(panelCardVisitView);
        }

        // Validates right after building so the page is marked complete as soon as it has content.
        validatePage();
    }

    @Override
    public ValidationResult validatePage()
    {
        // This page is always validated
        setPageState(PageState.Complete);

        // Returns a fresh result whose passed state is whatever ValidationResult starts with.
        return new ValidationResult();
    }
}
