/*
 * Backs a ListView of OrionPharmacy records, with each row showing the name and a description and
 * at most one row checked. As with the medication adapter, the page owns selection changes: it
 * sets selectedItemPosition and calls notifyDataSetChanged, and getView derives each checkbox from
 * that value.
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

import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;

// List adapter for pharmacy search results with a single selectable item
public class SearchPharmacyResultsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<OrionPharmacy> pharmacySearchResults;
    /**
     * -1 means no selection; the page reads this value back to index its own copy of the records.
     */
    private int selectedItemPosition = -1;

    public SearchPharmacyResultsAdapter(Context context, ArrayList<OrionPharmacy> pharmacySearchResults) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pharmacySearchResults = pharmacySearchResults;
    }

    @Override
    public int getCount() {
        return pharmacySearchResults.size();
    }

    @Override
    public Object getItem(int position) {
        return pharmacySearchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so it lines up with the page's record array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is built each time, so the text, visibility and check state set below fully
        // define it.
        View v = inflater.inflate(R.layout.echeckin_med_pharmacy_search_item, parent, false);

        OrionPharmacy pharmacyRecord= (OrionPharmacy)getItem(position);

        TextView titleTextView = (TextView) v.findViewById(R.id.item_title);
        titleTextView.setText(pharmacyRecord.getName());

        TextView subtitleTextView = (TextView) v.findViewById(R.id.item_subtitle);
        subtitleTextView.setText(pharmacyRecord.getPharmacyDescription());
        // Shown explicitly; the medication adapter, which uses the same row layout, never touches
        // the subtitle.
        subtitleTextView.setVisibility(View.VISIBLE);

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.select_item_button);
        // Checked only for the selected position, so -1 leaves every row unchecked.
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
