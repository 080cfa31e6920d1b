/*
 * Drives a one-page workflow that lets the signed-in user review and submit their demographics.
 * The constructor registers a single ECheckinDemographicsPage under a random id. When the flow
 * advances to that page, two chained API calls run behind a loading spinner: first the patient's
 * current demographics, then the dropdown choices. Only then is the page laid out, recorded as
 * mCurrentPage and shown. Completing the flow reads the edited fields from mCurrentPage, merges
 * the entered mobile number into the existing phone list and sends the update. Each failed call
 * dismisses the spinner and shows one of two error texts, chosen by whether the failure was an API
 * error.
 */
package org.lanvedor.myhealth.updatedemographics;

import android.content.Context;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.echeckin.pages.ECheckinDemographicsPage;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionDemographicChoices;
import org.taltara.myhealth.orionapi.model.OrionPatientPhone;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinDemographicsResponseWrapper;
import org.taltara.myhealth.orionapi.model.echeckin.OrionPatientDemographics;

/**
 * The flow to control the demographics pages for update
 */
public class UpdateDemographicsPagesFlow extends WorkflowPagesFlow {

    /**
     * Initializes the page flow and adds its pages
     *
     * @param context Context for the flow
     * @param host    WorkflowHost of the fragment holding the workflowFragments
     */
    public UpdateDemographicsPagesFlow(@NonNull Context context, @NonNull WorkflowHost host) {
        super(context, "UpdateDemographicsFlow", host);

        // A random UUID gives the page a unique key, used both in the page map and in the ordered
        // id list.
        String currentPageId = UUID.randomUUID().toString();
        mWorkflowPages.put(currentPageId, new ECheckinDemographicsPage(mContext, currentPageId, host));
        mPageIds.add(currentPageId);
    }

    @Override
    protected void completeFlow() {
        // The host is notified here, outside the update's completion handler, so this call does
        // not depend on whether the update succeeds; the success or error message comes from that
        // handler.
        updateDemographics();
        requireWorkflowHost().workflowIsCompleted();
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage sourcePage, WorkflowPage destinationPage) {
        // The source page is ignored; every advance treats the destination as the demographics
        // page and reloads its data.
        setupDemographicsPage(destinationPage);
    }

