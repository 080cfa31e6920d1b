/*
 * Backs a searchable checklist of test group names, with watched names first. Each row shows a yes
 * or no icon depending on whether its name is in the watched list. The constructor builds the
 * display list from the watched names followed by the remaining names, and keeps that full list as
 * the filter source. ValueFilter replaces the displayed list with case-insensitive prefix matches,
 * and getCurrentGroupNames returns whichever list is displayed at that moment.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.databinding.InpatientWatchlistRowBinding;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/**
 * Adapter for the watch list tests
 */
public class WatchListAdapter extends BaseAdapter implements Filterable
{
    ArrayList<String> allGroupNames;
    /**
     * The caller's watchList object itself; membership in it decides each row's icon.
     */
    ArrayList<String> watchedGroupsNames;

    Context mContext;
    private LayoutInflater inflater;

    /**
     * Keeps the full unfiltered list so each filter starts from every name rather than from the
     * previous result.
     */
    List<String> mStringFilterList;
    ValueFilter valueFilter;

    public WatchListAdapter( Context c, ArrayList<String> watchList,
                             ArrayList< String > allGroupsList)
    {
        mContext = c;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must be assigned before getNotWatchedTestsList runs, because that method reads it.
        watchedGroupsNames = watchList;

        ArrayList< String > unWatchList = getNotWatchedTestsList( allGroupsList );
        allGroupNames = new ArrayList< String >();
        allGroupNames.addAll( watchList );
        allGroupNames.addAll( unWatchList );

        mStringFilterList = allGroupNames;
    }

    @Override
    public int getCount() {
        return  allGroupNames.size();
    }

    @Override
    public Object getItem(int i) {
        return allGroupNames.get( i );
    }

    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new binding is inflated on every call, and the recycled view argument is not used.
        InpatientWatchlistRowBinding watchListBinding = DataBindingUtil.inflate( inflater, R.layout.inpatient_watchlist_row, viewGroup, false);

        String name = (String)getItem( i );
        watchListBinding.testgroupName.setText( name );

        // contains uses equals, so the match is exact and case-sensitive.
        if( watchedGroupsNames.contains( name ) ) {
            watchListBinding.selectionIcon.setImageDrawable( mContext.getResources().getDrawable(R.drawable.btn_agreement_yes) );
            // The yes icon is tinted teal; the no icon keeps its own colors.
            SHCMiscUtilities.colorifyImage( ContextCompat.getColor( mContext, R.color.shcTeal), watchListBinding.selectionIcon.getDrawable() );
        }
        else {
            watchListBinding.selectionIcon.setImageDrawable( mContext.getResources().getDrawable(R.drawable.btn_agreement_no) );
        }

        return watchListBinding.getRoot();
    }

    private ArrayList< String > getNotWatchedTestsList( ArrayList< String > allGroupsList) {
        ArrayList< String > unwatchedTestsList = new ArrayList< >();

        // With an empty watch list every name is copied as is. Otherwise names already watched are
        // dropped so they do not appear twice, though repeats within allGroupsList itself remain.
        if( watchedGroupsNames.size() > 0 ) {
            for (String testName : allGroupsList) {
                if (!watchedGroupsNames.contains(testName)) {
                    unwatchedTestsList.add(testName);
                }
            }
        } else {
            unwatchedTestsList.addAll( allGroupsList );
        }
        return unwatchedTestsList;
    }

    @Override
    public Filter getFilter() {
        if( valueFilter == null ) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    /**
     * Returns the filtered list after a non-empty constraint has been applied.
     */
    public ArrayList< String > getCurrentGroupNames() {
        return allGroupNames;
    }

    private class ValueFilter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty constraint restores the full list.
            if (constraint != null && constraint.length() > 0) {
                List<String> filterList = new ArrayList();

                for (int i = 0; i < mStringFilterList.size(); i++) {
                    String name = mStringFilterList.get( i );

                        // For example, "gl" matches "Glucose" but not "Blood Glucose".
                        if (name.toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                            filterList.add( mStringFilterList.get(i) );
                        }
                    }

                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is either the new filterList or mStringFilterList, both ArrayLists,
            // so the cast holds and the full source list stays untouched.
            allGroupNames = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }

}
