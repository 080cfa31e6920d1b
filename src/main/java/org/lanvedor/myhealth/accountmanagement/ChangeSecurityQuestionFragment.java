/*
 * Lets a signed-in user replace their security question and answer after confirming their current
 * password. The view model fetches the question list once; until it arrives a spinner shows, and
 * then the list fills the dropdown. One SHCTextWatcher over the three input fields drives
 * onDataLoaded, which copies the values into fields and enables or disables the bottom button. The
 * button sends those values with OrionApi.changeSecurityQuestion. On success it saves the new
 * question in default shared preferences, where the next visit reads it back as the current
 * question. Results appear as dialogs through the host, which must be a MyChartActivity because of
 * the casts.
 */
package org.lanvedor.myhealth.accountmanagement;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;
import java.util.Collections;

import org.lanvedor.myhealth.utilities.SHCTextWatcher;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;

public class ChangeSecurityQuestionFragment extends MyChartFragment implements SHCTextWatcher.SHCTextWatcherListener {


    /**
     * Shared-preferences key for the last question the server accepted. It is read while the view
     * is built and written after a change succeeds.
     */
    private static final String SHC_SECURITY_QUESTION = "securityQuestion";
    /**
     * Backing list of the dropdown adapter, filled from the view model's array when it arrives.
     */
    private final ArrayList<String> mSecurityQuestions = new ArrayList<>();


    private Button mBottomButton;
    private EditText mNewAnswerEditText;

    private AutoCompleteTextView mSecurityQuestionAutoCompleteTextView;

    private ChangeSecurityQuestionFragmentViewModel mViewModel;

    // User input sent with the change request.
    private String mPassword, mNewQuestion, mNewAnswer;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model and its fetched questions outlive view
        // recreation and configuration changes.
        mViewModel = new ViewModelProvider(this).get(ChangeSecurityQuestionFragmentViewModel.class);
        // Without this flag, onCreateOptionsMenu is never called and the cancel item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_security_question_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(getString(R.string.shc_change_security_question_title));
        mBottomButton = view.findViewById(R.id.bottom_button);
        mBottomButton.setOnClickListener(v -> {
            // The spinner stays up until the request's callback runs, whatever the outcome.
            showSpinner();
            OrionApi.changeSecurityQuestion(mPassword, mNewQuestion, mNewAnswer, result -> {
                dismissSpinner();
                if (result.getConnectionError() == null) {
                    // The new question is stored only when no connection error came back, so the
                    // question shown next time is one the server accepted. It is stored through
                    // the button's context also when the user has left the screen meanwhile, and
                    // such a screen shows no message.
                    PreferenceManager.getDefaultSharedPreferences(v.getContext())
                            .edit()
                            .putString(SHC_SECURITY_QUESTION, mNewQuestion)
                            .apply();
                    // getResources and requireActivity need an attached fragment, so the dialog is
                    // shown only while it is still added.
                    if (isAdded()) {
                        handleChangeSecuritySuccess();
                    }
                } else if (!isAdded()) {
                    // A screen the user has left shows no error either.
                    return;
                } else if (result.getConnectionError().isApiError()) {
                    // OrionRestErrorCodeUSER_INVALID_PASSWORD gets the password-specific message.
                    // Every other API error code, and any non-API error below, gets the general
                    // message.
                    switch (result.getConnectionError().getErrorCode()) {
                        case OrionErrorCodes.OrionRestErrorCodeUSER_INVALID_PASSWORD: //ErrorCode for Invalid Password
                            handleChangeSecurityError(result, getResources().getString(R.string.shc_change_security_question_password_error));
                            break;
                        default: //Any other error, display a general error
                            handleChangeSecurityError(result, getResources().getString(R.string.shc_change_security_general_error));
                    }
                } else {
                    handleChangeSecurityError(result, getResources().getString(R.string.shc_change_security_general_error));
                }
            });

        });
        // The button starts disabled and is only switched on by onDataLoaded once the watcher
        // reports valid input.
        setBottomButtonText("DONE");
        setBottomButtonEnabled(false);
        // With nothing stored, the default is an empty string, so both the current-question label
        // and the dropdown field start empty.
        String currentSecurityQuestion =
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getString(SHC_SECURITY_QUESTION, "");
        TextView currentQuestion = view.findViewById(R.id.cq_currentsecurityquestion);
        currentQuestion.setText(currentSecurityQuestion);

        mSecurityQuestionAutoCompleteTextView = view.findViewById(R.id.cq_newSecurityQuestion);
        // Opening the list on tap and setting TYPE_NULL mean the new question can only be chosen
        // from the server's list, not typed.
        mSecurityQuestionAutoCompleteTextView.setOnClickListener(v -> {
            ((MyChartActivity) requireActivity()).hideKeyboard();
            mSecurityQuestionAutoCompleteTextView.showDropDown();
            mSecurityQuestionAutoCompleteTextView.setInputType(InputType.TYPE_NULL); // disable text entry but keep the view clickable.
        });

