/*
 * Verifies a pre-login token with a date of birth and a five-character ZIP code, then fetches the
 * e-signature documents for it. onViewCreated reads the token and environment from the arguments
 * and wires the inputs. Every date pick and every ZIP edit re-runs updateSubmitButton, which gates
 * the submit button. Submitting calls getDocumentsFromToken. On success it stores the documents in
 * the DocumentsManager singleton, starts an IP-address lookup when there are any, and replaces
 * this fragment with DocumentsFragment. A connection or parse failure shows mErrorView instead.
 */
package org.lanvedor.myhealth.documents;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.esignature.DocumentsManager;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionResponse;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocuments;

public class PreLoginVerificationFragment extends MyChartFragment {
  /**
   * Starts at the current date and keeps the last picked date, so reopening the picker shows the
   * previous choice.
   */
  private final Calendar mCalendar = Calendar.getInstance();
  /**
   * With Locale.US the output is fixed; for example, 7 March 1985 becomes "03/07/1985", the exact
   * string later sent as dob.
   */
  private final DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
  private boolean mDobInProgress = false;
  private EditText mDobInputField;
  private EditText mZipCodeInputField;
  private View mLoadingView;
  private Button mBottomButton;
  private TextView mErrorView;
  /**
   * mEnv and mToken are set only when both arguments are non-empty; otherwise both stay null and
   * go to the API call as null.
   */
  private String mEnv;
  private String mToken;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.verification_fragment, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Bundle args = getArguments();
    // The "" default turns a missing key into an empty string, so isEmpty rejects both absent and
    // empty values.
    if (args != null && !TextUtils.isEmpty(args.getString("PRELOGIN_QNR_TOKEN_KEY", "")) &&
            !TextUtils.isEmpty(args.getString("PRELOGIN_QNR_ENVIRONMENT_KEY", ""))) {
      mEnv = args.getString("PRELOGIN_QNR_ENVIRONMENT_KEY");
      mToken = args.getString("PRELOGIN_QNR_TOKEN_KEY");
    }

    mDobInputField = view.findViewById(R.id.dob_edittext);
    mZipCodeInputField = view.findViewById(R.id.zipcode_edittext);

    mLoadingView = view.findViewById(R.id.loading_view);

    mBottomButton = view.findViewById(R.id.submit_button);
    mErrorView = view.findViewById(R.id.error_view);
    // The button starts disabled until the updateSubmitButton call at the end of setupInputFields
    // decides its state.
    mBottomButton.setEnabled(false);
    mBottomButton.setOnClickListener(view1 -> onBottomButtonClicked());

