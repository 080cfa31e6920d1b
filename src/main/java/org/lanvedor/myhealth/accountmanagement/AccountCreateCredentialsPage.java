/*
 * A workflow page that collects an email, a password (each typed twice), a security question
 * picked from a dropdown, and that question's answer for account creation. Every field reports
 * edits to this object as its TextWatcher. Each edit runs checkUserInput to mark errors on the
 * focused pair, then validatePage to set the page Complete or Incomplete. setupLayout must be
 * given the question list before the dropdown has anything to show. While the root view is
 * attached, a global layout listener hides the navigation buttons whenever the keyboard is open.
 */
package org.lanvedor.myhealth.accountmanagement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.new_account.OrionSecurityQuestions;

public class AccountCreateCredentialsPage extends WorkflowPage implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener
{
	private EditText mEmailEditText;
	private EditText mEmailConfirmEditText;
	private EditText mPasswordEditText;
	private EditText mPasswordConfirmEditText;
	private EditText mSecurityQuestionAnswerEditText;
	private AutoCompleteTextView mSecurityQuestionTextView;
	private TextInputLayout mEmailTil;
	private TextInputLayout mEmailConfirmTil;
	private TextInputLayout mPasswordTil;
	private TextInputLayout mPasswordConfirmTil;
	private View mRootView;

	public AccountCreateCredentialsPage(Context context, String id, WorkflowHost workflowHost)
	{
		super(context, id, workflowHost);
		// Called from the constructor so every field is assigned before setupLayout, validatePage
		// or a getter can use it; otherwise those calls would dereference null fields.
		setPageView();
	}

	@Override
	public void setPageView()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mRootView = inflater.inflate(R.layout.shc_account_create_credentials_page, getPageContainerLayout(), false);
		setContentView(mRootView);
		ViewGroup scrollView = (ViewGroup) mRootView.findViewById(R.id.shc_account_create_credentials_page);

		// Adding 0.5 before the int cast rounds the dimension to the nearest pixel instead of
		// truncating it: 32.6 becomes 33.1, which casts to 33.
		int padding = (int)(getResources().getDimension(R.dimen.wp_general_margin_double) + 0.5);
		scrollView.setPadding(padding, 0, padding, padding);

		// When the scroll container itself takes focus, for example after a tap outside any field,
		// the keyboard is closed.
		scrollView.setOnFocusChangeListener((view, b) ->
		{
			if(b)
			{
				getWorkflowHost().getHostActivity().hideKeyboard();
			}
		});

		mEmailEditText = (EditText) mRootView.findViewById(R.id.personalEMail);
		mEmailEditText.addTextChangedListener(this);
		mEmailConfirmEditText = (EditText) mRootView.findViewById(R.id.verifyEMail);
		mEmailConfirmEditText.addTextChangedListener(this);
		mPasswordEditText = (EditText) mRootView.findViewById(R.id.createPassword);
		mPasswordEditText.addTextChangedListener(this);
		mPasswordConfirmEditText = (EditText) mRootView.findViewById(R.id.confirmPassword);
		mPasswordConfirmEditText.addTextChangedListener(this);
		mSecurityQuestionTextView = (AutoCompleteTextView) mRootView.findViewById(R.id.selectSecurityQuestion);
		mSecurityQuestionTextView.addTextChangedListener(this);
		mSecurityQuestionAnswerEditText = (EditText) mRootView.findViewById(R.id.ansForSecurityQuestion);
		mSecurityQuestionAnswerEditText.addTextChangedListener(this);

		// Tying the layout listener to attach and detach means it runs only while the page is in a
		// window. Removing it on detach stops keyboard checks for a page that is no longer shown.
		mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			@Override
			public void onViewAttachedToWindow(View view)
			{
				mRootView.getViewTreeObserver().addOnGlobalLayoutListener(AccountCreateCredentialsPage.this);
			}

