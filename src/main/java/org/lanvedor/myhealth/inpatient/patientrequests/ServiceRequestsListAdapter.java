/*
 * Shows an array of patient request details as list rows, each with the request name and an icon
 * chosen from that same name. Rows are reused when the ListView passes back a convertView, so
 * every call rebinds both views.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.taltara.myhealth.orionapi.model.inpatient.OrionPatientRequestDetail;

public class ServiceRequestsListAdapter extends ArrayAdapter<OrionPatientRequestDetail> {
    public ServiceRequestsListAdapter(Context context, int resource, OrionPatientRequestDetail[] items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // If there is a reusable row, use it, otherwise create a new one
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // attachToRoot is false because the ListView adds the returned row itself; parent is
            // still passed so the row's layout params apply.
            convertView = layoutInflater.inflate(R.layout.inpatient_service_requests_item_row, parent, false);
        }

        // Set ListView row items using the item info at the position
        OrionPatientRequestDetail item = getItem(position);
        TextView name = convertView.findViewById(R.id.name_textview);
        name.setText(item.getName());

        ImageView icon = convertView.findViewById(R.id.item_icon_imageview);
        icon.setImageResource(PatientRequestsUtil.getItemResourceId(item.getName()));

        // Return this row
        return convertView;
    }
}
