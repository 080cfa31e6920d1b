/*
 * Final submit step of the add-allergy workflow: it shows the chosen allergy name, lets the user
 * pick a start date from a date-picker dialog and type comments, and hands both back as strings.
 * The constructor only inflates the layout. The field lookups happen in setupLayout, so
 * setupLayout must run before getStartDate, getComments or cleanupOnBackButtonTap touch those
 * fields. The start date lives only as the text of a TextView in M/D/YYYY form, which the click
 * handler both writes and parses back.
 */
package org.lanvedor.myhealth.echeckin.allergy;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.customviews.EditTextWithLimitView;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class AddAllergyPage4 extends WorkflowPage {
    EditTextWithLimitView commentsView;
    private TextView mStartDate;
    private final Context mContext;

    public AddAllergyPage4(Context context, String identifier) {
        super(context);

        mContext = context;
        mPageId = identifier;
        // Tags this page with the Submit value of AddAllergyFlow's step enum.
        mPageType = AddAllergyFlow.AddAllergyStep.Submit.name();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.add_allergy_page4_view, null);
        setContentView(view);
    }

    public void setupLayout(String allergyName) {

        mNavigationTitle = mContext.getString(R.string.shc_echeckin_allergies_add_allergy);
        mBottomButtonTitle = mContext.getString(R.string.generic_submit);

        // Both view fields stay null until this method runs.
        mStartDate = (TextView) findViewById(R.id.start_date_text_view);

        commentsView = (EditTextWithLimitView) findViewById(R.id.comments_view);
        commentsView.setupLayout(100);

        ((TextView)findViewById(R.id.allergy_name)).setText(allergyName);

        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added for display; March 5,
                        // 2021 arrives as month 2 and is shown as "3/5/2021".
                        String date = (month + 1) + "/" + dayOfMonth + "/" + year;
                        mStartDate.setText(date);
                    }
                };

                // Defaults for the dialog when no date has been picked yet: January 1, 2000, where
                // month 0 is January.
                int year = 2000;
                int month = 0;
                int day = 1;

                // Start date text is stored as M/D/YYYY
                if (mStartDate.getText().length() > 0) {
                    // Reverses the formatting above: "3/5/2021" splits into "3", "5" and "2021",
                    // giving month 2, day 5 and year 2021 for the dialog.
                    String[] startDate = mStartDate.getText().toString().split("/");
                    month = Integer.parseInt(startDate[0]) - 1;
                    day = Integer.parseInt(startDate[1]);
                    year = Integer.parseInt(startDate[2]);
                }

                DatePickerDialog dialog = new DatePickerDialog(mContext, listener, year, month, day);
                // Caps the picker at the current moment so a future start date cannot be chosen.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        // The page is marked complete whatever is entered, so neither the date nor the comments
        // are required here.
        updateNavigationButtonState();
    }

    public String getStartDate() {
        return mStartDate.getText().toString();
    }

    public String getComments() {
        return commentsView.getInputText();
    }

    /**
     * Empties both inputs so that coming back to this page starts fresh.
     */
    public void cleanupOnBackButtonTap() {
        super.cleanupOnBackButtonTap();
        mStartDate.setText("");
        commentsView.resetInputText();
    }

    private void updateNavigationButtonState() {
        setPageState(PageState.Complete);
    }
}
