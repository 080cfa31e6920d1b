/*
 * First page of the add-allergy flow: a search field whose text is the allergen name sent to the
 * search. The page counts as complete exactly when the text is non-empty. The keyboard's search
 * key advances through the activity, just as the button does.
 */
package org.lanvedor.myhealth.echeckin.allergy;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class AddAllergyPage1 extends WorkflowPage {

	private static final String TAG = "AddAllergyPage1";
	private final Context mContext;

	private EditText mSearchBar;

	public AddAllergyPage1(Context context, String pageId) {
		super(context);
		mContext = context;
		mPageId = pageId;
		mPageType = AddAllergyFlow.AddAllergyStep.SearchAllergen.name();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.add_allergy_page1_view, null);
		setContentView(rootView);
	}

	/**
	 * Must run before getAllergenName, which reads mSearchBar. The flow calls this when the page
	 * is first shown.
	 */
	public void setupLayout(){

		mNavigationTitle = mContext.getString(R.string.shc_echeckin_allergies_add_allergy);
		mBottomButtonTitle = mContext.getString(R.string.generic_search);

		mSearchBar = (EditText) findViewById(R.id.search_edit_text);
		mSearchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// Re-evaluated on every edit: one character makes the page complete, and clearing
				// the field makes it incomplete.
				updateNavigationButtonState(s.length() > 0);

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
		});

		mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the search action is handled, and a non-null key event must be the key-down
				// so that one press advances once. Returning false leaves other actions to the
				// default handling.
				if ((event != null && event.getAction() != KeyEvent.ACTION_DOWN) ||
						actionId != EditorInfo.IME_ACTION_SEARCH) {
					return false;
				}
				// An empty field consumes the key without advancing.
				if (!AddAllergyPage1.this.getAllergenName().isEmpty()) {
					((AddAllergyActivity) mContext).clickNext();
				}
				return true;
			}
		});
		updateNavigationButtonState();
	}

	public String getAllergenName(){
		return mSearchBar.getText().toString();
	}

	/**
	 * Public variant used when returning from page 2; it recomputes the state from the current
	 * text.
	 */
	public void updateNavigationButtonState(){
		updateNavigationButtonState(!getAllergenName().isEmpty());
	}

	private void updateNavigationButtonState(boolean pageState){
		setPageState(pageState ? PageState.Complete : PageState.Incomplete);
	}
}
