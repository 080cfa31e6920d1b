/*
 * Adapts watched and unwatched lab result groups into one list whose first three rows are fixed: a
 * learn-more header, a message and a watch-list action. Groups follow with watched ones first, and
 * when at least one group is watched a blank section row separates the two sets. getCount,
 * getItemViewType and getItem all encode this same layout with an offset of 3, plus 1 past the
 * separator, so changing the fixed rows means updating all three together. Test rows show name,
 * last recorded date, latest value and unit, with the value and unit in red when abnormal.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Date;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews.HealthMetricsHeaderView;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientHealthMetrics;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResult;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultGroup;

/**
 * Class built to represent the test results info for In-patient Health metrics
 * tests results are displayed under two groups watched tests group (if exists)
 * and unwatched
 */

public class HealthMetricsTestResultsAdapter extends BaseAdapter
{
    /**
     * ListView uses these values as recycling bins, so they must stay between 0 and
     * getViewTypeCount() - 1; the five values here match the count of 5.
     */
    private static final int TYPE_TESTRESULT = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_LEARN_MORE = 2;
    private static final int TYPE_MSG = 3;
    private static final int TYPE_WATCHLIST_ACTION = 4;


    Context mContext;
    private LayoutInflater inflater;
    ArrayList<OrionInpatientLabResultGroup> allGroups;

    /**
     * Watched groups occupy indexes 0 to mWatchedGroupsNum - 1 of allGroups.
     */
    int mWatchedGroupsNum;
    private HealthMetricsFragment mHealthMetricsFragment;

    private boolean mDisplayTestResultsForEDPatient;

    /**
     * May be null, in which case the watch-list action row is hidden.
     */
    private OrionInpatientHealthMetrics mHealthMetrics;

    public HealthMetricsTestResultsAdapter( Context c, ArrayList< OrionInpatientLabResultGroup > watchedTestsList,
                                            ArrayList< OrionInpatientLabResultGroup >unWatchedTestsList,
                                                        HealthMetricsFragment fragment,
                                                        boolean displayTestResultsForEDPatient,
                                                        OrionInpatientHealthMetrics healthMetrics ) {
        mContext = c;
        mHealthMetricsFragment = fragment;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Watched groups are added first so allGroups index order matches row order.
        mWatchedGroupsNum = watchedTestsList.size();
        allGroups = new ArrayList<>();
        allGroups.addAll( watchedTestsList );
        allGroups.addAll( unWatchedTestsList );
        mDisplayTestResultsForEDPatient = displayTestResultsForEDPatient;
        mHealthMetrics = healthMetrics;
    }

    @Override
    public Object getItem( int position) {
        // With no watched groups, or for rows before the separator, the index is position - 3;
        // after the separator it is position - 4. Example with 2 watched groups: row 4 gives index
        // 1, row 5 is the separator, and row 6 gives index 2.
        if( mWatchedGroupsNum == 0 || ( ( mWatchedGroupsNum > 0 ) && (( position - 3 ) < mWatchedGroupsNum )) ) {   // header for watching group will be included only if atleast one of the test is watched
            return allGroups.get( position - 3 );
        }

        return allGroups.get( position - 4 );
    }