			@Override
			public void onViewDetachedFromWindow(View view)
			{
				mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(AccountCreateCredentialsPage.this);
			}
		});

		// Get TextInputLayout instances so we can control errors.
		mEmailTil = (TextInputLayout) findViewById(R.id.personalEMail_layout);
		// The question and answer fields have no TextInputLayout here, so checkUserInput never
		// shows error text for them.
		mEmailConfirmTil = (TextInputLayout) findViewById(R.id.verifyEMail_layout);
		mPasswordTil = (TextInputLayout) findViewById(R.id.createPassword_layout);
		mPasswordConfirmTil = (TextInputLayout) findViewById(R.id.confirmPassword_layout);
	}

	/**
	 * A null or empty question array returns before any adapter is set, and the dropdown then
	 * offers no choices. Both click and focus close the keyboard, open the list and set TYPE_NULL,
	 * so the field works as a picker rather than a typed entry.
	 */
	public void setupLayout(OrionSecurityQuestions questions)
	{
		String[] securityQuestionsArray = questions.getQuestions();
		if(securityQuestionsArray == null || securityQuestionsArray.length == 0)
		{
			return;
		}

		List<String> list = new ArrayList<>(securityQuestionsArray.length);
		Collections.addAll(list, securityQuestionsArray);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.shc_dropdown_layout, list);

		mSecurityQuestionTextView.setThreshold(0);
		mSecurityQuestionTextView.setAdapter(adapter);

		mSecurityQuestionTextView.setOnClickListener((v) ->
		{
			requireWorkflowHost().getHostActivity().hideKeyboard();
			mSecurityQuestionTextView.showDropDown();
			mSecurityQuestionTextView.setInputType(InputType.TYPE_NULL);
		});

		mSecurityQuestionTextView.setOnFocusChangeListener((v, b) ->
		{
			if(b)
			{
				requireWorkflowHost().getHostActivity().hideKeyboard();
				mSecurityQuestionTextView.showDropDown();
				mSecurityQuestionTextView.setInputType(InputType.TYPE_NULL);
			}
		});
	}

	/**
	 * Runs on every layout pass. Hiding happens at once, but showing is posted to the main looper,
	 * so it runs after the current layout pass instead of inside it.
	 */
	@Override
	public void onGlobalLayout()
	{
		boolean keyboardOpen = SHCMiscUtilities.isKeyboardOpen(mRootView);

		if(keyboardOpen)
		{
			setNavigationButtonVisibility(false);
		}
		else
		{
			Handler handler = new Handler(Looper.getMainLooper());

			handler.post(() ->
			{
				setNavigationButtonVisibility(true);
			});
		}
	}

	/**
	 * validatePage below adds format and match rules only for email and password. The security
	 * question and answer are named nowhere else as required.
	 */
	@Override
	protected ArrayList<View> getRequiredInputFields()
	{
		ArrayList<View> requiredInputFields = new ArrayList<>();
		requiredInputFields.add(mEmailEditText);
		requiredInputFields.add(mEmailConfirmEditText);
		requiredInputFields.add(mPasswordEditText);
		requiredInputFields.add(mPasswordConfirmEditText);
		requiredInputFields.add(mSecurityQuestionTextView);
		requiredInputFields.add(mSecurityQuestionAnswerEditText);

		return requiredInputFields;
	}

	@Override
	public ValidationResult validatePage()
	{
		ValidationResult validationResult = super.validatePage();

		if(validationResult.mPassed
				&& SHCValidationUtil.isValidEMail(mEmailEditText.getText().toString())
				&& mEmailEditText.getText().toString().equals(mEmailConfirmEditText.getText().toString())
				&& SHCValidationUtil.isValidPassword(mPasswordEditText.getText().toString()) == SHCValidationUtil.SHCValidPasswordResponse.PasswordIsValid
				&& mPasswordEditText.getText().toString().equals(mPasswordConfirmEditText.getText().toString()))
		{
			setPageState(PageState.Complete);
		}
		else
		{
			setPageState(PageState.Incomplete);
		}

		return validationResult;
	}

	/**
	 * Runs on every keystroke in any of the six fields, so error styles and page state always
	 * reflect the current text.
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		checkUserInput();
		validatePage();
	}

	/**
	 * Only the pair that holds focus is rechecked, so typing a password leaves the email styling
	 * alone. An empty field is styled as success, and each confirmation is compared only once it
	 * is non-empty. Example: email "abc" with a blank confirmation flags the email and leaves the
	 * confirmation clear. Edits to the question or answer match neither branch.
	 */
	private void checkUserInput()
	{
		if(mEmailEditText.isFocused() || mEmailConfirmEditText.isFocused())
		{
			String emailStr = mEmailEditText.getText().toString();
			String confirmEmailStr = mEmailConfirmEditText.getText().toString();

			if(!TextUtils.isEmpty(emailStr) && !SHCValidationUtil.isValidEMail(emailStr))
			{
				setErrorStyle(mEmailEditText);
				mEmailTil.setError(getResources().getString(R.string.invalidEMailError));
			}
			else
			{
				setSuccessStyle(mEmailEditText);
				mEmailTil.setError(null);
			}

			if(!TextUtils.isEmpty(confirmEmailStr) && !confirmEmailStr.equals(emailStr))
			{
				setErrorStyle(mEmailConfirmEditText);
				mEmailConfirmTil.setError(getResources().getString(R.string.emailMatchError));
			}
			else
			{
				setSuccessStyle(mEmailConfirmEditText);
				mEmailConfirmTil.setError(null);
			}
		}
		if(mPasswordEditText.isFocused() || mPasswordConfirmEditText.isFocused())
		{
			String passStr = mPasswordEditText.getText().toString();
			String confirmPassStr = mPasswordConfirmEditText.getText().toString();
			SHCValidationUtil.SHCValidPasswordResponse errorResponse = SHCValidationUtil.isValidPassword(passStr);

			// The message depends on which rule the response code reports, via
			// getPasswordErrorString, rather than being one fixed string.
			if(!TextUtils.isEmpty(passStr) && errorResponse != SHCValidationUtil.SHCValidPasswordResponse.PasswordIsValid)
			{
				setErrorStyle(mPasswordEditText);
				mPasswordTil.setError(SHCValidationUtil.getPasswordErrorString(errorResponse));
			}
			else
			{
				setSuccessStyle(mPasswordEditText);
				mPasswordTil.setError(null);
			}

			if(!TextUtils.isEmpty(confirmPassStr) && !confirmPassStr.equals(passStr))
			{
				setErrorStyle(mPasswordConfirmEditText);
				mPasswordConfirmTil.setError(getResources().getString(R.string.passwordsDoNotMatch));
			}
			else
			{
				setSuccessStyle(mPasswordConfirmEditText);
				mPasswordConfirmTil.setError(null);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * Each getter returns the raw, untrimmed field text; the rules are checked only in
	 * validatePage.
	 */
	public String getEmail()
	{
		return mEmailEditText.getText().toString();
	}

	public String getPassword()
	{
		return mPasswordEditText.getText().toString();
	}

	public String getSecurityQuestion()
	{
		return mSecurityQuestionTextView.getText().toString();
	}

	public String getSecurityQuestionAnswer()
	{
		return mSecurityQuestionAnswerEditText.getText().toString();
	}
}
