/*
 * Shows medication search results as a single-choice list, plus a free-text field for a name that
 * is not in the list, and marks the workflow page Complete once either one holds a value.
 * setupLayout must be called after construction: it stores the results, builds the header message
 * from the hit count, fills SearchMedicationResultsAdapter with the record names and wires both
 * listeners. The list click and the text watcher keep the two inputs mutually exclusive, and each
 * clears the other before calling validatePage. getSelectedMedication then returns either the
 * chosen record or a new record that carries only the typed name.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.echeckin.AddMedicationPagesFlow;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionSearchMedicationRecord;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionSearchMedicationsResults;

public class NewMedicationSearchResultsPage extends WorkflowPage {

    private ListView searchResultsListView;
    /**
     * Kept so getSelectedMedication can map the adapter's selected position back to the full
     * record, because the adapter itself holds only names.
     */
    private OrionSearchMedicationsResults searchMedicationsResults;
    /**
     * Stays null when the search had zero hits, which is why every use checks it for null first.
     */
    private SearchMedicationResultsAdapter adapter;
    /**
     * Assigned in setupLayout only after the list click listener is registered; the click handler
     * reads it at click time, by which point it is set.
     */
    private EditText et_customMedName;

    public NewMedicationSearchResultsPage(Context context, String pageId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.echeckin_med_pharmacy_search_results_view, null));

        // Set unique page id
        mPageId = pageId;

        mPageType = AddMedicationPagesFlow.AddMedicationStep.SearchResults.getStep();
        mBottomButtonTitle = "Next";
    }

    public void setupLayout(OrionSearchMedicationsResults searchMedicationsResults) {
        this.searchMedicationsResults = searchMedicationsResults;

        // The hit count arrives as a string. Null or empty leaves the size at 0, and non-numeric
        // text makes parseInt throw NumberFormatException.
        int searchResultsSize = 0;
        if(!TextUtils.isEmpty(this.searchMedicationsResults.getHits())){
            searchResultsSize = Integer.parseInt(this.searchMedicationsResults.getHits());
        }

        // Check search size. Display 'no results found' message if size is 0
        String noSearchResultsMsg = "";
        // The message is empty unless there are no hits, or at least 50 hits with more available.
        // For example, 50 hits with hasMore false shows no message, while 50 hits with hasMore
        // true shows the too-many message.
        if(searchResultsSize == 0) {
            noSearchResultsMsg = getContext().getString(R.string.shc_echeckin_addmedication_nosearchresults);
        } else if (searchResultsSize >= 50 && searchMedicationsResults.getHasMore()) {
            // If size is 50 or above and hasMore is true, display the too many search results message.
            noSearchResultsMsg = getContext().getString(R.string.shc_echeckin_addmedication_toomany_searchresults);
        }

        ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        headerView.setupView(getContext().getString(R.string.shc_search_results), noSearchResultsMsg);
        headerView.setTypefaceForMoreInstructionsView(SHCCustomFont.fromString("sanspro_regular", getContext()));

        searchResultsListView = (ListView) findViewById(R.id.search_results_list);

        // With zero hits no adapter or click listener is created, so the list stays empty and only
        // the custom name can complete the page.
        if(searchResultsSize != 0) {
            ArrayList<String> results = new ArrayList<>();
            // Names are added in record order, so a list position is also an index into
            // getResultRecords.
            OrionSearchMedicationRecord[] resultRecords = searchMedicationsResults.getResultRecords();
            for (OrionSearchMedicationRecord result : resultRecords) {
                results.add(result.getMedicationName());
            }

            adapter = new SearchMedicationResultsAdapter(getContext(), results);
            searchResultsListView.setAdapter(adapter);

            searchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // CLEAR THE INPUT FIELD IF IT HAS VALUE
                    if(!TextUtils.isEmpty(et_customMedName.getText())) {
                        et_customMedName.setText("");
                    }

                    // Set after the text is cleared, because setText above fires afterTextChanged,
                    // which resets the selection to -1; reversing these steps would lose the
                    // click.
                    adapter.setSelectedItemPosition(position);
                    adapter.notifyDataSetChanged();

                    validatePage();
                }
            });
        }

        // SETUP CUSTOM MEDICATION NAME VIEW
        et_customMedName = (EditText) findViewById(R.id.customname_input);
        // Registered even when there are no results, when adapter is still null, hence the null
        // check inside.
        et_customMedName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // CLEAR ANY PREVIOUS LIST SELECTION
                if(adapter != null && adapter.getSelectedItemPosition() != -1) {
                    adapter.setSelectedItemPosition(-1);
                    adapter.notifyDataSetChanged();
                }

                // VALIDATE PAGE TO PROCEED
                validatePage();
            }
        });
    }

    /**
     * Requires setupLayout to have run, since both fields are assigned there. Clearing the text
     * also fires the watcher, which revalidates the page.
     */
    public void updatePageOnReEnter() {
        // CLEAR ANY PREVIOUS CUSTOM MED NAME WHEN PAGE IS REENTERED
        if(et_customMedName.getText().length() > 0) {
            et_customMedName.setText("");
        }

        // SET FOCUS ON THE SEARCH RESULTS
        searchResultsListView.requestFocus();
    }

    /**
     * With selection 2 this returns getResultRecords()[2]. With no selection it returns a new
     * record whose only set field is the typed name, which may be empty.
     */
    public OrionSearchMedicationRecord getSelectedMedication(){
        if(adapter != null && adapter.getSelectedItemPosition() != -1) {
            return searchMedicationsResults.getResultRecords()[adapter.getSelectedItemPosition()];
        }
        OrionSearchMedicationRecord medicationRecord = new OrionSearchMedicationRecord();
        medicationRecord.setMedicationName(et_customMedName.getText().toString());

        return medicationRecord;
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult result = new ValidationResult();
        // Complete when a list row is selected or the custom name is non-empty. The returned
        // ValidationResult is a fresh default object, so the outcome is carried by the page state.
        if((adapter != null && adapter.getSelectedItemPosition() != -1) || !TextUtils.isEmpty(et_customMedName.getText())) {
            setPageState(WorkflowPage.PageState.Complete);
        }else {
            setPageState(WorkflowPage.PageState.Incomplete);
        }

        return result;
    }
}
