/*
 * Backs a ListView of medication names in which one row at a time can be checked. The adapter only
 * stores the selected position; the owning page sets it on a click and calls notifyDataSetChanged,
 * so getView redraws each row's checkbox from it.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

// List adapter for medication search results with a single selectable item
public class SearchMedicationResultsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<String> medicationSearchResults;
    /**
     * -1 means no selection. Any other value is treated as a list position and is not checked
     * against the list size.
     */
    private int selectedItemPosition = -1;

    public SearchMedicationResultsAdapter(Context context, ArrayList<String> medicationSearchResults) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.medicationSearchResults = medicationSearchResults;
    }

    @Override
    public int getCount() {
        return medicationSearchResults.size();
    }

    @Override
    public Object getItem(int position) {
        return medicationSearchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they match indexes into the list and into the caller's record
        // array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh row, so every checkbox state comes from selectedItemPosition
        // alone.
        View v = inflater.inflate(R.layout.echeckin_med_pharmacy_search_item, parent, false);

        String title = (String)getItem(position);

        TextView titleTextView = (TextView) v.findViewById(R.id.item_title);
        titleTextView.setText(title);

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.select_item_button);
        // Only the row equal to selectedItemPosition is checked, and with -1 no row is checked.
        if(selectedItemPosition == position) {
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }

        return v;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }
}
