/*
 * Lets the user request a named item with an optional comment. The item key and name come from
 * navigation arguments, and the name drives the title, label and icon. The submit button sends the
 * key, the name and the comment text to OrionApi, and the completion handler shows one of three
 * dialogs. Only after the success dialog is dismissed does the fragment post a "GENERAL_REQUEST"
 * result to its parent fragment manager and navigate up.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;

/**
 * This class represent the screen for submitting a general request for an item
 */
public class GeneralRequestItemFragment extends MyChartFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inpatient_general_request_item_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments.
        GeneralRequestItemFragmentArgs args = GeneralRequestItemFragmentArgs.fromBundle(requireArguments());
        String key = args.getKey();
        String itemName = args.getName();
        requireActivity().setTitle(itemName);
        ((TextView) view.findViewById(R.id.tv_name)).setText(itemName);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(PatientRequestsUtil.getItemResourceId(itemName));
        // The comment is read inside the click lambda, so whatever the user typed at tap time is
        // sent.
        final EditText commentET = view.findViewById(R.id.et_comment);

        Button submitRequestButton = view.findViewById(R.id.request_item_button);
        // The relationship id is looked up when the button is tapped, not when the view is built.
        submitRequestButton.setOnClickListener(v -> OrionApi.submitPatientRequest(SHCMiscUtilities.getCurrentUserRelationshipId(),
                key, itemName, commentET.getText().toString(), orionAPIResult -> {
                    // The reply can arrive after the user has left the screen. Without this guard,
                    // requireContext and getView would fail on a detached fragment.
                    if(!isAdded() || getView() == null) {
                        return;
                    }
                    // There are three outcomes: a connection error shows the error message, a
                    // non-zero error code in the response shows the failure message, and error
                    // code 0 shows the success dialog.
                    if(orionAPIResult.getConnectionError() == null) {
                        SHCMessageDialog dialog;
                        if(orionAPIResult.getResponseObject().getErrorCode() != 0) {
                            dialog = new SHCMessageDialog.Builder(requireContext())
                                    .setTitle(getString(R.string.dialog_title_we_are_sorry))
                                    .setMessage(getString(R.string.general_request_submit_failure_dialog_message))
                                    .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                                    .showCloseButton(true)
                                    .create();
                        }
                        else {
                            dialog = new SHCMessageDialog.Builder(requireContext())
                                    .setTitle(getString(R.string.general_request_submit_success_dialog_title))
                                    .setMessage(getString(R.string.general_request_submit_success_dialog_message))
                                    .setDialogType(SHCMessageDialog.DialogType.Success)
                                    .showCloseButton(true)
                                    .create();
                            // Navigation waits until the user closes the success dialog. The
                            // isAdded check covers a dismissal that happens after the fragment was
                            // detached.
                            dialog.setOnDismissListener(() -> {
                                Bundle result = new Bundle();
                                if(isAdded()) {
                                    // The empty Bundle carries no data; the "GENERAL_REQUEST" key
                                    // alone tells a listener in the parent fragment manager that
                                    // the request succeeded.
                                    getParentFragmentManager().setFragmentResult("GENERAL_REQUEST", result);
                                    NavHostFragment.findNavController(this).navigateUp();
                                }
                            });
                        }
                        // Both branches above leave a dialog assigned, so one showWindow call
                        // serves failure and success.
                        dialog.showWindow(getView());
                    }
                    else {
                        // On a connection error the user stays on this screen and can tap submit
                        // again.
                        SHCMessageDialog dialog = new SHCMessageDialog.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_we_are_sorry))
                                .setMessage(getString(R.string.general_request_submit_error_dialog_message))
                                .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                                .showCloseButton(true)
                                .create();
                        dialog.showWindow(getView());
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MyChartActivity) requireActivity()).hideKeyboard();
    }
}
