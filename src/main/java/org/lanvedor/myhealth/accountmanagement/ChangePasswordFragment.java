/*
 * A screen for changing the password in one of two modes, chosen by the "IsPreloginMode" argument.
 * Normal mode asks for the current password and calls OrionApi.changePassword. Prelogin mode hides
 * that field and sends only the new password through authenticatedUpdatePassword. An
 * SHCTextWatcher over the layout passes field text to onDataLoaded, which caches the strings,
 * shows inline errors for focused fields and enables the DONE button only when the rules pass.
 * Pressing the button closes the keyboard, shows a loading dialog and routes the API result to a
 * success or error message.
 */
package org.lanvedor.myhealth.accountmanagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.utilities.SHCTextWatcher;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;

public class ChangePasswordFragment extends MyChartFragment implements SHCTextWatcher.SHCTextWatcherListener
{
    private EditText mCurrentPassword, mNewPassword, mConfirmPassword;
    private String mCurrentPasswordStr, mNewPasswordStr, mConfirmPasswordStr;
    private TextInputLayout mNewPasswordTil, mConfirmPasswordTil;
    private Button mBottomButton;
	private boolean isPreloginMode;

	public ChangePasswordFragment()
	{
		super();
		isPreloginMode = false;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	Bundle bundle = getArguments();
		// The arguments bundle has to be set before the view is created, since getBoolean is
		// called on it directly. The mode is read here so onViewCreated can use it.
		isPreloginMode = bundle.getBoolean("IsPreloginMode");

		return inflater.inflate(R.layout.change_password_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getString(R.string.shc_change_password_title));

        mBottomButton = view.findViewById(R.id.bottom_button);
        // The request uses the strings cached by onDataLoaded, not the EditText contents read at
        // click time.
        mBottomButton.setOnClickListener(v ->
        {
            ((MyChartActivity)requireActivity()).hideKeyboard();
            showLoadingDialog();
            if(!isPreloginMode)
			{
				OrionApi.changePassword(mCurrentPasswordStr, mNewPasswordStr, new OrionCompletionHandler()
				{
					@Override
					public void onOrionCallCompleted(OrionAPIResult result)
					{
						// The loading dialog is dismissed before branching, so every outcome
						// clears it. A screen the user has left shows no message.
						dismissDialog();
						if(!isAdded())
						{
							return;
						}
						// No error means success. A non-API error gets the generic message. An API
						// error with the invalid-old-password code gets a message specific to that
						// case. Any other API error falls back to the generic message.
						if(result.getConnectionError() == null)
						{
							handleChangePassSuccess();
						}
						else if(!result.getConnectionError().isApiError())
						{
							handleChangePassError(result, getResources().getString(R.string.shc_change_security_error));
						}
						else if(result.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeUSER_INVALID_OLD_PASSWORD)
						{
							handleChangePassError(result, getResources().getString(R.string.shc_change_security_question_password_error));
						}
						else
						{
							handleChangePassError(result, getResources().getString(R.string.shc_change_security_error));
						}
					}
				});
			}
			else
			{
				OrionApi.authenticatedUpdatePassword(mNewPasswordStr, new OrionCompletionHandler()
				{
					@Override
					public void onOrionCallCompleted(OrionAPIResult result)
					{
						dismissDialog();
						if(!isAdded())
						{
							return;
						}
						if(result.getConnectionError() == null)
						{
							handleChangePassSuccess();
						}
						else
						{
							handleChangePassError(result, getResources().getString(R.string.shc_change_security_error));
						}
					}
				});
			}
        });
        // The button stays disabled until onDataLoaded finds valid input.
        setBottomButtonText("DONE");
        setBottomButtonEnabled(false);

        // Listen to changes in text fields
		SHCTextWatcher shcTextWatcher = new SHCTextWatcher((ViewGroup)view.findViewById(R.id.shc_changePASSLayout), this);
		mCurrentPassword = (EditText)view.findViewById(R.id.cp_currentPassword);
		mCurrentPassword.addTextChangedListener(shcTextWatcher);
		mNewPassword = (EditText)view.findViewById(R.id.cp_newPassword);
		mNewPassword.addTextChangedListener(shcTextWatcher);
		mConfirmPassword = (EditText)view.findViewById(R.id.cp_confirmPassword);
		mConfirmPassword.addTextChangedListener(shcTextWatcher);

		// Get TextInputLayout instances so we can control errors.
		mNewPasswordTil = view.findViewById(R.id.cp_newPassword_layout);
		mConfirmPasswordTil = view.findViewById(R.id.cp_confirmPassword_layout);

        // In prelogin mode the current-password row is hidden and the info text is replaced,
        // matching the request that sends only the new password.
        if(isPreloginMode)
        {
            view.findViewById(R.id.current_password_layout).setVisibility(View.GONE);
            TextView text = view.findViewById(R.id.infoLabel);
            text.setText(getString(R.string.shc_forgot_text_two));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Cancel finishes the whole host activity, and the item is still passed to the superclass.
        if(item.getItemId() == R.id.schedule_cancel)
		{
			requireActivity().finish();
		}
        return super.onOptionsItemSelected(item);
    }

    private void handleChangePassError(OrionAPIResult result, String message)
    {
        ((MyChartActivity)requireActivity()).displayErrorMessage(message, getResources().getString(R.string.dialog_title_we_are_sorry), false);
    }

    private void handleChangePassSuccess()
    {
        ((MyChartActivity)requireActivity()).displaySuccessMessage(getResources().getString(R.string.shc_forgot_password_confirm_positive),
                getResources().getString(R.string.dialog_title_success), true);
    }

    /**
     * The keys are resource strings, so they must match the ones SHCTextWatcher puts in the
     * bundle. A null bundle keeps the previously cached values. Inline errors show only for
     * focused fields, but the button state is recomputed on every call.
     */
    @Override
    public void onDataLoaded(boolean loaded, Bundle data)
    {
        if(data != null)
        {
            mCurrentPasswordStr = data.getString(getResources().getString(R.string.CurrentPassword));
            mNewPasswordStr = data.getString(getResources().getString(R.string.NewPassword));
            mConfirmPasswordStr = data.getString(getResources().getString(R.string.ConfirmPassword));
        }

		if(!isPreloginMode)
		{
			// In normal mode the current password is also passed, so the new password is judged
			// against it as well.
			SHCValidationUtil.SHCValidPasswordResponse errorResponse = SHCValidationUtil.isValidPassword(mNewPasswordStr, mCurrentPasswordStr);

			if(mNewPassword.isFocused() || mConfirmPassword.isFocused() || (mCurrentPassword.isFocused() && !TextUtils.isEmpty(mNewPasswordStr)))
			{
				setPasswordErrorString(errorResponse);
			}
			validatePasswords(errorResponse);
		}
		else
		{
			SHCValidationUtil.SHCValidPasswordResponse errorResponse = SHCValidationUtil.isValidPassword(mNewPasswordStr);
			// In prelogin mode errors show when the new field is focused, or when the confirm
			// field is focused after something has been typed as the new password.
			if(mNewPassword.isFocused() || (mConfirmPassword.isFocused() && !TextUtils.isEmpty(mNewPasswordStr)))
			{
				setPasswordErrorString(errorResponse);
			}
			validatePasswords(errorResponse);
		}
    }

    /**
     * The new-password error shows only when that field is non-empty and a message exists for the
     * response. The mismatch error shows only when the confirmation is non-empty and differs.
     */
    private void setPasswordErrorString(SHCValidationUtil.SHCValidPasswordResponse errorResponse)
    {
        String error = SHCValidationUtil.getPasswordErrorString(errorResponse);
        if(!TextUtils.isEmpty(mNewPasswordStr) && error != null)
        {
            setErrorStyle(mNewPassword);
            mNewPasswordTil.setError(error);
        }
        else
        {
            setSuccessStyle(mNewPassword);
            mNewPasswordTil.setError(null);
        }
        if(!TextUtils.isEmpty(mConfirmPasswordStr) &&
                !mConfirmPasswordStr.equals(mNewPasswordStr))
        {
            setErrorStyle(mConfirmPassword);
            mConfirmPasswordTil.setError(getString(R.string.passwordsDoNotMatch));
        }
        else
        {
            setSuccessStyle(mConfirmPassword);
            mConfirmPasswordTil.setError(null);
        }
    }

    private void validatePasswords(SHCValidationUtil.SHCValidPasswordResponse errorResponse)
    {
    	if(!isPreloginMode)
		{
			// Example: a valid new password, a matching confirmation and an empty current password
			// leave the button disabled here, while prelogin mode would enable it.
			setBottomButtonEnabled(errorResponse == SHCValidationUtil.SHCValidPasswordResponse.PasswordIsValid
					&& mNewPasswordStr.equals(mConfirmPasswordStr)
					&& !TextUtils.isEmpty(mCurrentPasswordStr));
		}
		else
		{
			setBottomButtonEnabled(errorResponse == SHCValidationUtil.SHCValidPasswordResponse.PasswordIsValid
					&& mNewPasswordStr.equals(mConfirmPasswordStr));
		}
    }

    public void setErrorStyle(EditText text)
    {
        text.setBackgroundResource(R.drawable.shc_inputfielderrorborder);
    }

    public void setSuccessStyle(EditText text)
    {
        text.setBackgroundResource(R.drawable.shc_brightgray_border_white_bg_no_rounding);
    }

    protected final void setBottomButtonText(String text)
    {
        mBottomButton.setText(text);
    }

    /**
     * Besides disabling the button, this dims it to half opacity so the disabled state is visible.
     */
    protected final void setBottomButtonEnabled(boolean enabled)
    {
        mBottomButton.setEnabled(enabled);
        if(!enabled)
		{
			mBottomButton.setAlpha(0.5f);
		}
        else
        {
        	mBottomButton.setAlpha(1);
        }
    }
}
