/*
 * Adapts a list of strings to rows of one fixed layout, showing the indicator image only on the
 * row whose position equals the index given at construction.
 */
package org.lanvedor.myhealth.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.List;

/*
 * List of options where the row at selectedIndex shows a selection indicator.
 */
public class OptionsSelectionListAdapter extends ArrayAdapter<String> {
    /**
     * Compared against each row position. A value outside 0 to size-1, such as -1, matches no row,
     * so no row gets the indicator.
     */
    int selectedIndex;

    public OptionsSelectionListAdapter(Context context, List<String> list,int selectedIndex) {
        super(context, R.layout.inpatient_sortoptions_row, list);
        this.selectedIndex = selectedIndex;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.inpatient_sortoptions_row, parent, false);

        String singleSortItem = getItem(position);
        TextView textOption = (TextView) customView.findViewById(R.id.sortoption_text);
        ImageView indicator = (ImageView) customView.findViewById(R.id.selection_indicator);

        textOption.setText(singleSortItem);

        // INVISIBLE rather than GONE keeps the indicator's space, so option text lines up the same
        // on marked and unmarked rows.
        if(position == selectedIndex)
            indicator.setVisibility(View.VISIBLE);
        else
            indicator.setVisibility(View.INVISIBLE);

        return customView;
    }
}