    /**
     * Fetches and sets up the demographics page data
     */
    private void setupDemographicsPage(WorkflowPage destinationPage) {
        // The cast holds because the constructor registers an ECheckinDemographicsPage as the
        // flow's only page.
        ECheckinDemographicsPage currentPage = (ECheckinDemographicsPage) destinationPage;
        requireWorkflowHost().showLoadingSpinnerView();

        // Get the demographics info
        OrionApi.getPatientDemographics(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                // Extract the demographics info
                if (orionAPIResult.getConnectionError() == null) {
                    // A null demographics object here is handled as a failure, showing the non-API
                    // error text.
                    OrionPatientDemographics orionPatientDemographics = orionAPIResult.responseObject
                            .getResponse(new OrionECheckinDemographicsResponseWrapper()).getOrionPatientDemographics();

                    // If orion demographics info response is available, get choices to populate dropdowns
                    if (orionPatientDemographics != null) {
                        OrionApi.getREaLOptionsForDemographics(new OrionCompletionHandler() {
                            @Override
                            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                                // The spinner shown before the first call stays up through both
                                // calls and is dismissed here, whether the choices call succeeded
                                // or failed.
                                requireWorkflowHost().dismissLoadingSpinnerView();
                                if (orionAPIResult.getConnectionError() == null) {
                                    OrionDemographicChoices demographicChoices = orionAPIResult.responseObject.getResponse(new OrionDemographicChoices());
                                    currentPage.setupLayout(orionPatientDemographics, demographicChoices, true);

                                    // mCurrentPage is set only after a successful layout, and
                                    // updateDemographics later reads the user's edits from it.
                                    mCurrentPage = currentPage;
                                    requireWorkflowHost().setPageView(currentPage);
                                } else {
                                    showErrorDialog(orionAPIResult.getConnectionError().isApiError());
                                }
                            }
                        });
                    } else {
                        requireWorkflowHost().dismissLoadingSpinnerView();
                        // Passing false selects the generic server error text rather than the API
                        // error text.
                        showErrorDialog(false);
                    }
                } else {
                    requireWorkflowHost().dismissLoadingSpinnerView();
                    showErrorDialog(orionAPIResult.getConnectionError().isApiError());
                }
            }
        });
    }

    /**
     * Update demographics info
     */
    private void updateDemographics() {
        // This relies on setupDemographicsPage having succeeded earlier, since that is where
        // mCurrentPage is assigned.
        ECheckinDemographicsPage demographicsPage = (ECheckinDemographicsPage) mCurrentPage;

        List<String> addressList = new ArrayList<>();
        addressList.add(demographicsPage.getAddressLine1());
        addressList.add(demographicsPage.getAddressLine2());

        JSONArray patientPhones = updatePhone(demographicsPage);

        requireWorkflowHost().showLoadingSpinnerView();
        OrionApi.updatePatientDemographics(SHCMiscUtilities.getCurrentUserRelationshipId(), addressList, null,
                null, demographicsPage.getCity(), demographicsPage.getCounty(), demographicsPage.getState(),
                "", demographicsPage.getZipCode(), patientPhones, demographicsPage.getUserEMailList(),
                demographicsPage.getSpokenLanguage(), demographicsPage.getWrittenLanguage(),
                demographicsPage.getEthnicity(), demographicsPage.getEthnicBackground(), demographicsPage.getRace(),
                demographicsPage.getReligion(), demographicsPage.getPreferredFirstName(), demographicsPage.getGenderIdentity(),
                demographicsPage.getPronounsCategory(), demographicsPage.getSexualOrientation(), new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                        // The spinner is dismissed before the branch, so it is cleared on both
                        // success and failure.
                        requireWorkflowHost().dismissLoadingSpinnerView();
                        if (orionAPIResult.getConnectionError() == null) {
                            requireWorkflowHost().showSuccessMessage("Success", "New demographics information has been submitted for verification", true);
                        } else {
                            showErrorDialog(orionAPIResult.getConnectionError().isApiError());
                        }
                    }
                });
    }

    /**
     * Extracts original phone list and updates selected mobile phone number with user entered phone
     *
     * @param demographicsPage Demographics page which the patient phone will be extracted from
     * @return updated phone list of the demographics
     */
    private JSONArray updatePhone(ECheckinDemographicsPage demographicsPage) {
        // Builds the phone list sent with the update. For example, with originals [Home A, Mobile
        // B] and an entered mobile number C, the result is [Home A, Mobile C]; with [Home A] only,
        // it becomes [Home A, Mobile C]; with no originals, it is [Mobile C].
        JSONArray patientPhones = new JSONArray();
        try {
            OrionPatientPhone[] patientPhoneArr = demographicsPage.getPhoneArray();
            boolean isMobilePhoneFound = false;

            // If patient phone list is available, extract each phone and insert to the new phone array.
            if (patientPhoneArr != null && patientPhoneArr.length > 0) {
                for (OrionPatientPhone patientPhone : patientPhoneArr) {
                    JSONObject phoneJson = new JSONObject();
                    phoneJson.put("phoneType", patientPhone.getPhoneType());
                    phoneJson.put("phoneNumber", patientPhone.getPhoneNumber());
                    // The type match ignores case, and every entry typed as mobile gets the
                    // entered number, not just the first one.
                    if ("Mobile".equalsIgnoreCase(patientPhone.getPhoneType())) {
                        isMobilePhoneFound = true;
                        // This overwrites the original number put two lines above, while the entry
                        // keeps its original phoneType string and casing.
                        phoneJson.put("phoneNumber", demographicsPage.getMobilePhone());
                    }
                    patientPhones.put(phoneJson);
                }

                // If mobile phone info was found in original phone list stop here.
                if (isMobilePhoneFound) {
                    // An early return avoids appending a second mobile entry when one was already
                    // replaced.
                    return patientPhones;
                }
            }

            // If original phone list is not available or original phone list doesnt have mobile phone
            // information, just add user entered phone information to the new phone array.
            JSONObject phoneJson = new JSONObject();
            phoneJson.put("phoneNumber", demographicsPage.getMobilePhone());
            // The appended entry always uses the literal type "Mobile".
            phoneJson.put("phoneType", "Mobile");
            patientPhones.put(phoneJson);
        } catch (JSONException ignore) {
        }

        return patientPhones;
    }

    private void showErrorDialog(boolean isApiError) {
        String errorMsg;
        // API errors get the standalone-feature generic text; any other failure, including missing
        // demographics data, gets the eCheckin generic server error text.
        if (isApiError) {
            errorMsg = mContext.getString(R.string.shc_standaloneFeatureGenericError);
        } else {
            errorMsg = mContext.getString(R.string.shc_echeckinGenericServerError);
        }
        requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), errorMsg, false, SHCMessageDialog.DialogType.ErrorDialog);
    }
}
