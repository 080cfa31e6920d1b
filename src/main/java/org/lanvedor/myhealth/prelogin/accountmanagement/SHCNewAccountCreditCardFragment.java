/*
 * Runs the credit-card new-account workflow inside a fragment. It gets a
 * SHCNewAccountCreditCardPagesFlow, starts it once the view exists, and finishes the host activity
 * when the flow completes or the user picks cancel. The flow is held in a fragment-scoped
 * WorkflowPagesFlowViewModel, so a configuration change reuses the same flow and the data already
 * entered in it.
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

public class SHCNewAccountCreditCardFragment extends WorkflowFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProvider(this) scopes the view model to this fragment, so it survives the
        // fragment being recreated but not its final removal.
        final WorkflowPagesFlowViewModel workflowPagesFlowViewModel = new ViewModelProvider(this).get(WorkflowPagesFlowViewModel.class);
        mPagesFlow = workflowPagesFlowViewModel.getWorkflowPagesFlow();

        if (mPagesFlow == null) {

            // The flow gets a MutableContextWrapper as its context, a wrapper whose base context
            // can be replaced without rebuilding the flow.
            mPagesFlow = new SHCNewAccountCreditCardPagesFlow(new MutableContextWrapper(requireContext()), this);
            workflowPagesFlowViewModel.setWorkflowPagesFlow(mPagesFlow);
        } else {

            // A reused flow was built with an earlier fragment instance as its host. Rebinding
            // sends its page and dialog calls to this instance instead.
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

        // Called after the view exists and again each time the view is recreated, so the flow
        // always has a live view to place its pages in.
        mPagesFlow.startFlow();

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Cancel finishes the activity; the item is still passed on to the base handler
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
