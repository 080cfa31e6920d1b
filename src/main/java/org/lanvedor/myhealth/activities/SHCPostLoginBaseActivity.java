/*
 * Provides the shared frame for the SHC form screens. onCreate installs a base layout whose frame
 * starts hidden, plus a custom action bar whose cancel and next/done labels call the overridable
 * onCancelClicked and onDoneClicked, and it finds the error and header text views. Subclasses add
 * their content through setView, draw a step indicator with getProgressIndicator, and use the
 * style helpers to flag or clear input errors. Other helpers reorder slash-separated dates, open a
 * date picker, animate panels and hide the soft keyboard. The lifecycle hooks report data as
 * ready, with nothing to load or retain.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PostLoginMyChartActivity;

import org.lanvedor.myhealth.fragments.SHCDatePickerDialog;

public class SHCPostLoginBaseActivity extends PostLoginMyChartActivity {

    protected TextView actionBarTitle;
    protected TextView errorView;
    protected TextView next_or_done;
    protected TextView cancel;
    protected ActionBar actionBar;
    protected int totalProgressBarCount;
    protected int selectedProgressBarCount;
    protected boolean isDatePickerVisible = false;
    protected FrameLayout frameLayout;
    protected TextView line_one;
    protected TextView line_two;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shc_baselayout);
        setupActionBar();
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        // The frame starts GONE, so content added through setView is not seen until the frame's
        // visibility is changed.
        frameLayout.setVisibility(View.GONE);
        errorView = (TextView) findViewById(R.id.errorTextView);
        line_one =(TextView)findViewById(R.id.shc_forgot_id_line_one);
        line_two = (TextView)findViewById(R.id.shc_forgot_id_line_two);
    }

    protected void setView(View view) {
        // Appends rather than replaces, so each call stacks another child in the frame.
        frameLayout.addView(view);
    }

    @Override
    protected void setupActionBar() {
        actionBar = getSupportActionBar();
        // The bar views are only looked up when a support action bar exists; methods that use
        // cancel, next_or_done or actionBarTitle rely on that lookup having happened.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.shc_custom_action_bar);
            actionBar.setElevation(0);
            // These IDs belong to the custom view just installed, so they can only be found after
            // setCustomView.
            actionBarTitle = (TextView) findViewById(R.id.shcactionbartitle);
            cancel = (TextView) findViewById(R.id.shc_account_cancel);
            next_or_done = (TextView) findViewById(R.id.shc_account_nextordone);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClicked(SHCPostLoginBaseActivity.this);
                }
            }

            );

            next_or_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDoneClicked(SHCPostLoginBaseActivity.this);

                }
            });
        }

    }


    /**
     * The default does nothing; subclasses override it to submit their form.
     */
    public void onDoneClicked(Context context) {

    }

    public void onCancelClicked(Context context) {
        // The keyboard is hidden before finishing, while the focused view and its window token
        // still exist.
        hideKeyboard();
        finish();
    }

    /**
     * Builds totalBarCount segments in the indicator row, each a 0.8-weight bar between two
     * 0.1-weight spacers, so every segment weighs 1 and the weights add up to the weight sum set
     * below.
     */
    public void getProgressIndicator(int totalBarCount, int selectedBarCount) {
        LinearLayout progressIndicatorLayout = (LinearLayout) findViewById(R.id.progressIndicatorLayout);

        progressIndicatorLayout.setWeightSum(totalBarCount);
        // x counts the red bars painted so far; starting at 1 with an at-most test colours exactly
        // the first selectedBarCount bars. For example, (3, 2) gives red, red, light.
        int x = 1;
        for (int i = 0; i < totalBarCount; i++) {

            View phantomView1 = new View(this);
            LinearLayout.LayoutParams phantomViewParams1 = new LinearLayout.LayoutParams(0, 0, 0.1f);
            phantomView1.setLayoutParams(phantomViewParams1);
            phantomView1.setBackgroundResource(R.color.White);

            View phantomView2 = new View(this);
            LinearLayout.LayoutParams phantomViewParams2 = new LinearLayout.LayoutParams(0, 0, 0.1f);
            phantomView2.setLayoutParams(phantomViewParams2);
            phantomView2.setBackgroundResource(R.color.White);


            TextView indicator = new TextView(this);
            if (x <= selectedBarCount) {
                indicator.setBackgroundColor(getResources().getColor(R.color.shcRed));
                x++;

            } else {
                indicator.setBackgroundColor(getResources().getColor(R.color.shcLightWhite));
            }
            // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the 0.8 weight is
            // honoured here, and the zero width leaves the width to the weight alone.
            TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,
                    0.8f);
            indicator.setLayoutParams(params);
            indicator.setTextSize(10);

            progressIndicatorLayout.addView(phantomView1);
            progressIndicatorLayout.addView(indicator);
            progressIndicatorLayout.addView(phantomView2);

        }
        // On the last step, when selected equals total, the next control reads Done instead.
        if (totalBarCount == selectedBarCount) {
            next_or_done.setText("Done");
        }

    }


    public void setSHCActionBarTitle(String title) {
        actionBarTitle.setText(title);

    }


    /**
     * Moves the third slash-separated part to the front, so "04/15/2020" becomes "2020/04/15".
     * Null or empty input returns an empty string, and other input is trimmed before splitting.
     */
    protected String process_date(String date) {
        String formatedDate = "";
        if (date == null || date.equals("")) {
            return formatedDate;
        } else {
            date = date.trim();
            String dateArray[] = date.split("/");
            formatedDate = dateArray[2] + "/" + dateArray[0] + "/" + dateArray[1];
        }
        return formatedDate;
    }


    protected void showDatePickerDialog(View v) {
        // The flag keeps repeated taps from opening a second picker while one is marked visible.
        if (!isDatePickerVisible) {
            isDatePickerVisible = true;
            SHCDatePickerDialog myfrag = SHCDatePickerDialog.getInstance(this);
            myfrag.show(getSupportFragmentManager(), "SHCDatePickerDialog");
        }
    }


    /**
     * Disables next_or_done, gives the field the error border and shows the error text.
     * setSuccessStyle undoes the border and text but leaves the button for the caller to enable.
     */
    public void setErrorStyle(EditText faultyField) {
        next_or_done.setEnabled(false);
        errorView.setVisibility(View.GONE);
        faultyField.setBackgroundResource(R.drawable.shc_inputfielderrorborder);
        errorView.setVisibility(View.VISIBLE);
    }

    public void setSuccessStyle(EditText faultyField) {
        errorView.setVisibility(View.GONE);
        faultyField.setBackgroundResource(R.drawable.shc_inputfieldborder);

    }

    public void animateFrameRightToLeft(View v) {
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.shc_echeckin_right_to_left);
        // The view is made visible before the slide-in starts, so the animation is shown.
        v.setVisibility(View.VISIBLE);
        v.startAnimation(animation1);
    }

    public void animateFrameLeftToRight(View v) {
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.shc_echeckin_left_to_right);
        // The slide-out animation is started and the view is set GONE in the same call.
        v.startAnimation(animation1);
        v.setVisibility(View.GONE);
    }

    public void hideKeyboard()
    {
        View view = getCurrentFocus();
        // Only a focused view has a window token to hand to the input method manager; with no
        // focus nothing is done.
        if(view != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Lifecycle hooks required by the parent: nothing is packed or restored, no non-configuration
     * object is kept, and the data checks return true, with empty load and display steps.
     */
    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedObj) {
        return true;
    }

    @Override
    protected void packInstanceState(Bundle state) {
    }

    @Override
    protected boolean isDataDisplayed() {
        return true;
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected void displayData() {

    }

    @Override
    protected boolean isDataReady() {
        return true;
    }

}
