/*
 * Turns a list of ordered tests into ListView rows showing the order name, a type label and icon,
 * a scheduled-or-expected date line and a signed-by line. The adapter keeps the caller's list
 * reference and reads it on every getCount and getView, so the caller sorts it before constructing
 * the adapter. getView fills each row from four private helpers that map the order type and format
 * the two date lines; a line whose text comes back empty or null is hidden.
 */
package org.lanvedor.myhealth.orderedtests;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.lanvedor.myhealth.utilities.SHCDateUtils;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTest;

public class OrderedTestsListAdapter extends BaseAdapter {
    private static final String TAG = "OrderedTestsListAdapter";
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The caller's list itself; positions index straight into it.
     */
    private final List<OrionOrderedLabTest> mOrderedTests;

    /**
     * @param context                   the context of the parent view.  Used to inflate each test item view.
     * @param testParameterList         the list of ordered tests to be displayed.
     */
    public OrderedTestsListAdapter(Context context, List<OrionOrderedLabTest> testParameterList) {
        mContext = context;
        mOrderedTests = testParameterList;
        // One inflater taken from the context and reused for every new row.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return mOrderedTests.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids do not follow a test across re-sorts.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return mOrderedTests.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows keep the previous test's text and visibility, which is why every field
        // below is set on each call and both date lines are shown or hidden explicitly.
        if (view == null) {
            // This view has not been created yet so create it.
            view = mInflater.inflate(R.layout.ordered_test_listview_item, parent, false);
        }

        //Get ordered lab test object
        OrionOrderedLabTest orderedLabTest = (OrionOrderedLabTest) getItem(position);

        // get the title, type, expected date/signed date view objects
        TextView orderTitle = view.findViewById(R.id.order_title);
        TextView orderType = view.findViewById(R.id.order_type);
        ImageView orderTypeIcon = view.findViewById(R.id.order_type_icon);
        TextView expectedOrderDate = view.findViewById(R.id.order_expected_by_date);
        TextView signedOrderDate = view.findViewById(R.id.order_signed_by_date);

        //Set title text
        orderTitle.setText(orderedLabTest.getOrderName());

        //Set order type
        orderType.setText(getOrderTypeDisplayName(orderedLabTest.getOrderType()));

        //Set order type image
        orderTypeIcon.setImageResource(getOrderTypeImageIcon(orderedLabTest.getOrderType()));

        //Set expected order date text
        String expectedByDateText = getExpectedByDate(orderedLabTest);
        // Empty or null text hides the line instead of leaving a blank gap.
        if (!TextUtils.isEmpty(expectedByDateText)) {
            expectedOrderDate.setText(expectedByDateText);
            expectedOrderDate.setVisibility(View.VISIBLE);
        } else {
            expectedOrderDate.setVisibility(View.GONE);
        }

        //Set signed date text
        String signedDateText = getSignedByNameAndDate(orderedLabTest);
        if (!TextUtils.isEmpty(signedDateText)) {
            signedOrderDate.setText(signedDateText);
            signedOrderDate.setVisibility(View.VISIBLE);
        } else {
            signedOrderDate.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Matches the type case-insensitively; e.g. "Imaging" and "IMAGING" both map to the imaging
     * label, and any unlisted type yields an empty string.
     */
    private String getOrderTypeDisplayName(String orderType) {
        String displayName = "";
        switch (orderType.toLowerCase()) {
            case "lab":
                displayName = mContext.getString(R.string.ordered_tests_lab_order);
                break;
            case "imaging":
                displayName = mContext.getString(R.string.ordered_tests_imaging_order);
                break;
            case "pt":
                displayName = mContext.getString(R.string.ordered_tests_pt_order);
                break;
            case "discharge":
                displayName = mContext.getString(R.string.ordered_tests_discharge_order);
                break;
            case "outpatient referral":
                displayName = mContext.getString(R.string.ordered_tests_outpatient_referral_order);
                break;
            case "general supply":
                displayName = mContext.getString(R.string.ordered_tests_general_supply_order);
                break;
        }
        return displayName;
    }

    private int getOrderTypeImageIcon(String orderType) {
        // Fallback icon for any type not listed below.
        int imageId = R.drawable.icn_image;
        switch (orderType.toLowerCase()) {
            case "lab":
                imageId = R.drawable.icn_labs;
                break;
            case "imaging":
                imageId = R.drawable.icn_imaging;
                break;
            case "pt":
                imageId = R.drawable.icn_pt;
                break;
            case "discharge":
                imageId = R.drawable.icn_tile_discharge;
                break;
            case "outpatient referral":
                imageId = R.drawable.icn_svg_doctor;
                break;
            case "general supply":
                imageId = R.drawable.icn_wheelchair;
                break;
        }
        return imageId;
    }

    /**
     * Prefers the scheduled date over the expected date. A scheduled date in yyyy-MM-dd form is
     * reformatted as M/d/yyyy, dropping leading zeros from month and day, and placed in the
     * scheduled-for string. Otherwise the expected date, a number string, goes through
     * Long.parseLong and SHCDateUtils.formatDate into the expected-by string; with neither date,
     * null is returned.
     */
    private String getExpectedByDate(OrionOrderedLabTest orderedLabTest) {
        String schedulingDateText = orderedLabTest.getOpData().getScheduledDate();
        String expectedDateText = orderedLabTest.getExpectedDate();
        String resultText = null;

        if (!TextUtils.isEmpty(schedulingDateText)) {
            try {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date schedulingDate = simpleDateFormat.parse(schedulingDateText);
                if (schedulingDate != null) {
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy", Locale.US);
                    schedulingDateText = sdf.format(schedulingDate);
                    resultText = mContext.getString(R.string.ordered_tests_scheduled_for_date, schedulingDateText);
                }
            } catch (ParseException e) {
                // On a parse failure resultText stays null, so the row hides the date line; the
                // expected date is not tried in its place.
                Log.e(TAG, "ParseException");
            }
        } else if (!TextUtils.isEmpty(expectedDateText)) {
            expectedDateText = SHCDateUtils.formatDate(Long.parseLong(expectedDateText));
            resultText = mContext.getString(R.string.ordered_tests_expected_by_date, expectedDateText);
        }

        return resultText;
    }

    /**
     * Picks one of three strings by which of provider name and order date are present; with
     * neither, it returns an empty string and the row hides the line.
     */
    private String getSignedByNameAndDate(OrionOrderedLabTest orderedLabTest) {
        String providerName = orderedLabTest.getProvider().getName();
        String orderDate = "";
        if (!TextUtils.isEmpty(orderedLabTest.getOrderDate())) {
            // The order date is a number string, parsed with Long.parseLong and formatted by
            // SHCDateUtils.formatDate.
            orderDate = SHCDateUtils.formatDate(Long.parseLong(orderedLabTest.getOrderDate()));
        }

        String signedByNameAndDate = "";
        if (!TextUtils.isEmpty(providerName) && !TextUtils.isEmpty(orderDate)) {
            signedByNameAndDate = mContext.getString(R.string.ordered_tests_sign_by_name_and_date, providerName, orderDate);
        } else if (TextUtils.isEmpty(providerName) && !TextUtils.isEmpty(orderDate)) {
            signedByNameAndDate = mContext.getString(R.string.ordered_tests_sign_on_date, orderDate);
        } else if (!TextUtils.isEmpty(providerName) && TextUtils.isEmpty(orderDate)) {
            signedByNameAndDate = mContext.getString(R.string.ordered_tests_sign_by, providerName);
        }

        return signedByNameAndDate;
    }
}
