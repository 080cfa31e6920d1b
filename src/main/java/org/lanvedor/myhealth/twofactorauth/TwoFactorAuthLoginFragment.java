/*
 * Runs the two-factor login workflow inside a fragment, in the same way as the enrollment
 * fragment. On creation it reuses the pages flow held in a fragment-scoped view model, or builds a
 * TwoFactorAuthLoginPagesFlow bound to this fragment, and it starts the flow once the view exists.
 * Both cancel and completion simply finish the hosting activity.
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

import org.lanvedor.myhealth.workflowframework.WorkflowFragment;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlowViewModel;

public class TwoFactorAuthLoginFragment extends WorkflowFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWorkflowTitle = getString(R.string.two_factor_authentication_flow_title);

        WorkflowPagesFlowViewModel viewModel = new ViewModelProvider(this).get(WorkflowPagesFlowViewModel.class);
        mPagesFlow = viewModel.getWorkflowPagesFlow();
        if (mPagesFlow == null) {
            mPagesFlow = new TwoFactorAuthLoginPagesFlow(new MutableContextWrapper(requireContext()), TwoFactorAuthLoginFragment.this);
            viewModel.setWorkflowPagesFlow(mPagesFlow);
        } else {
            mPagesFlow.setWorkflowHost(TwoFactorAuthLoginFragment.this);
        }

        // Required so that onCreateOptionsMenu is called and the cancel item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHideProgressIndicator(true);
        // startFlow runs on every view creation, including when the flow came back from the view
        // model.
        mPagesFlow.startFlow();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This is the appointment scheduling menu; only its schedule_cancel item is handled here.
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int i = item.getItemId();
        // Cancel finishes the activity, and the item is still passed to super.
        if (i == R.id.schedule_cancel) {
            requireActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void workflowIsCompleted() {
        // On success the activity is simply finished, with no further screen started from here.
        requireActivity().finish();
    }
}
