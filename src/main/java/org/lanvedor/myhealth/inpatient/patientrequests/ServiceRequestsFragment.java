/*
 * Shows every service detail held by PatientRequestsOrionMgr as one flat list and opens a detail
 * screen for the tapped row. onCreateView only inflates the layout. onViewCreated reads the
 * manager's service request list once, so the rows reflect what was loaded before this view was
 * made and are not refreshed. When there are no details, the list is hidden and a no-data message
 * is shown instead. Otherwise a ServiceRequestsListAdapter backs the list, and a click navigates
 * with the item's name, description, external URL and phone as arguments.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.taltara.myhealth.orionapi.model.inpatient.OrionPatientRequest;
import org.taltara.myhealth.orionapi.model.inpatient.OrionPatientRequestDetail;

/**
 * Lists the hospital's services (loaded by the guest services screen); tapping one opens its
 * contact details.
 */
public class ServiceRequestsFragment extends MyChartFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inpatient_service_requests_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each request adds all of its details in order, so two requests holding 3 and 2 details
        // give 5 rows.
        ArrayList<OrionPatientRequestDetail> services = new ArrayList<>();
        for (OrionPatientRequest request : PatientRequestsOrionMgr.getInstance().getServiceRequestsList()) {
            services.addAll(Arrays.asList(request.getRequestDetails()));
        }
        ListView listView = view.findViewById(R.id.service_requests_listview);
        // Returns early, so no adapter or click listener is set when nothing was loaded.
        if (services.isEmpty()) {
            listView.setVisibility(View.GONE);
            TextView noData = view.findViewById(R.id.tv_error_or_no_data);
            noData.setText(getString(R.string.patient_requests_error_no_data));
            noData.setVisibility(View.VISIBLE);
            return;
        }
        ServiceRequestsListAdapter adapter = new ServiceRequestsListAdapter(requireContext(),
                R.layout.inpatient_service_requests_item_row, services.toArray(new OrionPatientRequestDetail[0]));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // The position indexes the same array that was given to the adapter, so the tapped
            // row's detail is the one sent on.
            OrionPatientRequestDetail service = adapter.getItem(position);
            NavHostFragment.findNavController(this).navigate(
                    ServiceRequestsFragmentDirections.actionServiceRequestsFragmentToServiceRequestItemFragment(
                            service.getName(), service.getDescription(), service.getExternalUrl(), service.getPhone()));
        });
    }
}
