/*
 * Binds each PatientRequestsItem's title and description into the inpatient_patient_requests_row
 * layout, and reuses a recycled row when one is passed in.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

/**
 * Shows the kinds of requests offered on the guest services screen, one row each with its title
 * and description.
 */
public class PatientRequestsListAdapter extends ArrayAdapter<PatientRequestsItem> {

    public PatientRequestsListAdapter(Context context, ArrayList<PatientRequestsItem> items) {
        super(context, R.layout.inpatient_patient_requests_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false: parent supplies the layout params, and the ListView attaches
            // the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inpatient_patient_requests_row, parent, false);
        }
        // The item comes from the list given to the constructor, at this position.
        PatientRequestsItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title_textview)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.description_textview)).setText(item.getDescription());
        return convertView;
    }
}
