/*
 * Shows each sort-option string in an inpatient_sortoptions_row row and marks rows whose text
 * matches, ignoring case, any title of the sorting option given at construction; a null option
 * marks no row.
 */
package org.lanvedor.myhealth.inpatient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.taltara.myhealth.orionapi.model.InpatientSortOptions;

/**
    Adapter for the inpatient sort options list view
 */
public class InpatientSortListAdapter extends ArrayAdapter<String> {

    private final InpatientSortOptions.SortingOption mSortingOption;

    public InpatientSortListAdapter(Context context, ArrayList<String> sortOptions, InpatientSortOptions.SortingOption sortingOption) {
        super(context, R.layout.inpatient_sortoptions_row, sortOptions);
        mSortingOption = sortingOption;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // Reuses a recycled row when one is passed in and inflates only when v is null.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.inpatient_sortoptions_row, parent, false);
        }
        String entry = getItem(position);

        TextView sortOptionText;
        ImageView selectionIndicator;

        sortOptionText = v.findViewById(R.id.sortoption_text);
        selectionIndicator = v.findViewById(R.id.selection_indicator);

        sortOptionText.setText(entry);
        // The indicator is set on every call, so a recycled row never keeps a stale mark; titles
        // "Date" and entry "date" show it. INVISIBLE keeps the indicator's space in the layout.
        if((mSortingOption!= null) && (Arrays.stream(mSortingOption.titles()).anyMatch(title -> title.equalsIgnoreCase(getItem(position)))))  {
            selectionIndicator.setVisibility(View.VISIBLE);
        } else {
            selectionIndicator.setVisibility(View.INVISIBLE);
        }

        return v;
    }


}
