/*
 * Runs the credit-history new-account workflow in a fragment. It reuses a
 * SHCNewAccountCreditHistoryPagesFlow held in a fragment-scoped WorkflowPagesFlowViewModel, or
 * builds one on first creation, then starts it when the view is ready. Either cancel or flow
 * completion finishes the host activity.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.workflowframework.WorkflowFragment;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlowViewModel;

public class SHCNewAccountCreditHistoryFragment extends WorkflowFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, the view model keeps the flow across configuration changes, so
        // pages and entered data are not rebuilt each time.
        final WorkflowPagesFlowViewModel workflowPagesFlowViewModel = new ViewModelProvider(this).get(WorkflowPagesFlowViewModel.class);
        mPagesFlow = workflowPagesFlowViewModel.getWorkflowPagesFlow();

        if (mPagesFlow == null) {

            // Only built when the view model holds no flow yet. The flow's context is a
            // MutableContextWrapper, whose base context can be replaced while the flow lives on.
            mPagesFlow = new SHCNewAccountCreditHistoryPagesFlow(new MutableContextWrapper(requireContext()), this);
            workflowPagesFlowViewModel.setWorkflowPagesFlow(mPagesFlow);
        } else {

            // The kept flow was created with an earlier fragment as host; this call points it at
            // the current instance.
            mPagesFlow.setWorkflowHost(this);
        }

        setHasOptionsMenu(true);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getString(R.string.activate_account_header_title));
        setToolbarEnabled(false);
        setHideProgressIndicator(false);

        // The flow starts after the view exists, and starts again each time the view is recreated.
        mPagesFlow.startFlow();

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Picking cancel finishes the whole activity; the item still goes to the base handler
        // afterwards.
        if (item.getItemId() == R.id.schedule_cancel) {

            requireActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void workflowIsCompleted() {
        requireActivity().finish();
    }

}
