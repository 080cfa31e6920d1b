/*
 * Alternative base activity for the account screens that takes its cancel, done and next callbacks
 * from SHCAccountManagementCallBackInterface. It sets no layout in onCreate: a subclass sets its
 * content and then calls setupSHCActionBar, which installs the custom action bar and wires its
 * buttons. The right-hand button calls onNextClicked when its text is the shc_next string and
 * onDoneClicked otherwise, while cancel hides the keyboard and finishes. Loading and state hooks
 * are stubbed, and the default done and next callbacks do nothing.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;

public class SHCAccountManagementBaseActivity extends MyChartActivity implements SHCAccountManagementCallBackInterface {

    /**
     * Filled by setupActionBar; null until it runs or when there is no action bar.
     */
    protected TextView title;
    protected ActionBar actionB;
    protected TextView cancel;
    protected TextView next_or_done;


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
    protected boolean shouldShowActionBar() {
        return true;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastInstance) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // No layout or action bar setup happens here, unlike the other base class.
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void doLoad()
    {
    }


    @Override
    public void onActivityResult(int request, int resultCode, Intent data){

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

    /**
     * Public entry point to the protected setupActionBar; call it after the content view is set.
     */
    public void setupSHCActionBar() {
        setupActionBar();

    }

    @Override
    protected void setupActionBar() {

        // Without a support action bar the three views stay null and setSHCActionBarTitle can't be
        // used.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.shc_custom_action_bar);
            actionBar.setElevation(0);
            title = (TextView) findViewById(R.id.shcactionbartitle);
            cancel = (TextView) findViewById(R.id.shc_account_cancel);
            next_or_done = (TextView) findViewById(R.id.shc_account_nextordone);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClicked(SHCAccountManagementBaseActivity.this);
                }
            });


            next_or_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView tv = (TextView) view;

                    // The button's current label decides the callback: text equal to the shc_next
                    // resource means next and any other label means done, so subclasses switch
                    // behaviour by changing the label.
                    if (tv.getText().equals(getResources().getText(R.string.shc_next))) {
                        onNextClicked(SHCAccountManagementBaseActivity.this);
                    } else {
                        onDoneClicked(SHCAccountManagementBaseActivity.this);
                    }
                }
            });
        }
    }

    public void setSHCActionBarTitle(String title) {
        // Needs setupActionBar to have found the title view.
        this.title.setText(title);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Same layout as the base class: maxcol segments, with the first curCol filled.
     */
    public void getProgressIndicator(int maxcol, int curCol) {

        // Builds maxcol segments weighted to fill a weight sum of maxcol, with the first curCol
        // filled; for example, (3, 2) gives two filled segments and one light one. Each call
        // appends another set.
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.progressIndicatorLayout);
        parentLayout.setWeightSum(maxcol);
        int filled = 1;
        for (int i = 0; i < maxcol; i++) {
            View v1 = new View(this);
            v1.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.1f));
            v1.setBackgroundResource(R.color.White);
            View v = new View(this);
            v.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.1f));
            v.setBackgroundResource(R.color.White);
            TextView tv = new TextView(this);
            if (filled <= curCol) {
                tv.setBackgroundColor(getResources().getColor(R.color.shcBrick));
                filled++;
            } else {
                tv.setBackgroundColor(getResources().getColor(R.color.shcLightWhite));

            }
            tv.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.8f));
            tv.setTextSize(10);

            parentLayout.addView(v1);
            parentLayout.addView(tv);
            parentLayout.addView(v);

        }
    }

    @Override
    public void onCancelClicked(Context context) {

        SHCAccountManagementBaseActivity self = SHCAccountManagementBaseActivity.this;

        // The keyboard is closed before finish() so it doesn't stay open after the activity
        // closes.
        InputMethodManager inputManager = (InputMethodManager) self
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = self.getCurrentFocus();
        if (focus != null) {
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        finish();
    }

    /**
     * Defaults do nothing; subclasses override the ones their page uses.
     */
    @Override
    public void onDoneClicked(Context context) {
    }

    @Override
    public void onNextClicked(Context context) {
    }

}
