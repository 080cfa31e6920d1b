/*
 * Shows the reset-link step, displaying the user's email with everything before the last two
 * characters of its local part replaced by a fixed run of seven asterisks; the caller supplies the
 * email through setupLayout after construction.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class SHCForgotPasswordSendResetLinkPage extends WorkflowPage {

    private TextView mEmailTextView;

    SHCForgotPasswordSendResetLinkPage(Context context, String pageId, WorkflowHost workflowHost) {
        super(context, pageId, workflowHost);

        setPageView();
    }

    @Override
    public void setPageView() {

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.shc_forgot_password_send_reset_linik_page, getPageContainerLayout(), false);
        setContentView(rootView);

        mEmailTextView = rootView.findViewById(R.id.shc_forgot_password_email);
    }

    public void setupLayout(String email) {
        mEmailTextView.setText(generateMaskedEmail(email));
    }

    private String generateMaskedEmail(String email) {
        String maskedEmail = email;

        int index;
        if ((index = email.indexOf("@")) > 2) {
            maskedEmail = "*******" + email.substring(index - 2);
        }

        return maskedEmail;
    }
}
