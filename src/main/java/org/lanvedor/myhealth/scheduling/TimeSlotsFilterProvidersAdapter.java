/*
 * Backs a checkbox list of provider names with an extra "All Providers" row at position 0, so each
 * provider appears at its index plus one. The adapter keeps its own copies of the full and
 * selected name lists. processProviderSelection toggles one name or all of them, and getView
 * derives each checkbox from the selected list.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

public class TimeSlotsFilterProvidersAdapter extends BaseAdapter {

    ArrayList<String> allProvidersNames = new ArrayList<>();
    ArrayList<String> selectedProvidersNames = new ArrayList<>();
    private Context mContext;

    private LayoutInflater inflater;

    /**
     * Both lists are copied, so later toggles leave the caller's lists unchanged; passing a null
     * list makes addAll throw.
     */
    public TimeSlotsFilterProvidersAdapter(Context c, ArrayList<String> allProvidersList, ArrayList<String> selectedProvidersList) {

        allProvidersNames.addAll(allProvidersList);
        selectedProvidersNames.addAll(selectedProvidersList);

        mContext = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One extra row for "All Providers"; for example, 3 providers give 4 rows.
        return allProvidersNames.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions 1 and up; position 0 would index -1, so callers handle row 0
        // themselves, as getView and processProviderSelection do.
        return allProvidersNames.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
                convertView = inflater.inflate(R.layout.schedule_timeslots_filter_provider_row, parent, false);
        }

        TextView listItemTextView = (TextView)convertView.findViewById(R.id.listitem_content);
        CheckBox selectionButton = (CheckBox)convertView.findViewById(R.id.select_button);

        if(position == 0){
            listItemTextView.setText("All Providers");
            // The All row is checked when the selected count equals the total count.
            if(selectedProvidersNames.size() == allProvidersNames.size()){
                selectionButton.setChecked(true);
            }
            else{
                selectionButton.setChecked(false);
            }
        }
        else{
            // get the provider name
            String providerName = (String) this.getItem(position);
            listItemTextView.setText(providerName);
            if(selectedProvidersNames.contains(providerName)){
                selectionButton.setChecked(true);
            }
            else{
                selectionButton.setChecked(false);
            }
        }

        return convertView;
    }

    /**
     * Tapping row 0 with 3 providers and 2 selected selects all 3, and tapping it again clears all
     * of them; any other row toggles its one name.
     */
    public void processProviderSelection(int position){
        if(position == 0){
            // 'All Providers' is tapped. If all providers were not selected, select all. If they were, remove all selection.
            if(selectedProvidersNames.size() != allProvidersNames.size()){
                selectedProvidersNames.clear();
                selectedProvidersNames.addAll(allProvidersNames);
            }
            else{
                selectedProvidersNames.clear();
            }
        }
        else {
            String selectedProvider = (String)this.getItem(position);
            if(selectedProvidersNames.contains(selectedProvider)){
                // remove(Object) drops the first matching name.
                selectedProvidersNames.remove(selectedProvider);
            }
            else{
                selectedProvidersNames.add(selectedProvider);
            }
        }
    }

    //////GETTERS
    public ArrayList<String> getAllProvidersNames() {
        // Returns the adapter's live list rather than a copy, so caller changes affect what the
        // adapter shows.
        return allProvidersNames;
    }

    public ArrayList<String> getSelectedProvidersNames() {
        return selectedProvidersNames;
    }
}
