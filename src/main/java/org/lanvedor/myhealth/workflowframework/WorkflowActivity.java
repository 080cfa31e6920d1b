/*
 * An activity that runs a multi-page workflow on screen, driven by the WorkflowPagesFlow held in
 * mPagesFlow. doLoad starts the flow, and the flow calls back through FlowEventsListener to show
 * pages, dialogs and spinners. The bottom button fragment reports clicks to onFragmentInteraction,
 * which advances or completes the flow. The back key and the action bar home/up item go to the
 * flow first and may reverse a page. mPagesFlow is not assigned in this class, so it must be set
 * before doLoad or any navigation callback runs.
 */
package org.lanvedor.myhealth.workflowframework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.util.ArrayList;

import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.permissions.PermissionsManager;

/**
 * The three implemented interfaces let the navigation button fragment, the pages flow and each
 * page call back into this activity; WorkflowHost combines the last two for the fragment-based
 * host.
 */
public class WorkflowActivity extends TitledMyChartActivity implements SHCNavigationButtonFragment.OnFragmentInteractionListener, WorkflowPagesFlow.FlowEventsListener, WorkflowPage.PageStateChangeListener {
    /**
     * Layout that displays each workflow page.
     */
    ViewGroup mPageViewPlaceholder;

    /**
     * Pages in the workflow.
     */
    protected WorkflowPagesFlow mPagesFlow;

    /**
     * Set whether the workflow is allowed to go back to page 1 from page 2 or not.
     * Default is TRUE.
     */
    protected boolean mAllowedToGoBack = true;

    /**
     * Workflow title.
     */
    protected String mWorkflowTitle;

    /**
     * Row that setProgressIndicator refills with one coloured segment per page.
     */
    protected LinearLayout mProgressIndicatorLayout;
    /**
     * Starts true, so setProgressIndicator draws nothing unless a subclass clears this protected
     * flag.
     */
    protected boolean mHideProgressIndicator = true;

    /**
     * Allows user to override whether workflow will handle home/up button clicks internally based on
     * page position in worlflow or as MyDundee behavior instead of workflow specific.
     */
    protected boolean mShouldHandleHomeButton = true;
    /**
     * Set only by displayData and returned by isDataDisplayed.
     */
    private boolean isDataDisplayed;
    /**
     * Changed only through setDataIsReady; it is also the value unpackNonConfigurationInstance
     * returns.
     */
    private boolean isDataReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the "WORKFLOW_TITLE" intent extra and is kept for pages that have
        // no navigation title of their own.
        mWorkflowTitle = getIntent().getStringExtra("WORKFLOW_TITLE");
        setTitle(mWorkflowTitle);
        // The up arrow starts hidden because the first page has nothing to go back to;
        // updateNavigationAndBottomButtonTitles and handleHomeUpEnabled turn it on later.
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void doLoad() {

        // Throws NullPointerException if the subclass has not assigned mPagesFlow by this point.
        mPagesFlow.startFlow();
    }