    @Override
    public int getCount() {
        // Three fixed rows plus one per group, plus the separator when any group is watched; for
        // example, 2 watched and 3 unwatched groups give 9 rows.
        if( mWatchedGroupsNum > 0 ) { // secondary header row only if there are watched tests
            return allGroups.size() + 4;
        }

        return allGroups.size() + 3;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType( int position ) {

        // The separator sits right after the last watched group, at position mWatchedGroupsNum +
        // 3, which is at least 4, so it never collides with the fixed rows.
        if( mWatchedGroupsNum > 0 && ( ( position - 3 ) == mWatchedGroupsNum ) ) {
            return TYPE_HEADER;
        }
        else if( position == 0 ) {
            return TYPE_LEARN_MORE;
        } else if( position == 1 ) {
            return TYPE_MSG;
        } else if( position == 2 ) {
            return TYPE_WATCHLIST_ACTION;
        }

        return TYPE_TESTRESULT;
    }

    @Override
    public View getView( final int position, View view, ViewGroup viewGroup) {

        int type = getItemViewType( position );

        switch(type) {
            case TYPE_LEARN_MORE:
                // Views are inflated only when none is recycled; ListView passes back views of the
                // same type, so a recycled view already has this layout.
                if( view == null ) {
                    view = inflater.inflate(R.layout.inpatient_health_metrics_learn_more_header,viewGroup, false);
                }

                // The header is configured on every bind, so recycled views get the same setup as
                // new ones.
                HealthMetricsHeaderView learnMoreView = (HealthMetricsHeaderView)view.findViewById( R.id.learn_more_headerview );
                learnMoreView.setupLayoutForAdmittedMetrics();
                learnMoreView.setListener( mHealthMetricsFragment );
                learnMoreView.showInfoLayout();
                learnMoreView.setVisibility( View.VISIBLE );

                break;
            case TYPE_MSG:
                if( view == null ) {
                    view = inflater.inflate(R.layout.inpatient_health_metrics_msg,viewGroup, false);
                }

                TextView msgTextView = (TextView)view.findViewById( R.id.msg_textview );
                setHeaderText( msgTextView );
                break;
            case TYPE_WATCHLIST_ACTION:
                if( view == null ) {
                    view = inflater.inflate(R.layout.inpatient_health_metrics_watchlist,viewGroup, false);
                }

                TextView actionTextView = (TextView)view.findViewById( R.id.watchlist_action_textview );
                ViewGroup watchListLayout = (ViewGroup)view.findViewById( R.id.watchlist_layout );

                // The null check on mHealthMetrics comes before the length check, so
                // getHealthmetrics is read only when metrics exist. The row is also hidden when
                // the current account's MyChart ID differs from WPUtil.getWPRid().
                if( !SHCApplication.getCurrentAccount().getMyChartId().equals(WPUtil.getWPRid()) || ( mHealthMetrics == null || ( mHealthMetrics.getHealthmetrics().length == 0 ))) { // watch list is offered for the own account only
                    watchListLayout.setVisibility( View.GONE );
                }
                else {
                    watchListLayout.setVisibility( View.VISIBLE );

                    // The label offers to create the list when no group is watched and to update
                    // it otherwise.
                    if( mWatchedGroupsNum == 0 ) {
                        actionTextView.setText( "Create Watch List" );
                    } else {
                        actionTextView.setText( "Update Watch List" );
                    }

                    watchListLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The fragment is found from the clicked view rather than from the
                            // mHealthMetricsFragment field, and the cast expects the list to be
                            // hosted in a HealthMetricsFragment.
                            HealthMetricsFragment fragment = (HealthMetricsFragment)FragmentManager.findFragment( view );
                            fragment.onWatchlistActionTapped();
                        }
                    });
                }



                break;

            case TYPE_HEADER:
                if (view == null) {
                    view = inflater.inflate(R.layout.listview_section, viewGroup, false);
                }

                LinearLayout layout = view.findViewById(R.id.section_layout);
                layout.setBackgroundColor(mContext.getResources().getColor(R.color.shcPrimaryLtGray));

                TextView sectionTitleTextView = view.findViewById(R.id.tvSectionTitle);
                // The separator carries no title, only a gray band.
                sectionTitleTextView.setText( "" );

                LinearLayout.LayoutParams params = ( LinearLayout.LayoutParams )sectionTitleTextView.getLayoutParams();
                // LayoutParams heights are in raw pixels, so 40 is not scaled for screen density.
                params.height = 40;

                break;

            case TYPE_TESTRESULT:
            default:
                if( view == null ) {
                    view = inflater.inflate( R.layout.inpatient_testresults_row, viewGroup,false );
                }

                TextView testNameTextView = (TextView)view.findViewById( R.id.test_name_textview );
                TextView dateTextView = (TextView)view.findViewById( R.id.date_textview );
                TextView testValueTextView = (TextView) view.findViewById(R.id.testresult_value);
                TextView testUnitTextView = (TextView) view.findViewById( R.id.testresult_units );

