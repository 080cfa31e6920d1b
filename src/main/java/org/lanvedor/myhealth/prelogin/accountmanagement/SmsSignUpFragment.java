/*
 * Hosts the SMS sign-up workflow in a fragment. onCreate reuses the page flow held in a ViewModel,
 * or creates one, and onViewCreated sets the title and toolbar and starts the flow. Both the
 * cancel menu item and workflow completion finish the activity.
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

public class SmsSignUpFragment extends WorkflowFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        WorkflowPagesFlowViewModel workflowPagesFlowViewModel =
                new ViewModelProvider(this).get(WorkflowPagesFlowViewModel.class);

        // The ViewModel keeps the flow across configuration changes; a reused flow only needs its
        // host pointed at this new fragment instance.
        mPagesFlow = workflowPagesFlowViewModel.getWorkflowPagesFlow();
        if (mPagesFlow == null) {
            mPagesFlow = new SmsSignUpPagesFlow(new MutableContextWrapper(requireContext()), this);
            workflowPagesFlowViewModel.setWorkflowPagesFlow(mPagesFlow);
        } else {
            mPagesFlow.setWorkflowHost(this);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

       requireActivity().setTitle(getString(R.string.activateAccount));

       setToolbarEnabled(false);

       setHideProgressIndicator(false);

        // The flow is started each time the view is created, including when a reused flow is
        // picked up.
        mPagesFlow.startFlow();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Cancel finishes the activity and still passes the item on to the superclass.
        if (id == R.id.schedule_cancel) {
            requireActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void workflowIsCompleted() {
        requireActivity().finish();

    }
}
