/*
 * Drives one payment screen for a bill account, an appointment copay or a prescription refill,
 * chosen by the context integer in the launching intent. After the saved payment methods are
 * fetched from the Orion API, displayData builds that context's layout and hands the data to
 * PaymentMethodsView, which reports selection changes back through onPaymentMethodChanged. The
 * submit button runs validation, then a confirmation popup, then a card or bank-account payment
 * call. Its parsed response goes to a confirmation screen before this activity finishes with a
 * context-specific result. For bill payments, buildAlerts must set paymentAmount before
 * sendPaymentRequest reads it.
 */
package epic.mychart.billing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customviews.CustomSpinner;
import epic.mychart.general.CustomStrings;
import epic.mychart.medications.Pharmacy;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.OrionEpicObjectMappingUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.billing.OrionCreditCard;
import org.taltara.myhealth.orionapi.model.billing.OrionNewCreditCard;
import org.taltara.myhealth.orionapi.model.billing.OrionPostPaymentResponse;
import org.taltara.myhealth.orionapi.model.billing.OrionSavedPaymentMethod;
import org.taltara.myhealth.orionapi.model.billing.PaymentBankAccount;

/**
 * Acts as the PaymentMethodsView listener, so any change of selected method or entered security
 * code in that view comes back here to re-evaluate the submit button.
 */
public class BillPaymentActivity extends TitledMyChartActivity implements PaymentMethodsView.PaymentMethodsViewListener{
    private static final String TAG = "BillPaymentActivity";
    public static boolean SpinnerInitialized;

    // Result codes
    public static final int RESULT_CODE_COPAY_AUTHORIZED = 100;
    /**
     * Both result codes are set in handlePaymentSuccess: the copay code with copay details, the
     * account code after a bill payment.
     */
    public static final int RESULT_CODE_ACCOUNT_PAYMENT = 101;

    // Keys
    public static final String PAYMENT_CONTEXT = "PaymentContext";
    public static final String SELECTED_BILL = "SelectBill";
    public static final String SELECTED_APPOINTMENT = "SelectedAppt";
    public static final String SELECTED_PHARMACY = "SelectedPharmacy";
    public static final String SELECTED_CARDINDEX = "SelectedCardIndex";
    public static final String SECURITY_CODE = "SecurityCode";
    public static final String SAVED_CARD_COUNT = "SavedCardCount";
    public static final String CREDITCARDSANDSETTINGS = "CreditCardsAndSettings";
    public static final String REFILL_PAYMENT_INFORMATION = "RefillPaymentInformation";

    // Views
    private View loader;
    private TextView amountDue;
    private CustomSpinner paymentAmountSpinner;
    private EditText txtPaymentAmount;

    private PaymentMethodsView mPaymentMethodsView;

    // Payment summary
    private Button submitPayment;
    private TextView title;

    // Data
    private boolean isStateRestored;
    private boolean isDataLoaded;
    private boolean isDataDisplayed;
    /**
     * Last text this activity wrote into the amount field. The amount watcher compares against it
     * to tell its own reformatting from user typing, which stops the watcher from reformatting its
     * own output.
     */
    private String current = "";
    private BillSummary currentBillSummary;
    private Appointment currentAppointment;
    private Pharmacy selectedPharmacy;
    private Account currentAccount;
    /**
     * Amount shown in the "amount due" label. It is set as a side effect of getPaymentAmountList,
     * either from the payment plan or from the outstanding balance.
     */
    private BigDecimal paymentAmountDue;
    /**
     * Bill-payment amount fixed by buildAlerts when the confirmation popup is built, and read
     * later by sendPaymentRequest once the user confirms.
     */
    private BigDecimal paymentAmount;
    /**
     * True when the last entry ("other amount") is chosen, or when there is no spinner at all;
     * switches validation and amount reading to the free-text field.
     */
    private boolean isOtherAmount;
    private List<PaymentAmountListItem> paymentAmountList;
    private PaymentAmountSpinnerAdapter paymentAmountAdapter;
    private ArrayList<PaymentBankAccount> storedAccounts = new ArrayList<>();
    /**
     * Saved payment methods plus payment data from the Orion API. Its payment data is sent with
     * every payment call, so both payment paths need it loaded first.
     */
    OrionSavedPaymentMethod savedCardsData;
    /**
     * Copay amount as a decimal string from the intent; it is parsed with Double.parseDouble
     * wherever a number is needed.
     */
    String copayAmount = "";
    boolean isPanelAppointment = false;
    /**
     * Currency text of the amount being paid, built in buildAlerts and placed into the
     * confirmation message.
     */
    String formattedAmountToPay;

    private PaymentBankAccount selectedBankAccount;
    private CreditCard selectedCard;

    /**
     * Decides which layout, amount rules and result are used; it is set once in
     * onCreateInitialize.
     */
    private PaymentContext paymentContext;
    /**
     * The context travels through intents as its ordinal, read back with values()[ordinal], so
     * reordering these constants changes what existing callers' integers mean.
     */
    public enum PaymentContext
    {
        BillPayment(0),
        CopayPayment(1),
        RxRefill(2);

        /**
         * Holds the same number as the constant's ordinal; the intent code here uses ordinal()
         * rather than this field.
         */
        int value;

        PaymentContext(int i) {
            value = i;
        }
    }

    /////////////////////////////// <Overridden methods> ///////////////////////////////

    @Override
    public void onCreateInitialize(Bundle savedInstanceState)
    {
        // Reads the launch extras only. With no extras, paymentContext stays null, and the later
        // switches on it would throw.
        super.onCreateInitialize(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
            // Bundle.getInt returns 0 when the key is missing, so an intent without a context
            // falls back to BillPayment; a value outside 0..2 throws
            // ArrayIndexOutOfBoundsException on the next line.
            int ctx = extras.getInt(PAYMENT_CONTEXT);
            paymentContext = PaymentContext.values()[ctx];

            switch (paymentContext) {
                case BillPayment:
                    // A bill payment needs the bill summary, and setUpBillpayLayout and the amount
                    // checks dereference it. A copay needs the appointment and its amount string.
                    // A refill reads nothing further.
                    currentBillSummary = extras.getParcelable(SELECTED_BILL);
                    break;
                case CopayPayment:
                    currentAppointment = extras.getParcelable(SELECTED_APPOINTMENT);
                    copayAmount = extras.getString("CopayAmount");
                    // The panel flag is only echoed back in the copay result, together with the
                    // appointment's CSN.
                    if (extras.containsKey("IsPanelAppointment")) {
                        isPanelAppointment = extras.getBoolean("IsPanelAppointment", false);
                    }
                    break;
                case RxRefill:
                default:
                    break;
            }
        }
    }

