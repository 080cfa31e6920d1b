package org.lanvedor.myhealth.inpatient.healthmetrics;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews.HealthMetricsHeaderView;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.inpatient.OrderedTestStatus;
import org.taltara.myhealth.orionapi.model.inpatient.OrionEDOrderedLabTest;

/**
 * HealthMetricsAdmittedOrderedTestsAdapter is the data source for the admitted-state health metrics
 * listview: a learn-more header row, a message row, then one row per ordered test.
 */
public class HealthMetricsAdmittedOrderedTestsAdapter extends BaseAdapter {

    Context mContext;
    // a list of OrderedTests we'll be displaying in the list
    ArrayList<OrionEDOrderedLabTest> orderedTests;
    private LayoutInflater inflater;
    private HealthMetricsFragment mHealthMetricsFragment;

    /**
     * View types must stay within 0 to getViewTypeCount() - 1, since ListView uses them as indexes
     * when recycling rows.
     */
    private static final int TYPE_ORDERED_TEST = 0;
    private static final int TYPE_LEARN_MORE = 1;
    private static final int TYPE_MSG = 2;
    private boolean mShouldShowOrderedTests;

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param viewPosition The position of the item within the adapter's data set of the item whose view
     *        we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int viewPosition, View convertView, ViewGroup parent) {
        int type = getItemViewType(viewPosition);
        switch(type) {
            case TYPE_LEARN_MORE: {
                // ListView only hands back a convertView of the same view type, so inflating only
                // when it is null keeps each row's layout matching its type.
                if(convertView == null)
                    convertView = inflater.inflate(R.layout.inpatient_health_metrics_learn_more_header, parent, false);
                HealthMetricsHeaderView headerView = convertView.findViewById(R.id.learn_more_headerview);
                headerView.setupLayoutForAdmittedMetrics();
                headerView.setListener(mHealthMetricsFragment);
                headerView.showInfoLayout();
                headerView.setVisibility(View.VISIBLE);
                break;
            }
            case TYPE_MSG: {
                if(convertView == null)
                    convertView = inflater.inflate(R.layout.inpatient_health_metrics_msg, parent, false);
                TextView textView = convertView.findViewById(R.id.msg_textview);
                setHeaderText(textView);
                break;
            }
            case TYPE_ORDERED_TEST:
            {
                if(convertView == null)
                    convertView = inflater.inflate(R.layout.inpatient_ed_orderedtest_row, parent, false);

                // OrionEDOrderedLabTest associated with this row
                OrionEDOrderedLabTest orionEDOrderedLabTest = (OrionEDOrderedLabTest) getItem(viewPosition);

                // Set the row data
                TextView ordertext = (TextView) convertView.findViewById(R.id.orderedtest_name_textview);
                TextView ordertype = (TextView) convertView.findViewById(R.id.orderedtest_type);
                ImageView ordertypeimage = (ImageView) convertView.findViewById(R.id.orderedtest_type_image);
                ViewGroup infoLayout = (ViewGroup)convertView.findViewById(R.id.infoLayout);
                TextView statustext = (TextView) convertView.findViewById(R.id.status_textview);
                TextView statusDescrText = (TextView) convertView.findViewById(R.id.status_descr_textview);

                ordertext.setText(orionEDOrderedLabTest.getOrderName());

                // Order type text, with an icon for lab and imaging orders
                String orderTypeStr = orionEDOrderedLabTest.getOrderType();
                ordertype.setText(orderTypeStr);
                // The order type must be non-null. Values other than Lab and Imaging show the text
                // without an icon.
                if (orderTypeStr.equalsIgnoreCase("Lab")) {
                    ordertypeimage.setImageResource(R.drawable.icn_labs);
                    ordertypeimage.setVisibility(View.VISIBLE);
                } else if (orderTypeStr.equalsIgnoreCase("Imaging")) {
                    ordertypeimage.setImageResource(R.drawable.icn_imaging);
                    ordertypeimage.setVisibility(View.VISIBLE);
                } else {
                    ordertypeimage.setVisibility(View.GONE);
                }

                OrderedTestStatus.TestStatus testStatus = orionEDOrderedLabTest.getEdData().getOrderedTestStatus();
                if (testStatus == OrderedTestStatus.TestStatus.ACTIVE) {
                    statustext.setText(mContext.getString(R.string.ed_orderedtest_status_active));
                    statusDescrText.setText(mContext.getString(R.string.ed_orderedtest_status_active_description));
                    statusDescrText.setVisibility(View.VISIBLE);
                } else if (testStatus == OrderedTestStatus.TestStatus.COLLECTED || testStatus == OrderedTestStatus.TestStatus.COMPLETED) {
                    statustext.setText(mContext.getString(R.string.ed_orderedtest_status_result_pending));

                    // Both -1 and 0 mean no estimate; the description is then cleared and hidden.
                    if (orionEDOrderedLabTest.getEdData().getResultTimeLow() != -1 && orionEDOrderedLabTest.getEdData().getResultTimeHigh() != -1 &&
                            orionEDOrderedLabTest.getEdData().getResultTimeLow() != 0 && orionEDOrderedLabTest.getEdData().getResultTimeHigh() != 0) {
                        // * round the result time intervals up to whole 30-unit steps
                        int iResultTimeLow = Math.round((orionEDOrderedLabTest.getEdData().getResultTimeLow() + 29) / 30);
                        // Examples: a low of 45 gives 2 steps and a high of 100 gives 4 steps.
                        int iResultTimeHigh = Math.round((orionEDOrderedLabTest.getEdData().getResultTimeHigh() + 29) / 30);

                        // * whole part of the value: two steps make one
                        int lowValFloorThirty = iResultTimeLow / 2;
                        // Integer division: 2 steps give 1, 3 steps give 1 with ".5" added below,
                        // and 4 steps give 2.
                        int highValFloorThirty = iResultTimeHigh / 2;

                        // * odd step counts get .5 added
                        String resultTimeLowStr = "";
                        String resultTimeHighStr = "";
                        if ((iResultTimeLow % 2) != 0) {
                            resultTimeLowStr = ".5";
                        }
                        if ((iResultTimeHigh % 2) != 0) {
                            resultTimeHighStr = ".5";
                        }

                        // "%1d" only sets a minimum width of one, so it prints like "%d". A low of
                        // 2 steps and a high of 4 steps give "1 - 2".
                        String resultTimeIntervalStr = String.format("%1d", lowValFloorThirty) + resultTimeLowStr + " - " + String.format("%1d", highValFloorThirty) + resultTimeHighStr;
                        // When the whole parts match, only the high value is shown, dropping any
                        // half on the low side: 2 steps low and 3 steps high give "1.5".
                        if (lowValFloorThirty == highValFloorThirty) {
                            resultTimeIntervalStr = String.format("%1d", highValFloorThirty) + resultTimeHighStr;
                        }

                        statusDescrText.setText(mContext.getString(R.string.ed_orderedtest_status_result_pending_description, resultTimeIntervalStr));
                        statusDescrText.setVisibility(View.VISIBLE);
                    } else {
                        statusDescrText.setText("");
                        statusDescrText.setVisibility(View.GONE);
                    }
                } else if (testStatus == OrderedTestStatus.TestStatus.RELEASED) {
                    statustext.setText(mContext.getString(R.string.ed_orderedtest_status_result_published));
                    statusDescrText.setText(mContext.getString(R.string.ed_orderedtest_status_result_published_description));
                    statusDescrText.setVisibility(View.VISIBLE);
                } else {
                    statustext.setText("Status: Unknown");
                    statusDescrText.setText("");
                    statusDescrText.setVisibility(View.GONE);
                }

                // The listener is set again on every bind, so a recycled row reports its current
                // position. That position counts the two leading rows, so the first test reports
                // 2.
                infoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The fragment is found from the clicked view, which must sit inside a
                        // fragment or findFragment throws IllegalStateException.
                        HealthMetricsFragment fragment = (HealthMetricsFragment) FragmentManager.findFragment(view);
                        fragment.onAboutTestTapped(viewPosition);
                    }
                });
                break;
            } // case{} ends.
        } // switch{} ends.

        return convertView;
    }

    private void setHeaderText(TextView textView) {
        String regularFontStr = "sanspro_regular";
        String boldFontStr = "sanspro_semibold";
        Typeface regular = SHCCustomFont.fromString(regularFontStr, mContext);
        Typeface bold = SHCCustomFont.fromString(boldFontStr, mContext);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // When ordered tests are shown both stay 0, so the bold span below covers no text.
        int boldStartPos = 0, boldEndPos = 0;

        if(mShouldShowOrderedTests)
            builder.append(mContext.getString(R.string.ed_metrics_orderedtests_message));

        if(!mShouldShowOrderedTests) {
            String part1 = mContext.getString(R.string.inpatient_metrics_message_start);
            String part2 = "Red ";
            String part3 = mContext.getString(R.string.inpatient_metrics_message_end);
            // The builder is empty here, so the colored range starts after part1 plus the joining
            // space and covers "Red " including its trailing space. A 10-character part1 gives 11
            // to 15.
            boldStartPos = builder.length() + part1.length() + 1;
            boldEndPos = boldStartPos + part2.length();
            builder.append(part1 + " " + part2+ part3);
            builder.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.shcRed)), boldStartPos, boldEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The regular typeface spans the whole text and the bold one only the "Red " range.
        builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regular), 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(bold), boldStartPos, boldEndPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    // CONSTRUCTOR
    public HealthMetricsAdmittedOrderedTestsAdapter(Context context, ArrayList<OrionEDOrderedLabTest> incomingOrderedTestsArray, HealthMetricsFragment healthMetricsFragment, boolean shouldShowOrderedTests) {
        this.mContext = context;
        this.mHealthMetricsFragment = healthMetricsFragment;
        this.orderedTests = incomingOrderedTestsArray;
        mShouldShowOrderedTests = shouldShowOrderedTests;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Get the type of View that will be created by {@link #getView} for the specified item:
     * the learn-more header first, then the message row, then ordered tests.
     *
     * @param position The position of the item within the adapter's data set whose view type we
     *        want.
     * @return An integer representing the type of View.
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the learn-more header, 1 the message row, and 2 onward the ordered tests,
        // matching the offset of 2 in getItem.
        if (position == 0) return TYPE_LEARN_MORE;
        return (position == 1) ? TYPE_MSG : TYPE_ORDERED_TEST;
    }

    /**
     * Returns the number of types of Views that will be created by {@link #getView}.
     *
     * @return The number of types of Views that will be created by this adapter
     */
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns.
        return 3;
    }

    /**
     * How many items are in the data set represented by this Adapter: the ordered tests plus the
     * header and message rows.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        // Two fixed rows precede the tests, so an empty list still gives a count of 2.
        return orderedTests.size() + 2;
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        // Only valid for positions 2 and up: position 2 maps to orderedTests.get(0), while
        // positions 0 and 1 would give negative indexes and throw.
        return orderedTests.get(position-2);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
