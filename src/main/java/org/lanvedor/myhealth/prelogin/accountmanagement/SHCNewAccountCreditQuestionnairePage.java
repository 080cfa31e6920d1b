package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.customviews.WPAnimatedTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.new_account.OrionKbaAnswer;
import org.taltara.myhealth.orionapi.model.new_account.OrionKbaQuestion;

/**
 * Builds one question label and one drop-down answer field per server question. Selected choice
 * ids are kept in the same order as the questions.
 */
public class SHCNewAccountCreditQuestionnairePage extends WorkflowPage implements
		SHCTextWatcher.SHCTextWatcherListener
{
	// Questions shown on the questionnaire page
	private ArrayList<OrionKbaQuestion> mQuestionsList;
	//Following array list holds the id of selected value in drop-down
	private List<Integer> mSelectedAnswers = new ArrayList<>();
	private SHCTextWatcher mShcTextWatcher;

	private ArrayList<View> mRequiredFields = new ArrayList<>();

	/**
	 * Constructor
	 *
	 * @param context the context from which the WorkflowPage is constructed
	 * @param pageId the id of this page
	 * @param workflowHost the WorkflowHost containing this page
	 */
	public SHCNewAccountCreditQuestionnairePage(Context context, String pageId, WorkflowHost workflowHost)
	{
		super(context, pageId, workflowHost);

		// Inflates only the empty container. Question rows are added later by setupLayout, once
		// the questions are known.
		setPageView();
	}

	@Override
	public void setPageView()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.shc_new_account_credit_history_questionnaire_page,
				getPageContainerLayout(), false);

		setContentView(view);
		ViewGroup rootLayout = view.findViewById(R.id.root_layout);
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 31.6 becomes 32 rather
		// than 31.
		int standardMargin = (int) (getResources().getDimension(R.dimen.wp_general_margin_double) + 0.5);
		rootLayout.setPadding(standardMargin, 0, standardMargin, standardMargin);
	}

	public void setupLayout(OrionKbaQuestion[] questionList)
	{
		// Step 1: Basic set up
		mQuestionsList = new ArrayList<>(questionList.length);
		Collections.addAll(mQuestionsList, questionList);

		// Step 2: For each question add a text view for the question and an auto complete text view
		// for its answers to the page level linear layout.
		int dp5 = dpToPx(5);
		int dp15 = dpToPx(15);

		LinearLayout pageLayout = findViewById(R.id.questionnaire_layout);

		for(int i = 0; i < mQuestionsList.size(); i++)
		{
			int questionPadding = dp15;
			if (i == 0)
			{
				// First question gets no top padding.
				questionPadding = 0;
			}

			// Questions are numbered from 1, e.g. index 0 shows "1. " followed by its text. The
			// whole string is trimmed afterwards.
			WPAnimatedTextView tv = createQuestionTextView(
					(i+1) + ". " + mQuestionsList.get(i).getText(), /*question*/
					questionPadding,  /*paddingTopInPixels*/
					dp5);  /*paddingBottomInPixels*/

			pageLayout.addView(tv);

			AutoCompleteTextView answersTextView = createAnswersTextView(
					mQuestionsList.get(i).getKbaAnswerList(), /*answers*/
					i, /*indexNumber*/
					dp5); /*paddingInPixels*/

			pageLayout.addView(answersTextView);

			// Every answer field is required. The base class reads this list through
			// getRequiredInputFields when validating.
			mRequiredFields.add(answersTextView);
		}

		setupTextWatcher();
	}

	private WPAnimatedTextView createQuestionTextView(String question, int paddingTopInPixels, int paddingBottomInPixels)
	{
		WPAnimatedTextView tv = new WPAnimatedTextView(getContext());
		tv.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setPadding(0, //int left
				paddingTopInPixels, //int top
				0, //int right
				paddingBottomInPixels); //int bottom
		tv.setTextColor(getContext().getColor(R.color.shcGray));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.shc_account_edit_text_size));
		tv.setTypeface(SHCCustomFont.fromString("sanspro_semibold", getContext()));
		tv.setText(question.trim());

		return tv;
	}

	private AutoCompleteTextView createAnswersTextView(OrionKbaAnswer[] kbaAnswers, int questionIndex,
	                                                   int paddingInPixels)
	{
		//Create autocomplete text view
		final AutoCompleteTextView answersTextView = new AutoCompleteTextView(getContext());
		answersTextView.setLayoutParams(new ViewGroup.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		answersTextView.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);
		answersTextView.setBackground((ContextCompat.getDrawable(getContext(),
				R.drawable.shc_brightgray_border_white_bg_no_rounding)));
		// Holds the question index as a string, the same form as the keys getUserSelectedAnswers
		// reads from the bundle.
		answersTextView.setContentDescription(Integer.toString(questionIndex));
		answersTextView.setHint(getResources().getString(R.string.new_account_credit_history_choose_answer));

		answersTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.shc_account_edit_text_size));
		answersTextView.setMaxLines(1);
		answersTextView.setClickable(false);
		answersTextView.setCursorVisible(false);

		ArrayList<String> answerTexts = new ArrayList<>(kbaAnswers.length);

		for (OrionKbaAnswer userAnswer : kbaAnswers)
		{
			answerTexts.add(userAnswer.getText());
		}

		ArrayAdapter<String> answersAdapter = new ArrayAdapter<>(getContext(),
				R.layout.shc_dropdown_layout, answerTexts);


		// AutoCompleteTextView treats values below 1 as 1. The drop-down is opened explicitly in
		// the click and focus listeners instead.
		answersTextView.setThreshold(0);
		answersTextView.setAdapter(answersAdapter);

		answersTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getWorkflowHost().getHostActivity().hideKeyboard();
				answersTextView.showDropDown();
				// TYPE_NULL suppresses the soft keyboard, so the field acts as a picker rather
				// than free-text input.
				answersTextView.setInputType(InputType.TYPE_NULL);
			}
		});

		answersTextView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					getWorkflowHost().getHostActivity().hideKeyboard();
					answersTextView.showDropDown();
					answersTextView.setInputType(InputType.TYPE_NULL);
				}
			}

		});

		return answersTextView;
	}

	/**
	 * Performs page validation logic and updates the page state accordingly.
	 *
	 * @return the ValidationResult of the validation logic
	 */
	@Override
	public ValidationResult validatePage()
	{
		ValidationResult response = super.validatePage();

		if (response.mPassed)
		{
			setPageState(PageState.Complete);
		}
		else
		{
			setPageState(PageState.Incomplete);
		}

		return response;
	}

	private int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	/**
	 * Sets up the text watchers on all of the text fields.
	 */
	private void setupTextWatcher()
	{
		ViewGroup pageLayout = findViewById(R.id.questionnaire_layout);
		mShcTextWatcher = new SHCTextWatcher(pageLayout, this);
		mShcTextWatcher.monitorAllTextChanged();
	}

	/**
	 * Called when SHCTextWatcher detects change in any question's answer.
	 */
	@Override
	public void onDataLoaded(final boolean async, final Bundle bundle)
	{
		// Only asynchronous notifications with a bundle update the answers. Others are ignored.
		if (bundle != null && async)
		{
			// updates the selected answer choice list
			getUserSelectedAnswers(bundle);

			// Validate page to enable Next button
			validatePage();
		}
	}

	private void getUserSelectedAnswers(Bundle selectedAnswerBundle)
	{
		// the bundle holds all answers, so rebuild the list
		mSelectedAnswers.clear();

		// loop over each answer position
		for(int i=0; i<selectedAnswerBundle.size(); i++)
		{
			// extract user selected answer by tag
			String selectedUserAnswer = (String) selectedAnswerBundle.get(Integer.toString(i));

			// Bundle keys must run from "0" to size-1, and the count must not exceed the number of
			// questions. Each value must be a non-null String.
			int selectedAnswerId = searchAnswerId(selectedUserAnswer, mQuestionsList.get(i).getKbaAnswerList());

			// update answer choice list
			mSelectedAnswers.add(selectedAnswerId);
		}
	}

	/**
	 * Search for answer choice id using user selected answer.
	 * @param selectedAnswerText user selected answer
	 * @param kbaAnswerList KBA answer choice list containing choice id and answer description text.
	 * @return the choice id of the matching answer, or 0 if none matches
	 */
	private int searchAnswerId(String selectedAnswerText, OrionKbaAnswer[] kbaAnswerList)
	{
		for(OrionKbaAnswer answer : kbaAnswerList)
		{
			if (selectedAnswerText.equals(answer.getText()))
				return answer.getChoiceId();
		}
		// An entry of 0 marks an answer that matches none of the question's choices, e.g. a field
		// still empty.
		return 0;
	}

	@Override
	protected ArrayList<View> getRequiredInputFields()
	{
		return mRequiredFields;
	}

	public List<Integer> getSelectedAnswers()
	{
		// Returns the live list, which is cleared and refilled on every answer change.
		return mSelectedAnswers;
	}

}
