/*
 * Renders one section of request details as rows, each showing an icon chosen by name, the request
 * name and, when a request time exists, an "ordered" line with the formatted time.
 * GeneralRequestsFragment creates one adapter per section and passes it to its section list
 * adapter.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.SHCDateUtils;
import org.taltara.myhealth.orionapi.model.inpatient.OrionPatientRequestDetail;

public class GeneralRequestsListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor stores the caller's list by reference, so later changes the caller makes to
     * that list show up here.
     */
    private ArrayList<OrionPatientRequestDetail> requestDetails;

    public GeneralRequestsListAdapter(Context context, ArrayList<OrionPatientRequestDetail> requestDetails) {
        this.context = context;
        this.requestDetails = requestDetails;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return requestDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return requestDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position; no value comes from the request itself.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused, and only a null convertView is inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.inpatient_general_request_item_row, parent, false);
        }

        OrionPatientRequestDetail orionPatientRequestDetail = (OrionPatientRequestDetail)getItem(position);
        ImageView imageView = view.findViewById(R.id.inpatient_med_icon);
        TextView titleText = view.findViewById(R.id.name_textview);
        TextView descrText = view.findViewById(R.id.descr_textview);

        titleText.setText(orionPatientRequestDetail.getName());

        // whenRequested is parsed as a long and formatted by SHCDateUtils. When it is null the
        // line is hidden, so a recycled row does not keep an earlier row's text.
        if (orionPatientRequestDetail.getWhenRequested() != null) {
            descrText.setVisibility(View.VISIBLE);
            descrText.setText(context.getString(R.string.general_request_item_description_ordered, SHCDateUtils.formatDateTime(Long.parseLong(orionPatientRequestDetail.getWhenRequested()))));
        } else {
            descrText.setVisibility(View.GONE);
        }

        // The icon resource is looked up from the request name through PatientRequestsUtil.
        imageView.setImageResource(PatientRequestsUtil.getItemResourceId(orionPatientRequestDetail.getName()));
        return view;
    }
}
