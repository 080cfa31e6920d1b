package epic.mychart.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customadapters.SectionListAdapter;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

import java.util.ArrayList;

/**
 * Holds info for the mychart 2012 library of billing accounts
 */
public class BillingActivity extends TitledMyChartActivity implements AdapterView.OnItemClickListener
{
    //The account summary
    private BillingAccountsSummary summary = new BillingAccountsSummary();

    //The list adapter on the intermediary screen between showing the bills and showing a billing detail screen
    private BillingListAdapter currentBillAdapter;
    //A container prefab that holds the list of bills
    private SectionListAdapter sectionAdapter;
    //The primary user interface element holding the rows representing various accounts
    private ListView view;
    //The prefab loading dialog view persisted in a member variable for access and loading visibility manipulation
    private View loader;
    //Prefab paperless signup view persisted in a member variable for button manipulation
    private RelativeLayout paperlessSignup;
    //Prefab button for persistence to add listeners to
    private Button signupButton;

    //Keep track of when our state has been recovered
    private boolean isStateRestored;
    //Keep track of when our data has been loaded from the server
    private boolean isDataLoaded;
    //Keep track of when our UI and data have been used to construct objects and the objects must be pushed to the screen
    private boolean isDataDisplayed;
    //Request code for opening the bill details screen
    private static final int REQUEST_CODE_BILL_DETAILS = 1;
    //Request code for opening the bill payment screen (normal account payment flow)
    private static final int REQUEST_CODE_BILL_PAYMENT = 2;
    //Request code for opening the paperless signup screen
    private static final int REQUEST_CODE_PAPERLESS_SIGNUP = 3;

    @Override
    protected int layoutID()
    {
        return R.layout.billingaccounts;
    }

    /**
     * Nothing goes into the saved-instance bundle. Only the non-configuration path below carries
     * the summary.
     */
    @Override
    protected void packInstanceState(Bundle out) {}

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {}

    @Override
    protected Object packNonConfigurationInstance()
    {
        // A configuration change hands the loaded summary to the new instance, which then does not
        // need to wait for a new request.
        return isDataReady() ? summary : null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object previousState)
    {
        if(previousState != null)
        {
            summary = (BillingAccountsSummary) previousState;
            // Makes isDataReady true, so the restored summary can be shown without waiting for the
            // server.
            isStateRestored = true;
        }
        return isStateRestored;
    }

    /**
    * Called when the activity is created.
    * @param savedInstanceState  If the activity is being re-initialized after
    * previously being shut down then this Bundle contains the data it most
    * recently supplied in {@link #onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
    * @see android.app.Activity#onSaveInstanceState
    */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reinitializes the screen and issues a new request, usually following a paperless change from this controller
     */
    public void doReload()
    {
        // Shows the loader and empties the sections first, so old rows are gone before the new
        // request fills them again.
        loader.setVisibility(View.VISIBLE);
        sectionAdapter.clear();
        sectionAdapter.notifyDataSetChanged();
        doLoad();
    }

    /**
     * Loads the account data using WPAsyncTask
     */
    @Override
    public void doLoad()
    {
        super.doLoad();
        this.addButtons();
        shcNavDrawerSetUp();

        //Create a new WPAsyncTask to load the accounts
        WPAsyncTask<BillingAccountsSummary> task = new WPAsyncTask<>(this, new WPAsyncListener<BillingAccountsSummary>()
        {
            @Override
            public void onTaskCompleted(BillingAccountsSummary object)
            {
                // The loaded summary replaces the old one. isDataLoaded is set before displayData,
                // so isDataReady is already true when the screen is built.
                summary = object;//Set the summary that was loaded from the server
                isDataLoaded = true;
                //On completion just call displayData to do the UI part of loading the accounts
                displayData();
            }
            @Override
            public void onTaskFailed(WPCallInformation errorInformation)
            {
                //Let the base activity handle the failure
                handleFailedTask(errorInformation, true);
            }
        });
        // The inline loader view is used instead of a dialog while loading.
        task.setShowDialog(false);

        //This entry's namespace uses 2012
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
        //Execute the task
        task.getObject("billing/billsandstatements", null, BillingAccountsSummary.class, "BillsAndStatementsSummary", false);
    }

