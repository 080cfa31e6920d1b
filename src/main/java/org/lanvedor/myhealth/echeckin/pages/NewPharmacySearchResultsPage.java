/*
 * Shows pharmacy search results as a single-choice list and completes the workflow page only once
 * a row is picked. It reuses the medication results layout and hides the custom-name container,
 * because a pharmacy cannot be typed in. setupLayout stores the results, sets the header message
 * from the hit count and, when there are hits, builds SearchPharmacyResultsAdapter over the
 * records. getSelectedPharmacy maps the adapter's selected position back to a record, or returns
 * null.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.echeckin.AddMedicationPagesFlow;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionSearchPharmacyResults;

public class NewPharmacySearchResultsPage extends WorkflowPage {

    private ListView searchResultsListView;
    private SearchPharmacyResultsAdapter adapter;

    /**
     * Kept so that a list position can be turned back into the full OrionPharmacy.
     */
    OrionSearchPharmacyResults mSearchResults;

    public NewPharmacySearchResultsPage(Context context, String pageId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.echeckin_med_pharmacy_search_results_view, null));

        // Set unique page id
        mPageId = pageId;

        mPageType = AddMedicationPagesFlow.AddMedicationStep.SearchResults.getStep();
        mBottomButtonTitle = "Add";
    }

    public void setupLayout(OrionSearchPharmacyResults searchPharmacyResults) {
        this.mSearchResults = searchPharmacyResults;

        //DISABLE CUSTOM NAME
        View et_customMedName = findViewById(R.id.customname_container);
        et_customMedName.setVisibility(View.GONE);

        int searchResultsSize = 0;
        // A null or empty hit count means 0, and non-numeric text makes parseInt throw
        // NumberFormatException.
        if(!TextUtils.isEmpty(this.mSearchResults.getHits())){
            searchResultsSize = Integer.parseInt(this.mSearchResults.getHits());
        }

        // CHECK SEARCH SIZE. DISPLAY 'NO RESULTS FOUND' MESSAGE
        String noSearchResultsMsg = "";
        // Same rule as the medication page: no hits shows the no-results message, 50 or more hits
        // with hasMore shows the too-many message, and anything else leaves the message empty.
        if(searchResultsSize == 0) {
            noSearchResultsMsg = getContext().getString(R.string.shc_echeckin_addmedication_nosearchresults);
        } else if (searchResultsSize >= 50 && searchPharmacyResults.getHasMore()) {
            // IF SIZE 50 OR ABOVE and HasMore
            noSearchResultsMsg = getContext().getString(R.string.shc_echeckin_addmedication_toomany_searchresults);
        }

        ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        headerView.setupView(getContext().getString(R.string.shc_search_results), noSearchResultsMsg);
        headerView.setTypefaceForMoreInstructionsView(SHCCustomFont.fromString("sanspro_regular", getContext()));

        searchResultsListView = (ListView) findViewById(R.id.search_results_list);

        // Zero hits leaves adapter null, which keeps the page Incomplete and makes
        // getSelectedPharmacy return null.
        if(searchResultsSize != 0) {
            // The adapter holds the records in array order, so its positions index
            // getResultRecords directly.
            adapter = new SearchPharmacyResultsAdapter(getContext(), new ArrayList<>(Arrays.asList(mSearchResults.getResultRecords())));
            searchResultsListView.setAdapter(adapter);

            searchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Replaces any earlier selection so at most one row is checked;
                    // notifyDataSetChanged redraws the checkboxes.
                    adapter.setSelectedItemPosition(position);
                    adapter.notifyDataSetChanged();

                    validatePage();
                }
            });
        }
    }

    /**
     * Returns null when nothing is selected or when there were no hits, so callers must handle
     * null.
     */
    public OrionPharmacy getSelectedPharmacy(){
        OrionPharmacy selectedPharmacy = null;
        if(adapter != null && adapter.getSelectedItemPosition() != -1) {
            selectedPharmacy = mSearchResults.getResultRecords()[adapter.getSelectedItemPosition()];
        }

        return selectedPharmacy;
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult result = new ValidationResult();

        // The returned ValidationResult is a fresh default object; only the page state carries the
        // outcome.
        if(adapter != null && adapter.getSelectedItemPosition() != -1) {
            setPageState(WorkflowPage.PageState.Complete);
        }else {
            setPageState(PageState.Incomplete);
        }
        return result;
    }
}
