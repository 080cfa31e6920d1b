/*
 * Second page: shows the search results as a single-pick list, plus a field for typing an allergen
 * that is not in the results. The two inputs are exclusive: typing clears any picked row, and
 * picking a row clears the typed text. mAllergenName and mAllergenId track whichever was chosen
 * last, with the id staying empty for typed text. The flow reads them through the getters when
 * moving to page 3.
 */
package org.lanvedor.myhealth.echeckin.allergy;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.allergy.OrionAllergySearchResult;
import org.taltara.myhealth.orionapi.model.allergy.OrionResultRecords;

public class AddAllergyPage2 extends WorkflowPage {
	private static final String TAG = "AddAllergyPage2";
	private final Context mContext;

	private LayoutInflater mInflater;
	private TextView mNoSearchResultTextView;
	private TextView mTooManySearchResultsTextView;
	private ListView mSearchResultsListView;
	private AllergyListAdapter mListAdapter;
	private EditText mCustomAllergenBar;
	/**
	 * Parallel lists: the name and id at a given index describe the same result row, and the
	 * indices match list positions.
	 */
	private List<String> mAllergiesList = new ArrayList<>();
	private List<String> mAllergyIdList = new ArrayList<>();
	private String mAllergenName = "";
	private String mAllergenId = "";

	public AddAllergyPage2(Context context, String pageId) {
		super(context);
		this.mContext = context;
		mPageId = pageId;
		mPageType = AddAllergyFlow.AddAllergyStep.AllergenSearchResults.name();

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = mInflater.inflate(R.layout.add_allergy_page2_view, null);
		setContentView(rootView);

	}

	public void setupLayout(OrionAllergySearchResult searchResult){
		mNavigationTitle = mContext.getString(R.string.shc_echeckin_allergies_add_allergy);
		mBottomButtonTitle = mContext.getString(R.string.generic_next);
		mNoSearchResultTextView = (TextView) findViewById(R.id.no_search_result);
		mTooManySearchResultsTextView = (TextView) findViewById(R.id.too_many_search_results);
		mSearchResultsListView = (ListView) findViewById(R.id.search_results_listview);
		mCustomAllergenBar = (EditText) findViewById(R.id.custom_allergen_edit_text);
		mCustomAllergenBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// Typing deselects any picked result, so only one source of allergen stays chosen.
				if ((s.length() > 0) && (mListAdapter.getCheckedCount() > 0)) {
					mListAdapter.clearChoices();
					mSearchResultsListView.clearChoices();

				}
				mAllergenName = s.toString();
				// A typed allergen has no id. Clearing the text leaves both name and id empty.
				mAllergenId = "";
				updateNavigationButtonState();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
		});
		mCustomAllergenBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Accepts Done or Next from the keyboard, and only the key-down when an event is
				// present. With a non-empty name it advances through the activity.
				if ((event != null && event.getAction() != KeyEvent.ACTION_DOWN) ||
						(actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT)) {
					return false;
				}
				if (!mAllergenName.isEmpty()) {
					((AddAllergyActivity) mContext).clickNext();
				}
				return true;
			}
		});
		doLoad(searchResult);
		updateNavigationButtonState();

	}

	/**
	 * Complete when a result row is checked or the custom field has text. It reads mListAdapter,
	 * so it can only run after doLoad has created the adapter.
	 */
	public void updateNavigationButtonState(){
		if (mListAdapter.getCheckedCount() > 0 || mCustomAllergenBar.getText().length() > 0) {
			setPageState(PageState.Complete);
		} else {
			setPageState(PageState.Incomplete);
		}
	}

	@Override
	public void cleanupOnBackButtonTap() {

		super.cleanupOnBackButtonTap();
		// Resets the chosen allergen and empties both result lists, so the next search does not
		// append to the old rows. Clearing the text also runs the text watcher.
		mAllergenName = "";
		mAllergenId = "";
		mAllergiesList.clear();
		mAllergyIdList.clear();
		mCustomAllergenBar.setText("");
		mNoSearchResultTextView.setVisibility(View.GONE);
		mTooManySearchResultsTextView.setVisibility(View.GONE);
	}

	private void doLoad(OrionAllergySearchResult searchResults){

		// Zero hits or an empty record array shows the no-results message. The adapter is still
		// built over the empty list, so the button-state checks have an adapter to ask.
		if (searchResults.getHits() == 0 || searchResults.getResultRecords().length == 0){
			mNoSearchResultTextView.setVisibility(View.VISIBLE);
			mListAdapter = new AllergyListAdapter(mContext, mAllergiesList, ListView.CHOICE_MODE_NONE, true);
		} else {
			// When the server reports more matches than it returned, a message is shown alongside
			// the partial list.
			if (searchResults.getHasMore()) {
				mTooManySearchResultsTextView.setVisibility(View.VISIBLE);
			}
			showSearchResults(searchResults.getResultRecords());
		}

	}

	private void showSearchResults(OrionResultRecords[] resultRecords){

		// Names and ids are appended in record order, which keeps the two lists aligned with list
		// positions.
		for (OrionResultRecords allergy: resultRecords){
			mAllergiesList.add(allergy.getName());
			mAllergyIdList.add(allergy.getId());
		}
		mListAdapter = new AllergyListAdapter(mContext, this.mAllergiesList, ListView.CHOICE_MODE_NONE, true);
		mSearchResultsListView.setAdapter(mListAdapter);
		mSearchResultsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		mSearchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?>parent, View thisView, int positionx, long xx){

				// The typed text is cleared first because its watcher resets name and id to empty.
				// Doing it after the assignments below would wipe the picked row.
				mCustomAllergenBar.setText("");
				mCustomAllergenBar.clearFocus();
				mListAdapter.updateSelection(positionx);
				mListAdapter.notifyDataSetChanged();

				// If the click left a row checked, the clicked position's entry is taken. For
				// example, a tap on position 1 of three results picks mAllergiesList.get(1) and
				// mAllergyIdList.get(1). If the click unchecked the row, name and id are cleared.
				if (mListAdapter.getCheckedCount() > 0){
					mAllergenName = mAllergiesList.get(positionx);
					mAllergenId = mAllergyIdList.get(positionx);
				} else {
					mAllergenName = "";
					mAllergenId = "";
				}
				updateNavigationButtonState();

			}
		});
	}

	public String getAllergenId() {
		return mAllergenId;
	}

	public String getAllergenName() {
		return mAllergenName;
	}
}
