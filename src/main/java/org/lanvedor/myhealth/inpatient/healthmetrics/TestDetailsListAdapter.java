/*
 * Lists every reading of one lab test as rows of recorded time and value with unit, in the order
 * of the given list.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResult;

/**
* Adapter Class to show individual lab test results in time series that of particular lab group or test
 */

public class TestDetailsListAdapter extends BaseAdapter
{
    Context mContext;
    /**
     * Holds the caller's list by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    ArrayList< OrionInpatientLabResult > allTestReadings;
    private LayoutInflater inflater;

    public TestDetailsListAdapter( Context c, ArrayList<OrionInpatientLabResult> readingsList)
    {
        mContext = c;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allTestReadings = readingsList;
    }

    @Override
    public Object getItem( int position)
    {
        return allTestReadings.get( position );
    }

    @Override
    public int getCount() {
       return allTestReadings.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        if (view == null)
        {
            // Inflates only when ListView has no recycled row to reuse.
            view = inflater.inflate( R.layout.inpatient_testdetails_row, viewGroup,false);
        }

        TextView dateTextView = view.findViewById( R.id.date_textview );
        TextView valueTextView = view.findViewById( R.id.testvalue_textview );

        OrionInpatientLabResult reading = (OrionInpatientLabResult)getItem( i );
        String timeRecordedString = reading.getTimeRecorded();

        String dateString = "";

        try {
            // The time is expected as base-10 epoch milliseconds.
            long timeRecordedMillis = Long.parseLong(timeRecordedString, 10);
            // The pattern gives month/day/year with a 12-hour clock and AM/PM marker, formatted in
            // the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat(  "MM/dd/yyyy, hh:mm a");
            sdf.setTimeZone(TimeZone.getDefault());
            dateString = sdf.format(new Date(timeRecordedMillis));

        } catch(NumberFormatException  ex){
            // an unparsable time leaves the date empty
        }

        // After a parse failure this sets the empty string, which also clears any date left over
        // from a recycled row.
        dateTextView.setText( dateString );

        // String concatenation shows a null value or unit as the text "null".
        String valStr = reading.getReadingValue() + " " + reading.getUnit();
        valueTextView.setText( valStr );
        // Both branches set the color because recycled rows keep the previous item's color.
        if( reading.isAbnormal() ) {
            valueTextView.setTextColor(mContext.getResources().getColor( R.color.shcRed ));
        }
        else {
            valueTextView.setTextColor(Color.BLACK);

        }

        return view;
    }

}
