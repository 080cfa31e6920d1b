/*
 * List panel for one result group that shows the reference range label and every reading, newest
 * first, in a TestDetailsListAdapter. Each constructor inflates the layout and, if the context
 * implements LabResultsListViewListener, uses it as the listener. Taps on a row pass that row's
 * result to the listener. setupLayout must be called with the group before the list shows
 * anything.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.lanvedor.myhealth.inpatient.healthmetrics.TestDetailsListAdapter;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResult;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultGroup;

public class LabResultsListView extends LinearLayout{

    View mSeparator;
    TextView mRangeValueTV;
    ListView mTestDetailsListView;
    /**
     * Set from the context when possible; taps do nothing while it is null.
     */
    LabResultsListViewListener mListener;
    TestDetailsListAdapter adapter;

    public LabResultsListView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.inpatient_labresults_listview, this);
        setListener(context);
    }

    public LabResultsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.inpatient_labresults_listview, this);
        setListener(context);
    }

    public LabResultsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.inpatient_labresults_listview, this);
        setListener(context);
    }

    public void setupLayout( OrionInpatientLabResultGroup labresultGroup) {
        // Set the range if there is one; otherwise hide the label
        mRangeValueTV = (TextView) findViewById(R.id.rangelabel_textview);
        if(labresultGroup.hasReferenceRange()){
            mRangeValueTV.setText(getResources().getString(R.string.standard_range)+" "+ labresultGroup.getReferenceRange());
        }
            else {
            mRangeValueTV.setVisibility(GONE);
        }

        mTestDetailsListView = (ListView) findViewById(R.id.labresults_listView);
        OrionInpatientLabResult [] allReadings = labresultGroup.getAllReadings();
        // Copied into a mutable list, so sorting leaves the group's array alone.
        ArrayList<OrionInpatientLabResult> spList= new ArrayList<>(Arrays.asList(allReadings));
        // Sorting ascending by time and then reversing gives newest first; for example, times
        // 8:00, 12:00, 10:00 become 12:00, 10:00, 8:00. Equal times end up in the reverse of their
        // input order, because the sort is stable before the reverse.
        sortByTime(spList);
        Collections.reverse(spList);

        adapter = new TestDetailsListAdapter(getContext(),spList);
        mTestDetailsListView.setAdapter(adapter);
        mTestDetailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns Object, so it is cast back to the result at that row.
                OrionInpatientLabResult result = (OrionInpatientLabResult) adapter.getItem(position);
                if(mListener!=null)
                {mListener.onListviewItemTapped(result);
                }
            }
        });

    }

    private void sortByTime(ArrayList<OrionInpatientLabResult> list) {
        Collections.sort(list, new Comparator<OrionInpatientLabResult>() {
            @Override
            public int compare( OrionInpatientLabResult o1,  OrionInpatientLabResult o2) {
                // Relies on getTimeRecorded being non-null for every reading.
                return o1.getTimeRecorded().compareTo(o2.getTimeRecorded());
            }
        });
    }

    public void setListener(Context context){
        // A context that does not implement the interface leaves the current listener unchanged.
        if (context instanceof LabResultsListViewListener)
            mListener = (LabResultsListViewListener) context; // Try to use the context as our listener

    }

    public interface LabResultsListViewListener{
        void onListviewItemTapped(OrionInpatientLabResult labresult);
    }

}
