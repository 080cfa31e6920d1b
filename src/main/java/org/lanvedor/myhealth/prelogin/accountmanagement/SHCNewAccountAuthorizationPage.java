/*
 * Builds the opening page of the new-account workflow: a static authorization screen whose bottom
 * button reads "I Agree" and which reports no input fields. The constructor builds the view
 * straight away through setPageView. Validation always marks the page Complete, so pressing the
 * button is enough to move on.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class SHCNewAccountAuthorizationPage extends WorkflowPage {

    public SHCNewAccountAuthorizationPage(Context context, String pageId, WorkflowHost workflowHost) {
        super(context, pageId, workflowHost);
        setPageView();
    }


    @Override
    public void setPageView(){

        mBottomButtonTitle = "I Agree";

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot false returns the page's own root view rather than the
        // container, so setContentView can install it.
        View view = inflater.inflate(
                R.layout.shc_new_account_authorization_page,
                getPageContainerLayout(),
                false);
        setContentView(view);

        final ViewGroup authorizationPage = (ViewGroup) view.findViewById(R.id.shc_new_account_authorization_page);

        // Adding 0.5 before the int cast rounds the pixel size to the nearest whole pixel. For
        // example, 52.6 px becomes 53.1 and then 53.
        int padding_20 = (int)(getResources().getDimension(R.dimen.wp_general_margin_double)  + 0.5);
        authorizationPage.setPadding(padding_20, 0, padding_20, padding_20);
    }

    @Override
    protected ArrayList<View> getRequiredInputFields(){

        return new ArrayList<>();
    }

    @Override
    public ValidationResult validatePage() {

        ValidationResult result = super.validatePage();
        // The page is set Complete whatever the base validation found. The base result is still
        // returned to the caller.
        setPageState(PageState.Complete);

        return result;
    }
}
