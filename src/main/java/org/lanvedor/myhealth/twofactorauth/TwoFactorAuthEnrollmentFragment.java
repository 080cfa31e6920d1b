package org.lanvedor.myhealth.twofactorauth;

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
 * Fragment containing the pages flow for Two Factor Authentication Enrollment workflow.
 */
public class TwoFactorAuthEnrollmentFragment extends WorkflowFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set before the pages flow is created or restored, so it is in place before
        // startFlow runs.
        mWorkflowTitle = getString(R.string.two_factor_authentication_flow_title);

        // Use the ViewModel API so that the pages flow "survives" through screen rotations.
        // Declare a ViewModel associated with this Fragment, and then use it to hold,
        // and thus be able to persist, this workflow (check mPagesFlow null).
        WorkflowPagesFlowViewModel viewModel = new ViewModelProvider(this).get(WorkflowPagesFlowViewModel.class);
        // On first creation the ViewModel holds no flow and this returns null. After a rotation it
        // returns the flow created by the previous instance.
        mPagesFlow = viewModel.getWorkflowPagesFlow();

        // Create pages flow if no preserved object, otherwise set this object's host to the
        // fragment managing this object, ensuring that host and pages flow object are on same instance.
        if (mPagesFlow == null) {
            // The flow is stored in the ViewModel and outlives this fragment. It gets a
            // MutableContextWrapper, whose base context can be replaced, instead of the raw
            // context.
            mPagesFlow = new TwoFactorAuthEnrollmentPagesFlow(new MutableContextWrapper(requireContext()), this);
            viewModel.setWorkflowPagesFlow(mPagesFlow);
        } else {
            // A retained flow still points at the destroyed fragment. It must be re-hosted here,
            // or its callbacks would reach the old instance.
            mPagesFlow.setWorkflowHost(this);
        }

        // Setup Toolbar menu and menu item "x"
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHideProgressIndicator(true);
        // This runs on every view creation, including after a rotation when the flow was retained.
        mPagesFlow.startFlow();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Reuse the schedule appointment menu for its 'x' item
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    /**
     * The Toolbar menu creates a workflow 'x' menu item used to close this workflow. Finish
     * the activity when it is selected.
     *
     * @param item Menu item
     * @return the result of the superclass handling
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.schedule_cancel) {
            // finish() is called, but the superclass result is still returned, so this method does
            // not itself report the item as consumed.
            requireActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void workflowIsCompleted() {

        // Finish the activity
        requireActivity().finish();
    }
}