        // The focus path covers reaching the field without a tap, for example by moving focus from
        // another input.
        mSecurityQuestionAutoCompleteTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ((MyChartActivity) requireActivity()).hideKeyboard();
                mSecurityQuestionAutoCompleteTextView.showDropDown();
                mNewAnswerEditText.clearFocus(); // put the focus back on security question input hide the keyboard from the answer field.
                mSecurityQuestionAutoCompleteTextView.setInputType(InputType.TYPE_NULL); // disable text entry but keep the view clickable.
            }
        });

        // This prefill runs before the watcher is attached at the lines below, so it does not by
        // itself trigger onDataLoaded.
        mSecurityQuestionAutoCompleteTextView.setText(currentSecurityQuestion);

        // A single watcher serves all three fields. It is built from the enclosing layout with
        // this fragment as its listener.
        SHCTextWatcher shcTextWatcher = new SHCTextWatcher(view.findViewById(R.id.shc_changeSECURITYLayout), this);
        final EditText mPasswordEditText = view.findViewById(R.id.cq_currentPassword);
        mPasswordEditText.addTextChangedListener(shcTextWatcher);
        mSecurityQuestionAutoCompleteTextView.addTextChangedListener(shcTextWatcher);

        mNewAnswerEditText = view.findViewById(R.id.cq_newSecurityAnswer);
        mNewAnswerEditText.addTextChangedListener(shcTextWatcher);
        mNewAnswerEditText.setHorizontallyScrolling(true);
        // A failed load delivers null. That still dismisses the spinner but sets no adapter, so
        // the dropdown then has no list to show.
        showSpinner();
        mViewModel.getSecurityQuestions().observe(getViewLifecycleOwner(), securityQuestions -> {
            dismissSpinner();
            if (securityQuestions != null) {
                Collections.addAll(mSecurityQuestions, securityQuestions);

                ArrayAdapter<String> securityQuestionsArrayAdapter =
                        new ArrayAdapter<>(requireContext(), R.layout.shc_dropdown_layout, mSecurityQuestions);
                mSecurityQuestionAutoCompleteTextView.setThreshold(0);
                mSecurityQuestionAutoCompleteTextView.setAdapter(securityQuestionsArrayAdapter);
            }
        });

    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The schedule menu is reused here only for its cancel item, which is handled below.
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemID = item.getItemId();
        // Cancel finishes the whole host activity. The item is still passed to super so other
        // items keep their default handling.
        if (itemID == R.id.schedule_cancel) { //User selected the "Cancel" menu item
            requireActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The bundle keys come from string resources, so they must match the keys under which the
     * bundle's values were stored. A null bundle leaves the previous values in place, but the
     * button still follows isDataValid.
     */
    @Override
    public void onDataLoaded(boolean isDataValid, @Nullable Bundle data) {

        if (data != null) {
            mPassword = data.getString(getResources().getString(R.string.CurrentPassword));
            mNewQuestion = data.getString(getResources().getString(R.string.newSecurityQuestion));
            mNewAnswer = data.getString(getResources().getString(R.string.newSecurityAnswer));
        }

        setBottomButtonEnabled(isDataValid);
    }

    /**
     * The caller chooses errorMsg from the error code. It is shown under the generic apology
     * title.
     */
    private void handleChangeSecurityError(@NonNull OrionAPIResult result, @NonNull String errorMsg) {

        ((MyChartActivity) requireActivity()).displayErrorMessage(errorMsg,
                getResources().getString(R.string.dialog_title_we_are_sorry), false);

    }

    /**
     * Protected so a subclass can replace the success dialog. It is only reached while the
     * fragment is added.
     */
    protected void handleChangeSecuritySuccess() {
        String successMessage = getResources().getString(R.string.shc_change_security_question_success);
        String successTitle = getResources().getString(R.string.dialog_title_success);
        ((MyChartActivity) requireActivity()).displaySuccessMessage(successMessage, successTitle, true);
    }


    protected final void setBottomButtonText(String buttonText) {
        mBottomButton.setText(buttonText);
    }


    /**
     * Half alpha for disabled and full alpha for enabled make the button's state visible.
     */
    protected final void setBottomButtonEnabled(boolean isEnabled) {
        mBottomButton.setEnabled(isEnabled);

        // Gray the button out if it's disabled.
        if (!isEnabled) {
            mBottomButton.setAlpha(0.5f);
        } else {
            mBottomButton.setAlpha(1.0f);
        }
    }
}
