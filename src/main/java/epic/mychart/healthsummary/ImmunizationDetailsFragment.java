/*
 * Shows the dose history for one immunization, named and identified by the Name and ID entries in
 * the fragment's arguments. onViewCreated shows a loading dialog and asks OrionApi for that
 * immunization's details for the current user relationship. The callback fills detailsContainer
 * with one ImmunizationDetailsView per dose. When no doses come back, it swaps in an
 * ImmunizationsEmptyFragment through the parent container, and on a connection error it shows a
 * generic server error. immunizationDetails is set by the callback and read by displayData, so
 * displayData runs only after a successful response.
 */
package epic.mychart.healthsummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.BaseContainerFragment;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.immunizations.OrionImmunizationDetails;
import org.taltara.myhealth.orionapi.model.immunizations.OrionImmunizationDose;

/**
 * This class displays the View to show immunization details ,
 */
public class ImmunizationDetailsFragment extends MyChartFragment {
    /**
     * Receives one view per dose; nothing here clears it before views are added.
     */
    ViewGroup detailsContainer;
    TextView immunizationNameTV;
    private String immunizationName;
    private String immunizationId;
    /**
     * Set from the API response in the callback and read by displayData.
     */
    OrionImmunizationDetails immunizationDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.health_summary_immunization_details, container, false);
        immunizationNameTV  = view.findViewById(R.id.immunization_name);
        detailsContainer = view.findViewById(R.id.immunization_details_container);

        return view;
    }

    @Override
    public void onViewCreated(View pView, Bundle pSavedInstanceState) {
        super.onViewCreated(pView, pSavedInstanceState);
        requireActivity().setTitle(getResources().getString(R.string.immunization_details_title));

        // getArguments must be non-null here, so the fragment has to be created with an arguments
        // bundle holding Name and ID.
        immunizationName = getArguments().getString("Name");
        immunizationId = getArguments().getString("ID");

        //load the data and show the view
        showLoadingDialog();
        // The loading dialog shown just before is dismissed first in the callback, whatever the
        // outcome. A screen the user has left shows nothing.
        OrionApi.getImmunizationDetails(SHCMiscUtilities.getCurrentUserRelationshipId(), immunizationId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                dismissDialog();
                if (!isAdded()) {
                    return;
                }

                // A null connection error leads to parsing the response; any error goes to the
                // generic message instead.
                if (result.getConnectionError() == null) {

                    // getResponse is handed an empty instance and its return value is what is
                    // kept; the null check below covers a null return.
                    immunizationDetails = new OrionImmunizationDetails();
                    immunizationDetails = result.getResponseObject().getResponse(immunizationDetails);
                    // Zero doses counts the same as no details: the screen is swapped for the
                    // empty state instead of showing an empty container.
                    if (immunizationDetails == null || immunizationDetails.getImmunizationDoses().length <= 0) {
                        showNoDetailsEmptyScreen();
                        return;
                    }

                    displayData();
                } else {
                    //display an error message
                    displayErrorMessage();
                }
            }
        });
    }

    private void displayData() {
       immunizationNameTV.setText(immunizationName);

       //construct and add ImmunizationDetailsView
        OrionImmunizationDose[] doses = immunizationDetails.getImmunizationDoses();
        // Views are added in the order the doses arrive, each filled by setupLayout before it is
        // attached.
        for (int i = 0; i< doses.length; i++) {
            ImmunizationDetailsView detailsView = new ImmunizationDetailsView(getContext());
            detailsView.setupLayout(doses[i]);
            detailsContainer.addView(detailsView);
        }
    }

    private void displayErrorMessage() {
        // The hosting activity must be a MyChartActivity for this cast to succeed.
        MyChartActivity activity = (MyChartActivity) requireActivity();
        activity.displayErrorMessage(getResources().getString(R.string.shc_echeckinGenericServerError),
                getResources().getString(R.string.dialog_title_we_are_sorry),false);
    }

    //if the immunization Details call returned empty , display the No Immunizations Empty Screen
    private void showNoDetailsEmptyScreen() {
        ImmunizationsEmptyFragment immunizationsEmptyFragment = new ImmunizationsEmptyFragment();
        Bundle result = new Bundle();
        result.putString("Title", getResources().getString(R.string.no_immunization_details_title));
        result.putString("Message", "");
        immunizationsEmptyFragment.setArguments(result);

        // Replacement goes through the parent container; with no parent fragment nothing is
        // replaced and this screen stays as it is.
        BaseContainerFragment parentFragment = (BaseContainerFragment) getParentFragment();
        if (parentFragment != null)
        {
            parentFragment.replaceFragment(immunizationsEmptyFragment, false);
        }
    }
}
