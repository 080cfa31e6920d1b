/*
 * Shows the details of one billing account. onCreateInitialize reads the selected bill, the
 * paperless status and the cancel permission from the launching intent. setupBasicLayout fills the
 * header from the account, and doLoad posts a BillingAccountDetailsRequest whose parsed response
 * drives displayData. Buttons lead to payment, recent payments, statements and paperless sign-up
 * or cancel, and the child screens report back through onActivityResult. The launching intent is
 * kept as resultIntent and collects flags (payment made, statement read, new paperless status)
 * that finish returns with RESULT_OK.
 */
package epic.mychart.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPParcelableList;
import epic.mychart.customviews.WPButton;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Displays details of a selected account.
 */
public class BillingDetailsActivity extends TitledMyChartActivity implements View.OnClickListener
{
    /**
     * Extra key for the BillSummary parcelable. It is read on create and passed on unchanged to
     * the payment screen.
     */
    public static final String SELECTED_BILL = "SelectBill";

    /**
     * Extra key for the paperless status. It is read on create and from sign-up results, and
     * written back as the status ID on finish when the status changed.
     */
    public static final String PAPERLESS_STATUS = "PaperlessStatus";
    public static final String PAPERLESS_ALLOW_CANCEL = "PaperlessAllowCancel";
    /**
     * Boolean extra set in the sign-up screen's result. Its returned status is applied only when
     * this is true.
     */
    private static final String PAPERLESS_SIGNUP_SUCCESSFUL = "PaperlessSignupSuccess";

    /**
     * Request codes that onActivityResult uses to tell which child screen returned.
     */
    private static final int REQUEST_CODE_BILL_PAYMENT = 2;
    private static final int REQUEST_CODE_PAPERLESS_SIGNUP = 1;
    private static final int REQUEST_CODE_STATEMENTS = 3;

    // Fields to display.
    private Account currentAccount;
    /**
     * Read from the intent extras. Later methods use it without a null check, so the launching
     * intent must supply SELECTED_BILL.
     */
    private BillSummary currentBill;
    /**
     * Parsed server response. It stays null until the first load completes, and displayData skips
     * every response-dependent part while it is null.
     */
    private BillingAccountDetails details;

    private View loader;
    private Button paperlessButton;
    private TextView isPaperlessView;
    /**
     * Null when the extra is missing or cannot be mapped; updatePaperlessSection then does
     * nothing.
     */
    private PaperlessStatus paperlessStatus;
    /**
     * The same object as getIntent(), reused as the activity result so that extras added over the
     * screen's life reach the caller.
     */
    private Intent resultIntent;
    /**
     * Set after a successful sign-up or cancel. finish writes the status into the result only when
     * this is true.
     */
    private boolean paperlessStatusChanged;
    private boolean isDataLoaded;
    private boolean isDataDisplayed;
    /**
     * False when the extra is absent. It decides whether a signed-up account gets a cancel button
     * or only the paperless label.
     */
    private boolean allowPaperlessCancel;

    @Override
    public void onCreateInitialize(Bundle savedInstanceState)
    {
        super.onCreateInitialize(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            currentBill = extras.getParcelable(SELECTED_BILL);
            if (currentBill != null)
            {
                currentAccount = currentBill.getAccount();
            }
            // Any exception from the lookup leaves paperlessStatus null instead of failing
            // creation.
            try
            {
                paperlessStatus = PaperlessStatus.getEnum(extras.getString(PAPERLESS_STATUS));
            }
            catch (Exception e)
            {
                paperlessStatus = null;
            }
            allowPaperlessCancel = extras.getBoolean(PAPERLESS_ALLOW_CANCEL);
        }
    }

    @Override
    protected void doLoad()
    {
        doLoad(false);
    }

