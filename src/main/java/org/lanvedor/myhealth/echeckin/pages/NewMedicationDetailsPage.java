/*
 * Workflow page where the user enters a start date and comments for a medication being added, with
 * its bottom button titled Submit. setupLayout must run before getComment or getStartDate, because
 * it assigns the comment and date fields those getters read. Tapping the date field opens a date
 * picker capped at the current time, and the chosen date is written into the field as MM/dd/yyyy
 * text.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.lanvedor.myhealth.customviews.EditTextWithLimitView;
import org.lanvedor.myhealth.echeckin.AddMedicationPagesFlow;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

/**
 * Page to accept user input details for new medication added.
 */
public class NewMedicationDetailsPage extends WorkflowPage {

    /**
     * Guards the click handler against opening a second picker while the flag is set.
     */
    boolean dateSelectionInProgress = false;
    /**
     * Holds the last picked date and seeds the picker, so the first picker opens on the current
     * day.
     */
    final Calendar myCalendar = Calendar.getInstance();
    EditTextWithLimitView commentsView;
    private EditText dateView;

    /**
     * Instantiates a new new medication details page.
     *
     * @param context Context of application.
     * @param nextStepId step Id.
     */
    public NewMedicationDetailsPage(Context context, String nextStepId) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.echeckin_new_med_details_view, null));
        // The page id comes from the caller, while the page type is fixed to the
        // new-medication-details step.
        mPageId = nextStepId;
        mPageType = AddMedicationPagesFlow.AddMedicationStep.NewMedDetails.getStep();

        mBottomButtonTitle = "Submit";
    }

    /**
     * Sets up layout.
     *
     * @param name the name
     */
    public void setupLayout(String name) {
        ECheckinHeaderView headerView = (ECheckinHeaderView)findViewById(R.id.echeckin_header_view);
        headerView.setupView(getContext().getString(R.string.shc_echeckin_medication_details_header_title), "");

        TextView medName = (TextView)findViewById(R.id.medication_name);
        medName.setText(name);

        commentsView = (EditTextWithLimitView)findViewById(R.id.comments_view);
        // Passes 100 as the comment field's limit.
        commentsView.setupLayout(100);

        dateView = (EditText) findViewById(R.id.startdate_input);
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month is zero-based as Calendar expects, so it is stored unchanged: picking
                // the third month's fifth day arrives as monthOfYear 2, dayOfMonth 5 and formats
                // as 03/05 followed by the year.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

                dateView.setText(sdf.format(myCalendar.getTime()));
                dateSelectionInProgress = false;
            }
        };

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!dateSelectionInProgress) {
                    dateSelectionInProgress = true;

                    DatePickerDialog dateDialog = new DatePickerDialog(getContext(), dateListener,
                            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Start date cannot be in the future
                    dateDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    // The maximum date is taken when the dialog is built, so it is the moment of
                    // the tap.
                    dateDialog.show();
                    dateSelectionInProgress = false;
                }
            }
        });
    }

    /**
     * Gets the comment.
     */
    public String getComment() {
        // commentsView is assigned in setupLayout, so calling this earlier throws.
        return commentsView.getInputText();
    }

    /**
     * Gets the start date.
     */
    public String getStartDate() {
        // Returns the field text as shown, in MM/dd/yyyy form when set by the picker; no parsing
        // happens here.
        return dateView.getText().toString();
    }

}