    setupInputFields();
  }

  private void setupInputFields() {
    // DatePicker months are zero-based like Calendar.MONTH, so March arrives as 2 and is stored
    // without adjustment.
    DatePickerDialog.OnDateSetListener listener = (datePicker, year, month, dayOfMonth) -> {
      mCalendar.set(Calendar.YEAR, year);
      mCalendar.set(Calendar.MONTH, month);
      mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
      mDobInputField.setText(df.format(mCalendar.getTime()));
      updateSubmitButton();
    };

    mDobInputField.setOnClickListener(view -> {
      if(!mDobInProgress){
        // Opening the picker hides any earlier verification error.
        if (mErrorView.getVisibility() == View.VISIBLE) {
          mErrorView.setVisibility(View.GONE);
        }

        mDobInProgress = true;
        // The picker opens at mCalendar's date, which is today's date the first time.
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), listener, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        // The maximum date is the current moment, so a future birth date cannot be picked.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
        dialog.show();
        mDobInProgress = false; //set to false again after the popup shows up
      }
    });

    mZipCodeInputField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs after every ZIP edit, deletions included, so the button follows the current text.
        updateSubmitButton();
      }
    });
    // Focusing the ZIP field also hides a shown error.
    mZipCodeInputField.setOnFocusChangeListener((view, hasFocus) -> {
      if(hasFocus) {
        if(mErrorView.getVisibility() == View.VISIBLE) {
          mErrorView.setVisibility(View.GONE);
        }
      }
    });

    // One initial check makes the button reflect any text already present in the fields.
    updateSubmitButton();
  }

  private void updateSubmitButton() {
    // The length test counts characters, not digits: "12345" enables the button, while "1234" or
    // "123456" disables it; the disabled state is also dimmed to half opacity.
    if (TextUtils.isEmpty(mDobInputField.getText().toString()) ||
            TextUtils.isEmpty(mZipCodeInputField.getText().toString()) ||
            mZipCodeInputField.getText().toString().length() != 5) {
      mBottomButton.setEnabled(false);
      mBottomButton.setAlpha(0.5f);
    } else {
      mBottomButton.setEnabled(true);
      mBottomButton.setAlpha(1f);
    }
  }

  private void onBottomButtonClicked() {
    ((MyChartActivity)requireActivity()).hideKeyboard();
    // Clearing focus means the next tap on the ZIP field fires its focus listener again, which
    // hides the error view.
    mDobInputField.clearFocus();
    mZipCodeInputField.clearFocus();

    getPatientQuestionnaireLinkByToken();
  }

  private void getPatientQuestionnaireLinkByToken() {
    // The loading view is hidden again only in the failure branches; on success the fragment is
    // replaced instead.
    showLoadingView();

    OrionApi.getDocumentsFromToken(mEnv,
            mToken,
            mDobInputField.getText().toString(),
            mZipCodeInputField.getText().toString(), orionAPIResult -> {
              // A non-null connection error goes straight to the error view; otherwise the body is
              // parsed.
              if (orionAPIResult.getConnectionError() == null) {
                OrionResponse response = orionAPIResult.responseObject;
                OrionESignatureDocuments doc = new OrionESignatureDocuments();
                try {
                  // The body must contain a "response" object; a JSONException, or a
                  // NullPointerException from missing pieces, lands in the catch below.
                  doc.setJSONObject(response.getOrionResponseJSONObject().getJSONObject("response"));

                  // Fetch the device's IP address when there are documents
                  if (doc.getDocuments() != null && doc.getDocuments().length > 0) {
                    // The IP lookup is asynchronous and not awaited, so navigation goes ahead at
                    // once; on failure the stored address is simply not set.
                    OrionApi.getIPAddress(mEnv, result -> {
                      if (result.getConnectionError() == null) {
                        try {
                          JSONObject ipJSON = result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                          String ipAddress = (String) ipJSON.get("text");
                          DocumentsManager.getInstance().setMyIPAddress(ipAddress);
                        } catch (JSONException e) {
                          e.printStackTrace();
                        }
                      }
                    });
                  }

                  // This runs before the replacement, even when the array is empty.
                  DocumentsManager.getInstance().setDocuments(doc.getDocuments());
                  // The callback can arrive after the fragment was detached, and then
                  // getParentFragmentManager would throw IllegalStateException.
                  if (isAdded()) {
                    FragmentManager fm = getParentFragmentManager();
                    Bundle bundle = new Bundle();
                    bundle.putString("PRELOGIN_QNR_ENVIRONMENT_KEY", mEnv);
                    bundle.putString("PRELOGIN_QNR_TOKEN_KEY", mToken);
                    bundle.putString("dob", mDobInputField.getText().toString());
                    bundle.putString("zipCode", mZipCodeInputField.getText().toString());
                    bundle.putString("preferredName", doc.getPreferredName());
                    // replace with no back-stack entry removes this form; back press then reaches
                    // the host activity, not this fragment.
                    fm.beginTransaction()
                            .replace(R.id.fragment_holder, DocumentsFragment.class, bundle)
                            .commit();
                  }
                } catch (JSONException | NullPointerException e) {
                  e.printStackTrace();
                  // Clears the singleton, so no partly parsed list stays behind after a failed
                  // parse.
                  DocumentsManager.getInstance().setDocuments(null);
                  hideLoadingView();
                  mErrorView.setVisibility(View.VISIBLE);
                }
              } else {
                hideLoadingView();
                mErrorView.setVisibility(View.VISIBLE);
              }
            });
  }

  private void showLoadingView() {
    // The visibility is changed only when it differs from the target state.
    if(mLoadingView.getVisibility() != View.VISIBLE)
      mLoadingView.setVisibility(View.VISIBLE);
  }

  private void hideLoadingView() {
    if(mLoadingView.getVisibility() == View.VISIBLE)
      mLoadingView.setVisibility(View.GONE);
  }
}