    /**
     * Builds the request from the account ID and account type and posts it. On success the
     * response is parsed into details and shown, and only then is isDataLoaded set; failures go to
     * handleFailedTask. The flag chooses whether a loading dialog is shown: false for the first
     * load, true for the reload after a payment.
     */
    private void doLoad(boolean showLoadingDialog)
    {
        WPAsyncTask task = new WPAsyncTask<>(this, new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                details = WPXML.parseObject(result, "BillingAccountDetailsResponse", BillingAccountDetails.class);
                displayData();
                isDataLoaded = true;
            }

            @Override
            public void onTaskFailed(WPCallInformation errorInfo)
            {
                handleFailedTask(errorInfo, true);
            }
        });
        task.setShowDialog(showLoadingDialog);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);

        StringBuilder xml = new StringBuilder();
        xml.append(WPXML.writeRoot("BillingAccountDetailsRequest", WPAsyncTask.Namespace.MyChart_2012_Service));
        xml.append(WPXML.writeTag("BillingAccountId", currentBill.getAccount().getId()));
        // The type is sent as its enum ordinal, so reordering the BillingAccountType constants
        // changes the value sent.
        xml.append(WPXML.writeTag("BillingAccountType", Integer.toString(currentBill.getBillingAccountType().ordinal())));
        xml.append("</BillingAccountDetailsRequest>");
        task.post("billing/accountdetails", xml.toString(), false);
    }

    @Override
    protected void setupBasicLayout()
    {
        resultIntent = getIntent();
        // Inflates the loading view into the root layout; displayData hides it once content is
        // shown.
        View view = getLayoutInflater().inflate(R.layout.loadingdialog, (ViewGroup) findViewById(R.id.BillingAccountDetails_Root));
        loader = view.findViewById(R.id.Loading_Container);

        setTitle(CustomStrings.get(this, CustomStrings.StringType.BillingTitle));
        TextView name = ((TextView)findViewById(R.id.BillingAccountDetails_Title));
        name.setText(currentAccount.getPatientName());
        TextView id = (TextView)findViewById(R.id.BillingAccountDetails_AccountNumber);
        id.setText(getString(R.string.billing_accountnumber, currentAccount.getId()));
        TextView area = (TextView)findViewById(R.id.BillingAccountDetails_ServiceArea);
        area.setText(currentAccount.getServiceAreaName());
        isPaperlessView = (TextView) findViewById(R.id.BillingAccountDetails_PapaerlessLabel);
    }

    /**
     * Does nothing when the status is null. Declined or NoResponse shows a sign-up button.
     * SignedUp shows a cancel button when cancelling is allowed; otherwise it hides the button and
     * shows the paperless label. Any other status leaves visibility as it was but still attaches
     * the listener.
     */
    private void updatePaperlessSection()
    {
        if (paperlessStatus != null)
        {
            paperlessButton = (Button) findViewById(R.id.BillingAccountDetails_PaperlessButton);

            if (paperlessStatus == PaperlessStatus.Declined || paperlessStatus == PaperlessStatus.NoResponse)
            {
                paperlessButton.setText(R.string.billing_accountdetailspaperlesssignup);
                paperlessButton.setVisibility(View.VISIBLE);
            }
            else if (paperlessStatus == PaperlessStatus.SignedUp)
            {
                if (allowPaperlessCancel)
                {
                    paperlessButton.setText(R.string.billing_accountdetailspaperlesscancel);
                    paperlessButton.setVisibility(View.VISIBLE);
                    isPaperlessView.setVisibility(View.GONE);
                }
                else
                {
                    paperlessButton.setVisibility(View.GONE);
                    isPaperlessView.setVisibility(View.VISIBLE);
                }

            }

            // The listener reads the fields at click time, so a status changed after setup still
            // picks the right action. With SignedUp and no cancel permission, a click does
            // nothing.
            paperlessButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (paperlessStatus == PaperlessStatus.SignedUp && allowPaperlessCancel)
                    {
                        displayPaperlessCancelAlert();
                    }
                    else if (paperlessStatus == PaperlessStatus.Declined || paperlessStatus == PaperlessStatus.NoResponse)
                    {
                        Intent intent = new Intent(BillingDetailsActivity.this, PaperlessSignupActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_PAPERLESS_SIGNUP);
                    }
                }
            });
        }
    }

    private void displayPaperlessCancelAlert()
    {
        showConfirmationPopup();
    }

    /**
     * Builds a confirm dialog with a single Yes button; only Yes sends the status update request.
     */
    private void showConfirmationPopup()
    {
        //Build the popup
        SHCMessageDialog popup = new SHCMessageDialog.Builder(BillingDetailsActivity.this)
                .setTitle("Cancel")
                .setMessage(getString(R.string.paperlessbilling_confirmcancelpopupmessage))
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();

        //Build the buttons
        MessageDlgButtonDescriptor yesButton = new MessageDlgButtonDescriptor();
        yesButton.title = getString(R.string.generic_yes);
        yesButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        yesButton.listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // On success the local status becomes Declined without a reload, and the section
                // is redrawn to offer sign-up again. The changed flag makes finish report the new
                // status.
                WPAsyncTask task = new WPAsyncTask<>(BillingDetailsActivity.this, new WPAsyncListener<String>()
                {
                    @Override
                    public void onTaskCompleted(String result)
                    {
                        paperlessStatusChanged = true;
                        paperlessStatus = PaperlessStatus.Declined;
                        updatePaperlessSection();
                        loader.setVisibility(View.GONE);
                        showSuccessfulCancelDialog();
                    }

                    @Override
                    public void onTaskFailed(WPCallInformation errorInfo)
                    {
                        handleFailedTask(errorInfo, true);
                    }
                });
                task.setShowDialog(true);
                task.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);

                StringBuilder xml = new StringBuilder();
                xml.append(WPXML.writeRoot("UpdatePaperlessStatusRequest", WPAsyncTask.Namespace.MyChart_2012_Service));
                xml.append(WPXML.writeTag("NewStatus", "2"));
                xml.append("</UpdatePaperlessStatusRequest>");
                task.post("billing/paperless/updatestatus", xml.toString(), false);


            }
        };

        ArrayList<MessageDlgButtonDescriptor> list = new ArrayList<>();
        list.add(yesButton);

        //Put the buttons in the dialog
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(BillingDetailsActivity.this, popup, list);
        popup.getButtonListView().setAdapter(adapter);

        //Display the popup
        displayPopupMessage(popup, false);
    }

    /**
     * Informs the user that paperless billing was cancelled, with a done button; called after a
     * successful cancel request.
     */
    public void showSuccessfulCancelDialog()
    {
        displayInfoMessage(getResources().getString(R.string.billing_paperlesssignupcancelmessage),
                getResources().getString(R.string.generic_done), false);
    }

    /**
     * Handles the pay, recent payments and statements buttons. displayData registers this listener
     * only where there is something to act on.
     */
    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.BillingAccountDetails_PayButton)
        {
            // The payment screen returns under REQUEST_CODE_BILL_PAYMENT so onActivityResult can
            // mark the payment and reload.
            Intent intent = new Intent(BillingDetailsActivity.this, BillPaymentActivity.class);
            intent.putExtra(SELECTED_BILL, currentBill);
            startActivityForResult(intent, REQUEST_CODE_BILL_PAYMENT);
        }
        else if (view.getId() == R.id.BillingAccountDetails_RecentPaymentsButton)
        {
            Intent intent = new Intent(BillingDetailsActivity.this, RecentPaymentsActivity.class);
            intent.putParcelableArrayListExtra("PaymentList", details.getRecentPayments().getObjectList());
            startActivity(intent);
        }
        else if (view.getId() == R.id.BillingAccountDetails_StatementsButton)
        {
            // With visible statements, the statement screen opens. With none visible but
            // unviewable ones available, an error message is shown instead. With neither, nothing
            // happens.
            WPParcelableList<Statement> statements = details.getStatements();
            if (statements != null && statements.getObjectList().size() > 0)
            {
                openRecentStatement();
            }
            // Display an alert when there are no visible statements/letters but unviewable ones exist
            else if (details.isUnviewableStatementsAvailable())
            {
                displayErrorMessage(getResources().getString(R.string.billing_accountdetailsunviewstatavailable),
                        getResources().getString(R.string.shc_we_are_sorry), false);
            }
        }
    }

    /**
     * Passes the statements, the unviewable flag and the account identity. The result carries the
     * IDs the user read and is handled under REQUEST_CODE_STATEMENTS.
     */
    private void openRecentStatement()
    {
        Intent intent = new Intent(BillingDetailsActivity.this, RecentStatementActivity.class);
        intent.putParcelableArrayListExtra("Statements", details.getStatements().getObjectList());
        intent.putExtra("HasUnviewableStatements", details.isUnviewableStatementsAvailable());
        intent.putExtra("AccountID", currentAccount.getId());
        intent.putExtra("AccountIdType", currentBill.getBillingAccountType().ordinal());
        startActivityForResult(intent, REQUEST_CODE_STATEMENTS);
    }

    /**
     * Runs when the response arrives and again right after a payment result. The bill-level parts
     * (type label, pay button, paperless section) come from currentBill. Amounts and the
     * statements and payments buttons run only when details is non-null.
     */
    @Override
    protected void displayData()
    {
        // Hide loader and show amount layout
        loader.setVisibility(View.GONE);
        LinearLayout amount = (LinearLayout) findViewById(R.id.BillingAccountDetails_AmountLayout);
        amount.setVisibility(View.VISIBLE);

        TextView accountType = (TextView) findViewById(R.id.BillingAccountDetails_AccountType);
        int accountTypeNameResourceID = BillingUtils.getAccountTypeName(currentBill.getBillingAccountType());
        // A resource ID of 0 means this type has no name, so the label is hidden.
        if (accountTypeNameResourceID != 0)
        {
            accountType.setText(accountTypeNameResourceID);
        }
        else
        {
            accountType.setVisibility(View.GONE);
        }

        TextView totalAmount = (TextView) findViewById(R.id.BillingAccountDetails_PaymentDue);
        // Hidden until details provide an amount, so it stays hidden while details is null.
        totalAmount.setVisibility(View.GONE);

        if (currentBill.isAcceptPayment())
        {
            Button button = (Button) findViewById(R.id.BillingAccountDetails_PayButton);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }

        updatePaperlessSection();

        if (details != null)
        {
            PaymentPlan plan = details.getPaymentPlan();
            if (plan != null)
            {
                // The plan amount is shown only when it is positive. For example, 25.00 due shows
                // 25.00 with a due-by date or an overdue label, plus a total-due line. An amount
                // of 0.00 compares equal to zero, so it falls back to the outstanding balance.
                if (plan.getAmountDue() != null && plan.getAmountDue().compareTo(BigDecimal.ZERO) > 0)
                {
                    totalAmount.setText(WPUtil.getFormattedCurrency(plan.getAmountDue()));
                    if(plan.isOverdue())
                    {
                        TextView overdueTextView = (TextView) findViewById(R.id.BillingAccountDetails_Overdue);
                        overdueTextView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        TextView dueBy = (TextView) findViewById(R.id.BillingAccountDetails_DueBy);
                        dueBy.setVisibility(View.VISIBLE);
                        dueBy.setText(getString(R.string.billing_accountsummaryamountdueby,
                            WPDate.DateToString(BillingDetailsActivity.this, plan.getNextPaymentDueDate(), WPDate.DateFormatType.DATE)));
                    }

                    TextView totalAmountDue = (TextView) findViewById(R.id.BillingAccountDetails_TotalDue);
                    String totalDueFormatted = getString(R.string.billing_accountdetailstotalamountdue, WPUtil.getFormattedCurrency(details.getOutstandingBalance()));
                    totalAmountDue.setText(totalDueFormatted);
                    totalAmountDue.setVisibility(View.VISIBLE);
                }
                else
                {
                    totalAmount.setText(WPUtil.getFormattedCurrency(details.getOutstandingBalance()));
                }
            }
            else
            {
                totalAmount.setText(WPUtil.getFormattedCurrency(details.getOutstandingBalance()));
            }
            totalAmount.setVisibility(View.VISIBLE);
            WPParcelableList<Statement> statements = details.getStatements();
            WPButton statementsButton = (WPButton) findViewById(R.id.BillingAccountDetails_StatementsButton);
            // With 2 statements, or 1 plus unviewable ones, the button gets a generic label. With
            // exactly 1 and no unviewable ones, the label carries that statement's date. With none
            // but unviewable ones, it gets a web-statements label and a listener so onClick can
            // show the message. With none at all it is disabled.
            if (details.isRecentStatementsEnabled())
            {
                statementsButton.setVisibility(View.VISIBLE);

                if (statements != null && statements.getObjectList().size() > 0)
                {
                    statementsButton.setOnClickListener(this);
                    if (statements.getObjectList().size() > 1 || details.isUnviewableStatementsAvailable())
                    {
                        statementsButton.setText(R.string.billing_accountdetailsstatements);
                    }
                    else
                    {
                        statementsButton.setText(getString(R.string.billing_accountdetailsstatement,
                            WPDate.DateToString(getBaseContext(), statements.getObjectList().get(0).getDate(), WPDate.DateFormatType.DATE)));
                    }
                }
                else if (details.isUnviewableStatementsAvailable())
                {
                    statementsButton.setPseudoEnabled(false);
                    statementsButton.setText(R.string.billing_accountdetailswebstatements);
                    statementsButton.setOnClickListener(this);
                }

                else
                {
                    statementsButton.setEnabled(false);
                    statementsButton.setText(R.string.billing_accountdetailsnostatements);
                }
            }
            else
            {
                statementsButton.setVisibility(View.GONE);
            }

            Button button = (Button) findViewById(R.id.BillingAccountDetails_RecentPaymentsButton);

            // Recent payments is an optional billing feature
            if (WPUtil.isFeatureEnabled("ACCOUNTRECENTPAYMENTS"))
            {
                WPParcelableList<RecentPayment> payments = details.getRecentPayments();
                button.setVisibility(View.VISIBLE);
                // Only a non-empty payment list gets a listener; otherwise the button stays
                // visible but disabled, with a no-payments label.
                if (payments != null && payments.getObjectList().size() > 0)
                {
                    button.setOnClickListener(this);
                }
                else
                {
                    button.setText(R.string.billing_accountdetailsnorecentpayments);
                    button.setEnabled(false);
                }
            }
            else
            {
                button.setVisibility(View.GONE);
            }
        }
        // Set even when details is null, so the base class sees the screen as displayed once this
        // runs.
        isDataDisplayed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_BILL_PAYMENT)
        {
            // RESULT_CODE_ACCOUNT_PAYMENT from the payment screen is treated as a completed payment, and the
            // caller is told through resultIntent.
            if (resultCode == BillPaymentActivity.RESULT_CODE_ACCOUNT_PAYMENT)
            {
                resultIntent.putExtra("AccountPaymentMade", true);
                // Reloads with a dialog to fetch updated amounts. The immediate displayData
                // redraws with the current details until the reload's own displayData replaces
                // them.
                doLoad(true);
                displayData();
            }
        }
        else if (requestCode == REQUEST_CODE_PAPERLESS_SIGNUP)
        {
            if (data != null)
            {
                Bundle extras = data.getExtras();
                // The returned status is applied only on a reported success. An exception while
                // mapping it is ignored and leaves the previous status in place.
                if ((extras != null) && (extras.getBoolean((PAPERLESS_SIGNUP_SUCCESSFUL)) == true))
                {
                    try
                    {
                        paperlessStatus = PaperlessStatus.getEnum(extras.getString(PAPERLESS_STATUS));
                        paperlessStatusChanged = true;
                        updatePaperlessSection();

                        // The success message appears only for SignedUp; other returned statuses
                        // update the section silently.
                        if (paperlessStatus == PaperlessStatus.SignedUp)
                        {
                            displayInfoMessage(getResources().getString(R.string.billing_paperlesssignupsuccessmessage),
                                    getResources().getString(R.string.generic_done), false);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        // If the user viewed a statement/letter, mark it as viewed
        else if (requestCode == REQUEST_CODE_STATEMENTS && data != null)
        {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                // IDs go into a set to drop duplicates and give quick lookup. Any non-empty set
                // flags StatementRead for the caller.
                String[] viewedLetters = extras.getStringArray("readIDs");
                int length = viewedLetters.length;
                HashSet<String> set = new HashSet<>();
                for (int i = 0; i < length; ++i)
                {
                    set.add(viewedLetters[i]);
                }
                if (set.size() > 0)
                {
                    resultIntent.putExtra("StatementRead", true);
                }
                // Marks the matching statements viewed in place, matched by bill number, so the
                // shown list reflects them without a reload.
                for (Statement statement : details.getStatements().getObjectList())
                {
                    if (set.contains(statement.getBillNumber()))
                    {
                        statement.setViewed(true);
                    }
                }
                // Clears external files through WPDeviceUtil once the statement screen has
                // returned.
                WPDeviceUtil.deleteExternalFiles(this);
            }
        }
    }

    /**
     * Adds the paperless status ID only when it changed, and always returns RESULT_OK with
     * whatever extras resultIntent has collected.
     */
    @Override
    public void finish()
    {
        if (paperlessStatusChanged)
        {
            resultIntent.putExtra(PAPERLESS_STATUS, paperlessStatus.getID());
        }
        setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
    }

    /**
     * Nothing is saved here; the screen is rebuilt from the intent extras and a fresh load.
     */
    @Override
    protected void packInstanceState(Bundle savedInstanceState)
    {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {

    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object dataObject)
    {
        return false;
    }

    /**
     * Becomes true only after the response has been parsed and displayData has run.
     */
    @Override
    protected boolean isDataReady()
    {
        return isDataLoaded;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return isDataDisplayed;
    }

    @Override
    protected int layoutID()
    {
        return R.layout.billingaccountdetails;
    }
}