    @Override
    protected void setupBasicLayout()
    {
        shc_enableHome();

        // The loading layout is inflated into the root view. Its container is kept so doReload and
        // displayData can show and hide it.
        loader = getLayoutInflater().inflate(R.layout.loadingdialog, (ViewGroup) findViewById(R.id.BillingAccount_Root)).findViewById(R.id.Loading_Container);
        this.setTitle(CustomStrings.get(this, CustomStrings.StringType.BillingTitle));
        //Find the views of the account listing screen
        paperlessSignup = (RelativeLayout)findViewById(R.id.BillingAccounts_Paperless);
        signupButton = (Button)findViewById(R.id.BillingAccounts_PaperlessSignup);
        view = (ListView)findViewById(R.id.BillingAccounts_AccountsHeaderList);
        //Set the listener for the list
        view.setOnItemClickListener(this);
        sectionAdapter = new SectionListAdapter(this);
        //Set items can focus to true to keep the buttons on screen
        view.setItemsCanFocus(true);
    }

    /**
     * Handler for listening for item click events, on click a new activity will open for the details of the bill selected.
     * @see AdapterView
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id)
    {
        //Only rows for bills open the detail screen
        int numberBills = (currentBillAdapter == null ? -1 : currentBillAdapter.getCount());

        //Position 0 is the section header, so bill rows are 1 through numberBills
        if (position > 0 && position <= numberBills)
            startBillingDetailActivity(position);
    }

    /**
     * Starts the bill detail activity to show a specific bill for a patient
     * @param index The index of a bill in the adapter
     */
    private void startBillingDetailActivity(int index)
    {
        //Retrieve the bill details from adapter//bill list
        Object object = sectionAdapter.getItem(index);
        BillSummary bill = (BillSummary)object;

        Intent intent = new Intent(this, BillingDetailsActivity.class);
        intent.putExtra("SelectBill", bill);
        intent.putExtra("PaperlessStatus", summary.getPaperlessStatus().getID());
        intent.putExtra("PaperlessAllowCancel", summary.isAllowCancelPaperless());
        startActivityForResult(intent, REQUEST_CODE_BILL_DETAILS);
    }

    /**
     * Called from the pay bill button of a bill row
     * @param sender Sending view, tagged with the bill of its row
     */
    public void startBillPaymentActivity(View sender)
    {
        BillSummary bill = (BillSummary)sender.getTag();
        Intent intent = new Intent(this, BillPaymentActivity.class);
        // The context travels as an ordinal, so reordering PaymentContext changes what the
        // receiver sees.
        intent.putExtra("PaymentContext", BillPaymentActivity.PaymentContext.BillPayment.ordinal());
        intent.putExtra("SelectBill", bill);
        startActivityForResult(intent, REQUEST_CODE_BILL_PAYMENT);
    }

    /**
     * Releases the loading dialog and populates the screen using the information in the service object
     */
    @Override
    protected void displayData()
    {
        loader.setVisibility(View.GONE);
        if(summary.getBills() != null)
        {
            ArrayList<BillSummary> bills = summary.getBills().getObjectList();
            // An empty list adds no section at all. Only the empty message is shown.
            if (bills.size() > 0)
            {
                currentBillAdapter = new BillingListAdapter(this, bills);
                sectionAdapter.addList(getString(R.string.billing_currentbillssectiontitle), currentBillAdapter);
            }
            else
            {
                //Display the empty message so it shows up immediately and not after the paperless footer is done
                findViewById(R.id.BillingAccounts_Empty).setVisibility(View.VISIBLE);
            }
        }
        sectionAdapter.notifyDataSetChanged();
        // The section adapter is attached only after its lists are filled.
        view.setAdapter(sectionAdapter);//Set the section adapter to the UI element
        this.updatePaperlessFooter(summary.getPaperlessStatus());
        isDataDisplayed = true;
    }