    /**
     * The toolbar home arrow just finishes the activity, with no result set.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches saved methods only once per instance. When savedCardsData is already present, the
     * screen is rebuilt straight from it.
     */
    @Override
    public void doLoad() {
        if(savedCardsData == null) {
            loadCreditCardsAndSettings();
        }
        else {
            isDataLoaded = true;
            displayData();
        }
    }

    /**
     * Initial fetch of saved payment methods. Bill payments pass the account id, copays pass the
     * appointment CSN, and a refill passes neither.
     */
    private void loadCreditCardsAndSettings() {
        String accountId = null;
        String visitProviderId = null;

        // For BillPayment this assumes getAccount() is non-null; the callback below checks the
        // account before mapping it.
        if (paymentContext == PaymentContext.BillPayment && currentBillSummary != null) {
            accountId = currentBillSummary.getAccount().getId();
        }

        if (paymentContext == PaymentContext.CopayPayment && currentAppointment != null) {
            visitProviderId = currentAppointment.getCSN();
        }

        showLoadingDialog();

        // Call Orion API to get the data
        OrionApi.getSavedPaymentMethod(SHCMiscUtilities.getCurrentUserRelationshipId(), visitProviderId, accountId, new OrionCompletionHandler() {
            // The dialog is dismissed before the result is checked, so the error popup never shows
            // on top of the loading dialog.
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                dismissDialog();

                // A null connection error means success. The response is parsed into a fresh
                // OrionSavedPaymentMethod, which replaces any earlier data.
                if (result.getConnectionError() == null) {
                    savedCardsData = result.getResponseObject().getResponse(new OrionSavedPaymentMethod());
                    // Copies the bill's account into the payment data, so the later payment calls,
                    // which send savedCardsData.getPaymentData(), carry the account being paid.
                    if (currentBillSummary != null && currentBillSummary.getAccount() != null) {
                        savedCardsData.getPaymentData().setAccount(OrionEpicObjectMappingUtil.getOrionPaymentAccountFromEpicAccount(currentBillSummary.getAccount()));
                    }

                    isDataLoaded = true;
                    displayData();
                } else {
                    // An API error contributes its own message. A transport error, or an empty API
                    // message, falls back to the generic server-error string.
                    String errorMessage = "";
                    if (result.getConnectionError().isApiError()) {
                        errorMessage = result.getConnectionError().getMessage();
                    }

                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getString(R.string.shc_echeckinGenericServerError);
                    }

                    displayErrorMessage(errorMessage, getString(R.string.dialog_title_we_are_sorry), true);
                }
            }
        });
    }

    /**
     * Refetches saved methods after they were managed on another screen. Unlike
     * loadCreditCardsAndSettings, it only updates the methods view and only logs a failure,
     * leaving the current screen as it is.
     */
    private void refreshPaymentCards() {
        String accountId = null;
        String visitProviderId = null;

        if (paymentContext == PaymentContext.BillPayment && currentBillSummary != null)
            accountId = currentBillSummary.getAccount().getId();

        if (paymentContext == PaymentContext.CopayPayment && currentAppointment != null)
            visitProviderId = currentAppointment.getCSN();

        showLoadingDialog();

        // call orion API
        OrionApi.getSavedPaymentMethod(SHCMiscUtilities.getCurrentUserRelationshipId(), visitProviderId, accountId, new OrionCompletionHandler() {
            // The dialog is dismissed after the view is updated, in both branches.
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    savedCardsData = result.getResponseObject().getResponse(new OrionSavedPaymentMethod());
                    if (currentBillSummary != null && currentBillSummary.getAccount() != null) {
                        savedCardsData.getPaymentData().setAccount(OrionEpicObjectMappingUtil.getOrionPaymentAccountFromEpicAccount(currentBillSummary.getAccount()));
                    }
                    mPaymentMethodsView.displayData(savedCardsData);
                } else {
                    Log.e(TAG, "refreshPaymentCards() failed!");
                }
                dismissDialog();
            }
        });
    }

    /**
     * Maps the context to a BillPaymentRequest.PaymentWorkflow ordinal; for a bill, the billing
     * account type picks professional, hospital or SBO.
     */
    private int getWorkflow() {
        int workflow = 0;
        switch (this.paymentContext) {
            case BillPayment:
                // A bill whose account type matches none of PB, HB or SBO leaves the workflow at
                // 0.
                switch (currentBillSummary.getBillingAccountType()) {
                    case PB:
                        workflow = BillPaymentRequest.PaymentWorkflow.ProfessionalBill.ordinal();
                        break;
                    case HB:
                        workflow = BillPaymentRequest.PaymentWorkflow.HospitalBill.ordinal();
                        break;
                    case SBO:
                        workflow = BillPaymentRequest.PaymentWorkflow.SBO.ordinal();
                }
                break;
            case CopayPayment:
                workflow = BillPaymentRequest.PaymentWorkflow.Copay.ordinal();
                break;
            case RxRefill:
                workflow = BillPaymentRequest.PaymentWorkflow.MedRefill.ordinal();
                break;
        }
        return workflow;
    }

    /**
     * Builds the context-specific header and amount section. It needs submitPayment, which
     * setupBasicLayout assigns, before the refill case runs.
     */
    private void setUpLayouts()
    {
        switch (this.paymentContext)
        {
            case BillPayment:
                setUpBillpayLayout();
                break;
            case CopayPayment:
                setUpCopayLayout();
                break;
            // A refill has no bill or appointment header, so the shared title view is hidden and
            // the button takes the refill title text.
            case RxRefill:
                setTitle(getString(R.string.billing_medrefillpaymentselectiontitle));
                TextView billpayTitle = findViewById(R.id.BillPayment_Title);
                billpayTitle.setVisibility(View.GONE);
                submitPayment.setText(getString(R.string.billing_medrefillpaymentselectiontitle));
            default:
                break;
        }

    }

    /**
     * Fills in the bill header: patient name, service area, account number and account type. It
     * then builds the amount picker and decides between the spinner and the free-text amount.
     */
    private void setUpBillpayLayout()
    {
        setTitle(CustomStrings.get(this, CustomStrings.StringType.BillingTitle));
        // Cached so later code can read the account directly; assumes the summary carries an
        // account.
        currentAccount = currentBillSummary.getAccount();
        txtPaymentAmount = (EditText) findViewById(R.id.BillPayment_txtPaymentAmount);
        title = (TextView) findViewById(R.id.BillPayment_Title);
        title.setText(currentAccount.getPatientName());
        title.setVisibility(View.VISIBLE);

        // set service area
        TextView svcArea = (TextView) findViewById(R.id.BillPayment_ServiceArea);
        svcArea.setText(currentAccount.getServiceAreaName());
        svcArea.setVisibility(View.VISIBLE);
        TextView accountNumber = (TextView) findViewById(R.id.BillPayment_AccountNumber);
        accountNumber.setText(getString(R.string.billing_accountnumber, currentAccount.getId()));
        accountNumber.setVisibility(View.VISIBLE);

        // A resource id of 0 means the account type has no display name, so the type label stays
        // hidden.
        int resId = BillingUtils.getAccountTypeName(currentBillSummary.getBillingAccountType());
        if(resId != 0) {
            TextView txtAccountType = (TextView) findViewById(R.id.BillPayment_AccountType);
            txtAccountType.setText(resId);
            txtAccountType.setVisibility(View.VISIBLE);
        }

        TextView amountToPayLabel = (TextView) findViewById(R.id.BillPayment_AmountToPayLabel);
        amountToPayLabel.setVisibility(View.VISIBLE);

        // Must run before the amount-due label is filled, since this call is what sets
        // paymentAmountDue.
        paymentAmountList = getPaymentAmountList();

        amountDue = (TextView) findViewById(R.id.BillPayment_AmountDueLabel);
        amountDue.setText(getString(R.string.billing_amountduelabel, WPUtil.getFormattedCurrency(paymentAmountDue)));
        amountDue.setVisibility(View.VISIBLE);

        // The list always ends with "other amount", so a size of 1 means there is no fixed amount
        // to offer and the field is shown directly.
        if(paymentAmountList.size() > 1)
        {
            paymentAmountAdapter = new PaymentAmountSpinnerAdapter(paymentAmountList, this);
            paymentAmountSpinner = (CustomSpinner) findViewById(R.id.BillPayment_PaymentAmountSelection);
            paymentAmountSpinner.setVisibility(View.VISIBLE);
            paymentAmountSpinner.setAdapter(paymentAmountAdapter);

            // Fires even when the same item is picked again, so re-choosing "other amount" shows
            // the field again and the button state is recomputed.
            paymentAmountSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // selected a new payment amount determine if this is other or not
                    if(position == paymentAmountList.size() - 1)
                    {
                        // The last position is always the "other amount" entry appended by
                        // getPaymentAmountList.
                        displayOtherAmountText();
                        isOtherAmount = true;
                    }
                    else
                    {
                        isOtherAmount = false;
                        txtPaymentAmount.setVisibility(View.GONE);
                    }
                    enableSendButton(canSubmit());
                }


                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            // Starts in fixed-amount mode, with the spinner's selected item as the amount.
            isOtherAmount = false;

        }
        else
        {
            // With no spinner, the free-text amount is the only way to pay; paymentAmountSpinner
            // stays null in this mode.
            displayOtherAmountText();
            isOtherAmount = true;
        }
    }

    /**
     * Builds the copay header from the appointment's visit type, date and time, provider and
     * department, plus the copay amount label.
     */
    private void setUpCopayLayout()
    {
        setTitle(getString(R.string.billing_copaypaymenttitle));
        title = (TextView) findViewById(R.id.BillPayment_Title);
        // The date is formatted in the appointment's own time zone, so it shows as scheduled and
        // not in the device's zone.
        title.setText(getString(R.string.billing_copaytitle, currentAppointment.getVisitTypeName(), WPDate.DateToString(this, currentAppointment.getDate(), WPDate.DateFormatType.DATETIME, currentAppointment.getTimeZone())));
        title.setVisibility(View.VISIBLE);

        // set appt provider
        TextView copayProvider = (TextView) findViewById(R.id.BillPayment_CopayProvider);
        copayProvider.setText(currentAppointment.getProvider().getName());
        copayProvider.setVisibility(View.VISIBLE);

        // set department
        TextView copayDepartment = (TextView) findViewById(R.id.BillPayment_CopayDepartment);
        copayDepartment.setText(currentAppointment.getProvider().getDepartmentName());
        copayDepartment.setVisibility(View.VISIBLE);

        // set copay amount label
        TextView txtAmountDueLabel = (TextView) findViewById(R.id.BillPayment_CopayAmountLabel);
        txtAmountDueLabel.setVisibility(View.VISIBLE);
        // copayAmount must hold a decimal number; a null or non-numeric string makes the parse
        // throw here.
        txtAmountDueLabel.setText(getString(R.string.billing_amountduelabel, WPUtil.getFormattedCurrency(Double.valueOf(Double.parseDouble(copayAmount)))));
    }

    /**
     * Wires the views shared by all contexts: the home arrow, the loading overlay, the payment
     * methods view and the submit button.
     */
    @Override
    protected void setupBasicLayout() {

        this.shc_enableHome();

        ViewGroup root = (ViewGroup) findViewById(R.id.BillPayment_RootParent);
        // When inflate gets a non-null root, it attaches the layout to it and returns the root, so
        // the loading container is then found inside the root.
        View v = getLayoutInflater().inflate(R.layout.loadingdialog, root);
        loader = v.findViewById(R.id.Loading_Container);

        // Assigned here because displayData, validation and every payment path call into this
        // view.
        mPaymentMethodsView = findViewById(R.id.payment_methods_view);

        // setup the button
        submitPayment = (Button) findViewById(R.id.BillPayment_makePaymentButton);

        // A click passes through validateFields, which shows field errors. Only when that passes
        // does buildAlerts ask for confirmation; a refill never goes on to confirmation from this
        // button.
        submitPayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    if (paymentContext != PaymentContext.RxRefill) {
                        buildAlerts();
                    }
                }
            }
        });
    }

    /**
     *validateFields validates that the user has selected a payment method
     * and entered a payment amount
     *
     *
     **/
    private boolean validateFields()
    {
        // Bill payments also need a valid amount. A bank account needs only a selection, while a
        // credit card also needs a valid security code. The other contexts apply the same method
        // rules with no amount check.
        if (paymentContext == PaymentContext.BillPayment) {
            if (validateAmount(txtPaymentAmount) && mPaymentMethodsView.paymentMethodSelected()) {
                if (mPaymentMethodsView.isPaymentMethodCreditCard() == false)
                    return true;
                else if (mPaymentMethodsView.isPaymentMethodCreditCard() == true && mPaymentMethodsView.validateSecurityCode(true))
                    return true;
            }

            // An invalid amount, no selected method, or a card with a bad security code all end
            // here.
            return false;
        } else {

            //Bank account doesn't need SecurityCode
            if(!mPaymentMethodsView.isPaymentMethodCreditCard() && mPaymentMethodsView.paymentMethodSelected()){
                return true;
            }else //Credit card needs SecurityCode
                return mPaymentMethodsView.isPaymentMethodCreditCard() && mPaymentMethodsView.paymentMethodSelected() && mPaymentMethodsView.validateSecurityCode(true);
        }
    }

    /**
     * Builds the spinner entries and sets paymentAmountDue. Example: a plan due of 50, an
     * outstanding balance of 200 and a statement of 120 give [amount due 50, outstanding 200,
     * statement 120, other], with 50 as the amount due.
     */
    private List<PaymentAmountListItem> getPaymentAmountList()
    {
        List<PaymentAmountListItem> paymentAmounts = new ArrayList<>();

        // First add the payment plan amount due
        PaymentPlan pp = currentBillSummary.getPaymentPlan();

        // A payment plan's amount due comes first and becomes the amount due.
        if (pp != null) {
            paymentAmountDue = pp.getAmountDue();
            paymentAmounts.add(new PaymentAmountListItem(getString(R.string.billing_amountdueselectionlabel), pp.getAmountDue()));
        }

        // if the body didn't include the payment plan section to set the amount due we will
        // need to fall back to the outstanding balance
        if (paymentAmounts.size() <= 0) {
            // Without a plan, the outstanding balance is the amount due, even when it is zero.
            paymentAmountDue = currentBillSummary.getOutstandingBalance();
        }

        // next add the outstanding balance
        if(currentBillSummary.getOutstandingBalance().compareTo(BigDecimal.ZERO) > 0){
            // Without a plan, the outstanding balance takes the "amount due" label instead of the
            // "outstanding balance" one, so that label is never shown twice.
            if (pp == null) {
                paymentAmounts.add(new PaymentAmountListItem(getString(R.string.billing_amountdueselectionlabel), currentBillSummary.getOutstandingBalance()));
            } else {
                paymentAmounts.add(new PaymentAmountListItem(getString(R.string.billing_outstandingbalancelabel), currentBillSummary.getOutstandingBalance()));
            }
        }

        // only add the statement balance if the balance is less than the outstanding balance
        Statement recentStatement = currentBillSummary.getRecentStatement();
        // The statement balance is offered only when it is above zero and below the outstanding
        // balance. For example, a statement of 200 against an outstanding 200 is not offered,
        // since it would repeat the balance.
        if (recentStatement != null && recentStatement.getBalance().compareTo(BigDecimal.ZERO) > 0 && recentStatement.getBalance().compareTo(currentBillSummary.getOutstandingBalance()) < 0) {
            // if the result is still empty then this is the amount due
            if (paymentAmounts.size() <= 0) {
                paymentAmountDue = recentStatement.getBalance();
            }
            paymentAmounts.add(new PaymentAmountListItem(getString(R.string.billing_statementbalancelabel), recentStatement.getBalance()));
        }

        // finally add the other amount
        paymentAmounts.add(new PaymentAmountListItem(getString(R.string.billing_otheramountlabel)));

        // Never empty: "other amount" is always the last item. Example: no plan, outstanding 0 and
        // no statement give just [other], so setUpBillpayLayout shows the field with no spinner.
        return paymentAmounts;
    }

    /**
     *displayOtherAmountText allows the user to enter a custom payment amount.
     * The amount textbox is reformatted as currency after every change.
     *
     * After the 'Other Amount' field is shown, it requests focus
     *
     **/
    private void displayOtherAmountText()
    {
        // Shows the field pre-filled with whatever amount it already holds, reformatted, with the
        // cursor at the end so typed digits append.
        txtPaymentAmount.setVisibility(View.VISIBLE);
        // Each call adds another watcher and focus listener to the same field.
        txtPaymentAmount.setText(WPUtil.getFormattedCurrency(getOtherAmount()));
        txtPaymentAmount.setSelection(txtPaymentAmount.getText().length());

        // Every edit is rebuilt from the digits alone. Example: a field showing 12.34 gets a 5
        // typed at the end, giving digits 12345, which is read as 123.45 and written back
        // formatted.
        txtPaymentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // don't process this if it's already formatted
                if (!s.toString().equals(current)) {
                    // Removed while setText runs, because setting the text would otherwise fire
                    // this watcher again from inside itself.
                    txtPaymentAmount.removeTextChangedListener(this);

                    // Storing the formatted text in current lets the next callback, whose text now
                    // equals it, skip reformatting.
                    String formattedText = WPUtil.getFormattedCurrency(getOtherAmount());
                    current = formattedText;
                    txtPaymentAmount.setText(formattedText);
                    txtPaymentAmount.setSelection(formattedText.length());

                    // important to restore this
                    txtPaymentAmount.addTextChangedListener(this);
                }

                // Runs on every change, formatted or not, so the button follows the amount as it
                // is typed.
                enableSendButton(canSubmit());
            }
        });

        // On losing focus, the field shows its validation status; on gaining focus, the status is
        // cleared to the non-valid look.
        txtPaymentAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    showStatusForInputField(txtPaymentAmount, validateAmount(txtPaymentAmount));
                } else {
                    showStatusForInputField(txtPaymentAmount, false);
                }
            }

        });

        // Focus lets the user type straight away; it also triggers the focus listener above.
        txtPaymentAmount.requestFocus();
    }

    /**
     * Reads the digits entered in the amount field and treats the last two as cents.
     *
     * @return the Currency amount entered by the user, or zero if it can't be parsed
     */
    private BigDecimal getOtherAmount() {
        // Strips every non-digit, so currency symbols, separators and the decimal point are all
        // ignored, and the digits are read as cents.
        String amt = txtPaymentAmount.getText().toString().replaceAll("\\D", "");
        BigDecimal resultAmt;
        try {
            // Example: "$7.05" becomes "705", which is 7.05. Empty text makes the BigDecimal
            // constructor throw NumberFormatException, which yields zero.
            resultAmt = new BigDecimal(amt).divide(new BigDecimal(100));
        } catch (NumberFormatException e) {
            resultAmt = BigDecimal.ZERO;
        } catch (Exception e) {
            resultAmt = BigDecimal.ZERO;
        }
        return resultAmt;
    }

    /**
     *validateCard checks that the selected payment method is a credit card
     *
     * @return true if a credit card payment method is selected
     *
     **/
    private boolean validateCard()
    {
        // A card counts only when it is also selected; canSubmit combines this with the
        // security-code check.
        return mPaymentMethodsView.isPaymentMethodCreditCard() && mPaymentMethodsView.paymentMethodSelected();
    }

    /**
     * Sets an error on the field when the check fails. Fixed spinner amounts always pass, because
     * only a free-text amount is checked.
     */
    private boolean validateAmount(EditText amount)
    {
        // In other-amount mode, empty text, a zero or negative amount, and an amount above the
        // outstanding balance each get their own error message.
        if(isOtherAmount) {
            // check to see if we have anything entered in the field
            if(amount.getText().toString().length() > 0) {
                try {
                    BigDecimal amtDue = getOtherAmount();
                    // Example: with an outstanding balance of 200, an entry of 0.00 fails here,
                    // 250.00 fails below, and 150.00 passes.
                    if (amtDue.compareTo(BigDecimal.ZERO) <= 0) {
                        amount.setError(getString(R.string.billing_billpaymentinvalidamounterror));
                        return false;
                    }
                    // check to see if the outstanding amount is greater then the amount they want to pay
                    if (amtDue.compareTo(currentBillSummary.getOutstandingBalance()) > 0) {
                        // The outstanding balance is the ceiling, even when a payment plan due is
                        // smaller.
                        amount.setError(getString(R.string.billing_billpaymentamounterror));
                        return false;
                    }
                    return true;
                } catch (NumberFormatException e) {
                    amount.setError(getString(R.string.billing_billpaymentinvalidamounterror));
                    return false;
                }
            }
            else
            {
                // Empty text gets the "no amount" error instead of the invalid-amount one.
                amount.setError(getString(R.string.billing_billpaymentnoamounterror));
                return false;
            }
        }
        // Copay and refill contexts always pass, since their amount is not user-entered.
        return true;
    }

    /**
     *buildAlerts is called after the user presses the 'Make Payment' button.
     * This asks the user for confirmation for the payment
     *
     **/
    private void buildAlerts()
    {

        // Fixes the amount being paid and its display text, then builds the confirmation text for
        // the selected method type.
        switch (this.paymentContext)
        {
            case BillPayment:
                // set the formatted amount based on if this is a variable amount that is being passed in
                if(!isOtherAmount)
                {
                    // use the selected value
                    paymentAmount = ((PaymentAmountListItem) paymentAmountSpinner.getSelectedItem()).getAmount();
                } else {
                    //get the other value
                    paymentAmount = getOtherAmount();

                    // check if the amount to pay is not zero
                    if (paymentAmount.compareTo(BigDecimal.ZERO) <= 0) {
                        // Guards the free-text path once more before confirming; the popup is not
                        // shown for a non-positive amount.
                        displayOkAlert(R.string.billing_billpaymentinvalidamounterror, R.string.dialog_title_we_are_sorry);
                        return;
                    }
                }
                // Reached only with a positive or spinner-chosen amount, and paymentAmount is now
                // set for sendPaymentRequest.
                formattedAmountToPay = WPUtil.getFormattedCurrency(paymentAmount);
                break;
            case CopayPayment:
                // The copay amount comes from the intent string, not from any user input.
                this.formattedAmountToPay = WPUtil.getFormattedCurrency(Double.parseDouble(copayAmount));
            default:
                break;
        }

        // For a stored or new method alike, this is the object whose card brand and last four, or
        // bank account type title, fill the message.
        OrionCreditCard selectedCard = mPaymentMethodsView.getSelectedPaymentMethod();
        String title = getString(R.string.billing_confirmpaymentpopuptitle);
        // A card message names the amount, brand and last four digits; a bank message names the
        // amount and account type.
        if (mPaymentMethodsView.isPaymentMethodCreditCard()) {
            String message = getString(R.string.billing_confirmpaymentpopupheader, formattedAmountToPay, selectedCard.getBrandTitle(), selectedCard.getLastFourDigits());
            showConfirmationAndProcessPaymentPopup(title, message);
        } else {
            // Bank accounts are carried in the same OrionCreditCard type, which exposes the bank
            // account type title.
            String type = selectedCard.getBankAccountTypeTitle();
            String message = getString(R.string.billing_confirmpayment_bank_account_popupheader, formattedAmountToPay, type);
            showConfirmationAndProcessPaymentPopup(title, message);
        }
    }

    /**
     * Builds a confirm-type dialog with one primary button; only that button starts the payment.
     */
    private void showConfirmationAndProcessPaymentPopup(String title, String message) {

        SHCMessageDialog dialog = new SHCMessageDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();

        // The button's click handler is the single path from confirmation to sendPaymentRequest.
        MessageDlgButtonDescriptor button = new MessageDlgButtonDescriptor();
        button.title = getString(R.string.billing_confirmpaymentpopupbtn);
        button.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        button.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPaymentRequest();
            }
        };

        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(button);

        // The adapter is given the dialog along with the button list.
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(this, dialog, buttons);
        dialog.getButtonListView().setAdapter(adapter);
        // The second argument is false for this confirmation popup.
        displayPopupMessage(dialog, false);
    }

    /**
     * Converts the amount to a double for the API and routes by method type: card or bank account.
     */
    private void sendPaymentRequest() {
        // A refill falls through the switch with none of its cases matched, so its amount stays
        // zero.
        double paymentAmountDouble = 0;

        // A bill uses paymentAmount as set in buildAlerts; a copay re-parses the intent string.
        switch (this.paymentContext){
            case BillPayment:
                paymentAmountDouble = paymentAmount.doubleValue();
                break;

            case CopayPayment:
                paymentAmountDouble = Double.parseDouble(copayAmount);
                break;
        }

        // The type check is made now, at confirmation time, against the view's current selection.
        if (mPaymentMethodsView.isPaymentMethodCreditCard()) {
            sendPaymentWithCreditCard(paymentAmountDouble);
        } else {
            sendPaymentWithBankAccount(paymentAmountDouble);
        }
    }

    /**
     * A new card sends its mapped details and its own CVV; a stored card sends the saved card and
     * the security code typed into the view. Exactly one of the two card arguments is non-null.
     */
    private void sendPaymentWithCreditCard(double paymentAmountDouble) {
        OrionNewCreditCard newCreditCard = null;
        OrionCreditCard storedCreditCard = null;
        String securityCode;

        // A new card comes from the view as the app's CreditCard and is mapped to the Orion
        // request type.
        if (mPaymentMethodsView.isNewCard()) {
            CreditCard creditCard = mPaymentMethodsView.getNewCreditCard();
            newCreditCard = OrionEpicObjectMappingUtil.getOrionNewCreditCardFromEpicCreditCard(creditCard);
            securityCode = newCreditCard.getCvv();
        } else {
            storedCreditCard = mPaymentMethodsView.getSelectedPaymentMethod();
            // Stored cards still need the CVV entered on this screen, which validateFields has
            // already checked.
            securityCode = mPaymentMethodsView.getSecurityCode();
        }

        // The dialog stays up until the callback dismisses it, covering every outcome.
        showLoadingDialog();
        // These locals are reassigned above, so final copies are needed for the anonymous callback
        // to capture them.
        final OrionNewCreditCard finalNewCreditCard = newCreditCard;
        final OrionCreditCard finalStoredCreditCard = storedCreditCard;
        // The payment data sent here includes the account that the load step mapped in for bill
        // payments.
        OrionApi.sendPaymentWithCreditCard(SHCMiscUtilities.getCurrentUserRelationshipId(), savedCardsData.getPaymentData(), storedCreditCard, securityCode, newCreditCard, paymentAmountDouble, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                dismissDialog();
                if (result.getConnectionError() == null) {
                    try {
                        // The outer JSON must contain a "response" object; if it is missing, a
                        // JSONException is thrown and is reported as a failed submission.
                        JSONObject responseJSONObject = result.getResponseObject().getOrionResponseJSONObject();
                        JSONObject innerRespObject = responseJSONObject.getJSONObject("response");
                        OrionPostPaymentResponse orionPaymentResponse = new OrionPostPaymentResponse();
                        orionPaymentResponse.setJSONObject(innerRespObject);
                        // A reply that parses but is not a success gets the submission-failed
                        // message, while a connection error gets the generic payment-failed one.
                        if (orionPaymentResponse.isSuccess()) {
                            PaymentResponse response = convertOrionPaymentResponseForCreditCard(orionPaymentResponse, finalNewCreditCard, finalStoredCreditCard);
                            handlePaymentSuccess(response);
                        } else {
                            // Passes false, while the load failure passed true; the activity stays
                            // open, so the user can retry.
                            displayErrorMessage(getResources().getString(R.string.billing_submitpayment_failed), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                        }
                    } catch (JSONException e) {
                        // A malformed reply body is treated the same as an unsuccessful payment.
                        displayErrorMessage(getResources().getString(R.string.billing_submitpayment_failed), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                    }
                } else {
                    // A transport or API error gets the generic payment-failed message.
                    displayErrorMessage(getResources().getString(R.string.billing_paymentfailed_generic), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                }
            }
        });
    }

    /**
     * Mirrors the card path: a new account is sent as entered, or a saved one is sent as the
     * stored method. No security code is involved.
     */
    private void sendPaymentWithBankAccount(double paymentAmountDouble) {
        PaymentBankAccount newBankAccount = null;
        OrionCreditCard storedBankAccount = null;
        // A new account comes from what the view holds after the add-account screen returned it.
        if (mPaymentMethodsView.isNewAccount()) {
            newBankAccount = mPaymentMethodsView.getNewAccount();
        } else {
            storedBankAccount = mPaymentMethodsView.getSelectedPaymentMethod();
        }

        showLoadingDialog();
        // Final copies for the callback, as in the card path, so the converter can tell a new
        // account from a stored one.
        final PaymentBankAccount finalNewBankAccount = newBankAccount;
        final OrionCreditCard finalStoredBankAccount = storedBankAccount;
        // Same response handling as the card path, except that the reply is converted with the
        // bank-account mapping.
        OrionApi.sendPaymentWithBankAccount(SHCMiscUtilities.getCurrentUserRelationshipId(), savedCardsData.getPaymentData(), storedBankAccount, newBankAccount, paymentAmountDouble, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                dismissDialog();
                if (result.getConnectionError() == null) {
                    try {
                        JSONObject responseJSONObject = result.getResponseObject().getOrionResponseJSONObject();
                        JSONObject innerRespObject = responseJSONObject.getJSONObject("response");
                        OrionPostPaymentResponse orionPaymentResponse = new OrionPostPaymentResponse();
                        orionPaymentResponse.setJSONObject(innerRespObject);
                        if (orionPaymentResponse.isSuccess()) {
                            PaymentResponse response = convertOrionPaymentResponseForBankAccount(orionPaymentResponse, finalNewBankAccount, finalStoredBankAccount);
                            handlePaymentSuccess(response);
                        } else {
                            // Unsuccessful reply: submission-failed message, and the screen stays
                            // open.
                            displayErrorMessage(getResources().getString(R.string.billing_submitpayment_failed), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                        }
                    } catch (JSONException e) {
                        displayErrorMessage(getResources().getString(R.string.billing_submitpayment_failed), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                    }
                } else {
                    // Connection failure: generic payment-failed message.
                    displayErrorMessage(getResources().getString(R.string.billing_paymentfailed_generic), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                }
            }
        });
    }

    /**
     * Opens the confirmation screen with the converted response and context. It then sets this
     * activity's result for the caller and finishes.
     */
    private void handlePaymentSuccess(PaymentResponse response) {
        // The extras keys below carry the same string values as SELECTED_BILL and
        // SELECTED_APPOINTMENT, so the confirmation screen can read them with those constants.
        Intent secondActivityIntent = new Intent(this, PaymentConfirmationActivity.class);
        secondActivityIntent.putExtra("ConfirmationDetails", response);
        if(paymentContext == PaymentContext.BillPayment) {
            secondActivityIntent.putExtra(PAYMENT_CONTEXT, PaymentContext.BillPayment.ordinal());
            secondActivityIntent.putExtra("SelectBill", currentBillSummary);
        }else if(paymentContext == PaymentContext.CopayPayment){
            secondActivityIntent.putExtra(PAYMENT_CONTEXT, PaymentContext.CopayPayment.ordinal());
            secondActivityIntent.putExtra("SelectedAppt", currentAppointment);
        }
        // The confirmation is started before finish(), so Back from it skips this payment screen.
        startActivity(secondActivityIntent);

        if (paymentContext == PaymentContext.CopayPayment) {
            Intent intent = new Intent();
            intent.putExtra("CopayPaymentMade", true);
            // True exactly for card payments, because the card converter leaves the account type
            // title empty and the bank converter fills it.
            intent.putExtra("CopayPaidByCreditCard", TextUtils.isEmpty(response.getAccountTypeTitle()));

            // For panel appointments, the CSN is returned so the caller can tell which appointment
            // was paid.
            if (isPanelAppointment) {
                intent.putExtra("IsPanelAppointment", true);
                intent.putExtra("CSN", currentAppointment.getCSN());
            }

            // Copay callers get RESULT_CODE_COPAY_AUTHORIZED and bill callers get
            // RESULT_CODE_ACCOUNT_PAYMENT; only a refill returns the standard RESULT_OK.
            setResult(RESULT_CODE_COPAY_AUTHORIZED, intent);
        } else if (paymentContext == PaymentContext.BillPayment) {
            Intent intent = new Intent();
            intent.putExtra("AccountPaymentMade", true);
            setResult(RESULT_CODE_ACCOUNT_PAYMENT, intent);
        } else if (paymentContext == PaymentContext.RxRefill) {
            Intent intent = new Intent();
            intent.putExtra("Success", 1);
            setResult(RESULT_OK, intent);
        }

        // Finishing here delivers the result set above to the caller.
        finish();
    }

    /**
     * Maps a successful card reply into the PaymentResponse shown on the confirmation screen. The
     * amount, nickname, last four and brand are taken from the reply's payment summary.
     */
    private PaymentResponse convertOrionPaymentResponseForCreditCard(OrionPostPaymentResponse response, OrionNewCreditCard newCreditCard, OrionCreditCard storedCreditCard) {
        PaymentResponse paymentResponse = new PaymentResponse();
        // The authorization code and account type title are left blank for cards;
        // handlePaymentSuccess relies on that blank title to recognize a card payment.
        paymentResponse.setAuthorizationCode("");
        paymentResponse.setAccountTypeTitle("");
        paymentResponse.setResultMessage(response.getSuccessMessage());
        paymentResponse.setResultCode(response.isSuccess() ? 1 : 0);
        paymentResponse.setPaymentAmount(response.getPaymentSummary().getVerifyPaymentAmount());
        paymentResponse.setAccountNickname(response.getPaymentSummary().getVerifyCardNickname());
        paymentResponse.setAccountLastFour(response.getPaymentSummary().getVerifyCardLastFour());
        paymentResponse.setCardBrand(response.getPaymentSummary().getVerifyCardBrand());

        // The expiry comes from whichever card was sent: the new card's month and year, or the
        // stored card's saved month and year.
        if (newCreditCard != null) {
            paymentResponse.setCardExpirationDate(getString(R.string.billing_creditcardexpirationdate, newCreditCard.getExpirationMonth(), newCreditCard.getExpirationYear()));
        } else {
            paymentResponse.setCardExpirationDate(getString(R.string.billing_creditcardexpirationdate, storedCreditCard.getExpMM(), storedCreditCard.getExpYYYY()));
        }

        return paymentResponse;
    }

    /**
     * Maps a successful bank reply. Bank payments carry an authorization code and account type
     * title, and leave the card brand and expiry blank.
     */
    private PaymentResponse convertOrionPaymentResponseForBankAccount(OrionPostPaymentResponse response, PaymentBankAccount newBankAccount, OrionCreditCard storedBankAccount) {
        PaymentResponse paymentResponse = new PaymentResponse();
        // The authorization code comes from the reply's payment summary.
        paymentResponse.setAuthorizationCode(response.getPaymentSummary().getVerifyAuthorizationCode());
        paymentResponse.setCardBrand("");
        paymentResponse.setCardExpirationDate("");
        paymentResponse.setResultMessage(response.getSuccessMessage());
        paymentResponse.setResultCode(response.isSuccess() ? 1 : 0);
        paymentResponse.setPaymentAmount(response.getPaymentSummary().getVerifyPaymentAmount());
        paymentResponse.setAccountLastFour(response.getPaymentSummary().getVerifyCardLastFour());

        // A new account shows the holder's trimmed first and last name, with its nickname as the
        // type title. A stored account uses its saved name and type title.
        if (newBankAccount != null) {
            paymentResponse.setAccountNickname(newBankAccount.getAccountHolderFirstName().trim() + " " + newBankAccount.getAccountHolderLastName().trim());
            paymentResponse.setAccountTypeTitle(newBankAccount.getAccountNickname().trim());
        } else {
            paymentResponse.setAccountNickname(storedBankAccount.getBankAccountName().trim());
            paymentResponse.setAccountTypeTitle(storedBankAccount.getBankAccountTypeTitle().trim());
        }

        return paymentResponse;
    }

    /**
     * Handles returns from the add-account, add-card and manage-methods screens, then always
     * re-evaluates the submit button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code feeds its result into the methods view; a null data intent passes
        // null, as a cancelled add does.
        switch (requestCode) {
            // new bank account entered
            case Constants.REQUEST_CODE_NEW_BANKACCOUNT_UPDATE_STATUS:
                // The new bank account arrives as a Serializable under "newAccount".
                if(data != null) {
                    Bundle bundle = data.getExtras();
                    PaymentBankAccount newAccount = (PaymentBankAccount) bundle.getSerializable("newAccount");
                    mPaymentMethodsView.refreshWithNewAccount(newAccount);
                } else {
                    // Null tells the view that no new account was added.
                    mPaymentMethodsView.refreshWithNewAccount(null);
                }
                break;
            // new credit card entered
            case Constants.REQUEST_CODE_NEW_CARD_UPDATE_STATUS:
                if(data != null) {
                    Bundle bundle = data.getExtras();
                    CreditCard newCreditCard = bundle.getParcelable("newCard");
                    mPaymentMethodsView.refreshWithNewCreditCard(newCreditCard);
                } else {
                    mPaymentMethodsView.refreshWithNewCreditCard(null);
                }
                break;
            // saved payment methods managed
            case Constants.REQUEST_CODE_EXTERNAL_PAYMENT_UPDATE_STATUS:
                // Saved methods are fetched again only when that screen reports success.
                if (resultCode == RESULT_OK) {
                    // Success means the saved methods may have changed, so they are refetched from
                    // the API.
                    refreshPaymentCards();
                } else {
                    mPaymentMethodsView.refreshWithNewCreditCard(null);
                }
                break;
            default:
                break;
        }

        // Runs for every request code, including unknown ones, because any of them may change what
        // can be submitted.
        enableSendButton(canSubmit());
    }

    /**
     * Builds the screen once the data is ready. It hides the loader, sets up the context layout
     * and the methods view, then reveals the container and button.
     */
    @Override
    protected void displayData()
    {
        // The loader was inflated in setupBasicLayout, so setupBasicLayout has to run before this.
        loader.setVisibility(View.GONE);

        // Runs before the methods view is set up; for bills, this is where the amount picker and
        // paymentAmountDue come from.
        setUpLayouts();
        // Only copays pass a CSN, and this activity is registered as the listener for method
        // changes.
        mPaymentMethodsView.setupLayout(savedCardsData, currentAppointment != null ? currentAppointment.getCSN() : null, this);

        // show the payment method container and the submit button
        ViewGroup holder = (ViewGroup) findViewById(R.id.containerlayout);
        holder.setVisibility(View.VISIBLE);

        submitPayment.setVisibility(View.VISIBLE);

        isDataDisplayed = true;
    }

    /**
     * Read without showing errors: it drives the button's enabled state, while validateFields runs
     * on click and shows messages.
     */
    private boolean canSubmit()
    {
        // The amount is checked first; for non-bill contexts it always passes.
        if (isPaymentAmountValid() == false)
            return false;

        if (mPaymentMethodsView.paymentMethodSelected() == false)
            return false;

        // A selected bank account needs nothing more.
        if (!mPaymentMethodsView.isPaymentMethodCreditCard())
            return true;


        // A card must be selected and have a valid security code.
        if(!validateCard() || !mPaymentMethodsView.validateSecurityCode(true))
        {
            return false;
        }
        return true;
    }

    /**
     * Enabling and disabling go through the shared WPUI helper.
     */
    private void enableSendButton(boolean enable)
    {
        WPUI.enableButton(submitPayment, enable);
    }

    /**
     * For bills, a spinner amount only needs a selection, while a typed amount must be above zero
     * and at most the outstanding balance. Example: a balance of 80 rejects 80.01 and accepts
     * 80.00.
     */
    private boolean isPaymentAmountValid()
    {
        // Non-bill contexts skip the check.
        if(paymentContext == PaymentContext.BillPayment) {
            if (isOtherAmount == false) {
                if (paymentAmountSpinner.getSelectedItem() == null) {
                    return false;
                }
            } else {
                // they entered a custom amount, make sure it's a valid amount
                BigDecimal amtDue = getOtherAmount();
                // Same bounds as validateAmount, but without setting field errors.
                if (amtDue.compareTo(BigDecimal.ZERO) <= 0 || amtDue.compareTo(currentBillSummary.getOutstandingBalance()) > 0) {
                    return false;
                }
            }
        }

        // we are returning valid always for copay
        return true;
    }

    /**
     * Called by PaymentMethodsView on every selection or input change.
     */
    @Override
    public void onPaymentMethodChanged() {
        enableSendButton(canSubmit());
    }

    /**
     * Delegates to BillingUtils, which shows whether the field passed or failed validation.
     */
    private void showStatusForInputField(EditText editText, boolean result)
    {
        BillingUtils.showStatusForInputField(this, editText, result);
    }

    ////////////////////////// Getters & Setters ///////////////////////////////

    public BillSummary getCurrentBillSummary() {
        // Plain accessors; replacing the summary after layout does not rebuild the screen.
        return currentBillSummary;
    }

    /**
     * Sets the summary that bill-payment code reads.
     */
    public void setCurrentBillSummary(BillSummary currentBillSummary) {
        this.currentBillSummary = currentBillSummary;
    }

    /**
     * Reports whether displayData has completed at least once.
     */
    @Override
    protected boolean isDataDisplayed() {
        return this.isDataDisplayed;
    }

    /**
     * Ready once the saved methods have arrived (isDataLoaded) or isStateRestored is set.
     */
    @Override
    protected boolean isDataReady() {
        // isDataLoaded is set by both the fetch callback and doLoad's cached path.
        return this.isStateRestored || this.isDataLoaded;
    }

    /**
     * Every context uses the same layout; the context layouts only show or hide views within it.
     */
    @Override
    protected int layoutID() {
        return R.layout.creditcardpayment;
    }

    /**
     * No instance state is packed, so a recreated activity starts with savedCardsData null and
     * doLoad fetches the methods again.
     */
    @Override
    protected void packInstanceState(Bundle savedInstanceState) {}

    /**
     * Nothing is carried across configuration changes.
     */
    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    /**
     * Nothing is restored, which matches the empty packInstanceState.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {}

    /**
     * Returns false because no data is restored from a non-configuration instance.
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object loadData) {
        return false;
    }

}
