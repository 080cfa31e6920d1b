/*
 * Shows one lab result's details, including test name, standard range, result and commentary
 * texts, all read from Intent extras in onCreate. It plugs into TitledMyChartActivity hooks:
 * layoutID supplies the layout, setupBasicLayout binds the views and sets the ready flag, and
 * displayData fills them and sets the displayed flag. Those two flags are reported back through
 * isDataReady and isDataDisplayed. doLoad is empty, and the pack and unpack hooks save nothing.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews.LabResultCommentView;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class MetricDetailsCommentsActivity extends TitledMyChartActivity
{

    String testname;
    String testdate;
    String stdRange;
    String testresult;
    String labcomment;
    String narrative;
    String impression;
    String mychartnote;
    boolean isAbnormal;

	TextView mStdRangeTextView;
	TextView mTestNameTextView;
	TextView mResultTextView;
	TextView mResultsTitleTextView;


    LabResultCommentView mCommentsView;

    private boolean isDataReady = false;
    private boolean isDataDisplayed = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        testname = intent.getStringExtra("TestName");
        testdate = intent.getStringExtra("TestDate");
        // The title bar shows the test date; the name goes into a text view instead.
        setTitle(testdate);

        stdRange = intent.getStringExtra("StandardRange");
        testresult = intent.getStringExtra("TestResult");

        labcomment = intent.getStringExtra("LabResultComment");
        narrative = intent.getStringExtra("Narrative");
        mychartnote = intent.getStringExtra("MyChartNote");
        impression = intent.getStringExtra("Impression");
        // hasExtra checks presence only, so an "isAbnormal" extra with any value, even false, sets
        // isAbnormal to true.
        isAbnormal = intent.hasExtra("isAbnormal");
	}

	@Override
    protected boolean unpackNonConfigurationInstance(Object instance) { return isDataReady; }
    @Override
    protected void packInstanceState(Bundle outState) {}
    @Override
    protected void unpackInstanceState(Bundle instanceState) {}
    @Override
    protected Object packNonConfigurationInstance() { return null; }

    @Override
	protected int layoutID()
	{
        return R.layout.inpatient_metric_details_comments;
	}

    @Override
    protected void setupBasicLayout() {
        mStdRangeTextView = findViewById( R.id.range_textview);
        mTestNameTextView = findViewById( R.id.testname_textview);
        mResultTextView = findViewById( R.id.resultvalue_textview);
        mCommentsView = findViewById(R.id.comments_view);
        mResultsTitleTextView = findViewById( R.id.resultstitle_textview );

        mCommentsView.setupLayout();
        // All data already came from the intent, so readiness depends only on the views being
        // bound.
        isDataReady = true;
    }

	@Override
    protected boolean isDataReady()
	{
        return isDataReady;
    }

    @Override
	public void doLoad() {}

    @Override
    protected boolean isDataDisplayed() { return isDataDisplayed;}

    @Override
	protected void displayData() {
        Typeface rFont = SHCCustomFont.fromString("sanspro_regular", this);
        Typeface bFont = SHCCustomFont.fromString("sanspro_bold", this);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        stringBuilder.append( testname );
        stringBuilder.setSpan( new SHCMiscUtilities.CustomTypefaceSpan(bFont), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTestNameTextView.setText( stringBuilder );
        // One builder is reused for every field, so its text and spans are cleared before the next
        // field is built.
        stringBuilder.clear();
        stringBuilder.clearSpans();

        // String concatenation turns a missing range extra into the text "null".
        stringBuilder.append( getResources().getString(R.string.standard_range) + " " + stdRange );
        stringBuilder.setSpan( new SHCMiscUtilities.CustomTypefaceSpan(rFont), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mStdRangeTextView.setText( stringBuilder );
        stringBuilder.clear();
        stringBuilder.clearSpans();

        stringBuilder.append( "Result" );
        stringBuilder.setSpan( new SHCMiscUtilities.CustomTypefaceSpan(bFont), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mResultsTitleTextView.setText( stringBuilder );
        stringBuilder.clear();
        stringBuilder.clearSpans();

        stringBuilder.append( testresult );
        stringBuilder.setSpan( new SHCMiscUtilities.CustomTypefaceSpan(rFont), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mResultTextView.setText( stringBuilder );

        mResultTextView.setText( testresult );

        // Only abnormal results change the color; otherwise the layout's default color stays.
        if( isAbnormal ) {
            mResultTextView.setTextColor(getResources().getColor(R.color.shcRed));
        }

        // Any of the four commentary strings may be null when its extra was not supplied.
        mCommentsView.updateLayout( labcomment, narrative, mychartnote, impression );
        isDataDisplayed = true;
	}

}
