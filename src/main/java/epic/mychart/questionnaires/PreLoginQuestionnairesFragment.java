/*
 * Collects a date of birth and a five-character ZIP code, then sends them with the token and
 * environment from the fragment arguments to OrionApi.getPatientQuestionnairesLink. If the reply
 * carries a link URL, that URL is loaded in this fragment's WebView. Input listeners call
 * updateSubmitButton, which gates the bottom button. A click runs onBottomButtonClicked, then
 * getPatientQuestionnaireLinkByToken, then setupWebView. When the WebChromeClient reports progress
 * 100, the form controls are hidden and the web view is shown. allowedHost is recorded in
 * setupWebView and read by the navigation check in webViewClient.
 */
package epic.mychart.questionnaires;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPWeb;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.patient_questionnaire.OrionPatientQuestionnaire;

public class PreLoginQuestionnairesFragment extends MyChartFragment {

    /**
     * Holds the last picked date and seeds the picker, so reopening it starts at the previous
     * choice; the first opening starts at the current date.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * The US locale keeps the digits and order fixed: 7 March 1990 becomes "03/07/1990", and this
     * text is what the API call receives.
     */
    DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private String token;
    private String env;
    /**
     * This is the host of the questionnaire URL. It stays null until setupWebView runs, and it is
     * the only entry the navigation check compares against.
     */
    private String allowedHost;
    private View mLoadingView;
    private Button mBottomButton;
    private View mDividerView;
    private WebView mWebView;
    private ViewGroup mVerificationLayout;
    private ViewGroup rootLayout;
    private EditText dobInputField;
    private EditText zipcodeInputField;
    private TextView mErrorView;
    private TextView mSignupTextView;
    boolean dobInProgress = false;


    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.prelogin_questionnaires_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingView = view.findViewById(R.id.loading_view);
        mBottomButton = view.findViewById(R.id.bottom_button);
        mDividerView = view.findViewById(R.id.divider_view);
        mWebView = view.findViewById(R.id.webView);

        mVerificationLayout = view.findViewById(R.id.verification_layout);
        rootLayout = view.findViewById(R.id.root_content_layout);
        dobInputField = view.findViewById(R.id.dob_edittext);
        zipcodeInputField = view.findViewById(R.id.zipcode_edittext);
        mErrorView = view.findViewById(R.id.error_view);
        mErrorView.setVisibility(View.GONE);
        mSignupTextView = view.findViewById(R.id.signup_info_textview);

        mBottomButton.setEnabled(false);
        mBottomButton.setOnClickListener(v -> onBottomButtonClicked());

