/*
 * Third page: shows the allergen chosen on page 2 and a multi-choice list of reactions from the
 * server. The name and id passed to setupLayout are held here for page 4 and for the submit in
 * completeFlow. getSelectedReactionsId turns the checked rows into numeric reaction ids.
 */
package org.lanvedor.myhealth.echeckin.allergy;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.categories.OrionCategory;

public class AddAllergyPage3 extends WorkflowPage {
	private static final String TAG = "AddAllergyPage3";
	private final Context mContext;

	private ListView mReactionsListView;
	private AllergyListAdapter mListAdapter;
	/**
	 * Kept in the same order as the rows, so a list position indexes this array directly.
	 */
	private OrionCategory[] mReactionsList;
	private String mAllergenName = "";
	private String mAllergenId = "";

	public AddAllergyPage3(Context context, String pageId) {
		super(context);
		this.mContext = context;
		mPageId = pageId;
		mPageType = AddAllergyFlow.AddAllergyStep.SelectReactions.name();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.add_allergy_page3_view, null);
		setContentView(rootView);
	}

	public void setupLayout(String allergyName, String allergyId, OrionCategory[] reactionsList){

		mNavigationTitle = mContext.getString(R.string.shc_echeckin_allergies_add_allergy);
		mBottomButtonTitle = mContext.getString(R.string.generic_next);
		mAllergenName = allergyName;
		mAllergenId = allergyId;
		mReactionsList = reactionsList;

		mReactionsListView = (ListView) findViewById(R.id.reactions_listview);
		TextView allergyNameTextView = (TextView) findViewById(R.id.allergy_name);
		allergyNameTextView.setText(allergyName);
		doLoad(reactionsList);

		updateNavigationButtonState();
	}

	public List<Integer> getSelectedReactionsId()
	{
		List<Integer> selectedReactionsId = new ArrayList<>();
		// Walks the checked positions. An entry may be false after a row was checked and then
		// unchecked, so each value is tested.
		SparseBooleanArray checkedItems = mReactionsListView.getCheckedItemPositions();

		for (int i=0; i < checkedItems.size(); i++) {

			if (checkedItems.valueAt(i)) {
				// Ids that do not parse as an int are skipped. For example, rows 0 and 2 checked
				// with ids "12" and "x7" give [12].
				String reactionId = mReactionsList[checkedItems.keyAt(i)].getId();
				try{
					selectedReactionsId.add(Integer.parseInt(reactionId));
				} catch (NumberFormatException e){
					continue;
				}
			}
		}
		return selectedReactionsId;
	}

	/**
	 * Always complete, so the user can continue with no reaction selected and the submitted id
	 * list may be empty.
	 */
	public void updateNavigationButtonState(){
		setPageState(PageState.Complete);
	}

	@Override
	public void cleanupOnBackButtonTap() {
		super.cleanupOnBackButtonTap();
		// Only the allergen name and id are reset here.
		mAllergenName = "";
		mAllergenId = "";
	}

	private void doLoad(OrionCategory[] reactionsList){

		// Names are taken in array order, so each row position matches its entry in
		// mReactionsList.
		List<String> reactionsNameList = new ArrayList<>();
		for (OrionCategory reaction : reactionsList){
			reactionsNameList.add(reaction.getName());
		}
		mListAdapter = new AllergyListAdapter(mContext, reactionsNameList, ListView.CHOICE_MODE_MULTIPLE, false);
		mReactionsListView.setAdapter(mListAdapter);
		mReactionsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		mReactionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View thisView, int positionx, long xx){

				mListAdapter.updateSelection(positionx);
				mListAdapter.notifyDataSetChanged();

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
