/*
 * Hosts the forgot-password workflow in a fragment and finishes the activity when the workflow
 * completes or the user cancels. The pages flow is held in a ViewModel, so a fragment re-created
 * after a configuration change reuses the same flow and its page state instead of building a new
 * one.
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

public class SHCForgotPasswordFragment extends WorkflowFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel is scoped to this fragment, so it outlives the fragment instance across
        // configuration changes.
        WorkflowPagesFlowViewModel viewModel = new ViewModelProvider(this).get(WorkflowPagesFlowViewModel.class);
        mPagesFlow = viewModel.getWorkflowPagesFlow();

        if (mPagesFlow == null) {
            // On first creation, the flow is built around a MutableContextWrapper of the current
            // context and stored in the ViewModel.
            mPagesFlow = new SHCForgotPasswordPagesFlow(new MutableContextWrapper(requireContext()), this);
            viewModel.setWorkflowPagesFlow(mPagesFlow);
        }
        else {
            // A reused flow is pointed at this new fragment instance as its host.
            mPagesFlow.setWorkflowHost(this);
        }

        // show the cancel menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flow is started on every view creation, after the title, toolbar and progress
        // settings are applied.
        requireActivity().setTitle(getString(R.string.shc_forgot_password_title));

        setToolbarEnabled(false);

        setHideProgressIndicator(false);

        // This starts the flow to ask the appropriate workflow pages.
        mPagesFlow.startFlow();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Cancel finishes the whole activity, and super still runs afterwards.
        if (item.getItemId() == R.id.schedule_cancel) {
            requireActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void workflowIsCompleted() {
        // Completing the workflow ends the activity, the same as cancelling.
        requireActivity().finish();
    }
}
