/*
 * Base activity for the account screens: onCreate installs a shared layout and a custom action
 * bar, then finds the page container, the error text and two header lines. Subclasses add their
 * page with setView, draw step progress with getProgressIndicator, mark fields with setErrorStyle
 * or setSuccessStyle, and override onDoneClicked. Cancel hides the keyboard and closes the screen.
 * MyChartActivity's loading and state hooks are stubbed, so nothing is loaded or retained.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;

import org.lanvedor.myhealth.fragments.SHCDatePickerDialog;

/**
 * Stores values and collects methods which are common throughout
 * accounts module
 * */
public class SHCAccountManagementBase extends MyChartActivity
{
    /**
     * Set in setupActionBar from the custom action bar view; they stay null when the activity has
     * no support action bar.
     */
    protected TextView actionBarTitle;
    protected TextView line_one;
    protected TextView line_two;
    protected TextView errorView;
    protected FrameLayout frameLayout;

    /**
     * Keeps showDatePickerDialog from stacking a second picker; subclasses must reset it to false
     * when a date arrives, or the picker can't open again.
     */
    protected boolean isDatePickerVisible = false;
    protected String EMPTY_STRING = "";
    protected ActionBar actionBar;
    protected TextView cancel;
    protected TextView next_or_done;

    /**
     * No state is saved, restored or retained across recreation.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastInstance) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set before setupActionBar and the lookups below; a subclass's
        // own views exist only after it calls setView.
        setContentView(R.layout.shc_baselayout);
        setupActionBar();
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        errorView = (TextView) findViewById(R.id.errorTextView);
        line_one = (TextView) findViewById(R.id.shc_forgot_id_line_one);
        line_two = (TextView) findViewById(R.id.shc_forgot_id_line_two);
    }

    /**
     * Converts a mm/dd/yyyy date to yyyy/mm/dd
     * */
    protected String process_date(String date) {
        // Returns an empty string for null or empty input. The input needs at least two slashes: "
        // 03/15/1990 " is trimmed and split into 03, 15, 1990, giving "1990/03/15"; parts are
        // reordered but not padded or checked.
        String processed_date = "";
        if (date != null && !date.equals(""))
        {
            String[] dateComponents = date.trim().split("/");
            processed_date = dateComponents[2] + "/" + dateComponents[0] + "/" + dateComponents[1];
        }
        return processed_date;
    }

    /**
     * Shows the date picker unless it is already visible
     * */
    protected void showDatePickerDialog(View v) {

        // The flag is set before the dialog is shown, so repeat calls are ignored until the
        // listener clears it.
        if( isDatePickerVisible ==  false) {
            isDatePickerVisible =  true;
            SHCDatePickerDialog.getInstance(this).show(getSupportFragmentManager(),"SHCDatePickerDialog");
        }
    }

    protected void setView(View aView){
        // Appends to the container found in onCreate, so this must be called after super.onCreate;
        // repeated calls stack views.
        frameLayout.addView(aView);
    }

    @Override
    protected void displayData()
    {
    }

    @Override
    protected void setupBasicLayout()
    {
    }

    @Override
    protected boolean isDataReady()
    {
        return true;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return true;
    }

    @Override
    protected void doLoad()
    {
    }

    @Override
    protected void setupActionBar() {
        // With no support action bar nothing below runs, so setSHCActionBarTitle and any use of
        // cancel or next_or_done need one.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.shc_custom_action_bar);
            actionBar.setElevation(0);

            actionBarTitle = (TextView) findViewById(R.id.shcactionbartitle);
            cancel = (TextView) findViewById(R.id.shc_account_cancel);
            next_or_done = (TextView) findViewById(R.id.shc_account_nextordone);


            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SHCAccountManagementBase.this.onCancelClicked(SHCAccountManagementBase.this);
                }
            });


            next_or_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SHCAccountManagementBase.this.onDoneClicked(SHCAccountManagementBase.this);
                }
            });
        }
    }

    /**
     * * Implement this method in subclasses to handle click event of cancel
     * textview on the action bar.
     *
     * @param context
     *            Context
     */
    public void onCancelClicked(Context context) {
        // Hides the soft keyboard from the focused view first so it doesn't stay open after
        // finish(); with no focused view only finish() runs.
        SHCAccountManagementBase self = SHCAccountManagementBase.this;
        InputMethodManager inputManager = (InputMethodManager) self
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = self.getCurrentFocus();
        if (focus != null) {
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        finish();
    }

    /**
     * * Implement this method in subclasses to handle click event of done
     * textview on the action bar.
     * @param context
     *            Context
     */
    public void onDoneClicked(Context context) {

    }

    /**
     * The loop runs maxcol times. Each pass adds a spacer, a segment and a spacer weighted
     * 0.1, 0.8 and 0.1. The first curCol segments get the filled colour. For example, (2, 1) adds
     * two segments, with only the first filled.
     */
    public void getProgressIndicator(int maxcol, int curCol)
    {
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.progressIndicatorLayout);
        // Each pass adds weights 0.1 + 0.8 + 0.1 = 1, so a weight sum of maxcol spreads the
        // segments evenly; views are appended, so calling again adds a second set.
        parentLayout.setWeightSum(maxcol);
        // Counting from 1, the first curCol passes are filled; curCol of 0 fills none, and curCol
        // above maxcol fills all.
        int filled = 1;
        for (int i = 0; i < maxcol; i++)
        {
            View v1 = new View(this);
            v1.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.1f));
            v1.setBackgroundResource(R.color.White);
            View v = new View(this);
            v.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.1f));
            v.setBackgroundResource(R.color.White);
            TextView tv = new TextView(this);
            if (filled <= curCol)
            {
                tv.setBackgroundColor(getResources().getColor(R.color.shcBrick));
                filled++;
            }
            else
            {
                tv.setBackgroundColor(getResources().getColor(R.color.shcLightWhite));
            }

            tv.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.8f));
            tv.setTextSize(10);

            parentLayout.addView(v1);
            parentLayout.addView(tv);
            parentLayout.addView(v);

        }
    }

    public void setSHCActionBarTitle(String title) {
        actionBarTitle.setText(title);
    }

    public void setErrorStyle(EditText et)
    {
        // Net effect: errorView ends up visible and the field gets the error border; the message
        // text isn't set here, so callers supply it.
        errorView.setVisibility(View.GONE);
        et.setBackgroundResource(R.drawable.shc_inputfielderrorborder);
        errorView.setVisibility(View.VISIBLE);
    }

    public void setSuccessStyle(EditText et)
    {
        // Clears the message and restores the normal border but leaves errorView's visibility
        // unchanged.
        errorView.setText(EMPTY_STRING);
        et.setBackgroundResource(R.drawable.shc_inputfieldborder);
    }

}
