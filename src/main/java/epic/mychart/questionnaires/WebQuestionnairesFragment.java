/*
 * Hosts a QuestionnaireWebView that loads the "Questionnaires" page and acts as its event
 * listener. The callbacks are mapped onto this fragment: the loading view is shown or hidden, and
 * the fragment navigates up on finish or server error. It also refreshes the options menu when
 * visibility changes, asks before opening a URL externally, and hands failed tasks to the base
 * class. Back presses and the finish-later menu item go to the web view, which decides what
 * happens next. The image-upload launcher is registered in onCreateView, tied to the view
 * lifecycle, before loadWebpage runs in onViewCreated.
 */
package epic.mychart.questionnaires;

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
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.WPWeb;

import org.lanvedor.myhealth.echeckin.pages.QuestionnaireWebView;

/**
 * Questionnaires fragment
 */
public class WebQuestionnairesFragment extends MyChartFragment implements QuestionnaireWebView.QuestionnaireWebViewEventListener {

    private View mLoadingView;
    private QuestionnaireWebView mQuestionnaireWebView;

    /**
     * This is the last menu visibility reported through onInvalidateOptionsMenu; it starts true.
     */
    private boolean mButtonVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment would not receive the finish-later item in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_questionnaires_fragment, container, false);
        mLoadingView = rootView.findViewById(R.id.loading_view);
        mQuestionnaireWebView = rootView.findViewById(R.id.questionnaire_webview);

        mQuestionnaireWebView.registerUploadImageResultLauncher(requireActivity().getActivityResultRegistry(), getViewLifecycleOwner());

        mQuestionnaireWebView.setQuestionnaireWebViewEventListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mQuestionnaireWebView.loadWebpage("Questionnaires", null);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.wp_webview_finishlater) {
            mQuestionnaireWebView.closeWindowAndSave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The callback is bound to this fragment's lifecycle, so it is active only while the
        // fragment is started and is removed when it is destroyed. While active, back goes to the
        // web view instead of the default back handling.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                mQuestionnaireWebView.onBackPressed();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    // QuestionnaireWebViewEventListener

    @Override
    public void onShowSpinner() {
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
    public void onPageFinishedNoError() {
        // Do nothing
    }

    @Override
    public void onShouldFinishQuestionnaire() {
        try {
            // findNavController throws IllegalStateException when no NavController is reachable;
            // the exception is caught and printed so the fragment stays put.
            NavHostFragment.findNavController(this).navigateUp();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onQuestionnaireSubmitted() {
        // Do nothing
    }

    @Override
    public void onServerError() {
        // Might not be attached
        if (isAdded()) {
            // The user sees a short generic error toast before the fragment navigates up.
            Toast.makeText(requireContext(), R.string.generic_servererr, Toast.LENGTH_SHORT).show();
            try {
                NavHostFragment.findNavController(this).navigateUp();
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onInvalidateOptionsMenu(boolean newVisibility) {
        // The XOR is true only when the value actually changes: reporting false after true
        // rebuilds the menu once, and a repeated false does nothing.
        if (mButtonVisible ^ newVisibility) {
            mButtonVisible = newVisibility;
            requireActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCheckTaskStatus(String s) {
        // Do nothing
    }

    @Override
    public void onFinish() {
        try {
            NavHostFragment.findNavController(this).navigateUp();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onShowOpenUrlExternallyDialog(String url) {
        // The Yes/No alert has no message resource (0) and a null listener for "no". The continue
        // listener opens the browser only for a non-empty URL.
        displayYesNoAlert(R.string.web_goto_browser,
                0,
                R.string.generic_continue,
                R.string.web_no,
                view -> {
                    if (!TextUtils.isEmpty(url)) {
                        WPWeb.launchBrowser(requireActivity(), url);
                    }
                },
                null,
                url);
    }

    @Override
    public void onHandleFailedTask(WPCallInformation callInfo, boolean isCriticalCall) {
        // Failed tasks are handled by the shared MyChartFragment logic, passing the critical flag
        // through unchanged.
        handleFailedTask(callInfo, isCriticalCall);
    }
}
