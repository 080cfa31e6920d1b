/*
 * Steps a user through the points of one patient-education topic. Each point's content is shown in
 * a WebView, and the user gives a response through a consent view. Point data comes from the
 * shared PatientEducationOrionMgr singleton, chosen by the topic position in the navigation
 * arguments and the manager's current title index. Saving is asynchronous: the Next button or the
 * save prompt calls the manager, and its callbacks either reload the encounter data and advance,
 * or, after the last point, submit every answer, flag the previous back-stack entry for a topic
 * refresh and pop back. A back press first submits or offers to save pending answers, then walks
 * WebView history, and only then leaves the screen.
 */
package org.lanvedor.myhealth.patienteducation;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.patienteducation.pe_model.PatientEducationEncounterTitle;
import org.lanvedor.myhealth.utilities.SHCSingleClickListener;
import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounterPoint;
import org.taltara.myhealth.orionapi.model.patienteducation.PatientEducationEnums;

/**
 * Serves as the consent view's listener and as the manager's listener for save, submit and
 * encounter-reload results. Each manager callback checks isAdded first, because a result can
 * arrive after the fragment has left its activity.
 */
public class PatientEducationPointFragment extends MyChartFragment implements UserPointConsentView.UserConsentActionListener, PatientEducationOrionMgr.OrionCallResultListener, PatientEducationOrionMgr.GetEncountersListener {

    private static final String TAG = "PatientEducationPointFragment";

    /**
     * Position of the topic within the current title, taken from the navigation arguments. -1
     * means no topic was chosen, and then no points are loaded.
     */
    private int mTopicIndex = -1;
    /**
     * Index into mTopicPoints of the point on screen. Every view update reads it, so it must stay
     * below mTopicPoints.size().
     */
    private int mCurrentPointIndex;
    /**
     * Index of the encounter title in the manager. It is read when the view is created and reused
     * whenever the points are reloaded.
     */
    private int mTitleIndex = -1;

    /**
     * Title the topic belongs to; its encounter number and provider id go with every save and
     * submit call.
     */
    private PatientEducationEncounterTitle mTitle;

    /**
     * List copy of the topic's points. setupEducationData replaces it after each successful
     * reload, so responses saved since then appear in it.
     */
    private ArrayList<OrionPatientEducationEncounterPoint> mTopicPoints;

    private TextView mPointNameTextView;
    private TextView mErrorTextView;
    private WebView mContentView;
    private UserPointConsentView mUserConsentView;
    private Button mNextButton;
    private View mTitleView;

    /**
     * True while the answer being saved belongs to the last point; a back press then finishes with
     * the final submission instead of prompting again. Example: with 4 points, saving at index 3
     * sets it, while saving at index 1 clears it.
     */
    private boolean sendToEpic = false;
    /**
     * Set when the user saves from the back-press prompt, so the reload after that save pops back
     * to the topics instead of advancing to the next point.
     */
    private boolean savedWhenGoingBackToTopics = false;
    /**
     * Set after each point's content load so that the next onPageFinished clears WebView history.
     * Back presses then move only through pages reached within the current point.
     */
    private boolean mClearHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected would not receive the action bar's home (up) item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.patienteducation_point_fragment, container, false);
        // The topic position and the title index must both be set before setupEducationData reads
        // them.
        PatientEducationPointFragmentArgs args = PatientEducationPointFragmentArgs.fromBundle(requireArguments());
        mTopicIndex = args.getPosition();
        mTitleIndex = PatientEducationOrionMgr.getInstance().getCurrentTitleIndex();
        // Runs before onViewCreated, so mTopicPoints is filled by the time the starting index is
        // computed there.
        setupEducationData();
        setupTitleView();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resumes at the first point with no response, or at point 0 once every point has one.
        mCurrentPointIndex = getFirstNotStartedPointIndex();
        mPointNameTextView = view.findViewById(R.id.point_title);
        mContentView = view.findViewById(R.id.content_webview);
        mErrorTextView = view.findViewById(R.id.error_textview);
        mUserConsentView = view.findViewById(R.id.consent_view);
        mNextButton = view.findViewById(R.id.next_button);