                ViewGroup watchingLayout = (ViewGroup) view.findViewById(R.id.watching_layout);

                // The watching indicator shows only for rows before the separator (position - 3 <
                // mWatchedGroupsNum). Equality is the separator itself, which never reaches this
                // case.
                if( mWatchedGroupsNum == 0 || ( ( mWatchedGroupsNum > 0 ) && (( position - 3 ) > mWatchedGroupsNum )) ) {
                    watchingLayout.setVisibility( View.GONE );
                } else {
                    watchingLayout.setVisibility( View.VISIBLE );
                }


                OrionInpatientLabResultGroup labResultGroup = (OrionInpatientLabResultGroup)getItem( position );

                testNameTextView.setText( labResultGroup.getName() );

                // lastRecorded is parsed as epoch milliseconds; Long.parseLong throws
                // NumberFormatException on a null or non-numeric value, and nothing here catches
                // it.
                long lastRecordedDateDuration = Long.parseLong( labResultGroup.getLastRecorded() );

                dateTextView.setText( WPDate.DateToString( mContext, new Date( lastRecordedDateDuration ), WPDate.DateFormatType.DATETIME ) );

                OrionInpatientLabResult latestTestResult = labResultGroup.getLatestTestResult();

                // set value
                if (!WPString.isNullOrEmpty(latestTestResult.getReadingValue())) {
                    testValueTextView.setText(latestTestResult.getReadingValue());
                } else {
                    testValueTextView.setText( "N/A" );
                }

                // abnormal results are shown in red
                if( latestTestResult.isAbnormal() ) {
                    // Both branches set the color because a recycled row keeps the color from its
                    // previous item.
                    testValueTextView.setTextColor(mContext.getResources().getColor( R.color.shcRed ));
                    testUnitTextView.setTextColor(mContext.getResources().getColor( R.color.shcRed ));
                }
                else {
                    testValueTextView.setTextColor(mContext.getResources().getColor( R.color.shcGray ));
                    testUnitTextView.setTextColor(mContext.getResources().getColor(R.color.shcGray));
                }

                // The unit is set even when the value fell back to N/A.
                testUnitTextView.setText( latestTestResult.getUnit());
                break;
        }


        return view;
    }

    // format and set header text in test result view
    private void setHeaderText( TextView headerTextView ) {
        SpannableStringBuilder headerBuilder = new SpannableStringBuilder();   // highlight the word Red in red

        // ED patients get an extra prefix before the message
        if( mDisplayTestResultsForEDPatient ) {
             // The ED prefix comes first, so its length shifts where the highlighted word starts.
             headerBuilder.append( mContext.getString( R.string.ed_metrics_testresults_prefix ) + " " );
        }

         headerBuilder.append( mContext.getString( R.string.inpatient_metrics_message_start ) + " " );

         // start and endPos bracket "Red " including its trailing space. If the text before it is
         // 20 characters long, start is 20 and endPos is 24.
         int start = headerBuilder.length();
         headerBuilder.append( "Red " );
         int endPos = headerBuilder.length();
         headerBuilder.append( mContext.getString( R.string.inpatient_metrics_message_end ) );

        headerBuilder.setSpan( new ForegroundColorSpan( mContext.getColor(R.color.shcRed)), start, endPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE );

        Typeface customFontFace =  SHCCustomFont.fromString("sanspro_regular", mContext);
        Typeface semiBoldFont =  SHCCustomFont.fromString("sanspro_semibold", mContext);
        // The regular font spans the whole message, then the semibold span covers only the
        // highlighted word range.
        headerBuilder.setSpan( new SHCMiscUtilities.CustomTypefaceSpan( customFontFace ), 0, headerBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        headerBuilder.setSpan( new SHCMiscUtilities.CustomTypefaceSpan( semiBoldFont ), start, endPos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        headerTextView.setText(headerBuilder );
    }

}
