/*
 * Shows an existing item request and lets the user cancel it. The request id, name, request time
 * and comment come from navigation arguments; the time and comment are optional, and their views
 * hide when absent. The cancel button sends the request id and the stored comment to OrionApi. The
 * completion handler picks an error, failure or success dialog in the same way as the submit
 * screen. Dismissing the success dialog posts "GENERAL_REQUEST" to the parent fragment manager and
 * navigates up.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCDateUtils;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;

/**
 * This class represent pending request information for an item
 */
public class GeneralRequestPendingItemFragment extends MyChartFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inpatient_general_request_pending_item_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fromBundle throws IllegalArgumentException if any of the four keys is missing or if
        // requestId or name is null, so both are non-null from here on.
        GeneralRequestPendingItemFragmentArgs args = GeneralRequestPendingItemFragmentArgs.fromBundle(requireArguments());
        String requestId = args.getRequestId();
        String itemName = args.getName();
        String whenRequested = args.getWhenRequested();
        String comment = args.getComment();

        requireActivity().setTitle(itemName);
        TextView whenRequestedTV = view.findViewById(R.id.tv_when_requested);
        // When present, whenRequested must hold a decimal long for Long.parseLong before it is
        // formatted. A null value hides the view.
        if(whenRequested != null) {
            whenRequestedTV.setText(getString(R.string.general_request_item_description_ordered,
                    SHCDateUtils.formatDateTime(Long.parseLong(whenRequested))));
        }
        else {
            whenRequestedTV.setVisibility(View.GONE);
        }

        TextView commentLabelTV = view.findViewById(R.id.tv_comment_label);
        TextView commentTV = view.findViewById(R.id.tv_comment);
        // TextUtils.isEmpty treats null and "" alike. In either case only the label is hidden, and
        // the comment view keeps whatever text the layout gives it.
        if(!TextUtils.isEmpty(comment)) {
            commentTV.setText(comment);
        }
        else {
            commentLabelTV.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(itemName);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(PatientRequestsUtil.getItemResourceId(itemName));
        Button cancelRequestButton = view.findViewById(R.id.cancel_item_button);
        // Each tap sends a cancel request for requestId together with the original comment, which
        // may be null.
        cancelRequestButton.setOnClickListener(v ->
            OrionApi.cancelPatientRequest(SHCMiscUtilities.getCurrentUserRelationshipId(),
                    requestId, comment, orionAPIResult -> {
                        // The reply may arrive after the fragment is detached or its view
                        // destroyed. Returning early avoids calling requireContext or getView on a
                        // fragment that can no longer show a dialog.
                        if(!isAdded() || getView() == null) {
                            return;
                        }
                        // A connection error goes to the error dialog. Otherwise a non-zero error
                        // code means the server refused the cancel, and error code 0 means
                        // success.
                        if(orionAPIResult.getConnectionError() == null) {
                            SHCMessageDialog dialog;
                            if(orionAPIResult.getResponseObject().getErrorCode() != 0) {
                                dialog = new SHCMessageDialog.Builder(requireContext())
                                        .setTitle(getString(R.string.dialog_title_we_are_sorry))
                                        .setMessage(getString(R.string.general_request_cancel_failure_dialog_message))
                                        .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                                        .showCloseButton(true)
                                        .create();
                            }
                            else {
                                dialog = new SHCMessageDialog.Builder(requireContext())
                                        .setTitle(getString(R.string.general_request_cancel_success_dialog_title))
                                        .setMessage(getString(R.string.general_request_cancel_success_dialog_message))
                                        .setDialogType(SHCMessageDialog.DialogType.Success)
                                        .showCloseButton(true)
                                        .create();
                                // Uses the same "GENERAL_REQUEST" key as the submit screen, so the
                                // parent listener cannot tell a cancel from a submit. It only
                                // learns that the request list changed.
                                dialog.setOnDismissListener(() -> {
                                    Bundle result = new Bundle();
                                    if(isAdded()) {
                                        getParentFragmentManager().setFragmentResult("GENERAL_REQUEST", result);
                                        NavHostFragment.findNavController(this).navigateUp();
                                    }
                                });
                            }
                            // Failure and success both reach here with a dialog assigned; only the
                            // success dialog has a dismiss listener.
                            dialog.showWindow(getView());
                        }
                        else {
                            // On a connection error nothing is posted, and the user stays on this
                            // screen and can tap cancel again.
                            SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext())
                                    .setTitle(getString(R.string.dialog_title_we_are_sorry))
                                    .setMessage(getString(R.string.general_request_cancel_error_dialog_message))
                                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                                    .showCloseButton(true)
                                    .create();
                            dialog.showWindow(getView());
                        }
                    }));
    }
}
