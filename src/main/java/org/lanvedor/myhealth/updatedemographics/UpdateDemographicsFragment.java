/*
 * Runs the update-demographics workflow in a fragment and keeps its pages flow in a ViewModel
 * scoped to this fragment, so the flow outlives configuration changes. On first creation it builds
 * an UpdateDemographicsPagesFlow with this fragment as host and stores it; when a stored flow
 * already exists it is reused and bound to the new fragment instance. Once the view exists it sets
 * the title and bottom button and then starts the flow, and the cancel menu item finishes the
 * activity.
 */
package org.lanvedor.myhealth.updatedemographics;

import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.workflowframework.WorkflowFragment;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlowViewModel;

/**
 * The fragment for the Update Demographics workflow
 */
public class UpdateDemographicsFragment extends WorkflowFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create a flow if it does not already exist in the view model
        WorkflowPagesFlowViewModel workflowPagesFlowViewModel = new ViewModelProvider(this).get(WorkflowPagesFlowViewModel.class);
        mPagesFlow = workflowPagesFlowViewModel.getWorkflowPagesFlow();

        if(mPagesFlow == null){
            // The context is wrapped in a MutableContextWrapper, a wrapper whose base context can
            // be swapped later.
            mPagesFlow = new UpdateDemographicsPagesFlow(new MutableContextWrapper(requireContext()), this);
            workflowPagesFlowViewModel.setWorkflowPagesFlow(mPagesFlow);
        } else{
            // A stored flow was built with an earlier fragment instance as its host, so it is
            // rebound to this one before use.
            mPagesFlow.setWorkflowHost(this);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getString(R.string.personal_information_title));
        setToolbarEnabled(false);
        setBottomButtonText("SAVE");
        setBottomButtonEnabled(false);
        // The flow is started on every view creation, including when a stored flow is reused.
        mPagesFlow.startFlow();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.schedule_cancel) {
            requireActivity().finish();
        }
        // A cancel tap still falls through to the superclass, whose result is what gets returned.
        return super.onOptionsItemSelected(item);
    }
}
