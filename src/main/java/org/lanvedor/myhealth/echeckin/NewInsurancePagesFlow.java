/*
 * Collects one new insurance coverage on a single page and saves it through the Orion API for the
 * current user relationship, optionally tied to an encounter CSN. Moving to the page starts a
 * payor-list request, and the page is set up and shown only after processPayorsData finds at least
 * one payor. On completion, a page that validates leads to addInsurance, which sends any card
 * images first, and then updateInsurance, which submits the JSON from buildUpdateJSONArray with
 * the card document IDs that came back. Spinner, error and completion signals all go to the
 * hosting context through FlowEventsListener. updateInsuranceSuccess records whether the save
 * worked.
 */
package org.lanvedor.myhealth.echeckin;

import android.content.Context;
import android.text.TextUtils;

import epic.mychart.android.library.R;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.echeckin.pages.NewInsurancePage;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orion.model.insurance.OrionInsurancePayors;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCard;

public class NewInsurancePagesFlow extends WorkflowPagesFlow {
    /**
     * Set to true only in an updateInsurance success callback, just before workflowIsCompleted, so
     * the listener can read it there; every error path leaves it false.
     */
    public boolean updateInsuranceSuccess = false;

    /**
     * The hosting context, cast in the constructor; every spinner, error and completion signal
     * goes through it.
     */
    FlowEventsListener mListener;
    /**
     * Encounter CSN; when null or empty, the payor and update calls use their non-CSN forms,
     * otherwise the CSN-keyed ones.
     */
    String csn;