    /**
     * Handle system back behavior, if workflow is reversing page, else call super.
     */
    @Override
    public void onBackPressed() {
        // A true result means the flow used the back press, for example to show the previous page;
        // only on false does the activity's default back handling run.
        if (!mPagesFlow.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void setupBasicLayout() {
        mPageViewPlaceholder = findViewById(R.id.view_placeholder);
        mProgressIndicatorLayout = findViewById(R.id.progressIndicatorLayout);
        // "Next" is only the starting label; updateNavigationAndBottomButtonTitles replaces it for
        // each page.
        setupBottomNavigationButton(R.id.navLayout, "Next", true);
    }


    /**
     * Builds pageCount segments, each a white divider (weight 0.1), a bar (weight 0.8) and another
     * white divider (weight 0.1). Each segment weighs 1, which is why the weight sum is pageCount.
     * currentPageNumber is 1-based: with pageCount 4 and currentPageNumber 2, bars 1 and 2 are red
     * and bars 3 and 4 are light.
     */
    public void setProgressIndicator(int pageCount, int currentPageNumber) {
        if (!mHideProgressIndicator) {
            mProgressIndicatorLayout.removeAllViewsInLayout();
            mProgressIndicatorLayout.setWeightSum(pageCount);

            // progress starts at 1 and rises only when a bar is painted red, so it equals i + 1
            // while bars are being filled. Bar i is therefore red exactly when i <
            // currentPageNumber.
            int progress = 1;

            for (int i = 0; i < pageCount; i++) {
                View startDivider = new View(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0, 0.1f);
                startDivider.setLayoutParams(params);
                startDivider.setBackgroundResource(R.color.White);

                View endDivider = new View(this);
                params = new LinearLayout.LayoutParams(0, 0, 0.1f);
                endDivider.setLayoutParams(params);
                endDivider.setBackgroundResource(R.color.White);

                TextView progressBar = new TextView(this);
                if (progress <= currentPageNumber) {
                    progressBar.setBackgroundColor(getResources().getColor(R.color.shcRed));
                    progressBar.invalidate();
                    progress += 1;
                } else {
                    progressBar.setBackgroundColor(getResources().getColor(R.color.shcLightWhite));
                }
                // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the 0.8 weight is
                // honoured inside this LinearLayout.
                progressBar.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f));
                progressBar.setTextSize(10.0f);
                mProgressIndicatorLayout.addView(startDivider);
                mProgressIndicatorLayout.addView(progressBar);
                mProgressIndicatorLayout.addView(endDivider);
            }
        // The layout is made visible only on this path; while the indicator is hidden, its
        // visibility is left as it was.
        mProgressIndicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays the page view.
     * <p>
     * No need to call this directly as WorkflowPagesFlow class will handle this.
     * </p>
     *
     * @param page to display
     */
    @Override
    public void setPageView(WorkflowPage page) {
        // Any open dialog or spinner from the previous page is closed before the new page appears.
        dismissDialog();

        // Clearing first keeps at most one page in the placeholder.
        if (mPageViewPlaceholder.getChildCount() != 0) {
            mPageViewPlaceholder.removeAllViews();
        }

        mPageViewPlaceholder.addView(page);

        page.setViewVisibility(true);

        // Moving forward slides the page in to the left, and reversing slides it to the right, so
        // the animation matches the direction of travel.
        if (!mPagesFlow.isReversing()) {
            slideToLeft(page);
        } else {
            slideToRight(page);
        }

        page.requestFocus();

        // Validation runs last, after the page is attached, visible and focused. Unlike
        // WorkflowFragment, this version does not refresh titles or the progress indicator here.
        page.validatePage();
    }

    @Override
    public void onFragmentInteraction(int pageIndex) {
        if (mPagesFlow.isLastPageInFlow()) {
            hideKeyboard();
            mPagesFlow.completeFlow();
        } else
        {
            hideKeyboard();
            mPagesFlow.advancePage();
        }
    }

    /**
     * Updates action bar navigation mode and title, and bottom navigation button title.
     */
    public void updateNavigationAndBottomButtonTitles()
    {

        // When going back is not allowed, the arrow is always off. Otherwise it is turned on for
        // any page after the first. On the first page it is left unchanged here, and
        // onDoReversePage is what clears it.
        if(!mAllowedToGoBack)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        else if(!mPagesFlow.isFirstPageInFlow())
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        WorkflowPage currentPage = mPagesFlow.getCurrentPage();

        String navTitle = currentPage.getNavigationTitle();

        String buttonTitle = currentPage.getBottomButtonTitle();

        // TextUtils.isEmpty treats null and "" alike, so a page without a navigation title falls
        // back to the workflow title.
        if(!TextUtils.isEmpty(navTitle))
        {
            setTitle(navTitle);
        }
        else
        {
            setTitle(mWorkflowTitle);
        }

        // A page's own button title wins. Without one, the last page shows "Done" and every other
        // page shows "Next".
        if(!TextUtils.isEmpty(buttonTitle))
        {
            buttonFragment.setTitle(buttonTitle);
        }
        else
        {
            if(mPagesFlow.isLastPageInFlow())
            {
                buttonFragment.setTitle("Done");
            }
            else
            {
                buttonFragment.setTitle("Next");
            }
        }

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object obj) {
        // Ignores obj and reports the isDataReady flag.
        return isDataReady;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // Returning null means no object is carried across a configuration change.
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle savedState) {
    }

    @Override
    protected void packInstanceState(Bundle state) {
    }

    @Override
    public void workflowIsCompleted() {
    }

    /**
     * Empty hook for subclasses; cancelWorkflow calls it after hiding the keyboard and before
     * finish.
     */
    public void cleanupOnCancel() {
    }

    public void cancelWorkflow() {
        hideKeyboard();
        cleanupOnCancel();
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the schedule_cancel item that onOptionsItemSelected maps to
        // cancelWorkflow.
        getMenuInflater().inflate(R.menu.schedule_appt_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The flow gets the first chance at every item; only when it returns false are cancel and
        // home handled here.
        if (!mPagesFlow.onOptionsItemSelected(item)) {
            int id = item.getItemId();

            if (id == R.id.schedule_cancel) {
                cancelWorkflow();
            } else if (id == android.R.id.home) {
                hideKeyboard();

                // With internal handling on, home/up reverses one page and does nothing on the
                // first page. With it off, the item goes to the base activity instead.
                if(mShouldHandleHomeButton) {
                    if (!mPagesFlow.isFirstPageInFlow()) {
                        mPagesFlow.reversePage();
                    }
                }

                else {
                    super.onOptionsItemSelected(item);
                }

            }
        }

        // Always reports the item as handled, including item ids matched by none of the branches
        // above.
        return true;

}

    /**
     * Slides the page right to left; setPageView uses it when moving forward.
     */
    public void slideToLeft(View pageView) {
        Animation slideRightLeft = AnimationUtils.loadAnimation(this, R.anim.workflow_page_slide_left);
        pageView.startAnimation(slideRightLeft);
    }

    /**
     * Animation for sliding the current page to the right on screen.
     *
     * @param pageView The page to slide
     */
    public void slideToRight(View pageView) {
        Animation slideLeftRight = AnimationUtils.loadAnimation(this, R.anim.workflow_page_slide_right);
        pageView.startAnimation(slideLeftRight);
    }

    @Override
    public void showSpinner() {
        showLoadingDialog();
    }

    @Override
    public void hideSpinner() {
        dismissDialog();
    }

    @Override
    public void showInfoMessage(String headerText, String bodyText, boolean errNegativeBtnText) {
        dismissDialog();
            // displayInfoMessage takes the body before the header, so the arguments are swapped
            // relative to this method's parameters.
            displayInfoMessage(bodyText, headerText, errNegativeBtnText);
    }

    @Override
    public void showErrorMessage(String headerText, String bodyText, boolean errNegativeBtnText, SHCMessageDialog.DialogType dlgType) {
        dismissDialog();
            // Same body-before-header order as showInfoMessage, with dlgType choosing the dialog
            // style.
            displayMessage(bodyText, headerText, errNegativeBtnText, dlgType);
    }

    @Override
    public void showErrorMessage(String headerText, String bodyText, SHCMessageDialog.DialogType dlgType, SHCMessageDialog.OnDismissListener dismissListener) {
        dismissDialog();
            // Built directly instead of through displayMessage, so that a dismiss listener can be
            // attached.
            SHCMessageDialog messageDlg = new SHCMessageDialog.Builder(WorkflowActivity.this).setTitle(headerText).setMessage(bodyText).setDialogType(dlgType).create();

        if(dismissListener != null) {
            messageDlg.setOnDismissListener(dismissListener);
        }

            // The dialog is shown over the activity's decor view.
            messageDlg.showWindow(getWindow().getDecorView());
    }


    @Override
    public void showSuccessMessage(String headerText, String bodyText, boolean errNegativeBtnText) {
        dismissDialog();
            displaySuccessMessage(bodyText, headerText, errNegativeBtnText);
    }

    /**
     * Displays popup to inform user
     * Title of Title string typically ex: Thank You
     * Body part describe what to do next or give a scallable message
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
        // A Success-style dialog whose header close button appears only when errNegativeBtnText is
        // true.
        SHCMessageDialog messageDlg = new SHCMessageDialog.Builder(WorkflowActivity.this).setTitle(headerText).setMessage(bodyText).setDialogType(SHCMessageDialog.DialogType.Success).showCloseButton(errNegativeBtnText).create();

        // The single button is Primary and carries bottomBtnText and btnClickListener, despite the
        // variable's name.
        MessageDlgButtonDescriptor cancelButton = new MessageDlgButtonDescriptor();
        cancelButton.title = bottomBtnText;
        cancelButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        cancelButton.listener = btnClickListener;
        ArrayList<MessageDlgButtonDescriptor> buttonItems = new ArrayList<>();
        buttonItems.add(cancelButton);

        // The adapter receives the dialog as well as the button list, and the button list view
        // shows the entries.
        PopupButtonListAdapter btnAdapter = new PopupButtonListAdapter(WorkflowActivity.this, messageDlg, buttonItems);
        messageDlg.getButtonListView().setAdapter(btnAdapter);

        if(dismissListener != null) {
            messageDlg.setOnDismissListener(dismissListener);
        }

        messageDlg.showWindow(getWindow().getDecorView());
    }

    @Override
    public void OnPageStateChanged(boolean enable) {
        // Update the bottom navigation bottom button this is enabled or disabled
        // based on the validation state of the page underneath it.
        buttonFragment.setEnabled(enable);
    }

    @Override
    public void SetNavigationButtonVisibility(boolean isVisible) {
        // Passes visibility straight to the navigation button fragment.
        buttonFragment.setVisibility(isVisible);
    }

    /**
     * Empty in this host; WorkflowFragment shows an in-view spinner here.
     */
    @Override
    public void showLoadingSpinnerView() {

    }

    @Override
    public void dismissLoadingSpinnerView() {

    }

    @Override
    public void handleHomeUpEnabled(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The base class handles the result first, then PermissionsManager receives the same
        // arguments.
        PermissionsManager.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onDoReversePage() {

        //if on second page and allowed to handle home back button then disable back button on action bar
        if(mShouldHandleHomeButton && mPagesFlow.isSecondPageInFlow())
        {
            // When home handling is turned off, the arrow is left unchanged.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

    }

    @Override
    protected void displayData() {
        isDataDisplayed = true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return isDataDisplayed;
    }

    @Override
    protected boolean isDataReady() {
        return isDataReady;
    }


    @Override
    protected int layoutID() {
        return R.layout.shc_workflow_activity;
    }

    public void setAllowedToGoBack(boolean allowedToGoBack) {
        mAllowedToGoBack = allowedToGoBack;
    }

    /**
     * isDataReady is reported by both isDataReady and unpackNonConfigurationInstance.
     */
    public void setDataIsReady(boolean dataIsReady) {
        this.isDataReady = dataIsReady;
    }
}