    /**
     * Manages the paperless sign up control on screen
     * @param status The paperless status of the account
     */
    private void updatePaperlessFooter(PaperlessStatus status)
    {
        // Hidden first, so any other status, including null, leaves the footer hidden.
        this.paperlessSignup.setVisibility(View.GONE);
        if(status == PaperlessStatus.Declined || status == PaperlessStatus.NoResponse)
        {
            this.paperlessSignup.setVisibility(View.VISIBLE);
            // The listener is replaced on every call, so repeated updates never stack handlers.
            signupButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View clicked)
                {
                    Intent intent = new Intent(BillingActivity.this, PaperlessSignupActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PAPERLESS_SIGNUP);
                }
            });
        }
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return isDataDisplayed;
    }

    @Override
    protected boolean isDataReady()
    {
        // The screen can draw from either a restored summary or a completed load.
        return isStateRestored || isDataLoaded;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        //We're checking the request code to see if the intent should be parsed at all
        if(requestCode == REQUEST_CODE_BILL_DETAILS)
        {
            if(intent != null)
            {
                final Bundle bundle = intent.getExtras();
                if(bundle != null)
                {
                    // A payment or a read statement needs fresh data. Any other return only syncs
                    // the paperless status.
                    if(bundle.getBoolean("AccountPaymentMade") || bundle.getBoolean("StatementRead"))
                    {
                        //A payment was made or a statement was read, so reload
                        setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES);
                        // RESULT_CODE_UPDATE_ALERTS_YES is passed back to this activity's caller
                        // before the reload.
                        doReload();
                    }
                    else
                    {
                        //Reflect a possible paperless status change into the local store
                        parsePaperlessResponse(bundle, false);
                    }
                }
            }
        }
        //Bill payment screen
        else if(requestCode == REQUEST_CODE_BILL_PAYMENT)
        {
            //Check to see if the intent was a good result
            if(resultCode == BillPaymentActivity.RESULT_CODE_ACCOUNT_PAYMENT)
            {
                if(intent != null)
                {
                    Bundle bundle = intent.getExtras();
                    if(bundle != null && bundle.getBoolean("AccountPaymentMade"))
                    {
                        //Call the reload method and ramp up for another request
                        this.doReload();
                    }
                }
            }
        }
        //Paperless signup
        else if(requestCode == REQUEST_CODE_PAPERLESS_SIGNUP)
        {
            if(intent != null)
            {
                final Bundle bundle = intent.getExtras();
                // The status is applied only on RESULT_CODE_PAPERLESS_SIGNUP with
                // PaperlessSignupSuccess set.
                if(resultCode == PaperlessSignupActivity.RESULT_CODE_PAPERLESS_SIGNUP && bundle != null && bundle.getBoolean("PaperlessSignupSuccess"))
                {
                    parsePaperlessResponse(bundle, true);
                }
            }
        }
    }
    /**
     * Checks a bundle for the parameter "PaperlessStatus" and updates the footer and local store if the status has changed
     * @param bundle A bundle containing generic, untyped values passed between two routed android activities
     * @param displaySuccess True if we're supposed to display a success dialog for a paperless sign up
     */
    private void parsePaperlessResponse(Bundle bundle, boolean displaySuccess)
    {
        try
        {
            PaperlessStatus newStatus = PaperlessStatus.getEnum(bundle.getString("PaperlessStatus"));
            // The footer is touched only when the status actually changed.
            if(newStatus != summary.getPaperlessStatus())
            {
                summary.setPaperlessStatus(newStatus);
                //Apply the paperless state to the footer
                updatePaperlessFooter(newStatus);
            }
            // The success message depends only on the new status and the flag, even when the
            // status was already SignedUp.
            if(newStatus == PaperlessStatus.SignedUp && displaySuccess)
            {
                displayInfoMessage(getResources().getString(R.string.billing_paperlesssignupsuccessmessage), getResources().getString(R.string.generic_done), false);
            }
        }
        catch(Exception ignored){}
    }

    @Override
    protected void shcSetupTitle() {
        // The patient name is read from the session and cast to String for the title.
        getSupportActionBar().setTitle((String) Session.get("sPatientName"));
        getSupportActionBar().setSubtitle("Billing");
    }
}
