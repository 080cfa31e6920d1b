/*
 * Entry screen that lists up to two destinations, general requests and service requests, chosen
 * from the security points of the current security profile. If any entries exist, it shows a
 * spinner and observes the view model's LiveData: true shows the list, and false shows the error
 * view. Tapping an entry navigates by its type. The first successful display writes a flag to the
 * default shared preferences and shows a one-time attention dialog.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;

public class GuestServicesFragment extends MyChartFragment {

    private ListView mRequestsListView;
    private TextView mErrorOrNoDataTextView;
    /**
     * Cleared at the start of onViewCreated, because the fragment instance and this field can
     * outlive a destroyed view; otherwise recreating the view would add the entries again.
     */
    private final ArrayList<PatientRequestsItem> mRequestItems = new ArrayList<>();

    private View mWarningBanner;
    private PatientRequestsListAdapter mAdapter;
    /**
     * Preference key for the one-time dialog. Its default of true shows the dialog when the key
     * has never been written.
     */
    private static final String SHOW_PATIENT_REQUESTS_ATTENTION_DIALOG = "show_patient_requests_attention_dialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.guest_services_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so the view model and its LiveData survive view recreation.
        final GuestServicesViewModel viewModel = new ViewModelProvider(this).get(GuestServicesViewModel.class);

        mRequestItems.clear();
        mWarningBanner = view.findViewById(R.id.warning_textview);
        mRequestsListView = view.findViewById(R.id.patient_requests_listview);
        // mAdapter is assigned in displayData, and the listener reads it only at tap time.
        mRequestsListView.setOnItemClickListener((parent, view1, position, id) -> navigateToPatientRequestsPage(mAdapter.getItem(position)));
        mErrorOrNoDataTextView = view.findViewById(R.id.tv_error_or_no_data);

        // If there is no profile, neither entry is added, and the no-data message appears without
        // loading anything.
        OrionSecurityProfile securityProfile = SHCApplication.getCurrentSecurityProfile();
        if(securityProfile != null) {
            // The two checks have opposite senses: general requests show unless
            // DENYBEDSIDEREQUESTS is present, and service requests show only when
            // INPPATIENTREQUESTSBASIC is present. A profile holding both points lists only service
            // requests.
            if (!securityProfile.hasSecurityPoints("DENYBEDSIDEREQUESTS")) {
                PatientRequestsItem generalRequests = new PatientRequestsItem(getResources().getString(R.string.general_requests_title),
                        getResources().getString(R.string.general_requests_description),
                        PatientRequestsItem.TYPE.GENERAL_REQUESTS);
                mRequestItems.add(generalRequests);
            }

            if (securityProfile.hasSecurityPoints("INPPATIENTREQUESTSBASIC")) {
                PatientRequestsItem serviceRequests = new PatientRequestsItem(getResources().getString(R.string.service_requests_title),
                        getResources().getString(R.string.service_requests_description),
                        PatientRequestsItem.TYPE.SERVICE_REQUESTS);
                mRequestItems.add(serviceRequests);
            }
        }

        if(mRequestItems.size() == 0) {
            handleErrorOrNoData(getString(R.string.patient_requests_error_no_data));
        } else {
            showSpinner();
            // Observing with the view lifecycle owner stops updates once the view is destroyed.
            // The spinner is dismissed on either outcome before anything else is shown.
            viewModel.getGuestServicesRequestResultLiveData().observe(getViewLifecycleOwner(), isDataLoaded -> {
                dismissSpinner();
                if (isDataLoaded) {
                    displayData();
                } else {
                    // A null message keeps the layout's default error text.
                    handleErrorOrNoData(null);
                }
            });
        }
    }

    protected void displayData() {
        // A new adapter is built each time the LiveData reports true.
        mAdapter = new PatientRequestsListAdapter(requireContext(), mRequestItems);
        mRequestsListView.setAdapter(mAdapter);

        // The attention dialog is shown only once
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        if(sharedPrefs.getBoolean(SHOW_PATIENT_REQUESTS_ATTENTION_DIALOG, true)) {
            // The flag is written false before the dialog is shown, so later displays skip the
            // dialog however this one is closed.
            sharedPrefs.edit().putBoolean(SHOW_PATIENT_REQUESTS_ATTENTION_DIALOG, false).apply();
            SHCMessageDialog dlg = new SHCMessageDialog.Builder(requireContext()).setTitle(getString(R.string.patient_requests_attention_dialog_title))
                    .setMessage(getString(R.string.patient_requests_attention_dialog_message)).setDialogType(SHCMessageDialog.DialogType.ErrorDialog).showCloseButton(false).create();
            MessageDlgButtonDescriptor dismissButton = new MessageDlgButtonDescriptor();
            dismissButton.title = getString(R.string.patient_requests_attention_dialog_button_title);
            dismissButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            dismissButton.listener = v -> dismissSpinner();

            ArrayList<MessageDlgButtonDescriptor> buttonList = new ArrayList<>();
            buttonList.add(dismissButton);
            PopupButtonListAdapter dismissButtonListAdapter = new PopupButtonListAdapter(requireContext(), dlg, buttonList);
            dlg.getButtonListView().setAdapter(dismissButtonListAdapter);
            // The dialog window is shown with the list view as its anchor.
            dlg.showWindow(mRequestsListView);
        }

    }

    private void navigateToPatientRequestsPage(final PatientRequestsItem patientRequestsItem) {
        // Types other than these two do nothing when tapped.
        if(patientRequestsItem.getType() == PatientRequestsItem.TYPE.SERVICE_REQUESTS) {
            NavDirections action = GuestServicesFragmentDirections.actionGuestServicesFragmentToServiceRequestsFragment();
            NavHostFragment.findNavController(GuestServicesFragment.this).navigate(action);
        } else if(patientRequestsItem.getType() == PatientRequestsItem.TYPE.GENERAL_REQUESTS) {
            NavDirections action = GuestServicesFragmentDirections.actionGuestServicesFragmentToGeneralRequestsFragment();
            NavHostFragment.findNavController(GuestServicesFragment.this).navigate(action);
        }
    }

    private void handleErrorOrNoData(@Nullable final String errorMsg) {
        // Unlike GeneralRequestsFragment, this also hides the warning banner.
        mWarningBanner.setVisibility(View.GONE);
        mRequestsListView.setVisibility(View.GONE);
        mErrorOrNoDataTextView.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(errorMsg)) {
            mErrorOrNoDataTextView.setText(errorMsg);
        }
    }
}
