/*
 * Hosts a questionnaire web view for one appointment, chosen by the "csn" argument, and reacts to
 * the events that web view reports through its listener interface. The view is inflated and wired
 * in onCreateView, and the page is loaded later in onViewCreated, so the listener and image-upload
 * launcher are in place before any page event arrives. The web view drives the fragment: it
 * toggles the loading indicator, shows or hides the finish-later menu item through mButtonVisible,
 * and asks the fragment to finish on completion or on a server error. Back presses and the
 * finish-later item are passed to the web view rather than closing the fragment directly.
 */
package epic.mychart.appointments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.WPWeb;

import org.lanvedor.myhealth.echeckin.pages.QuestionnaireWebView;

/** A questionnaires fragment that uses a webview to inflate questionnaires */
public class WebAppointmentQuestionnairesFragment extends MyChartFragment implements QuestionnaireWebView.QuestionnaireWebViewEventListener {
    private View mLoadingView;
    private QuestionnaireWebView mQuestionnaireWebView;
    /**
     * Whether the finish-later menu item is shown. It starts true so the item appears before the
     * web view reports anything, and it only changes in onInvalidateOptionsMenu.
     */
    private boolean mButtonVisible = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the finish-later item cannot be
        // added.
        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.web_questionnaires_fragment, container, false);
        mLoadingView = view.findViewById(R.id.loading_view);
        mQuestionnaireWebView = view.findViewById(R.id.questionnaire_webview);

        // Prepare web view to display and upload images
        mQuestionnaireWebView.registerUploadImageResultLauncher(requireActivity().getActivityResultRegistry(), getViewLifecycleOwner());

        // The listener is set before loadWebpage runs in onViewCreated, so spinner and finish
        // events from the first load reach this fragment.
        mQuestionnaireWebView.setQuestionnaireWebViewEventListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the title
        requireActivity().setTitle(CustomStrings.get(requireContext(), CustomStrings.StringType.Questionnaires));

        final Bundle args = requireArguments();
        final String csn = args.getString("csn");
        // requireArguments throws if the fragment has no arguments bundle. If the bundle lacks
        // "csn", getString returns null and that null is passed to the web view.
        mQuestionnaireWebView.loadWebpage("AppointmentQuestionnaires", csn);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Check to see if the menu item already exists
        if (mButtonVisible && menu.findItem(R.id.wp_webview_finishlater) == null) {
            // The findItem check stops the item from being added a second time when the menu
            // already holds it.
            inflater.inflate(R.menu.wp_webview_finishlater, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.wp_webview_finishlater) {
            // The fragment does not finish itself here; saving and closing are left to the web
            // view.
            mQuestionnaireWebView.closeWindowAndSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Intercept the app's back button and let the web view handle it
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                mQuestionnaireWebView.onBackPressed();
            }
        };
        // With this fragment as lifecycle owner, the callback is only active while the fragment is
        // started and is removed when it is destroyed. Because it is created enabled, it replaces
        // the activity's default back behaviour.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onShowSpinner() {
        // The visibility checks skip redundant updates when the web view reports the same state
        // twice in a row.
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideSpinner() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShouldFinishQuestionnaire() {
        finish();
    }

    @Override
    public void onServerError() {
        // requireContext throws once the fragment is detached, so the toast and finish are skipped
        // when this event arrives late.
        if (isAdded()) {
            Toast.makeText(requireContext(), R.string.generic_servererr, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onInvalidateOptionsMenu(boolean buttonVisible) {
        // XOR is true only when the value changes. For example, current true and new false gives
        // true, so the menu is rebuilt; true and true gives false, so nothing happens. On rebuild,
        // onCreateOptionsMenu reads mButtonVisible.
        if (mButtonVisible ^ buttonVisible) {
            mButtonVisible = buttonVisible;
            requireActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onCheckTaskStatus(final String url) {
        if (isAdded()) {
            // When attached, this marks the host activity's result as OK without finishing. When
            // detached, it finishes instead.
            requireActivity().setResult(Activity.RESULT_OK);
        } else {
            finish();
        }
    }

    @Override
    public void onShowOpenUrlExternallyDialog(String url) {
        // On Continue, the URL opens in an external browser, but only if it is non-empty. The No
        // button gets a null action.
        displayYesNoAlert(R.string.web_goto_browser, 0, R.string.generic_continue, R.string.web_no,
                view -> {
                    if (!TextUtils.isEmpty(url)) {
                        WPWeb.launchBrowser(requireActivity(), url);
                    }
                }, null, url);
    }

    @Override
    public void onHandleFailedTask(WPCallInformation call, boolean quiet) {
        // Failures reported by the web view go through the base fragment's shared failure
        // handling.
        handleFailedTask(call, quiet);
    }

    /**
     * Unimplemented event when webview page finishes with no error
     */
    @Override
    public void onPageFinishedNoError() {

    }

    @Override
    public void onQuestionnaireSubmitted() {

    }
}
