/*
 * A fragment that hosts a multi-page workflow, driven by the WorkflowPagesFlow held in mPagesFlow,
 * with its own toolbar and bottom button instead of the activity's action bar. onViewCreated wires
 * three controls: the toolbar navigation icon reverses a page, any toolbar menu item finishes the
 * host activity, and the bottom button advances or completes the flow. The flow calls back through
 * WorkflowHost to show pages, dialogs and spinners. Each setPageView also refreshes the titles,
 * the up arrow and the progress indicator. Message dialogs are delegated to the host activity,
 * which must be a MyChartActivity.
 */
package org.lanvedor.myhealth.workflowframework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Implements WorkflowHost, so a WorkflowPagesFlow can use this fragment as both its flow-events
 * listener and its page-state listener.
 */
public class WorkflowFragment
        extends MyChartFragment
        implements WorkflowHost
{
    /**
     * Layout that displays each workflow page.
     */
    private ViewGroup mPageViewPlaceholder;

    /**
     * Pages in the workflow.
     */
    protected WorkflowPagesFlow mPagesFlow;

    /**
     * Assigned in onViewCreated; the methods that touch these views assume that has already
     * happened.
     */
    private Button mBottomButton;
    private View mDividerView;
    private TextView mToolbarTitleTextView;
    private Toolbar mToolbar;

    /**
     * Set whether the workflow is allowed to go back to page 1 from page 2 or not.
     * Default is TRUE.
     */
    protected boolean mAllowedToGoBack = true;

    /**
     * Workflow title.
     */
    protected String mWorkflowTitle;

    protected LinearLayout mProgressIndicatorLayout;
    /**
     * Starts true, so no progress bars are drawn until setHideProgressIndicator(false) is called.
     */
    private boolean mHideProgressIndicator = true;

    /**
     * Allows user to override whether workflow will handle home/up button clicks internally based on
     * page position in workflow or as MyDundee behavior instead of workflow specific.
     */
    protected boolean mShouldHandleHomeButton = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.workflow_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbarTitleTextView = mToolbar.findViewById(R.id.toolbar_title_textview);
        // The navigation icon starts cleared, so there is no up arrow on the first page;
        // handleHomeUpEnabled sets it when needed.
        mToolbar.setNavigationIcon(null);
        mToolbar.inflateMenu(R.menu.schedule_appt_menu);
        // Hides the keyboard, then reverses a page unless the flow is on its first page. When
        // mShouldHandleHomeButton is false, the click only hides the keyboard.
        mToolbar.setNavigationOnClickListener(v ->
        {
            ((MyChartActivity) requireActivity()).hideKeyboard();

            if(mShouldHandleHomeButton)
            {
                if(!mPagesFlow.isFirstPageInFlow())
                {
                    mPagesFlow.reversePage();
                }
            }
        });
        // Ignores which item was picked: every menu item finishes the host activity.
        mToolbar.setOnMenuItemClickListener(menuItem ->
        {
            requireActivity().finish();
            return true;
        });
        mBottomButton = view.findViewById(R.id.bottom_button);
        mBottomButton.setOnClickListener(v -> onBottomButtonClicked());
        mDividerView = view.findViewById(R.id.divider_view);
        mPageViewPlaceholder = view.findViewById(R.id.view_placeholder);
        mProgressIndicatorLayout = view.findViewById(R.id.progressIndicatorLayout);

        // The title is read back only when there is saved state; otherwise whatever mWorkflowTitle
        // already holds is shown.
        if(savedInstanceState != null)
        {
            mWorkflowTitle = savedInstanceState.getString("WORKFLOW_TITLE");
        }

        if(!TextUtils.isEmpty(mWorkflowTitle))
        {
            mToolbarTitleTextView.setText(mWorkflowTitle);
        }
    }

    /**
     * Called when the bottom navigation button is clicked.
     */
    public void onBottomButtonClicked()
    {
        // The cast requires the host activity to be a MyChartActivity. The keyboard is hidden
        // before completing or advancing.
        if(mPagesFlow.isLastPageInFlow())
        {
            ((MyChartActivity) requireActivity()).hideKeyboard();
            mPagesFlow.completeFlow();
        }
        else
        {
            ((MyChartActivity) requireActivity()).hideKeyboard();
            mPagesFlow.advancePage();
        }
    }

    /**
     * Handle system back behavior, if workflow is reversing page, else call super.
     */
    @Override
    public boolean onBackPressed()
    {
        // Returns true when the flow used the back press; otherwise returns whatever the base
        // fragment decides.
        if(!mPagesFlow.onBackPressed())
        {
           return super.onBackPressed();
        }

        return true;
    }

    /**
     * Builds one white-bar-white segment per page, with weights 0.1, 0.8 and 0.1 adding to 1,
     * which is why the weight sum is pageCount. Bars 1 to currentPageNumber are red: with 5 pages
     * and currentPageNumber 3, three bars are red and two are light.
     */
    private void setProgressIndicator(int pageCount, int currentPageNumber)
    {
        if(!mHideProgressIndicator)
        {
            mProgressIndicatorLayout.removeAllViewsInLayout();
            mProgressIndicatorLayout.setWeightSum(pageCount);

            // progress increments only on red bars and starts at 1, so it tracks i + 1 while
            // filling. Bar i is red when i < currentPageNumber.
            int progress = 1;

            for(int i = 0; i < pageCount; i++)
            {
                View startDivider = new View(requireContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0, 0.1f);
                startDivider.setLayoutParams(params);
                startDivider.setBackgroundResource(R.color.White);

                View endDivider = new View(requireContext());
                params = new LinearLayout.LayoutParams(0, 0, 0.1f);
                endDivider.setLayoutParams(params);
                endDivider.setBackgroundResource(R.color.White);

                TextView progressBar = new TextView(requireContext());
                if(progress <= currentPageNumber)
                {
                    progressBar.setBackgroundColor(requireContext().getColor(R.color.shcRed));
                    progressBar.invalidate();
                    progress += 1;
                }
                else
                {
                    progressBar.setBackgroundColor(requireContext().getColor(R.color.shcLightWhite));
                }
                progressBar.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f));
                progressBar.setTextSize(10.0f);
                mProgressIndicatorLayout.addView(startDivider);
                mProgressIndicatorLayout.addView(progressBar);
                mProgressIndicatorLayout.addView(endDivider);
            }
        // Visibility is changed only when the indicator is not hidden.
        mProgressIndicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays the page view.
     *
     * No need to call this directly as WorkflowPagesFlow class will handle this.
     *
     * @param page  to display
     */
    @Override
    public void setPageView(WorkflowPage page)
    {
        // Closes any dialog from the previous page, then keeps at most one page in the
        // placeholder.
        dismissDialog();

        if (mPageViewPlaceholder.getChildCount() != 0)
        {
            mPageViewPlaceholder.removeAllViews();
        }

        mPageViewPlaceholder.addView(page);

        page.setViewVisibility(true);

        // Forward moves slide in to the left, and reversing slides to the right.
        if(!mPagesFlow.isReversing())
        {
            slideToLeft(page);
        }
        else
        {
            slideToRight(page);
        }

        page.requestFocus();
        // Validation runs after the page is attached and focused; the navigation chrome is
        // refreshed afterwards.
        page.validatePage();
        updateNavigationAndBottomButtonTitles();
        // The flow's page index is 0-based and the indicator is 1-based, hence + 1. For example,
        // index 0 of 3 pages gives one red bar out of three.
        setProgressIndicator(mPagesFlow.getNumberOfPagesInFlow(),mPagesFlow.getCurrentPageIndex() + 1);
    }

    /**
     * Updates toolbar navigation mode and title, and bottom navigation button title.
     */
    private void updateNavigationAndBottomButtonTitles()
    {
        // When going back is not allowed, the up icon is always cleared. Otherwise it is shown for
        // any page after the first. On the first page it is left as is, and onDoReversePage clears
        // it when reversing.
        if(!mAllowedToGoBack)
        {
            handleHomeUpEnabled(false);
        }
        else if(!mPagesFlow.isFirstPageInFlow())
        {
            handleHomeUpEnabled(true);
        }

        WorkflowPage currentPage = mPagesFlow.getCurrentPage();

        String navTitle = currentPage.getNavigationTitle();

        String buttonTitle = currentPage.getBottomButtonTitle();

        // null and "" both fall back to the workflow title.
        if(!TextUtils.isEmpty(navTitle))
        {
            mToolbarTitleTextView.setText(navTitle);
        }
        else
        {
            mToolbarTitleTextView.setText(mWorkflowTitle);
        }

        // A page's own button label wins. Without one, the last page shows "Done" and the others
        // show "Next".
        if(!TextUtils.isEmpty(buttonTitle))
        {
            mBottomButton.setText(buttonTitle);
        }
        else
        {
            if(mPagesFlow.isLastPageInFlow())
            {
                mBottomButton.setText("Done");
            }
            else
            {
                mBottomButton.setText("Next");
            }
        }

    }

    /**
     * Empty hook that subclasses can override to act when the flow completes.
     */
    @Override
    public void workflowIsCompleted() {}

    /**
     * Animation for sliding the current page Right to Left on screen.
     *
     * @param pageView The page to slide
     */
    protected void slideToLeft(View pageView)
    {
        Animation slideRightLeft = AnimationUtils.loadAnimation(requireContext(), R.anim.workflow_page_slide_left);
        pageView.startAnimation(slideRightLeft);
    }

    /**
     * Animation for sliding the current page to the right on screen.
     *
     * @param pageView The page to slide
     */
    protected void slideToRight(View pageView)
    {
        Animation slideLeftRight = AnimationUtils.loadAnimation(requireContext(), R.anim.workflow_page_slide_right);
        pageView.startAnimation(slideLeftRight);
    }

    @Override
    public void OnPageStateChanged(boolean enable) {
        // Update the bottom navigation bottom button this is enabled or disabled
        // based on the validation state of the page underneath it.
        setBottomButtonEnabled(enable);
    }

    @Override
    public void SetNavigationButtonVisibility(boolean isVisible) {

        // The divider is shown or hidden together with the button, and GONE also frees their space
        // in the layout.
        mBottomButton.setVisibility(isVisible? View.VISIBLE: View.GONE);
        mDividerView.setVisibility(isVisible? View.VISIBLE: View.GONE);
    }

    @Override
    public void showSpinner() {
        // showSpinner and hideSpinner use a loading dialog. showLoadingSpinnerView and
        // dismissLoadingSpinnerView use the base fragment's spinner.
        showLoadingDialog();
    }

    @Override
    public void hideSpinner() {
        dismissDialog();
    }

    @Override
    public void showLoadingSpinnerView() {
        super.showSpinner();
    }

    @Override
    public void dismissLoadingSpinnerView() {
        super.dismissSpinner();
    }

    @Override
    public void showInfoMessage(String headerText, String bodyText, boolean errNegativeBtnText) {
        dismissDialog();
        ((MyChartActivity) requireActivity()).displayInfoMessage(bodyText, headerText, errNegativeBtnText);
    }

    @Override
    public void showErrorMessage(String headerText, String bodyText, boolean errNegativeBtnText, SHCMessageDialog.DialogType dlgType) {
        dismissDialog();
        ((MyChartActivity) requireActivity()).displayMessage(bodyText, headerText, errNegativeBtnText, dlgType);
    }

    @Override
    public void showErrorMessage(String headerText, String bodyText, SHCMessageDialog.DialogType dlgType, SHCMessageDialog.OnDismissListener dismissListener) {
        dismissDialog();
        // Built here so that a dismiss listener can be attached; it is shown over the host
        // activity's decor view.
        SHCMessageDialog messageDlg = new SHCMessageDialog.Builder(requireContext()).setTitle(headerText).setMessage(bodyText).setDialogType(dlgType).create();

        if(dismissListener != null) {
            messageDlg.setOnDismissListener(dismissListener);
        }

        messageDlg.showWindow(requireActivity().getWindow().getDecorView());
    }

    @Override
    public void showSuccessMessage(String headerText, String bodyText, boolean errNegativeBtnText) {
        dismissDialog();
        ((MyChartActivity) requireActivity()).displaySuccessMessage(bodyText, headerText, errNegativeBtnText);
    }

    /**
     * Displays popup to inform user
     * Title of Title string typically ex: Thank You
     * Body part describe what to do next or give a scrollable message
     * @param headerText
     * @param bodyText
     * @param bottomBtnText text displayed on bottom button ex: Continue
     * @param errNegativeBtnText Show header close button or not
     * @param btnClickListener The handler of bottom buttons
     */
    @Override
    public void displayContinueFlowDialog(String headerText, String bodyText, String bottomBtnText, boolean errNegativeBtnText,
                                          View.OnClickListener btnClickListener,
                                          SHCMessageDialog.OnDismissListener dismissListener) {
        dismissDialog();

        // A Success dialog whose header close button appears only when errNegativeBtnText is true.
        SHCMessageDialog messageDlg = new SHCMessageDialog.Builder(requireContext()).setTitle(headerText).setMessage(bodyText).setDialogType(SHCMessageDialog.DialogType.Success).showCloseButton(errNegativeBtnText).create();

        // The only button is Primary and carries bottomBtnText and btnClickListener, despite the
        // variable's name.
        MessageDlgButtonDescriptor cancelButton = new MessageDlgButtonDescriptor();
        cancelButton.title = bottomBtnText;
        cancelButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        cancelButton.listener = btnClickListener;
        ArrayList<MessageDlgButtonDescriptor> buttonItems = new ArrayList<>();
        buttonItems.add(cancelButton);

        PopupButtonListAdapter btnAdapter = new PopupButtonListAdapter(requireContext(), messageDlg, buttonItems);
        messageDlg.getButtonListView().setAdapter(btnAdapter);

        if(dismissListener != null) {
            messageDlg.setOnDismissListener(dismissListener);
        }

        messageDlg.showWindow(requireActivity().getWindow().getDecorView());
    }

    @Override
    public void handleHomeUpEnabled(boolean enabled)
    {
        // A null icon removes the navigation button, so the navigation listener cannot fire while
        // it is off. The content description lets TalkBack announce the icon as back.
        if(enabled)
        {
            mToolbar.setNavigationIcon(androidx.biometric.R.drawable.abc_ic_ab_back_material);
            mToolbar.setNavigationContentDescription(R.string.talkback_back);
        }
        else
        {
            mToolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void onDoReversePage()
    {
        //if on second page and allowed to handle home back button then disable back button on action bar
        if(mShouldHandleHomeButton)
        {
            // When mShouldHandleHomeButton is false, the icon is left unchanged.
            if (mPagesFlow.isSecondPageInFlow())
            {
                handleHomeUpEnabled(false);
            }
        }
    }

    @Override
    public MyChartActivity getHostActivity()
    {
        // getActivity returns null when the fragment is not attached, and the cast fails if the
        // host is not a MyChartActivity.
        return (MyChartActivity)getActivity();
    }

    public final void setBottomButtonText(String text)
    {
        mBottomButton.setText(text);
    }

    public final void setBottomButtonEnabled(boolean isEnabled)
    {
        // A disabled button is also dimmed to half opacity, so its state is visible as well as
        // enforced.
        mBottomButton.setEnabled(isEnabled);
        if(!isEnabled)
        {
            mBottomButton.setAlpha(0.5f);
        }
        else
        {
            mBottomButton.setAlpha(1f);
        }
    }

    protected final void setToolbarEnabled(boolean isEnabled)
    {
        // GONE removes the toolbar from the layout, including its navigation icon and menu.
        mToolbar.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // A View can have only one parent, so detaching the page lets it be added to a recreated
        // placeholder later.
        if (mPageViewPlaceholder.getChildCount() != 0)
        {
            mPageViewPlaceholder.removeAllViews();
        }
        super.onDestroyView();
    }

    protected void setAllowedToGoBack(boolean allowedToGoBack) {
        mAllowedToGoBack = allowedToGoBack;
    }

    public void setHideProgressIndicator(boolean hideProgressIndicator) {
        mHideProgressIndicator = hideProgressIndicator;
    }

}