    public NewInsurancePagesFlow(Context context, String csnToUse) {
        super(context, "NewInsurancePagesFlow");

        csn = csnToUse;

        //Create the pages
        String newPageID = UUID.randomUUID().toString();
        // Only one page is registered; its random UUID id goes into both the page map and the
        // ordered id list.
        NewInsurancePage aNewInsurancePage = new NewInsurancePage(context, newPageID);
        mWorkflowPages.put(newPageID, aNewInsurancePage);
        mPageIds.add(newPageID);

        // The page is already created when this check runs; a context without FlowEventsListener
        // makes construction throw a RuntimeException.
        if (context instanceof FlowEventsListener)
            this.mListener = (FlowEventsListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement FlowEventsListener");
    }

    @Override
    protected void completeFlow() {
        // Nothing is sent unless the current page validates; on failure this method just returns.
        if (this.mCurrentPage.validatePage().mPassed) {
            addInsurance();
        }
    }

    /**
     * Builds a one-element array from the current page's fields, with card references added for
     * the document IDs that are non-empty.
     */
    private JSONArray buildUpdateJSONArray(String documentId, String backDocumentId){
        NewInsurancePage newInsurancePage = (NewInsurancePage) this.mCurrentPage;
        JSONArray insuranceList = new JSONArray();
        try {
            JSONObject insurance = new JSONObject();
            String payorName = newInsurancePage.getPayorName();

            // A payor of OTHER, in any case, sends the typed insurance name instead; e.g. payor
            // "Other" with insurance name "X Plan" gives payorName "X Plan". With org.json,
            // putting null removes the key, so payorId is left out rather than sent as JSON null.
            if(payorName.equalsIgnoreCase("OTHER")){
                insurance.put("payorName", newInsurancePage.getInsuranceName());
                insurance.put("payorId", null);
            }else{
                insurance.put("payorName", newInsurancePage.getPayorName());
                insurance.put("payorId", newInsurancePage.getPayorId());
            }

            insurance.put("memberId", newInsurancePage.getMemberNumber());

            String groupNumber = newInsurancePage.getGroupNumber();
            // groupNumber is sent only when non-empty.
            if(!TextUtils.isEmpty(groupNumber))
                insurance.put("groupNumber", newInsurancePage.getGroupNumber());

            insurance.put("comments", null);

            String subscriberFName = newInsurancePage.getSubscriberFirstName();
            String subscriberLName = newInsurancePage.getSubscriberLastName();
            String subscriberDob = newInsurancePage.getSubscriberDob();
            String subscriberNumber = newInsurancePage.getSubscriberNumber();
            insurance.put("subscriberFName", subscriberFName);
            insurance.put("subscriberLName", subscriberLName);
            // An empty date of birth is left out, while a null subscriber number is sent as an
            // empty string, so subscriberNumber is always present.
            if(!TextUtils.isEmpty(subscriberDob))
                insurance.put("subscriberDob", subscriberDob);

            if(subscriberNumber != null)
                insurance.put("subscriberNumber", subscriberNumber);
            else insurance.put("subscriberNumber", "");

            // As with comments above, these null puts leave fromDate, groupName, coverageID,
            // planName and toDate out of the object; status is always the string "1".
            insurance.put("fromDate", null);
            insurance.put("groupName", null);
            insurance.put("status", "1");
            insurance.put("coverageID", null);
            insurance.put("planName", null);
            insurance.put("toDate", null);

            // Each card side is referenced only for a non-empty ID, so the no-card path and a
            // failed card request both send neither cardFront nor cardBack.
            if(!TextUtils.isEmpty(documentId)) {
                JSONObject cardFront = new JSONObject();
                cardFront.put("documentId", documentId);
                insurance.put("cardFront", cardFront);
            }

            if(!TextUtils.isEmpty(backDocumentId)) {
                JSONObject cardBack = new JSONObject();
                cardBack.put("documentId", backDocumentId);
                insurance.put("cardBack", cardBack);
            }
            insuranceList.put(insurance);
        }catch (JSONException ignored){}
        return insuranceList;
    }


    /**
     * The spinner shown here is hidden only in updateInsurance's callbacks, so every path from
     * here must reach updateInsurance. With no card on either side the card request is skipped.
     */
    private void addInsurance() {
        mListener.showSpinner();
        NewInsurancePage newInsurancePage = (NewInsurancePage) this.mCurrentPage;
        OrionECheckinInsuranceCard cardFront = newInsurancePage.getCardFront();
        OrionECheckinInsuranceCard cardBack = newInsurancePage.getCardBack();

        if(cardFront == null && cardBack == null){
            updateInsurance(null, null);
        }else{
            OrionApi.updateCard(SHCMiscUtilities.getCurrentUserRelationshipId(), "1", newInsurancePage.getPayorName(),  cardFront, cardBack, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    // On success the response's cardFront and cardBack objects are read for
                    // document IDs; optJSONObject returns null when a side is missing from the
                    // response.
                    if (result.getConnectionError() == null) {
                        OrionECheckinInsuranceCard updateCardFront = new OrionECheckinInsuranceCard();
                        OrionECheckinInsuranceCard updateCardBack = new OrionECheckinInsuranceCard();
                        updateCardFront.setJSONObject(result.getResponseObject().getOrionResponseJSONObject().optJSONObject("cardFront"));
                        updateCardBack.setJSONObject(result.getResponseObject().getOrionResponseJSONObject().optJSONObject("cardBack"));
                        updateInsurance(updateCardFront.getDocumentId(), updateCardBack.getDocumentId());
                    }
                    else {
                        // A failed card request does not stop the save: the coverage is still
                        // sent, without card references.
                        updateInsurance(null, null);
                    }
                }
            });
        }
    }


    /**
     * Sends the built array keyed by the CSN when one is set, otherwise with an empty id and the
     * type "NONE"; both callbacks handle the result the same way.
     */
    private void updateInsurance(String documentId, String backDocumentId){
        JSONArray updateDataArray = buildUpdateJSONArray(documentId, backDocumentId);

        if(TextUtils.isEmpty(csn)) {
            OrionApi.updateInsurance(SHCMiscUtilities.getCurrentUserRelationshipId(), "", "NONE", updateDataArray, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    mListener.hideSpinner();
                    // The flag is set before the listener is told, so it reads true. API errors
                    // carry a code in their message, which processAddInsuranceError turns into
                    // text; any other connection error shows the generic e-checkin server error.
                    if (result.getConnectionError() == null) {
                        updateInsuranceSuccess = true;
                        mListener.workflowIsCompleted();
                    } else // Did not succeed.
                        if (result.getConnectionError().isApiError()) {
                            processAddInsuranceError(result.getConnectionError().getMessage());
                        } else {
                            mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinGenericServerError), false, SHCMessageDialog.DialogType.ErrorDialog);
                        }
                }
            });
        }else {
            OrionApi.updateInsurance(SHCMiscUtilities.getCurrentUserRelationshipId(), csn, "CSN", updateDataArray, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    mListener.hideSpinner();
                    if (result.getConnectionError() == null) {
                        updateInsuranceSuccess = true;
                        mListener.workflowIsCompleted();
                    } else // Did not succeed.
                        if (result.getConnectionError().isApiError()) {
                            processAddInsuranceError(result.getConnectionError().getMessage());
                        } else {
                            mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_echeckinGenericServerError), false, SHCMessageDialog.DialogType.ErrorDialog);
                        }
                }
            });
        }
    }

    /**
     * Maps a server error code to its own message; any code not listed, e.g. an unknown string,
     * gets the generic standalone-feature error. These dialogs all pass false, unlike the
     * payor-load errors, which pass true.
     */
    private void processAddInsuranceError( String errorCode) {
        switch (errorCode) {
            case "DUP-CVG-FOUND":
                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.insurance_existing_coverage), false, SHCMessageDialog.DialogType.ErrorDialog);
                break;
            case "INVALID-MEMBER-ID":
                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.insurance_invalid_member_number), false, SHCMessageDialog.DialogType.ErrorDialog);
                break;
            case "INVALID-SUBSCRIBER-NAME":
                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.insurance_invalid_subscriber_name), false, SHCMessageDialog.DialogType.ErrorDialog);
                break;
            case "INVALID-SUBSCRIBER-ID":
                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.insurance_invalid_subscriber_number), false, SHCMessageDialog.DialogType.ErrorDialog);
                break;
            case "INVALID-GROUP-NUMBER":
                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.insurance_invalid_group_number), false, SHCMessageDialog.DialogType.ErrorDialog);
                break;
            case "INVALID-PAYOR-NAME":
                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.insurance_invalid_payor_name), false, SHCMessageDialog.DialogType.ErrorDialog);
                break;
            default: // Unexpected error.
                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getResources().getString(R.string.shc_standaloneFeatureGenericError), false, SHCMessageDialog.DialogType.ErrorDialog);
                break;
        }
    }


    /**
     * Registers the destination page's attach-file launcher, then asks for payors with or without
     * the CSN. The page is not shown here; that happens in processPayorsData once the response
     * arrives.
     */
    @Override
    protected void tryToAdvancePage(WorkflowPage fromPage, final WorkflowPage destinationPage) {
        ((NewInsurancePage) destinationPage).registerAttachFileResultLauncher();
        if (TextUtils.isEmpty(csn)) {
            OrionApi.getInsurancePayors(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler(){
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    processPayorsData(result, destinationPage);
                }
            });
        }else{
            OrionApi.getInsurancePayorsWithCsn(SHCMiscUtilities.getCurrentUserRelationshipId(), csn, new OrionCompletionHandler(){
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    processPayorsData(result, destinationPage);
                }
            });

        }
    }

    /**
     * Setting mCurrentPage here is what later lets completeFlow, addInsurance and
     * buildUpdateJSONArray cast it to NewInsurancePage. mContext must be a WorkflowActivity. Data
     * is marked ready only when this is the first page in the flow.
     */
    private void setupNewInsurancePage(WorkflowPage currentPage, OrionInsurancePayors orionInsurancePayors){
        NewInsurancePage newInsurancePage = (NewInsurancePage)currentPage;
        newInsurancePage.setupLayout(orionInsurancePayors);
        this.mCurrentPage = currentPage;
        WorkflowActivity activity = (WorkflowActivity)mContext;
        activity.setPageView(currentPage);
        if (isFirstPageInFlow())
            activity.setDataIsReady(true);
    }


    /**
     * A null payor array, an empty one and a connection error all show the same payor-load error,
     * and in each case the page is not set up.
     */
    private void processPayorsData(OrionAPIResult result, WorkflowPage currentPage) {
        if (result.getConnectionError() == null) {
            OrionInsurancePayors payors = new OrionInsurancePayors();
            payors.setJSONObject(result.getResponseObject().getOrionResponseJSONObject());
            if (payors.getPayors() != null && payors.getPayors().length > 0) {
                setupNewInsurancePage(currentPage, payors);
            }else{
                mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.insurance_get_payors_error), true, SHCMessageDialog.DialogType.ErrorDialog);
            }
        }else{
            mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.insurance_get_payors_error), true, SHCMessageDialog.DialogType.ErrorDialog);
        }
    }

}
