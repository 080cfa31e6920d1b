/*
 * Runs the forced two-factor enrollment workflow inside a fragment. On creation it reuses the
 * pages flow held in a fragment-scoped view model, or builds a new one bound to this fragment, and
 * it starts the flow once the view exists. The cancel menu item closes the whole activity. When
 * the flow reports completion, login continues by launching the intent returned by the
 * terms-and-conditions check.
 */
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
import epic.mychart.prelogin.PreLoginUtil;

import org.lanvedor.myhealth.workflowframework.WorkflowFragment;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlowViewModel;

public class TwoFactorAuthForcedEnrollmentFragment extends WorkflowFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWorkflowTitle = getString(R.string.two_factor_authentication_flow_title);

        WorkflowPagesFlowViewModel viewModel = new ViewModelProvider(this).get(WorkflowPagesFlowViewModel.class);
        mPagesFlow = viewModel.getWorkflowPagesFlow();
        if (mPagesFlow == null) {
            // The flow gets a MutableContextWrapper around the fragment's context, whose base
            // context can be replaced later, instead of the raw context.
            mPagesFlow = new TwoFactorAuthForcedEnrollmentPagesFlow(new MutableContextWrapper(requireContext()),
                    TwoFactorAuthForcedEnrollmentFragment.this);
            viewModel.setWorkflowPagesFlow(mPagesFlow);
        } else {
            mPagesFlow.setWorkflowHost(TwoFactorAuthForcedEnrollmentFragment.this);
        }

        // Without this call the framework never invokes onCreateOptionsMenu below, and the cancel
        // item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHideProgressIndicator(true);
        // This runs on every view creation, including when the flow was reused from the view
        // model.
        mPagesFlow.startFlow();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu resource is shared with appointment scheduling; its schedule_cancel item is the
        // only one handled here.
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int i = item.getItemId();
        // Cancel finishes the hosting activity, which abandons enrollment; the item is still
        // passed to super afterwards.
        if (i == R.id.schedule_cancel) {
            requireActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void workflowIsCompleted() {
        // Continue the login with the terms and conditions check
        startActivity(PreLoginUtil.checkTermsConditions(requireActivity()));
    }
}
