/*
 * Shows a sectioned list of general inpatient requests, read from the lists cached in the
 * PatientRequestsOrionMgr singleton. Submitted requests are flattened and sorted newest first into
 * a "Pending Requests" section, followed by one section for each available request, headed by its
 * category. onViewCreated wires the list and adapter, then renders the cached data without
 * fetching. When a "GENERAL_REQUEST" fragment result arrives, it refetches and either redraws the
 * list or shows the error text. Tapping a detail row opens the pending-item screen or the item
 * screen, depending on the section its position falls in.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentResultListener;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.SectionListAdapter;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.taltara.myhealth.orionapi.model.inpatient.OrionPatientRequest;
import org.taltara.myhealth.orionapi.model.inpatient.OrionPatientRequestDetail;

public class GeneralRequestsFragment extends MyChartFragment {

    private ListView mRequestsListView;
    private TextView mErrorOrNoDataTextView;
    private SectionListAdapter mSectionAdapter;
    /**
     * Flattened details of all submitted requests. displayData refills it, and the click listener
     * reads its size to tell pending rows from available ones, so both must see the same contents.
     */
    private final ArrayList<OrionPatientRequestDetail> mSubmittedGeneralRequestsDetails = new ArrayList<>();
    private static final String HEADER_PENDING_REQUESTS = "Pending Requests";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.inpatient_general_requests_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorOrNoDataTextView = view.findViewById(R.id.tv_error_or_no_data);
        mRequestsListView = view.findViewById(R.id.general_requests_listview);

        // The lambda reads mSectionAdapter only when a row is tapped, which happens after the
        // adapter is assigned below.
        mRequestsListView.setOnItemClickListener((parent, view1, position, id) -> {
            Object item = mSectionAdapter.getItem(position);
            // Only rows whose item is a request detail navigate; any other item at that position
            // is ignored.
            if(item instanceof OrionPatientRequestDetail) {
                // Positions right after the pending header belong to submitted requests
                if(position > 0 && position <= mSubmittedGeneralRequestsDetails.size()) {
                    // With 3 submitted details, positions 1 to 3 come here and any later detail
                    // position takes the else branch. With no submitted details, the size is 0, so
                    // every detail opens the item screen. requestId and name must be non-null or
                    // the directions constructor throws IllegalArgumentException; the time and
                    // comment may be null.
                    NavDirections generalRequestPendingItemNavDirections =
                            GeneralRequestsFragmentDirections.actionGeneralRequestsFragmentToGeneralRequestPendingItemFragment(
                                    ((OrionPatientRequestDetail) item).getRequestId(),
                                    ((OrionPatientRequestDetail) item).getName(),
                                    ((OrionPatientRequestDetail) item).getWhenRequested(),
                                    ((OrionPatientRequestDetail) item).getComment()
                            );
                    NavHostFragment.findNavController(GeneralRequestsFragment.this).navigate(generalRequestPendingItemNavDirections);
                } else {
                    // Available items are identified by getKey rather than by a request id.
                    NavDirections generalRequestItemNavDirections = GeneralRequestsFragmentDirections.actionGeneralRequestsFragmentToGeneralRequestItemFragment(
                            ((OrionPatientRequestDetail) item).getKey(),
                            ((OrionPatientRequestDetail) item).getName());
                    NavHostFragment.findNavController(GeneralRequestsFragment.this).navigate(generalRequestItemNavDirections);
                }
            }
        });

        mSectionAdapter = new SectionListAdapter(requireContext(), true);
        mRequestsListView.setAdapter(mSectionAdapter);

        // The listener is bound to this fragment's lifecycle on the parent manager. Each result
        // for "GENERAL_REQUEST" triggers a fresh fetch, after which the list is rebuilt or
        // replaced by the no-data message.
        getParentFragmentManager().setFragmentResultListener("GENERAL_REQUEST", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                PatientRequestsOrionMgr.getInstance().getPatientRequestsFromOrion(new PatientRequestsOrionMgr.OrionResultListener() {
                    @Override
                    public void OrionCallSuccess() {
                        displayData();
                    }

                    @Override
                    public void OrionCallErrorOrNoData() {
                        handleErrorOrNoData(getString(R.string.general_requests_error_no_data));
                    }
                });
            }
        });

        // The first render uses whatever lists the manager already holds; no fetch is made here.
        displayData();
    }

    private void displayData() {

        // Every redraw rebuilds all sections from scratch; without this clear, each call would
        // append duplicate sections.
        mSectionAdapter.clear();
        ArrayList<OrionPatientRequest> availableGeneralRequestsList =
                PatientRequestsOrionMgr.getInstance().getAvailableGeneralRequestsList();
        ArrayList<OrionPatientRequest> submittedGeneralRequestsList =
                PatientRequestsOrionMgr.getInstance().getSubmittedGeneralRequestsList();

        // Cleared for the same reason. The pending adapter created below holds this same list
        // object, not a copy.
        mSubmittedGeneralRequestsDetails.clear();
        for (OrionPatientRequest request : submittedGeneralRequestsList) {
            mSubmittedGeneralRequestsDetails.addAll(Arrays.asList(request.getRequestDetails()));
        }
        // Newest requests first
        mSubmittedGeneralRequestsDetails.sort((o1, o2) -> {
            try {
                // Compares o2 to o1 so that larger whenRequested values sort first; for example,
                // "200" comes before "100".
                return Long.compare(Long.parseLong(o2.getWhenRequested()), Long.parseLong(o1.getWhenRequested()));
            } catch (NumberFormatException ex) {
                // If either value fails to parse as a long, o1 is placed first.
                return -1;
            }
        });

        GeneralRequestsListAdapter submittedGeneralRequestsAdapter = new
                GeneralRequestsListAdapter(requireContext(), mSubmittedGeneralRequestsDetails);

        // The pending section is added only when it has entries. With none, the available
        // categories start at the top, which matches the size test in the click listener.
        if(mSubmittedGeneralRequestsDetails.size() > 0) {
            mSectionAdapter.addList(HEADER_PENDING_REQUESTS, submittedGeneralRequestsAdapter);
        }


        // Each available request becomes its own section, using a new detail list and adapter.
        for(OrionPatientRequest request : availableGeneralRequestsList) {
            String category = request.getCategory();
            ArrayList<OrionPatientRequestDetail> details = new ArrayList<>();
            details.addAll(Arrays.asList(request.getRequestDetails()));
            GeneralRequestsListAdapter adapter = new GeneralRequestsListAdapter(requireContext(), details);
            mSectionAdapter.addList(category, adapter);
        }
        mSectionAdapter.notifyDataSetChanged();
        // Hides any error text left by an earlier handleErrorOrNoData call.
        mErrorOrNoDataTextView.setVisibility(View.GONE);
        mRequestsListView.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty message leaves the text view's current text in place and only switches
     * visibility.
     */
    private void handleErrorOrNoData(String errorMsg) {
        mRequestsListView.setVisibility(View.GONE);
        mErrorOrNoDataTextView.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(errorMsg)) {
            mErrorOrNoDataTextView.setText(errorMsg);
        }
    }

}
