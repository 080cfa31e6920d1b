/*
 * Shows a list of provider names and tracks which ones are selected. The list's title and contents
 * come from a filter passed in through setupLayout. Each tap changes the selection through the
 * adapter, redraws the list and re-runs validation, which marks the page Complete when at least
 * one provider is selected and Incomplete when none is. Both getSelectedProviders and validatePage
 * use the adapter, so setupLayout must run before either is called.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class TimeSlotsFilterProvidersWorkflowPage extends WorkflowPage {

    ListView                               mProvidersListView;
    TimeSlotsFilterProvidersAdapter        adapter;
    TimeslotsFilter                        mFilter;

    /**
     * Only inflates the layout and stores the ID; the list is not filled until setupLayout runs.
     */
    public TimeSlotsFilterProvidersWorkflowPage(Context context, String pageId) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.schedule_timeslots_filter_provider_view, null));

        mPageId = pageId;
    }

    /**
     * Fills the page from the filter. Call it each time the page is shown so that the list
     * reflects the filter's current state.
     */
    public void setupLayout(TimeslotsFilter filter) {
        mFilter = filter;

        TextView providerTitleTextView = (TextView) findViewById(R.id.textview_choose_providers_title);
        // The title changes only for panel appointments whose slot choice is not flexible; all
        // other cases keep the layout's title.
        if(mFilter.isPanelAppt && !mFilter.isPanelTimeslotsSelectionFlexible) {
            // An index of -1 means no component has been chosen yet, so component 0 supplies the
            // name.
            int panelIndex = (mFilter.currentPanelComponentIndex < 0)
                    ? 0
                    : mFilter.currentPanelComponentIndex;
            String componentName = mFilter.panelData.get(panelIndex).getVisitTypeName();
            Object[] objects={componentName};
            String formattedProviderTitle = getContext().getString(R.string.filter_providers_page_list_title,objects);

            providerTitleTextView.setText(formattedProviderTitle);
        } // else just use the default title

        mProvidersListView = (ListView) findViewById(R.id.providers_listView);

        // The adapter gets every available name and the currently selected names from the filter,
        // which apply to either the whole appointment or the current panel component.
        adapter = new TimeSlotsFilterProvidersAdapter(getContext(), mFilter.getAllProvidersNames(), mFilter.getSelectedProvidersNames());
        mProvidersListView.setAdapter(adapter);
        mProvidersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection changes first, then the list redraws, then validation runs, so the
                // page state always matches what the list shows.
                adapter.processProviderSelection(position);
                adapter.notifyDataSetChanged();
                validatePage();

            }
        });
    }

    /**
     * Depends on the adapter that setupLayout creates.
     */
    public ArrayList<String> getSelectedProviders(){

        return adapter.getSelectedProvidersNames();
    }

    /**
     * Fails only when no provider is selected, and updates the page state to match the result.
     */
    @Override
    public ValidationResult validatePage() {
        ValidationResult result = new ValidationResult();

        ArrayList<String> selectedProvidersNamesList = adapter.getSelectedProvidersNames();
        if(selectedProvidersNamesList.size() == 0) {
            result.mPassed = false;
        }

        if (result.mPassed) {
            // Data passed validation, it is now valid
            setPageState(PageState.Complete);
        } else {
            // Data failed validation, it is no longer valid
            setPageState(PageState.Incomplete);
        }

        return result;
    }
}