        // Response changes come back through onUserRespponseChanged, which refreshes the Next
        // button.
        mUserConsentView.setUserConsentActionListener(this);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so that repeated taps cannot start a second save. When the next
                // point is shown, configureAllViews sets the enabled state again through
                // setupNextButton.
                mNextButton.setEnabled(false);
                // Saves only when the point accepts answers, a response is chosen and it differs
                // from the stored one. Otherwise the tap just moves on without a manager call.
                if (!mTopicPoints.get(mCurrentPointIndex).isReadOnly() && mUserConsentView.getCurrentResponseCode() != PatientEducationEnums.PatientEducationPointResponseCode.NONE && mUserConsentView.hasResponseChanged()) {
                    // Only the last point saves with the submit flag set, so its save callback
                    // goes on to the final submission. Other points save without it and trigger a
                    // reload.
                    if(mCurrentPointIndex == mTopicPoints.size() - 1) {
                        sendToEpic = true;
                    } else {
                        sendToEpic = false;
                    }
                    PatientEducationOrionMgr.getInstance().saveUserAnswerInOrion(PatientEducationPointFragment.this, mTitle.getEncounterInfo().getEncounterNumber(), mTitle.getEncounterTitle().getProvider().getId(), mTopicPoints.get(mCurrentPointIndex), mUserConsentView.getCurrentResponseCode(), mUserConsentView.getQuestion(), sendToEpic);
                } else {
                    // With an unchanged answer the fragment advances locally; on the last point
                    // the tap leaves the screen.
                    if (mCurrentPointIndex < mTopicPoints.size() - 1) {
                        mCurrentPointIndex++;
                        configureAllViews();
                        showPointContent();
                    } else {
                        NavHostFragment.findNavController(PatientEducationPointFragment.this).popBackStack();
                    }
                }
            }
        });

        configureAllViews();
        showPointContent();
    }

    @Override
    public void onPause() {
        // The WebView is paused before super.onPause. pauseTimers halts layout, parsing and
        // JavaScript timers for every WebView in the process, and onResume restarts them.
        mContentView.onPause();
        mContentView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mContentView.resumeTimers();
        mContentView.onResume();
    }

    @Override
    public void onDestroy() {
        ((MyChartActivity) requireActivity()).showDropdownIconInTitle(false);
        if(mTitleView != null) mTitleView.setOnClickListener(null);
        // Frees the WebView's resources; the field is then nulled so the destroyed view is not
        // used again.
        mContentView.destroy();
        mContentView = null;
        super.onDestroy();
    }

    private void setupEducationData() {
        // mTitleIndex must refer to a loaded title and mTopicIndex to one of its topics. The point
        // array is copied into a new list.
        if(mTopicIndex != -1) {
            mTitle = PatientEducationOrionMgr.getInstance().getTitleByIndex(mTitleIndex);

            OrionPatientEducationEncounterPoint[] points = mTitle.getEncounterTitle().getTopics()[mTopicIndex].getPoints();

            mTopicPoints = new ArrayList<>(Arrays.asList(points));
        } else {
            updateComponentsUponContentLoad(true);
        }
    }

    private void setupTitleView() {
        // Shows a dropdown arrow in the activity title and makes the action bar's custom view open
        // a list of the topic's points.
        MyChartActivity myChartActivity = (MyChartActivity) requireActivity();
        myChartActivity.showDropdownIconInTitle(true);
        if (myChartActivity.getSupportActionBar() != null) {
            mTitleView = myChartActivity.getSupportActionBar().getCustomView();
            mTitleView.setOnClickListener(new SHCSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    SHCMessageDialog dialog =
                            new SHCMessageDialog.Builder(PatientEducationPointFragment.this.requireActivity())
                                    .setTitle(PatientEducationPointFragment.this.getResources().getString(R.string.points_list_title))
                                    .showTitleImage(false)
                                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                                    .create();
                    ListView list = dialog.getListItemView();
                    // The adapter gets the current index and the first unanswered index, the same
                    // two values the selection rule below uses.
                    PatientEducationPointsListAdapter adapter = new PatientEducationPointsListAdapter(PatientEducationPointFragment.this.requireActivity(), mTopicPoints,  mCurrentPointIndex, getFirstNotStartedPointIndex());
                    list.setAdapter(adapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            // Tapping the point already shown only closes the list.
                            if(position != mCurrentPointIndex) {
                                // A point opens if it is read-only or already answered; otherwise
                                // only if it is not past the first unanswered point. Example: with
                                // responses answered, answered, unknown, unknown, the first
                                // unanswered index is 2, so index 2 opens and index 3 is ignored.
                                boolean enabled = mTopicPoints.get(position).isReadOnly() || mTopicPoints.get(position).getResponse() != PatientEducationEnums.PatientEducationPointResponse.UNKNOWN;
                                if (!enabled) {
                                    enabled = position <= getFirstNotStartedPointIndex();
                                } else {
                                    enabled = true;
                                }

                                if(enabled) {
                                    mCurrentPointIndex = position;
                                    configureAllViews();
                                    showPointContent();
                                }
                            }
                        }
                    });
                    // The list is shown anchored to the activity's decor view.
                    dialog.showWindow(((MyChartActivity) requireActivity()).getWindow().getDecorView());
                }
            });
        }
    }

    private void configureAllViews() {
        // Order matters: the consent view is set up for the new point before setupNextButton reads
        // its response code, question and changed state.
        setTitles();
        OrionPatientEducationEncounterPoint currentPoint = mTopicPoints.get(mCurrentPointIndex);
        mUserConsentView.setupLayout(currentPoint);
        setupNextButton();
    }

    private void setTitles() {
        // Title
        if (mCurrentPointIndex < mTopicPoints.size()) {
            // The title shows a 1-based position. For example, index 2 of 5 points passes 3 and 5
            // to the string resource.
            String title = getString(R.string.points_title, mCurrentPointIndex + 1, mTopicPoints.size());
            requireActivity().setTitle(title);

            // Section Title
            String pointTitle = mTopicPoints.get(mCurrentPointIndex).getDisplayText();
            mPointNameTextView.setText(pointTitle);
        }
    }

    private void showPointContent() {
        OrionPatientEducationEncounterPoint point = mTopicPoints.get(mCurrentPointIndex);
        String url = point.getSource();
        String content = point.getDescription();
        PatientEducationEnums.PatientEducationPointSourceType type = point.getType();

        // A new client for each point resets the error flag and the last followed link, so an
        // error on one point does not carry into the next.
        mContentView.setWebViewClient(new CustomWebViewClient());

        // Settings stay on the same WebView, so options turned on for one point remain on for
        // later points.
        if(type == PatientEducationEnums.PatientEducationPointSourceType.WEBPAGE) {
            WebSettings settings = mContentView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setBuiltInZoomControls(true);
            mContentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mContentView.setScrollbarFadingEnabled(false);
            mContentView.loadUrl(url);
            mClearHistory = true;
        } else if(type == PatientEducationEnums.PatientEducationPointSourceType.VIDEO_STREAM) {
            mContentView.setWebChromeClient(new CustomWebChromeClient());
            mContentView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mContentView.getSettings().setJavaScriptEnabled(true);
            mContentView.loadUrl(url);
            mClearHistory = true;
        } else if(type == PatientEducationEnums.PatientEducationPointSourceType.DESCRIPTION) {
            if(!TextUtils.isEmpty(content)) {
                WebSettings settings = mContentView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                settings.setBuiltInZoomControls(true);
                mContentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                mContentView.setScrollbarFadingEnabled(false);
                // The description becomes the body of a fixed HTML template with inline styling
                // and is rendered as HTML markup.
                String html = "<html><head><style type=\"text/css\">@font-face {font-family: SourceSansPro-Regular;src: url(\"fonts/SourceSansPro-Regular.ttf\")} body {font-family:SourceSansPro-Regular;color:#333333;font-size:18px;} a{color:#007c92;text-decoration:none}</style></head><body>" + content + "</body></html>";
                // The asset base URL lets the template's relative font path resolve to a file in
                // the app's assets folder.
                mContentView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
                mClearHistory = true;
            } else {
                // An empty description shows the error text instead of content.
                updateComponentsUponContentLoad(true);
            }
        } else {
            // A source type other than the three handled above also shows the error state.
            updateComponentsUponContentLoad(true);
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        /**
         * Last link followed inside the WebView. The SSL error handler uses it to hand that link
         * to another app.
         */
        private String urlLink;
        /**
         * Set only by a main-page HTTP error; onPageFinished reads it to choose between content
         * and error states.
         */
        private boolean hasError = false;

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only an error on the main page counts. Failed images, scripts and other subresources
            // leave the content visible.
            if (request.getUrl().toString().equalsIgnoreCase(view.getUrl())) {
                hasError = true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The failing load is cancelled. If a link was followed earlier, it is passed to
            // another app with ACTION_VIEW. An SSL error on the point's first load, before any
            // link was followed, is only cancelled.
            handler.cancel();
            if(!TextUtils.isEmpty(urlLink)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
                startActivity(intent);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The content is shown and the consent view enabled only when no main-page HTTP error
            // was seen.
            updateComponentsUponContentLoad(hasError);
            // History is cleared only on the first finish after a point load. Later navigation
            // inside the page builds history that back presses walk through.
            if(mClearHistory) {
                mContentView.clearHistory();
                mClearHistory = false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            urlLink = request.getUrl().toString();
            // Matched on a lower-cased copy, so scheme and extension checks ignore case. Phone
            // links go to the dialer, and YouTube and PDF links open outside the WebView.
            // Returning false keeps any other link inside it. A link no installed app can open is
            // ignored.
            if (urlLink.toLowerCase().startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(urlLink));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No dialer on this device.
                }
                return true;
            } else if (urlLink.toLowerCase().contains("youtube") || urlLink.toLowerCase().endsWith(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link.
                }
                return true;
            } else {
                return false;
            }
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        /**
         * Fullscreen dialog that holds the video view. It is created in onShowCustomView and
         * dismissed in onHideCustomView.
         */
        private Dialog customDialog;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Fullscreen video forces landscape; both ways of leaving fullscreen set portrait
            // again.
            PatientEducationPointFragment.this.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            RelativeLayout.LayoutParams videoFullscreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            customDialog = new Dialog(PatientEducationPointFragment.this.requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            // Cancelling the dialog, such as with back, sets portrait and tells the WebView
            // through callback.onCustomViewHidden that the custom view is gone.
            customDialog.setOnCancelListener(dialog -> {
                PatientEducationPointFragment.this.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                callback.onCustomViewHidden();
            });
            customDialog.addContentView(view, videoFullscreenParams);
            customDialog.show();
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            PatientEducationPointFragment.this.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customDialog.dismiss();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A 1×1 bitmap filled with alpha 0 serves as the video poster, so nothing is drawn
            // over the player before playback.
            final int width = 1;
            final int height = 1;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);
            return bitmap;
        }
    }

    /**
     * Switches between the content and error states. In the error state the consent view is
     * disabled, so no response can be given for content that failed to load.
     */
    private void updateComponentsUponContentLoad(boolean hasError) {
        if(hasError) {
            mContentView.setVisibility(View.GONE);
            mUserConsentView.setEnabled(false);
            mErrorTextView.setVisibility(View.VISIBLE);
        } else {
            mContentView.setVisibility(View.VISIBLE);
            mUserConsentView.setEnabled(true);
            mErrorTextView.setVisibility(View.GONE);
        }
    }

    private int getFirstNotStartedPointIndex() {
        // Returns the index of the first point whose response is UNKNOWN, or 0 when none is.
        // Example: answered, unknown, unknown gives 1; an empty list also gives 0.
        int i = 0;
        for (OrionPatientEducationEncounterPoint point : mTopicPoints) {
            if(point.getResponse() == PatientEducationEnums.PatientEducationPointResponse.UNKNOWN) {
                return i;
            }
            i++;
        }
        return 0;
    }

    private void setupNextButton() {
        // Next is enabled for a read-only point, for an UNDERSTOOD response, or for NOT_UNDERSTOOD
        // with a non-empty question. NONE, or NOT_UNDERSTOOD with an empty question, leaves it
        // disabled.
        boolean enabled = mTopicPoints.get(mCurrentPointIndex).isReadOnly() || mUserConsentView.getCurrentResponseCode() == PatientEducationEnums.PatientEducationPointResponseCode.UNDERSTOOD || (mUserConsentView.getCurrentResponseCode() == PatientEducationEnums.PatientEducationPointResponseCode.NOT_UNDERSTOOD && !mUserConsentView.getQuestion().equals(""));
        mNextButton.setEnabled(enabled);
        // When disabled, the button is dimmed to half opacity.
        if(enabled) {
            mNextButton.setAlpha(1.0f);
        } else {
            mNextButton.setAlpha(0.5f);
        }
        String buttonText;
        // A changed response gives a save label, and the last point gives the submit or done
        // variant. For example, an unchanged response on the last point shows the done label.
        if(mUserConsentView.hasResponseChanged()) {
            buttonText = mCurrentPointIndex == mTopicPoints.size() - 1 ? getString(R.string.pe_save_and_submit) : getString(R.string.pe_save_and_proceed);
        } else {
            buttonText = mCurrentPointIndex == mTopicPoints.size() - 1 ? getString(R.string.generic_done) : getString(R.string.generic_proceed);
        }
        mNextButton.setText(buttonText);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Registered with this fragment as lifecycle owner, so it works only while the fragment is
        // started and is removed when the fragment is destroyed. If handleBackButtonPress declines
        // the press, the fragment pops.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                if (!handleBackButtonPress()) {
                    NavHostFragment.findNavController(PatientEducationPointFragment.this).popBackStack();
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            // Up is handled like back. When there is nothing to submit, save or go back through,
            // false leaves the item to other handlers.
            result = handleBackButtonPress();
        }
        return result;
    }

    private boolean handleBackButtonPress() {
        // Checks run in priority order: a pending final submission, then an unsaved response, then
        // WebView back history. It returns false only when none of these applies, and the caller
        // then leaves the screen.
        boolean result = true;

        if(sendToEpic) {
            // The submission callback dismisses this loading dialog.
            showLoadingDialog();
            PatientEducationOrionMgr.getInstance().sendOrionAnswersToEpic(PatientEducationPointFragment.this, mTitle.getEncounterInfo().getEncounterNumber());
        } else if(mUserConsentView.hasResponseChanged()) showSavePromptDialog();
        else {
            if (mContentView.canGoBack()) {
                mContentView.goBack();
            } else {
                result = false;
            }
        }

        return result;
    }

    private void showSavePromptDialog() {
        final SHCMessageDialog dialog =
                new SHCMessageDialog.Builder(this.requireContext())
                        .setTitle(this.getResources().getString(R.string.pe_save_prompt_title))
                        .showTitleImage(true)
                        .setMessage(this.getResources().getString(R.string.pe_save_prompt))
                        .showCloseButton(true)
                        .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                        .create();

        // The save choice works like Next: the submit flag is set only on the last point.
        // savedWhenGoingBackToTopics makes the reload after this save pop back instead of
        // advancing.
        MessageDlgButtonDescriptor buttonDescriptor1 = new MessageDlgButtonDescriptor();
        buttonDescriptor1.title = getString(R.string.pe_save_prompt_button_pos_title);
        buttonDescriptor1.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        buttonDescriptor1.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(mCurrentPointIndex == mTopicPoints.size() - 1) {
                    sendToEpic = true;
                } else {
                    sendToEpic = false;
                }
                savedWhenGoingBackToTopics = true;
                boolean showLoadingSpinner = PatientEducationOrionMgr.getInstance().saveUserAnswerInOrion(PatientEducationPointFragment.this, mTitle.getEncounterInfo().getEncounterNumber(), mTitle.getEncounterTitle().getProvider().getId(), mTopicPoints.get(mCurrentPointIndex), mUserConsentView.getCurrentResponseCode(), mUserConsentView.getQuestion(), sendToEpic);
                // The manager's return value decides whether a spinner is shown; the result
                // callbacks dismiss it.
                if(showLoadingSpinner) {
                    showLoadingDialog();
                }
            }
        };

        MessageDlgButtonDescriptor buttonDescriptor2 = new MessageDlgButtonDescriptor();
        buttonDescriptor2.title = getString(R.string.pe_save_prompt_button_neg_title);
        buttonDescriptor2.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        // The discard choice leaves the screen without saving the changed response.
        buttonDescriptor2.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NavHostFragment.findNavController(PatientEducationPointFragment.this).popBackStack();
            }
        };

        ArrayList<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();
        buttonDescriptors.add(buttonDescriptor1);
        buttonDescriptors.add(buttonDescriptor2);

        PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(requireActivity(), dialog, buttonDescriptors);
        dialog.getButtonListView().setAdapter(buttonListAdapter);

        ((MyChartActivity) requireActivity()).displayPopupMessage(dialog, false);
    }

    @Override
    public void onUserRespponseChanged() {
        // Any response or question change in the consent view recomputes the Next button's enabled
        // state and label.
        setupNextButton();
    }

    @Override
    public void onAnswerSaved(boolean success) {
        // Guards against a result that arrives after the fragment was detached, when
        // requireActivity would throw.
        if(isAdded() && getActivity() != null) {
            if(!success) {
                dismissDialog();
                ((MyChartActivity) requireActivity()).displayErrorMessage(getResources().getString(R.string.pe_answer_saved_error), getResources()
                        .getString(R.string.dialog_title_we_are_sorry), false);
            }
            // After a save on any point but the last, the encounters are reloaded and
            // onGetEncountersResult continues. On the last point every answer is submitted, and
            // the submission callback continues.
            if(mCurrentPointIndex != mTopicPoints.size() - 1) {
                PatientEducationOrionMgr.getInstance().getAllEncountersAndTitlesFromOrion(PatientEducationPointFragment.this);
            } else {
                PatientEducationOrionMgr.getInstance().sendOrionAnswersToEpic(PatientEducationPointFragment.this, mTitle.getEncounterInfo().getEncounterNumber());
            }
        }
    }

    @Override
    public void onAnswersSendToEpic(boolean success) {
        if(isAdded() && getActivity() != null) {
            dismissDialog();
            // Stores topic_update_required in the previous back-stack entry's SavedStateHandle so
            // the screen below can see that its topic data changed. The fragment then pops to that
            // screen.
            NavBackStackEntry navBackStackEntry = NavHostFragment.findNavController(this).getPreviousBackStackEntry();
            if (navBackStackEntry != null) {
                SavedStateHandle savedStateHandle = navBackStackEntry.getSavedStateHandle();
                savedStateHandle.set("topic_update_required", true);
            }

            NavHostFragment.findNavController(this).popBackStack();
        }
    }

    @Override
    public void onGetEncountersResult(boolean success) {
        if(isAdded() && getActivity() != null) {
            dismissDialog();
            if (!success) {
                // A failed reload shows the error state instead of advancing.
                updateComponentsUponContentLoad(true);
            } else {
                // A save made from the back-press prompt ends by leaving the screen.
                if(savedWhenGoingBackToTopics) {
                    NavHostFragment.findNavController(PatientEducationPointFragment.this).popBackStack();
                } else {
                    if (mCurrentPointIndex < mTopicPoints.size() - 1) {
                        // The points are reloaded from the refreshed title before advancing, so
                        // mTopicPoints carries the updated responses. Example: saving at index 1
                        // of 4 reloads, then shows index 2. The last point never arrives here,
                        // because its save goes to submission.
                        setupEducationData();
                        mCurrentPointIndex++;
                        configureAllViews();
                        showPointContent();
                    }
                }
            }
        }
    }

    @Override
    public void onGetEncountersNoData() {
        if(isAdded() && getActivity() != null) {
            // A reload with no data closes the spinner and shows the error state.
            dismissDialog();
            updateComponentsUponContentLoad(true);
        }
    }
}
