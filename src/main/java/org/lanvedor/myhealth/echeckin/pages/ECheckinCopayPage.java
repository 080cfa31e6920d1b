package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import epic.mychart.android.library.R;
import epic.mychart.billing.CreditCard;
import epic.mychart.billing.PaymentMethodsView;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.echeckin.ECheckinEngine;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.billing.OrionCreditCard;
import org.taltara.myhealth.orionapi.model.billing.OrionSavedPaymentMethod;
import org.taltara.myhealth.orionapi.model.billing.PaymentBankAccount;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

/**
 * Implements the listener so that every payment method change runs validatePage again and updates
 * the Done state.
 */
public class ECheckinCopayPage extends WorkflowPage implements PaymentMethodsView.PaymentMethodsViewListener {
    private PaymentMethodsView mPaymentMethodsView;
    /**
     * Assigned only in setupLayout. It is null on the paid-copay path.
     */
    EditText et_copay;
    /**
     * Once set by setupLayoutForPaidCopay it is never cleared, so validatePage always reports
     * Complete.
     */
    private boolean isCopayPaidAlready = false;

    /**
     * Constructor for the copay page.
     *
     * @param context The calling activity.
     * @param pageId  The page unique identifier.
     */
    public ECheckinCopayPage(Context context, String pageId) {
        super(context);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = li.inflate(R.layout.echeckin_copay_view, null);
        mPageId = pageId;
        setContentView(contentView);
        mPageType = OrionECheckinStatus.CheckinSteps.SHCECheckInCopay.geteCheckInStepID();
    }

    public void setupLayoutForPaidCopay() {
        //Got the head view and show that copay is paid
        ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        String copayAmount = "";
        // The amount is shown only when the Orion copay and its amount are non-null and the amount
        // is not exactly "0". Otherwise an empty string goes into the header text. "0.00" would
        // still show as "$0.00".
        if (ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getOrionCopay() != null
                && ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getOrionCopay().getAmount() != null
                && !ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getOrionCopay().getAmount().equals("0"))
            copayAmount = "$" + ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getOrionCopay().getAmount();
        headerView.setupView(getContext().getResources().getString(R.string.shc_echeckin_copay_was_paid_instr, copayAmount),
                getContext().getResources().getString(R.string.shc_echeckin_copay_was_paid_moreinstr));
        headerView.setTypefaceForMoreInstructionsView(SHCCustomFont.fromString("sanspro_lightitalic", getContext()));

        ViewGroup copayLayout = (ViewGroup) findViewById(R.id.shc_echeckincopay);
        // The payment entry area is hidden, and mPaymentMethodsView is never set up on this path.
        copayLayout.setVisibility(View.GONE);

        // Must be set before validatePage. Otherwise validation would reach mPaymentMethodsView,
        // which this path leaves null.
        isCopayPaidAlready = true;
        //since the copay is paid already, we can mark the page as complete
        validatePage();
    }

    /**
     * Sets up the layout for the view.
     */
    public void setupLayout(OrionSavedPaymentMethod orionSavedPaymentMethod) {
        ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        headerView.setupView(getContext().getResources().getString(R.string.shc_echeckinPayCoPay),
                getContext().getResources().getString(R.string.shc_forgot_text_two));
        headerView.setTypefaceForMoreInstructionsView(SHCCustomFont.fromString("sanspro_lightitalic", getContext()));

        // Assigned only here. The refresh methods and getters below need setupLayout to have run
        // first.
        mPaymentMethodsView = (PaymentMethodsView) findViewById(R.id.payment_methods_view);
        mPaymentMethodsView.setupLayout(orionSavedPaymentMethod, ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getCsn(), ECheckinCopayPage.this);

        //setting copay amount
        et_copay = (EditText) findViewById(R.id.shc_echeckinCopayAmount);
        // The Epic appointment copay takes precedence over the Orion copay and has no zero check.
        // When neither applies, the field keeps its text from the layout.
        if (ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCopay() != null && ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCopay().getAmount() != null) {
            String copay = "$" +
                    ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCopay().getAmount().toString();
            et_copay.setText(copay);
        } else if (ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getOrionCopay() != null
                && ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getOrionCopay().getAmount() != null
                && !ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getOrionCopay().getAmount().equals("0")) {


            String copay = "$" + ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getOrionCopay().getAmount();


            et_copay.setText(copay);

        }
    }

    //Call this method to refresh the page if the getSavedCards call gets new saved data
    public void refreshCopayPageWithGetSavedCards(OrionSavedPaymentMethod savedPaymentMethod) {
        // Revalidating after each refresh keeps the page state in line with the newly shown
        // payment methods.
        mPaymentMethodsView.displayData(savedPaymentMethod);

        //let's validate the page to set the state of the Copay page and then enable disable the done button on the outer flow controller
        validatePage();
    }

    //Call this method to refresh the page with new saved card
    public void refreshPageWithNewCreditCard(CreditCard newCreditCard) {
        mPaymentMethodsView.refreshWithNewCreditCard(newCreditCard);

        //let's validate the page to set the state of the Copay page and then enable disable the done button on the outer flow controller
        validatePage();
    }

    //Call this method to refresh the page with new saved bank account
    public void refreshPageWithNewBankAccount(PaymentBankAccount newBankAccount) {
        mPaymentMethodsView.refreshWithNewAccount(newBankAccount);

        //let's validate the page to set the state of the Copay page and then enable disable the done button on the outer flow controller
        validatePage();
    }

    public boolean isNewCardSelected() {
        return mPaymentMethodsView.isNewCard();
    }

    public boolean isNewAccountSelected() {
        return mPaymentMethodsView.isNewAccount();
    }

    public boolean isPaymentMethodCreditCard() {
        return mPaymentMethodsView.isPaymentMethodCreditCard();
    }

    public CreditCard getSelectedNewCard() {
        return mPaymentMethodsView.getNewCreditCard();
    }

    public OrionCreditCard getSelectedStoredPaymentMethod() {
        return mPaymentMethodsView.getSelectedPaymentMethod();
    }

    public String getCVV() {
        return mPaymentMethodsView.getSecurityCode();
    }

    public PaymentBankAccount getNewBankAccount() {
        return mPaymentMethodsView.getNewAccount();
    }

    @Override
    public ValidationResult validatePage() {
        //If copay is paid, no need to validate anything
        if (isCopayPaidAlready == true) {
            // The paid path skips super.validatePage and the payment checks.
            ValidationResult result = new ValidationResult();
            setPageState(PageState.Complete);
            return result;
        }

        ValidationResult result = super.validatePage();
        // Only when base validation passes: a credit card also needs a valid security code, a bank
        // account passes as it is, and no selection fails.
        if (result.mPassed) {
            //1. check if the security code is present and valid
            //2. check if the some payment method is selected.
            if (mPaymentMethodsView.paymentMethodSelected()) {
                //if credit card is selected and not bank account, then only check for security code.
                if (mPaymentMethodsView.isPaymentMethodCreditCard()) {
                    result.mPassed = mPaymentMethodsView.validateSecurityCode(true);
                } else {
                    result.mPassed = true;
                }
            } else {
                result.mPassed = false;
            }
        }

        // The page state is written on every call, so callers use validatePage to refresh the Done
        // button as well.
        if (result.mPassed)
            setPageState(PageState.Complete);
        else
            setPageState(PageState.Incomplete);

        return result;
    }

    @Override
    public void onPaymentMethodChanged() {
        //Validate the page to enable or disable the Done button
        validatePage();
    }

    public boolean isCopayPaidBefore(){
        return isCopayPaidAlready;
    }
}