        Bundle arguments = getArguments();
        // Both values are taken only when both are non-empty; if either is empty, token and env
        // both stay null and are sent that way.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("PRELOGIN_QNR_TOKEN_KEY", "")) && !TextUtils.isEmpty(arguments.getString("PRELOGIN_QNR_ENVIRONMENT_KEY", ""))) {
            token = arguments.getString("PRELOGIN_QNR_TOKEN_KEY");
            env = arguments.getString("PRELOGIN_QNR_ENVIRONMENT_KEY");
        }

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // The soft keyboard shrinks the content layout, which widens this gap. For
                // example, a root of 2400 px over content of 1500 px gives 900 px. The sign-up
                // text is hidden only while the ZIP field has focus and the gap exceeds 200 dp
                // converted to pixels.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                if (zipcodeInputField.hasFocus() && heightDiff > WPUI.dpToPx(requireActivity(), 200)) {
                    // Keyboard is displayed
                    mSignupTextView.setVisibility(View.INVISIBLE);
                } else {
                    // Keyboard is hidden
                    mSignupTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        setupInputFields();
    }

    private void setupInputFields() {
        // DatePicker months are zero-based, like Calendar.MONTH, so monthOfYear is stored
        // unchanged before the date is formatted into the field.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DATE, dayOfMonth);
                dobInputField.setText(df.format(myCalendar.getTime()));
                updateSubmitButton();
            }
        };

        dobInputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dobInProgress) {
                    // Opening the picker clears any error left by an earlier failed request.
                    if (mErrorView.getVisibility() == View.VISIBLE) {
                        mErrorView.setVisibility(View.GONE);
                    }

                    dobInProgress = true;
                    DatePickerDialog datePicker = new DatePickerDialog(getContext(), date,
                            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));

                    // The maximum date is the current time in milliseconds, so a future birth date
                    // cannot be chosen.
                    datePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
                    datePicker.show();
                    dobInProgress = false;
                }
            }
        });

        zipcodeInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks the button, so it turns on as soon as the fifth character
                // is typed.
                updateSubmitButton();
            }
        });

        zipcodeInputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mErrorView.getVisibility() == View.VISIBLE) {
                    // dismiss error msg if they click back into zip field
                    mErrorView.setVisibility(View.GONE);
                }
            }
        });

        // This sets the initial enabled state and alpha from whatever the fields hold now.
        updateSubmitButton();
    }

    private void updateSubmitButton() {
        // Only length is checked, so the button turns on for exactly 5 ZIP characters plus any
        // birth date: "1234" or "123456" keep it off. The 0.5 alpha shows it is disabled.
        if (TextUtils.isEmpty(dobInputField.getText().toString()) || TextUtils.isEmpty(zipcodeInputField.getText().toString()) || zipcodeInputField.getText().toString().length() != 5) {
            mBottomButton.setEnabled(false);
            mBottomButton.setAlpha(.5f);
        } else {
            mBottomButton.setEnabled(true);
            mBottomButton.setAlpha(1.0f);
        }
    }

    /**
     * Hiding the keyboard and clearing focus lets the global layout listener show the sign-up text
     * again while the request runs.
     */
    protected void onBottomButtonClicked() {
        ((MyChartActivity) requireActivity()).hideKeyboard();

        // Clear focus
        dobInputField.clearFocus();
        zipcodeInputField.clearFocus();

        getPatientQuestionnaireLinkByToken();
    }

    private void getPatientQuestionnaireLinkByToken() {
        showLoadingView();

        // The birth date goes as the MM/dd/yyyy text from the field. The loading view shown first
        // is hidden on both error paths. On success it stays until page progress reaches 100.
        OrionApi.getPatientQuestionnairesLink(token, env, dobInputField.getText().toString(), zipcodeInputField.getText().toString(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(@NonNull OrionAPIResult result) {
                // A null connection error means a reply arrived: a missing link or blank URL shows
                // the loading-error string. A connection error shows the error view with whatever
                // text it already holds.
                if (result.getConnectionError() == null) {

                    OrionPatientQuestionnaire response = result.getResponseObject().getResponse(new OrionPatientQuestionnaire());

                    if (response.getQnrLink() == null || TextUtils.isEmpty(response.getQnrLink().getUrl())) {
                        hideLoadingView();
                        mErrorView.setText(getResources().getString(R.string.prelogin_qnr_loading_error));
                        mErrorView.setVisibility(View.VISIBLE);
                    } else {
                        // valid response, link this url in a webview
                        String url = response.getQnrLink().getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            setupWebView(url);
                        }
                    }
                } else {
                    hideLoadingView();
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupWebView(String url) {
        WebSettings webSettings = mWebView.getSettings();
        // The settings and both clients are applied to the WebView before the URL loads.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        mWebView.setWebViewClient(webViewClient());
        mWebView.setWebChromeClient(webChromeClient());

        // The host is taken from the URL before loading, so the first navigation check already has
        // it.
        Uri uri = Uri.parse(url);
        if (uri != null) {
            allowedHost = uri.getHost();
        }

        mWebView.loadUrl(url);
    }

    private void showLoadingView() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void progressChanged(WebView webView, int newProgress) {
        // Intermediate progress values change nothing; only a value of 100 swaps the form controls
        // for the web view.
        if (newProgress == 100) {
            hideLoadingView();
            mBottomButton.setVisibility(View.GONE);
            mDividerView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    protected WebViewClient webViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
                // Open the URL in a different browser if it isn't one of the allowedHosts.
                ArrayList<String> allowedHosts = new ArrayList<>();
                allowedHosts.add(allowedHost);
                if (WPWeb.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts)) {
                    WPWeb.launchBrowser(requireActivity(), url);
                } else{
                    view.loadUrl(url);
                }

                return true;
            }
        };
    }

    protected WebChromeClient webChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress update is forwarded, and progressChanged acts only on 100.
                progressChanged(view, newProgress);
            }
        };
    }
}
