package epic.mychart.testresults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;

/**
 * List adapter for test results.
 */

public class TestResultGroupedListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<TestResultHeader> testResults;

    Context mContext;

    /**
     * The list is kept by reference, so later changes to it show only after notifyDataSetChanged.
     */
    public TestResultGroupedListAdapter(Context context, ArrayList<TestResultHeader> testResults) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.testResults = testResults;
        mContext =context;
    }

    @Override
    public int getCount() {
        return testResults.size();
    }

    @Override
    public Object getItem(int i) {
        return testResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids change when items move.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are recycled, and a new one is inflated only when none is passed in.
        if (view == null) {
            view = inflater.inflate(R.layout.testresult_grouped_item, viewGroup, false);
        }

        //Init UI elements
        TextView orderedTextView =  view.findViewById(R.id.orderedby_name_tv);
        ImageView readImageView =  view.findViewById(R.id.icon_Read);
        TextView dateTextView =  view.findViewById(R.id.date_tv);

        TestResultHeader test = (TestResultHeader) getItem(i);
        if (test.getOrderedBy() != null) {
            orderedTextView.setText(test.getOrderedBy());
        }
        if (test.getResultDate() != null) {
            dateTextView.setText(WPDate.DateToString(mContext, test.getResultDate()));
        }

        // The unread icon shows only for unread results. INVISIBLE keeps its space, so rows line
        // up.
        if (test.getRead()) {
            readImageView.setVisibility(View.INVISIBLE);
        } else {
            readImageView.setVisibility(View.VISIBLE);
        }

        // Click handling reads the header back from the tag.
        view.setTag(test);

        // A clickable row consumes its own clicks, so the list's item click listener fires only
        // when LABDETAILS is enabled.
        view.setClickable(!WPUtil.isFeatureEnabled("LABDETAILS"));

        return view;
    }

}
