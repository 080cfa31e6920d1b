/*
 * Runs the activation workflow. It takes the SHCNewAccountAccessCodePagesFlow from a ViewModel
 * scoped to this fragment, creating the flow on first use, and starts it once the view exists. The
 * flow calls back into this fragment as its WorkflowHost. Both workflow completion and the cancel
 * menu item finish the hosting activity.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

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

public class SHCNewAccountAccessCodeFragment extends WorkflowFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WorkflowPagesFlowViewModel workflowPagesFlowViewModel =
                new ViewModelProvider(this).get(WorkflowPagesFlowViewModel.class);

        mPagesFlow = workflowPagesFlowViewModel.getWorkflowPagesFlow();
        // A null flow means first creation, so a new flow is built around a MutableContextWrapper
        // and stored in the ViewModel. Otherwise the surviving flow is pointed at this new
        // fragment instance as its host, replacing the previous one.
        if (mPagesFlow == null) {
            mPagesFlow = new SHCNewAccountAccessCodePagesFlow(new MutableContextWrapper(requireContext()), this);
            workflowPagesFlowViewModel.setWorkflowPagesFlow(mPagesFlow);
        } else {
            mPagesFlow.setWorkflowHost(this);
        }

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getString(R.string.activateAccount));
        setToolbarEnabled(false);
        setHideProgressIndicator(false);

        // Runs on every view creation, including after recreation with a reused flow.
        mPagesFlow.startFlow();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the cancel item finishes the activity; every item is still passed on to the
        // superclass.
        if(item.getItemId() == R.id.schedule_cancel) {
            requireActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void workflowIsCompleted() {
        requireActivity().finish();
    }
}
