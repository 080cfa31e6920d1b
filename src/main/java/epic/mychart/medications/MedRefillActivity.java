/*
 * Collects and submits a refill request for medications chosen on an earlier screen. It loads
 * preferred pharmacies, lets the user pick a pharmacy, a delivery method, a pickup date and time
 * and a payment card, and checks these inputs before posting an XML request. A pharmacy comes back
 * through onActivityResult into didSelectPharmacy and then handleDeliveryMethodsDisplay. With
 * billing on, an asynchronous pre-authorization call runs before displayDeliveryMethods and
 * updateUI lay out the pickup or payment rows. The fields selectedPharmacyIndex,
 * selectedDeliveryMethod, isPickUpSelected, isPaymentRequired and selectedCard together drive
 * isValidInput, which also enables or disables the submit button. On submit, sendRefillRequest
 * posts the XML from getRefillRequestXML and passes the parsed reply to either the payment
 * confirmation screen or handleRefillResponse.
 */
package epic.mychart.medications;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.billing.BillPaymentActivity;
import epic.mychart.billing.BillPaymentRequest;
import epic.mychart.billing.BillingUtils;
import epic.mychart.billing.CreditCard;
import epic.mychart.billing.CreditCardsAndSettings;
import epic.mychart.billing.PaymentConfirmationActivity;
import epic.mychart.billing.PaymentResponse;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.fragments.WPDatePickerFragment;
import epic.mychart.fragments.WPTimePickerFragment;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.messages.ToastingLengthFilter;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * @class MedRefillActivity
 * @brief Activity for viewing and requesting medication refills
 *
 */
public class MedRefillActivity extends TitledMyChartActivity implements WPTimePickerFragment.WPTimePickerListener, WPDatePickerFragment.WPDatePickerListener,
        SHCNavigationButtonFragment.OnFragmentInteractionListener {
    // Request code for the CreditCard creation activity call
    private static final int REQUEST_CODE_SELECT_CREDIT_CARD = 1;

    // Request code for the Select Pharmacy activity call
    private static final int REQUEST_CODE_SELECT_PHARMACY = 0;

    // Keys for saving a pharmacy list to the bundle
    private static final String PARCEL_PHARMACY_LIST = "ParcelPharmacyList";
    /**
     * Bundle keys used by packInstanceState and unpackInstanceState; the pickup date-time is
     * stored as epoch milliseconds.
     */
    private static final String PARCEL_PICKUP_DATETIME = "PickupDateTime";
    private static final String PARCEL_SELECTED_PHARMACY_INDEX = "SelectedPharmacyIndex";
    private static final String PARCEL_ALLOW_FREETEXT_PHARMACY = "AllowFreeTextPharmacy";

    // These items get passed in through the previous activity in an intent
    public static final String FILL_PHARMACIES = "FillPharmacies";
    /**
     * Intent extra holding a pharmacy ID; when it equals the ID of a loaded pharmacy, that
     * pharmacy is preselected in handlePreferredPharmacyResponse.
     */
    public static final String COMMON_PHARMACY_ID = "CommonPharmacyID";
    /**
     * Intent extra with the order IDs to refill; each one is looked up in the session medication
     * list, and an empty list fails the first validation check.
     */
    public static final String MEDICATIONIDS_LIST = "MedicationIDsList";
    /**
     * Serves both as the status text compared case-insensitively in handleRefillResponse and as
     * the result extra key set in handlePaymentSuccess.
     */
    public static final String REFILL_SUCCESS = "Success";

    /**
     * The other statuses recognised in handleRefillResponse; any other status gets the generic
     * unknown-error message.
     */
    private static final String PICKUP_TIME_TOO_SOON = "PickupTimeTooSoon";
    private static final String PICKUP_TIME_OUTSIDE_WORKING_HOURS = "PickupTimeOutsideWorkingHours";

    //For refill comments max length
    private static final int REFILL_COMMENTS_LENGTH_MAX = 500;

    /**
     * Stored in the error variable of isValidInput when every check passes.
     */
    private static final int NO_VALIDATION_ERROR = -1;
    /**
     * -1 marks "nothing selected" for both selectedPharmacyIndex and selectedCardIndex. It is also
     * the default read from the pharmacy result in onActivityResult.
     */
    private static final int UNSPECIFIED = -1;

    // List of medications selected for refill
    private ArrayList<String> medicationIDsForRefill;

    // List of medications
    private ArrayList<Medication> medicationList;

    // List of pharmacies
    private ArrayList<Pharmacy> pharmacies;

    // Class for holding pre-auth information(Delivery charges, payment methods etc.)
    private MedRefillPaymentInfoResponse preAuthInfo;

    /**
     * Delivery method chosen from the selected pharmacy; null until chosen, reset whenever
     * selections are cleared, and kept across configuration changes through StorageObject rather
     * than the Bundle.
     */
    private DeliveryMethod selectedDeliveryMethod;
    private RelativeLayout deliveryMethodLayout;
    private TextView deliveryMethodView;
    private TextView paymentAmount;
    /**
     * Mailing address from the pharmacies response, shown only for mail or courier delivery; null
     * is allowed and hides the address row.
     */
    private String mailingAddress;
    private TextView mailingAddressView;
    private RelativeLayout paymentMethodLayout;
    private RelativeLayout paymentAmountLayout;
    private TextView paymentMethodName;
    private RelativeLayout pickupTimeLayout;
    private TextView pickupTimeView;
    private TextView pharmacyNameView;
    private View refillBody;

    // The message dialog for showing the selections for Delivery Methods(PickUp, Mail Order Or Courier).
    private SHCMessageDialog deliveryMethodDialog;

    // The list view for showing the delivery methods
    private ListView deliveryOptionsListView;

    // The adapter that binds the delivery methods to the list view
    private MedRefillDeliveryOptionListAdapter deliveryMethodsAdapter;

    // Flag indicating whether the pharmacies have been loaded
    private boolean isPharmacyLoaded;

    // If true, a free-text pharmacy may be entered
    private boolean allowFreeTextPharmacy;

    // The selected pharmacy index
    private int selectedPharmacyIndex;

    /**
     * Rebuilt from scratch by updateMedsDisplay each time, with one row per medication.
     */
    private TableLayout medsNameTableLayout;

    // The entered comments
    private EditText refillComments;

    // The loading view
    private View loadingView;

    // refill security is on
    private final boolean hasDirectRefillSecurity = WPUtil.isFeatureEnabled("MEDSDIRECTREFILL");

    // indicates if pre-auth has to be performed and payment provided
    private boolean isPaymentRequired;

    // Pick up option selected.
    private boolean isPickUpSelected;

    // The separator view for below delivery method
    private View deliveryMethodRowSeparator;

    // The separator view for below pick up date and time
    private View pickupTimeRowSeparator;

    // The separator view for below payment method
    private View paymentMethodRowSeparator;

    // The separator view for below payment amount
    private View paymentAmountRowSeparator;

    // Date and time
    private Date pickupDateTime;
    /**
     * Scratch calendar that onDatePicked creates and onTimePicked completes; launchTimePicker
     * reads it, so it must be set before the time picker opens.
     */
    private Calendar pickupDateCalendar;

    /**
     * Formatted pickup date and time that are sent in the refill request; they stay empty strings
     * until a time is chosen and again after resetTime.
     */
    private String pickupDate;
    private String pickupTime;

    // Billing feature enable value
    private boolean isBillingAvailable;

    // Payment Method Selected
    private WPCategory selectedPaymentMethod;

    // Response
    private MedicationRefillResponse refillResponse;

    // Cards and settings
    private CreditCardsAndSettings cardsAndSettings;

    // The selected card
    private CreditCard selectedCard;

    // The selected card index; UNSPECIFIED when no saved card is selected
    private int selectedCardIndex = UNSPECIFIED;

    // Number of saved cards on file
    private int savedCardCount;

    // The code for the security of the card
    private String securityCode;

    // Request refill button
    private Button requestButton;

    @Override
    public void onCreateInitialize(Bundle savedInstanceState) {
        // Resets the selection state before the layout is built. The medication list is read from
        // the session under the same key that updateMedsList writes back, and the IDs are read
        // from the launching intent; every later lookup depends on both.
        super.onCreateInitialize(savedInstanceState);
        selectedPharmacyIndex = UNSPECIFIED;
        pickupDate = "";
        pickupTime = "";
        // Together with hasDirectRefillSecurity, this decides whether pre-authorization is loaded,
        // which namespace the calls use and whether delivery and payment tags are written.
        isBillingAvailable = WPUtil.isFeatureAvailable2012(AuthenticateResponse.Available2012Features.Billing);

        medicationList = (ArrayList<Medication>)Session.get("MedicationsList");
        medicationIDsForRefill = getIntent().getExtras().getStringArrayList(MEDICATIONIDS_LIST);
    }

    @Override
    protected void setupBasicLayout()
    {
        // We save references to views in the basic layout because we will modify them.
        medsNameTableLayout = (TableLayout) findViewById(R.id.medicationrefill_medsTable);
        pharmacyNameView = (TextView) findViewById(R.id.medicationrefill_pharmacyName);
        pickupTimeView = (TextView) findViewById(R.id.medicationrefill_refillPickupTime);
        refillComments = (EditText) findViewById(R.id.medicationrefill_comments);
        refillBody = findViewById(R.id.medicationrefill_body);
        mailingAddressView = (TextView) findViewById(R.id.medicationrefill_refillMailingAddress);
        paymentMethodName = (TextView) findViewById(R.id.medicationrefill_paymentMethodName);
        paymentAmount = (TextView) findViewById(R.id.medicationrefill_paymentAmount);

        // Caps comments at REFILL_COMMENTS_LENGTH_MAX characters; the filter is given a message
        // formatted with that limit.
        refillComments.setFilters(new InputFilter[]{new ToastingLengthFilter(this, REFILL_COMMENTS_LENGTH_MAX,
                getString(R.string.medicationrefill_refillCommentsMaxlength, REFILL_COMMENTS_LENGTH_MAX))});
        deliveryMethodView = (TextView) findViewById(R.id.medicationrefill_refillDeliveryMethod);
        paymentMethodLayout = (RelativeLayout) findViewById(R.id.medicationrefill_selectPaymentMethod);
        pickupTimeLayout = (RelativeLayout) findViewById(R.id.medicationrefill_selectPickupTime);
        deliveryMethodLayout = (RelativeLayout) findViewById(R.id.medicationrefill_selectDeliveryMethod);
        paymentAmountLayout = (RelativeLayout) findViewById(R.id.medicationrefill_paymentAmountLayout);

        // The separator references
        deliveryMethodRowSeparator = findViewById(R.id.medicationrefill_rowSeparatorDeliveryMethod);
        paymentAmountRowSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentAmount);
        paymentMethodRowSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentMethod);
        pickupTimeRowSeparator = findViewById(R.id.medicationrefill_rowSeparatorPickupTime);

        // The delivery row is shown at once only when both billing and direct refill security are
        // on; in other cases displayDeliveryMethods or handleDeliveryMethodsDisplay set it later.
        if (isBillingAvailable && hasDirectRefillSecurity) {
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliveryMethodRowSeparator.setVisibility(View.VISIBLE);
        }

        setTitle(CustomStrings.get(this, CustomStrings.StringType.RxRefillDetailsHeader));
        // Prices are left out here because preAuthInfo is still null at this point.
        updateMedsDisplay(false);
        // Shows a pickup time restored by unpackInstanceState, or hides the pickup row when direct
        // refill security is off.
        updatePickupDateTimeDisplay();
        setupRequestButton();
    }

    private void setupRequestButton()
    {
        // The bottom button is the submit control; its taps arrive in onFragmentInteraction, and
        // enableRequestButton turns it on and off.
        setupBottomNavigationButton(R.id.navLayout, getString(R.string.submit_renewal_request));
    }

    /**
     * Formats pickupDateTime into pickupDate and pickupTime and shows them; a null pickupDateTime
     * leaves the strings and the text as they are.
     */
    private void updatePickupDateTimeDisplay() {
        if (hasDirectRefillSecurity) {
            if (pickupDateTime != null) {
                pickupDate = WPDate.DateToString(this, pickupDateTime);
                pickupTime = WPDate.DateToString(this, pickupDateTime, WPDate.DateFormatType.TIME);
                pickupTimeView.setText(getString(R.string.medicationrefill_pickupDateTime, pickupDate, pickupTime));
            }
        } else {
            // Without direct refill security there is no pickup scheduling, so pickupDate and
            // pickupTime keep their empty values.
            pickupTimeLayout.setVisibility(View.GONE);
        }
    }

    // Displays the contents of medicationIDsForRefill
    private void updateMedsDisplay(boolean displayPrices)
    {
        LayoutInflater inflater = getLayoutInflater();
        medsNameTableLayout.removeAllViews();
        // Priced rows are built from the pre-authorization order list rather than from
        // medicationIDsForRefill, so this listing follows what the server returned; in every other
        // case each requested ID gets a plain row.
        if(preAuthInfo != null && displayPrices) {
            ArrayList<MedRefillOrder> medicationRefillOrders = preAuthInfo.getMedRefillOrderList();
            if(medicationRefillOrders != null) {
                for(MedRefillOrder refillOrder : medicationRefillOrders) {
                    Medication med = MedicationUtil.getMedicationWithID(refillOrder.getOrderID(), medicationList);
                    TableRow row = (TableRow) inflater.inflate(R.layout.mednamewithprice, medsNameTableLayout, false);
                    TextView medTextView = (TextView) row.findViewById(R.id.medname);
                    // An order with an estimated price shows its summary and the formatted price
                    // through billing_medrefillmedname; an order without one shows only the
                    // summary.
                    if(refillOrder.getEstimatedPrice() != null) {
                        String priceStr = WPUtil.getFormattedCurrency(refillOrder.getEstimatedPrice());
                        medTextView.setText(getString(R.string.billing_medrefillmedname, MedicationDisplayManager.getMedicationSummary(med, this), priceStr));
                    } else {
                        medTextView.setText(MedicationDisplayManager.getMedicationSummary(med, this));
                    }
                    medsNameTableLayout.addView(row);
                }
            }
        } else {
            // Plain listing: each requested ID is resolved against medicationList and shown with
            // its summary.
            for(String medID: medicationIDsForRefill){
                Medication med = MedicationUtil.getMedicationWithID(medID, medicationList);
                TableRow row = (TableRow) inflater.inflate(R.layout.mednamewithprice, medsNameTableLayout, false);
                TextView nameView = (TextView) row.findViewById(R.id.medname);
                nameView.setText(MedicationDisplayManager.getMedicationSummary(med, this));
                medsNameTableLayout.addView(row);
            }
        }
    }

    @Override
    protected void doLoad() {
        // Loading covers only the pharmacy fetch; pre-authorization is requested later, once a
        // pharmacy has been chosen.
        getPreferredPharmacies();
    }

    @Override
    protected void displayData() {

        // Runs once the pharmacies are loaded and replays any restored card, delivery method and
        // pickup time through their did-select handlers, so the views match the state that
        // survived recreation.
        if (isPharmacyLoaded) {
            // If the pharmacy list is empty and free text pharmacy isn't allowed,
            // the user can't enter anything, so a message is displayed
            if (pharmacies.size() == 0 && !allowFreeTextPharmacy) {
                findViewById(R.id.medicationrefill_pharmaciesEmpty).setVisibility(View.VISIBLE);
                findViewById(R.id.medicationrefill_requestView).setVisibility(View.GONE);
                enableRequestButton(false);
            } else {
                // Without a selected pharmacy no further choice is possible, so submission stays
                // blocked.
                if(selectedPharmacyIndex != UNSPECIFIED) {
                    Pharmacy pharmacy = pharmacies.get(selectedPharmacyIndex);
                    pharmacyNameView.setText(pharmacy.getName());

                    if (cardsAndSettings != null) {
                        // Replays the card choice so the payment row shows the card's brand and
                        // last four digits again.
                        didSelectCreditCard(cardsAndSettings, selectedCardIndex, savedCardCount, securityCode);
                    }

                    if (selectedDeliveryMethod != null) {
                        didSelectDeliveryMethod(selectedDeliveryMethod);
                        if (selectedDeliveryMethod.getType() == DeliveryMethod.DeliveryMethodType.Pickup &&
                                pickupDateTime != null) {
                            // A restored pickup time is reapplied only when the restored delivery
                            // method is pickup.
                            didSelectPickupDateTime(pickupDateTime);
                        }
                    }
                } else {
                    enableRequestButton(false);
                }
            }
        }
        // disable refill button until all inputs are valid
        enableRequestButton(isValidInput(false/*displayAlert*/));
    }

    // Called when user finishes choosing meds and clicks the Refill button
    @Override
    public void onFragmentInteraction(int tag) {
        // The tag is not used; each tap validates with alerts shown and sends only when every
        // check passes.
        if (isValidInput(true/*displayAlert*/)) {
            sendRefillRequest();
        }
    }

    // Called when user taps on the dropdown to choose a pharmacy
    public void selectPharmacy(View view) {
        // Launches the pharmacy list activity, passing in the list of pharmacies
        Intent intent = new Intent(this, MedRefillPharmaciesListActivity.class);
        // The list screen receives the current list, the selected index and the free-text flag;
        // its result returns to onActivityResult under REQUEST_CODE_SELECT_PHARMACY.
        intent.putExtra("PharmaciesList", pharmacies);
        intent.putExtra("SelectedPharmacyIndex", selectedPharmacyIndex);
        intent.putExtra("AllowFreeTextPharmacy", allowFreeTextPharmacy);
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHARMACY);
    }

    //select a delivery method (PickUp, Mail Order or Courier)
    public void selectDeliveryMethod(View view) {
        // A pharmacy needs to be selected before this option is available
        if (selectedPharmacyIndex == UNSPECIFIED) {
            displayOkAlert(R.string.medicationrefill_pharmacyRequired);
            return;
        }

        // Only the selected pharmacy's methods are offered; if it has none, the tap does nothing.
        Pharmacy selectedPharmacy = pharmacies.get(selectedPharmacyIndex);
        ArrayList<DeliveryMethod> deliveryMethods = selectedPharmacy.getDeliverymethods();
        if (deliveryMethods != null) {
            // A new dialog and adapter are built on every tap, so no earlier list or check state
            // is carried over.
            deliveryMethodDialog = new SHCMessageDialog.Builder(this).setTitle(getResources().
                    getString(R.string.medicationrefill_deliveryMethod)).showTitleImage(false).setDialogType(SHCMessageDialog.DialogType.Confirm).create();
            deliveryMethodsAdapter = new MedRefillDeliveryOptionListAdapter(this, deliveryMethods);
            deliveryOptionsListView = deliveryMethodDialog.getListItemView();
            deliveryOptionsListView.setAdapter(deliveryMethodsAdapter);

            // AutoSelect the delivery option if there is only one
            if(deliveryMethods.size() == 1) {
                // With a single option it is checked, stored and laid out through updateUI before
                // the dialog opens; tapping it still goes through didSelectDeliveryMethod.
                deliveryOptionsListView.setItemChecked(0, true);
                selectedDeliveryMethod = deliveryMethods.get(0);
                updateUI(selectedDeliveryMethod.getType(), false);
            }

            deliveryOptionsListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap applies the method through didSelectDeliveryMethod, which updates the
                    // views and validation, and then closes the dialog.
                    DeliveryMethod selectedMethod = deliveryMethodsAdapter.getItem(position);
                    didSelectDeliveryMethod(selectedMethod);
                    deliveryMethodDialog.dismiss();
                }
            });

            deliveryMethodsAdapter.notifyDataSetChanged();
            deliveryMethodDialog.showWindow(view);
        }
    }

    // This is called when user taps on the dropdown to choose a payment method
    public void selectPaymentMethod(View view) {
        // A pharmacy needs to be selected before this option is available
        if (selectedPharmacyIndex == UNSPECIFIED) {
            this.displayOkAlert(R.string.medicationrefill_pharmacyRequired);
            return;
        }

        // A delivery method needs to be selected before this option is available
        if (selectedDeliveryMethod == null) {
            this.displayOkAlert(R.string.medicationrefill_deliveryMethodRequired);
            return;
        }

        // A method without payment methods needs no card, so the tap is ignored.
        if (selectedDeliveryMethod.getPaymentMethods() == null) {
            return;
        }
        startPaymentMethodSelectionActivity();
    }

    /**
     * updates UI according to the given delivery method type
     * @param deliveryMethodType The type of delivery method
     * @param selectionClearOperation If true, the delivery and payment selections are cleared instead
     */
    private void updateUI(DeliveryMethod.DeliveryMethodType deliveryMethodType, boolean selectionClearOperation) {
        // Clear mode ignores the type argument, which is why callers pass null. It hides the
        // pickup and payment rows and drops every delivery, payment and card choice, so a newly
        // chosen pharmacy does not inherit them.
        if (selectionClearOperation) {
            pickupTimeLayout.setVisibility(View.GONE);
            paymentMethodLayout.setVisibility(View.GONE);
            paymentAmountLayout.setVisibility(View.GONE);

            paymentMethodRowSeparator.setVisibility(View.GONE);
            paymentAmountRowSeparator.setVisibility(View.GONE);
            pickupTimeRowSeparator.setVisibility(View.GONE);

            // Clear the payment and delivery selections
            cardsAndSettings = null;
            savedCardCount = 0;
            selectedCardIndex = UNSPECIFIED;
            isPickUpSelected = false;
            paymentMethodName.setText(getString(R.string.generic_select));
            mailingAddressView.setVisibility(View.GONE);

            selectedDeliveryMethod = null;
            selectedPaymentMethod = null;
            selectedCard = null;
            isPaymentRequired = false;
            // Rechecks the inputs so the button reflects the cleared state; the return value is
            // not used.
            isValidInput(false /*displayAlert*/);
            return;
        }
        switch (deliveryMethodType) {
            // Pickup needs no payment, so the payment rows and prices are hidden; isPickUpSelected
            // lets isValidInput skip the delivery and payment checks.
            case Pickup:
                paymentMethodLayout.setVisibility(View.GONE);
                paymentMethodRowSeparator.setVisibility(View.GONE);
                paymentAmountLayout.setVisibility(View.GONE);
                paymentAmountRowSeparator.setVisibility(View.GONE);
                pickupTimeLayout.setVisibility(View.VISIBLE);
                pickupTimeRowSeparator.setVisibility(View.VISIBLE);
                updateMedsDisplay(false);
                updatePickupDateTimeDisplay();
                isPickUpSelected = true;
                mailingAddressView.setVisibility(View.GONE);
                enableRequestButton(isValidInput(false /*displayAlert*/) );
                isValidInput(false /*displayAlert*/);
                break;
            // Mail and courier are handled together; a payment section appears only when the
            // method offers payment methods and the total estimated price from pre-authorization
            // is above zero.
            case Mail:
            case Courier:
                pickupTimeLayout.setVisibility(View.GONE);
                pickupTimeRowSeparator.setVisibility(View.GONE);
                isPickUpSelected = false;

                if (selectedDeliveryMethod != null   && preAuthInfo != null) {
                    List<WPCategory> paymentMethods = selectedDeliveryMethod.getPaymentMethods();
                    // Show the cost of pre-authorization
                    if(paymentMethods != null && paymentMethods.size() > 0 && preAuthInfo.getTotalEstimatedPrice() != null && preAuthInfo.getTotalEstimatedPrice().compareTo(BigDecimal.ZERO) > 0) {
                        paymentAmountLayout.setVisibility(View.VISIBLE);
                        paymentAmountRowSeparator.setVisibility(View.VISIBLE);
                        String paymentAmt = WPUtil.getFormattedCurrency(preAuthInfo.getTotalEstimatedPrice());
                        paymentAmount.setText(paymentAmt);

                        paymentMethodLayout.setVisibility(View.VISIBLE);
                        paymentMethodRowSeparator.setVisibility(View.VISIBLE);
                        if(paymentMethods.size() == 1) {
                            selectedPaymentMethod =  paymentMethods.get(0);
                            updateMedsDisplay(true/*displayPrices*/);
                            isPaymentRequired = true;
                        }
                    } else {
                        // Nothing to charge: the payment rows and prices are hidden and the button
                        // is enabled directly instead of through isValidInput.
                        paymentAmountLayout.setVisibility(View.GONE);
                        paymentAmountRowSeparator.setVisibility(View.GONE);
                        paymentMethodLayout.setVisibility(View.GONE);
                        paymentMethodRowSeparator.setVisibility(View.GONE);
                        updateMedsDisplay(false/*displayPrices*/);
                        enableRequestButton(true);
                    }
                    // The address row appears only when an address came back with the pharmacies.
                    if (mailingAddress != null){
                        mailingAddressView.setVisibility(View.VISIBLE);
                        mailingAddressView.setText(mailingAddress);
                    } else {
                        mailingAddressView.setVisibility(View.GONE);
                    }
                } else {
                    // Without pre-authorization data, or with no method stored yet, only the plain
                    // medication list is redrawn.
                    updateMedsDisplay(false/*displayPrices*/);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Launch the payment method selection Activity
     */
    private void startPaymentMethodSelectionActivity() {

        // Nothing is launched unless the method offers payment methods and the total
        // pre-authorization amount is positive.
        if (selectedDeliveryMethod != null && selectedDeliveryMethod.getPaymentMethods() != null) {
            BigDecimal bigDecimalAmount = preAuthInfo.getTotalPreAuthorizationAmount();
            if(bigDecimalAmount.compareTo(BigDecimal.ZERO) > 0) {
                // If no method is chosen yet, the one whose index is 2 is used, the same index
                // treated below as credit card; if no such method exists the call returns.
                if (selectedPaymentMethod == null) {
                    for (WPCategory method : selectedDeliveryMethod.getPaymentMethods()) {
                        if (method.getIndex() == 2) {
                            selectedPaymentMethod = method;
                            break;
                        }
                    }
                    if (selectedPaymentMethod == null) {
                        return;
                    }
                }
                long paymentType = selectedPaymentMethod.getIndex();
                if(paymentType == 2) { //Credit Card
                    //We should start the Payment Activity
                    Intent details = new Intent(this, BillPaymentActivity.class);
                    // The payment screen is told it serves a refill and which pharmacy applies; an
                    // earlier card choice is sent along so it carries over.
                    details.putExtra("PaymentContext", BillPaymentActivity.PaymentContext.RxRefill.ordinal());
                    details.putExtra("SelectedPharmacy", pharmacies.get(selectedPharmacyIndex));
                    if (cardsAndSettings != null)
                    {
                        details.putExtra("CreditCardsAndSettings", cardsAndSettings);
                        details.putExtra("SelectedCardIndex", selectedCardIndex);
                        details.putExtra("SavedCardCount", savedCardCount);
                        details.putExtra("SecurityCode", securityCode);
                    }
                    // The chosen card comes back to onActivityResult under
                    // REQUEST_CODE_SELECT_CREDIT_CARD.
                    startActivityForResult(details, REQUEST_CODE_SELECT_CREDIT_CARD);
                }
            }
        }
    }

    // Called when user taps on the date and time picker for setting the pickup date and time
    public void selectPickupDateTime(View view) {
        // A pharmacy needs to be selected before this option is available
        if (selectedPharmacyIndex == UNSPECIFIED) {
            this.displayOkAlert(R.string.medicationrefill_pharmacyRequired);
            return;
        }
        // The date is picked first and onDatePicked opens the time picker next; false means no
        // past-date warning on the first open.
        launchDatePicker(false);
    }

    /**
     * Launch the Date picker for setting the date
     * @param pastDateSelected flag indicating the launch due to the selected past date
     */
    public void launchDatePicker(boolean pastDateSelected)
    {
        // Needs a selected pharmacy, whose opening hours become the picker message. The picker
        // starts on today, or on the pickup date already set.
        final Pharmacy pharmacy = pharmacies.get(selectedPharmacyIndex);
        Calendar minimumDate = Calendar.getInstance(WPLocale.getLocale());

        // If we are changing into an already set date and time, show that by default
        if (pickupDateTime != null) {
            minimumDate.setTime(pickupDateTime);
        }

        int year = minimumDate.get(Calendar.YEAR);
        int month = minimumDate.get(Calendar.MONTH);
        int day = minimumDate.get(Calendar.DAY_OF_MONTH);
        CharSequence message = getPickerMessage(pharmacy, pastDateSelected);
        // The fragment is asked for future dates, and onDatePicked still rejects past ones by
        // reopening this picker with pastDateSelected true.
        WPDatePickerFragment calendarFragment =
                new WPDatePickerFragment(year, month, day, WPDatePickerFragment.AllowedDateType.Future, null);
        calendarFragment.setMessage(message);
        calendarFragment.setAcceptButton(getString(R.string.generic_next));
        calendarFragment.show(getSupportFragmentManager(), "MedRefillActivity#launchDatePicker");
    }

    /**
     * Get the date or time picker message showing the pharmacy hours
     */
    public CharSequence getPickerMessage(final Pharmacy pharmacy, boolean pastDateSelected) {
        // Blank hours fall back to a no-hours string. After a past pick, the hours and the
        // pick-future error are merged through a format string, with the error in bold.
        String pharmacyHour = pharmacy.getHours();
        if (WPString.isNullOrWhiteSpace(pharmacyHour)) {
            pharmacyHour = getString(R.string.medicationrefill_noPharmacyHour);
        }
        CharSequence message = pharmacyHour;
        if(pastDateSelected) {
            message = WPUI.formatStrings(this, new String[]{pharmacyHour, getString(R.string.datetimepicker_errorPickFuture)},
                    R.string.wp_medicationrefill_datepicker_pastdateselected, new CharacterStyle[][] {
                            null,
                            new CharacterStyle[]{
                                    new StyleSpan(Typeface.BOLD)
                            }
                    });
        }

        return message;
    }

    //Refill Medication
    public void refillRequest(View view)
    {
        // Same path as the bottom button: validate with alerts shown, then send.
        if (isValidInput(true/*displayAlert*/)) {
            sendRefillRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SELECT_PHARMACY:
                if (resultCode == RESULT_OK) {
                    // A missing index reads as -1, meaning nothing selected. A free-text pharmacy
                    // arrives as a separate parcelable. Picking the same index as before returns
                    // at once, which keeps the current delivery and payment choices and skips the
                    // button update at the end.
                    int pharmacyIndex = data.getIntExtra("SelectedPharmacyIndex", UNSPECIFIED);
                    Pharmacy pharmacyEnteredByUser = (Pharmacy) data.getParcelableExtra("FreeTextPharmacy");
                    if (selectedPharmacyIndex == pharmacyIndex) {
                        return;
                    }
                    didSelectPharmacy(pharmacyIndex, pharmacyEnteredByUser);
                }
                break;
            case REQUEST_CODE_SELECT_CREDIT_CARD:
                if (resultCode == RESULT_OK)
                {
                    Bundle extras = data.getExtras();
                    // The card result carries the whole card state, which didSelectCreditCard
                    // stores and shows.
                    didSelectCreditCard((CreditCardsAndSettings) extras.getParcelable("CreditCardsAndSettings"),
                            extras.getInt("SelectedCardIndex"),
                            extras.getInt("SavedCardCount"),
                            extras.getString("SecurityCode"));
                }
                break;
        }
        // Every other path, including a cancelled result, rechecks the inputs and resets the
        // button.
        enableRequestButton(isValidInput(false /*displayAlert*/) );
    }

    /*
     * This is called when the user selects a credit card to pay with, or enters in a new one
     * cardsAndSettings    The credit cards and settings returned from the card selection
     * selectedCardIndex   Index of the selected saved card, or -1 if none
     * savedCardCount      Number of cards on file
     * securityCode        Security code (CVV) entered for the card
     */
    private void didSelectCreditCard(CreditCardsAndSettings cardsAndSettings, int selectedCardIndex, int savedCardCount,
                                     String securityCode) {
        // Everything is kept so that displayData can replay it after recreation and
        // startPaymentMethodSelectionActivity can send it back. An index of -1 means no saved card
        // was chosen, and selectedCard is then left as it was.
        this.cardsAndSettings = cardsAndSettings;
        this.selectedCardIndex = selectedCardIndex;
        this.savedCardCount = savedCardCount;
        this.securityCode = securityCode;
        if (selectedCardIndex > -1) {
            this.selectedCard = cardsAndSettings.getCards().get(selectedCardIndex);
        }

        if (selectedCard != null) {
            // Shows the card's brand name from BillingUtils and its last four digits, formatted
            // through medicationrefill_paymentMethodSelected.
            paymentMethodName.setText(getString(R.string.medicationrefill_paymentMethodSelected, getString(BillingUtils.getCardBrandNameResource(this.selectedCard.getBrand().getID())),
                    this.selectedCard.getLastFourDigits()));
        }
    }

    private void didSelectPharmacy(int pharmacyIndex, Pharmacy pharmacyEnteredByUser) {
        // The index is stored first in all three cases.
        selectedPharmacyIndex = pharmacyIndex;

        // Nothing selected: the label goes back to the select prompt and submission is blocked.
        if (selectedPharmacyIndex == UNSPECIFIED) {
            pharmacyNameView.setText(R.string.generic_select);
            enableRequestButton(false);
        } else if (pharmacyEnteredByUser != null) {
            // A free-text pharmacy is appended to the list after selectedPharmacyIndex has been
            // set. It has no delivery choice, so the delivery row is hidden and the screen
            // switches to pickup mode, which needs no delivery or payment.
            pharmacies.add(pharmacyEnteredByUser);
            pharmacyNameView.setText(pharmacyEnteredByUser.getName());
            deliveryMethodLayout.setVisibility(View.GONE);
            deliveryMethodRowSeparator.setVisibility(View.GONE);
            selectedDeliveryMethod = null;
            selectedCard = null;
            updateUI(DeliveryMethod.DeliveryMethodType.Pickup, false);
            // The button is enabled directly here, without running isValidInput.
            enableRequestButton(true);
        } else {
            Pharmacy pharmacy = pharmacies.get(pharmacyIndex);
            pharmacyNameView.setText(pharmacy.getName());
            // For a listed pharmacy, earlier delivery and payment choices are cleared first; its
            // delivery methods are then shown, possibly only after the asynchronous
            // pre-authorization call.
            updateUI(null, true);
            handleDeliveryMethodsDisplay(pharmacy);
        }
    }

    private void didSelectDeliveryMethod(DeliveryMethod deliveryMethod) {
         // Stores and labels the method, then lays out the screen for its type. isPaymentRequired
         // is set here from whether pre-authorization reports a positive total amount, and
         // updateUI may also set it when it picks the only payment method.
         selectedDeliveryMethod = deliveryMethod;
         deliveryMethodView.setText(MedicationDisplayManager.getDeliveryMethodName(this, deliveryMethod.getType()));

         if (deliveryMethod.getType() == DeliveryMethod.DeliveryMethodType.Pickup) {
             updateUI(DeliveryMethod.DeliveryMethodType.Pickup, false);
             mailingAddressView.setVisibility(View.GONE);
         } else if (deliveryMethod.getPaymentMethods() != null) {
             if (preAuthInfo != null && preAuthInfo.getTotalPreAuthorizationAmount() != null &&
                     preAuthInfo.getTotalPreAuthorizationAmount().compareTo(BigDecimal.ZERO) > 0) {
                 isPaymentRequired = true;
             } else {
                 isPaymentRequired = false;
             }
             updateUI(deliveryMethod.getType(), false);
             // Mail and courier show the address row; its text is filled below only when an
             // address exists.
             mailingAddressView.setVisibility(View.VISIBLE);
         } else {
             updateUI(deliveryMethod.getType(), false);
             mailingAddressView.setVisibility(View.VISIBLE);
         }

         // isShown is true only if the row and all its ancestors are visible, so a hidden row is
         // not written to.
         if(!WPString.isNullOrWhiteSpace(mailingAddress) && mailingAddressView.isShown()) {
             mailingAddressView.setText(mailingAddress);
         }

         enableRequestButton(isValidInput(false/*displayAlert*/) );
    }

    private void handleDeliveryMethodsDisplay(Pharmacy pharmacy) {
        // With billing on, pre-authorization data has to arrive first, so displayDeliveryMethods
        // runs from loadPreAuthInfo's callback; without billing it runs right away.
        if (hasDirectRefillSecurity) {
            if (isBillingAvailable) {
                loadPreAuthInfo();
            } else {
                displayDeliveryMethods(pharmacy);
            }
        } else { // direct refill security is off
            // Direct refill security is off: there is no delivery or payment step, so only the
            // medications and the pharmacy are validated.
            deliveryMethodLayout.setVisibility(View.GONE);
            deliveryMethodRowSeparator.setVisibility(View.GONE);
            mailingAddressView.setVisibility(View.GONE);
            selectedDeliveryMethod = null;
            updateUI(null, true);
        }
    }

    private void displayDeliveryMethods(Pharmacy pharmacy) {
        ArrayList<DeliveryMethod> deliveryMethods = pharmacy.getDeliverymethods();

        if (deliveryMethods != null) {
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliveryMethodRowSeparator.setVisibility(View.VISIBLE);

            // AutoSelect the delivery option if there is only one
            if(deliveryMethods.size() == 1) {
                // A single method is stored and laid out directly, without the dialog.
                deliveryMethodView.setText(MedicationDisplayManager.getDeliveryMethodName(this, deliveryMethods.get(0).getType())) ;
                selectedDeliveryMethod = deliveryMethods.get(0);
                updateUI(deliveryMethods.get(0).getType(), false);
            } else {
                // With several methods the user must pick one, and any earlier choices are
                // cleared.
                deliveryMethodView.setText(R.string.generic_select) ;
                mailingAddressView.setVisibility(View.GONE);
                updateUI(null, true);
            }
        } else { // no delivery methods
            // With no methods the screen is treated as pickup, so validation asks for no delivery
            // or payment.
            deliveryMethodLayout.setVisibility(View.GONE);
            deliveryMethodRowSeparator.setVisibility(View.GONE);
            mailingAddressView.setVisibility(View.GONE);
            selectedDeliveryMethod = null;
            updateUI(DeliveryMethod.DeliveryMethodType.Pickup, false);
        }
    }

    /**
     * Downloads the list of possible pharmacies
     */
    private void getPreferredPharmacies() {
        // The loading view replaces the form while pharmacies are fetched; the namespace follows
        // billing availability. Success goes to handlePreferredPharmacyResponse and failure to
        // handleFailedTask.
        showLoadingView(true);
        // Async task to load the preferred pharmacies
        WPAsyncTask<PreferredPharmaciesInformation> pharmaciesTask = new WPAsyncTask<>(this, new WPAsyncListener<PreferredPharmaciesInformation>() {

                    public void onTaskCompleted(PreferredPharmaciesInformation response) {
                        handlePreferredPharmacyResponse(response);
                    }

                    public void onTaskFailed(WPCallInformation e) {
                        handleFailedTask(e, true);
                    }
                }
        );
        if(isBillingAvailable) {
            pharmaciesTask.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
        } else {
            pharmaciesTask.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
        }

        // The task's own progress dialog is turned off; the inline loading view shown above is
        // used instead.
        pharmaciesTask.setShowDialog(false);
        pharmaciesTask.getObject("preferredPharmacies", null, PreferredPharmaciesInformation.class, "PreferredPharmaciesResponse");
    }

    private void handlePreferredPharmacyResponse(PreferredPharmaciesInformation response)
    {
        ArrayList<Pharmacy> pharmacyList = response.getPreferredPharmacies();
        // A null list becomes empty so that the size checks below and in displayData still work.
        if (pharmacyList == null) {
            pharmacyList = new ArrayList<>(0);
        }
        allowFreeTextPharmacy = response.isAllowFreeTextPharmacy();

        // When owning pharmacies are included, those from the intent are placed in front, skipping
        // ones already present (by equals) and, in integrated-only mode, ones that are not
        // integrated. Each is inserted at index 0, so intent pharmacies A then B end up as B, A,
        // followed by the preferred ones.
        if (response.isIncludeOwningPharmacy()) {
            pharmacies = getIntent().getExtras().getParcelableArrayList(FILL_PHARMACIES);
            for (Pharmacy pharmacy : pharmacies) {
                if ((!response.isIntegratedOnly() || pharmacy.isIntegrated()) &&
                        !pharmacyList.contains(pharmacy)) {
                    pharmacyList.add(0, pharmacy);
                }
            }
        }

        pharmacies = pharmacyList;
        if (pharmacies.size() > 0) {

            // Check if we have a common pharmacy
            String commonPharmacyID = getIntent().getExtras().getString(COMMON_PHARMACY_ID);
            // If the intent names a common pharmacy, the first one with that ID is selected and
            // its delivery methods are prepared; otherwise the user chooses.
            if (!WPString.isNullOrWhiteSpace(commonPharmacyID)) {
                // Look up the list, find the index of the pharmacy, and set the info
                Pharmacy pharmacyToSelect = null;
                int pharmacyIndex = 0;
                for (Pharmacy pharmacy : pharmacies) {
                    if (pharmacy.getID().equals(commonPharmacyID)) {
                        pharmacyToSelect = pharmacy;
                        selectedPharmacyIndex = pharmacyIndex;
                        break;
                    }
                    pharmacyIndex++;
                }

                if (pharmacyToSelect != null) {
                    handleDeliveryMethodsDisplay(pharmacyToSelect);
                    enableRequestButton(isValidInput(false /*displayAlert*/));
                }
            }
        }
        // The address is kept for mail and courier display; displayData then renders the loaded
        // state.
        mailingAddress = response.getMailingAddress();
        // This flag also controls isDataReady and whether packInstanceState saves the pharmacy
        // state.
        isPharmacyLoaded = true;
        showLoadingView(false);
        displayData();
    }

    private void loadPreAuthInfo() {

        // Needs at least one medication and a selected pharmacy; otherwise it returns without a
        // call, and the delivery methods stay hidden.
        if (medicationIDsForRefill.size() == 0 || selectedPharmacyIndex == UNSPECIFIED) {
            return;
        }

        // Async task to load the Pre Auth data
        WPAsyncTask<String> preAuth = new WPAsyncTask<>(this, new WPAsyncListener<String>() {

                    public void onTaskCompleted(String response) {
                        // The parsed result is stored before displayDeliveryMethods runs, because
                        // updateUI reads it for payment amounts and prices; the pharmacy is looked
                        // up by the index current when the call completes.
                        preAuthInfo = WPXML.parseObject(response, "RefillPaymentInformationResponse",
                                    MedRefillPaymentInfoResponse.class);
                        Pharmacy pharmacy = pharmacies.get(selectedPharmacyIndex);
                        displayDeliveryMethods(pharmacy);
                    }

                    public void onTaskFailed(WPCallInformation e) {
                        handleFailedTask(e, true);
                    }
                }
        );
        //force post to use 2012 service
        preAuth.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);

        //POST request to get the Payment info( Pre Auth info)
        preAuth.post("medication/refillpaymentinformation", getPreAuthRequestXML(), true);
    }

    private String getPreAuthRequestXML() {
        // Built by string concatenation: a root element, a MedicationOrders list with one OrderID
        // per requested medication, and the pharmacy ID, written empty when no pharmacy is
        // selected.
        StringBuilder preAuthRequestXML = new StringBuilder();
        preAuthRequestXML.append(WPXML.writeRoot("RefillPaymentInformationRequest", WPAsyncTask.Namespace.MyChart_2012_Service));

        // Write the parent Medications element
        preAuthRequestXML.append(WPXML.writeParent("MedicationOrders"));

        // Write the selected meds
        for (String medicationID : medicationIDsForRefill) {
            Medication med = MedicationUtil.getMedicationWithID(medicationID, medicationList);
            preAuthRequestXML.append(WPXML.writeRoot("MedicationForRefill", WPAsyncTask.Namespace.MyChart_2011_Service));
            preAuthRequestXML.append(WPXML.writeTag("OrderID", med.getID()));
            preAuthRequestXML.append(WPXML.closeParent("MedicationForRefill"));
        }

        // Close the Parent Medications element and write the other tags
        preAuthRequestXML.append(WPXML.closeParent("MedicationOrders"))
                .append(WPXML.writeTag("PharmacyID", (selectedPharmacyIndex != UNSPECIFIED) ? pharmacies.get(selectedPharmacyIndex).getID() : ""))
                .append(WPXML.closeParent("RefillPaymentInformationRequest"));
        return preAuthRequestXML.toString();
    }

    // Checks that medications, a pharmacy and, if needed, a delivery and payment method are selected
    private boolean isValidInput(boolean displayAlert) {

        // Checks run in a fixed order and stop at the first failure: medications, then pharmacy,
        // then, with direct refill security, a delivery method and a card. Pickup skips both of
        // the last two. Every call also sets the button, so callers run it even when they ignore
        // the result.
        int errorMessage = NO_VALIDATION_ERROR;

        if (medicationIDsForRefill.size() == 0) {
            errorMessage = R.string.medicationrefill_noMedsSelected;
        } else if (selectedPharmacyIndex == UNSPECIFIED) {
            errorMessage = R.string.medicationrefill_pharmacyRequired;
        } else if (hasDirectRefillSecurity) {
            if (selectedDeliveryMethod == null && !isPickUpSelected) {
                errorMessage = R.string.medicationrefill_deliveryMethodRequired;
            } else if (selectedCard == null && !isPickUpSelected &&
                    selectedDeliveryMethod.getPaymentMethods() != null && isPaymentRequired) {
                errorMessage = R.string.medicationrefill_paymentMethodRequired;
            }
        }

        if (errorMessage != NO_VALIDATION_ERROR) {
            if (displayAlert) {
                displayOkAlert(errorMessage);
            }
            enableRequestButton(false);
            return false;
        } else {
            enableRequestButton(true);
        }

        return true;
    }

    private void handleRefillResponse(MedicationRefillResponse response) {
        // Assume general error unless we get a status code that indicates either
        // error or success
        int messageId;
        // A null response maps to the refill-failed message, a null status to an unknown error,
        // and the three known statuses to their own messages, compared case-insensitively.
        boolean success = false;

        if(response != null) {
            String status = response.getStatus();
            if (status != null) {
                if (status.equalsIgnoreCase(REFILL_SUCCESS)) {
                    messageId = R.string.medicationrefill_refillSucess;
                    success = true;
                } else if (status.equalsIgnoreCase(PICKUP_TIME_TOO_SOON)) {
                    messageId = R.string.medicationrefill_pickupTimeTooSoon;
                } else if (status.equalsIgnoreCase(PICKUP_TIME_OUTSIDE_WORKING_HOURS)) {
                    messageId = R.string.medicationrefill_pickupTimeOutsideWorkingHours;
                } else {
                    messageId = R.string.medicationrefill_refillUnknownError;
                }
                // The medication list is updated for every non-null status, not only for success.
                updateMedsList(response.getRefilledMedications(), response.getRARMedications());
            } else {
                messageId = R.string.medicationrefill_refillUnknownError;
            }
        } else {
            messageId = R.string.medicationrefill_refillFail;
        }

        // Success shows a titled popup; every other outcome shows an OK alert and keeps the form
        // open.
        if (success) {
            SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(this).
                setTitle(getResources().getString(R.string.medicationrefill_refillMedsTitle)).
                setMessage(getResources().getString(messageId)).create();
            displayPopupMessage(messageDialog, false);
        } else {
            displayOkAlert(messageId);
        }
    }

    // When the popup message disappears, activity can close
    @Override
    protected void windowMessageDismissed() {
        closeActivity();
    }

    /**
     * Updates the meds list with the refill results
     * @param refilledMeds The list of refilled medications
     * @param rarMeds The list of RAR medications
     */
    private void updateMedsList(ArrayList<Medication> refilledMeds, ArrayList<Medication> rarMeds) {
        // We'll get data for each med by looking up in the meds list
        for (String medicationID : medicationIDsForRefill) {
            // Each requested medication is matched with indexOf, which relies on
            // Medication.equals; the refilled list is searched first and the pending list only
            // when there is no match.
            Medication newMed, med = MedicationUtil.getMedicationWithID(medicationID, medicationList);

            newMed = null;

            int i = refilledMeds.indexOf(med);
            if (i != -1) {
                newMed = refilledMeds.get(i);
            }

            if (newMed == null) {
                i = rarMeds.indexOf(med);
                if (i != -1) {
                    newMed = rarMeds.get(i);
                }
            }

            // For each med, set the appropriate parameters to tell
            // the Med list we've posted. Also set the given can refill param
            if (newMed != null) {
                // Copies the refreshed refill fields onto the session object; a medication with a
                // pending refill is also marked as not refillable.
                med.setLastUpdateInstant(newMed.getLastUpdateInstant());
                med.setRefillPendingStatus(newMed.getRefillPendingStatus());
                med.setHasPendingRefill(newMed.hasPendingRefill());
                med.setRefillsRemaining(newMed.getRefillsRemaining());
                
                if (med.hasPendingRefill()) {
                    med.setCanRefill(false);
                }
            }
        }

        // Stored back under the key read in onCreateInitialize, so later reads of the session list
        // see the updated entries.
        Session.remove("MedicationsList");
        Session.add("MedicationsList", medicationList);
    }

    // Closes the activity, returning the user to the medications activity
    private void closeActivity() {
            // Starts the standalone medications screen through MainActivity instead of finishing
            // this activity.
            startActivity(MainActivity.makeMedicationsStandaloneIntent(this));
    }

    private String getRefillRequestXML()
    {
        // The root namespace follows billing availability, while the medication, pharmacy, date,
        // time and comment tags are written in the 2011 namespace.
        String requestXML = "";
        try {
            WPAsyncTask.Namespace namespace = isBillingAvailable ? WPAsyncTask.Namespace.MyChart_2012_Service : WPAsyncTask.Namespace.MyChart_2011_Service;
            WPXMLSerializer writer = new WPXMLSerializer(namespace);
            writer.startDocument();
            writer.startTag("MedicationRefill");

            writer.startTag("MedicationsForRefill", WPAsyncTask.Namespace.MyChart_2011_Service);
            for (String medicationID : medicationIDsForRefill) {
                Medication med = MedicationUtil.getMedicationWithID(medicationID, medicationList);
                writer.startTag("MedicationForRefill", WPAsyncTask.Namespace.MyChart_2011_Service);
                writer.writeTag("OrderID", med.getID(), WPAsyncTask.Namespace.MyChart_2011_Service);
                // Include the last update instant the app has for the medication
                writer.writeTag("LastUpdateInstant", med.getLastUpdateInstant(), WPAsyncTask.Namespace.MyChart_2011_Service);
                writer.endTag("MedicationForRefill", WPAsyncTask.Namespace.MyChart_2011_Service);
            }
            writer.endTag("MedicationsForRefill", WPAsyncTask.Namespace.MyChart_2011_Service);

            // A selected pharmacy always sends its name, but only a listed one sends its ID, so a
            // user-entered pharmacy is identified by name alone.
            String pharmacyID = "";
            String pharmacyName = "";
            if (selectedPharmacyIndex != UNSPECIFIED)
            {
                Pharmacy pharmacy = pharmacies.get(selectedPharmacyIndex);
                pharmacyName = pharmacy.getName();
                if (!pharmacy.isUserEntered()) {
                     pharmacyID = pharmacy.getID();
                }
            }
            writer.writeTag("PharmacyID", pharmacyID, WPAsyncTask.Namespace.MyChart_2011_Service);
            writer.writeTag("PharmacyName", pharmacyName, WPAsyncTask.Namespace.MyChart_2011_Service);
            // Date and Time hold the formatted pickup strings, which stay empty when no pickup
            // time was chosen.
            writer.writeTag( "Date", pickupDate, WPAsyncTask.Namespace.MyChart_2011_Service);
            writer.writeTag( "Time", pickupTime, WPAsyncTask.Namespace.MyChart_2011_Service);
            writer.writeTag("Comments", refillComments.getText().toString(), WPAsyncTask.Namespace.MyChart_2011_Service);

            // Delivery and payment tags are written only when billing and direct refill security
            // are both on.
            if(isBillingAvailable && hasDirectRefillSecurity) {
                //write delivery method
                writer.writeTag("DeliveryMethod", selectedDeliveryMethod != null ? Integer.toString(selectedDeliveryMethod.getType().getID()) : "1", WPAsyncTask.Namespace.MyChart_2011_Service);

                // Card payment details are sent only for non-pickup delivery with a chosen payment
                // method and a positive pre-authorization total; in all other cases Amount is
                // written as 0.
                if(!isPickUpSelected && selectedPaymentMethod != null && preAuthInfo.getTotalPreAuthorizationAmount().compareTo(BigDecimal.ZERO) > 0) {
                    //write payment method
                    writer.writeTag("PaymentMethod", selectedPaymentMethod.getID(), WPAsyncTask.Namespace.MyChart_2011_Service);
                    writer.writeTag("Amount", preAuthInfo.getTotalPreAuthorizationAmount().toString());
                    // A card without an EVP ID is written out in full; otherwise only its ID is sent
                    if (this.selectedCard.getEvpID() == -1) {
                        this.selectedCard.writeXML(writer);
                        writer.writeTag("StoreCard", Boolean.toString(this.selectedCard.isSaveCard()));
                    } else {
                        writer.writeTag("CardID", Integer.toString(this.selectedCard.getEvpID()));
                        writer.writeTag("StoreCard", Boolean.toString(false));
                    }
                    writer.writeTag("Cvv", this.securityCode);
                    writer.writeTag("Workflow", Integer.toString(BillPaymentRequest.PaymentWorkflow.MedRefill.ordinal()));
                    writer.writeTag("TransactionType", "1");
                } else {
                    writer.writeTag("Amount","0");
                }
            }
            writer.endTag("MedicationRefill");
            writer.endDocument();

            requestXML = writer.toString();
        } catch (Exception e) {
            // We had an exception serializing the XML, so a general error will show
            WPCallInformation callInformation = new WPCallInformation();
            callInformation.setException(e);
            handleFailedTask(callInformation, false);
        }

        return requestXML;
    }

    @Override
	protected void packInstanceState(Bundle outState)
    {
        // Pharmacy state is saved only after loading, and the pickup time as milliseconds; the
        // delivery method goes through packNonConfigurationInstance instead, and card choices are
        // not saved here.
        if (isPharmacyLoaded) {
            outState.putParcelableArrayList(PARCEL_PHARMACY_LIST, pharmacies);
            outState.putInt(PARCEL_SELECTED_PHARMACY_INDEX, selectedPharmacyIndex);
            outState.putBoolean(PARCEL_ALLOW_FREETEXT_PHARMACY, allowFreeTextPharmacy);
        }
        if (pickupDateTime != null) {
            outState.putLong(PARCEL_PICKUP_DATETIME, pickupDateTime.getTime());
        }
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {
        // Check to see if a list of pharmacies has been saved in the bundle
        ArrayList<Pharmacy> parcelPharmacyList = savedInstanceState.getParcelableArrayList(PARCEL_PHARMACY_LIST);
        // A missing or empty list leaves isPharmacyLoaded false, so isDataReady keeps reporting
        // not ready.
        if (parcelPharmacyList != null && parcelPharmacyList.size() > 0) {
            pharmacies = parcelPharmacyList;
            selectedPharmacyIndex = savedInstanceState.getInt(PARCEL_SELECTED_PHARMACY_INDEX);
            allowFreeTextPharmacy = savedInstanceState.getBoolean(PARCEL_ALLOW_FREETEXT_PHARMACY);
            isPharmacyLoaded = true;
        }

        // Zero, the value returned for a missing key, is read as no saved pickup time.
        long timeInMS = savedInstanceState.getLong(PARCEL_PICKUP_DATETIME);
        if(timeInMS != 0) {
            pickupDateTime = new Date(timeInMS);
        }
    }

    // Sends the request via an async task
    private void sendRefillRequest() {

        WPAsyncTask<String> refill = new WPAsyncTask<>(this, getString(R.string.medicationrefill_sendingRequest),
                new WPAsyncListener<String>() {

                    public void onTaskCompleted(final String response) {
                        refillResponse = WPXML.parseObject(response, "MedicationRefillResponse",
                                MedicationRefillResponse.class);
                        // With billing and direct refill security, a paid non-pickup refill is
                        // judged by the payment result code: 1 updates the medications and opens
                        // the confirmation, 2 and 101 show the declined and posting-failed alerts,
                        // and any other code shows nothing. All other replies go to
                        // handleRefillResponse.
                        if(isBillingAvailable  && hasDirectRefillSecurity) {
                            if (refillResponse != null) {
                                PaymentResponse payResponse = refillResponse.getPaymentResponse();

                                if(selectedPaymentMethod != null &&
                                        (preAuthInfo.getTotalPreAuthorizationAmount().compareTo(BigDecimal.ZERO) > 0 &&
                                                selectedDeliveryMethod.getType() != DeliveryMethod.DeliveryMethodType.Pickup)) {
                                    if (payResponse.getResultCode() == 1)
                                    {
                                        updateMedsList(refillResponse.getRefilledMedications(), refillResponse.getRARMedications());
                                        handlePaymentSuccess(payResponse);
                                    } else if (payResponse.getResultCode() == 2) {
                                        displayOkAlert(R.string.billing_paymentdeclined);
                                    } else if (payResponse.getResultCode() == 101) {
                                        displayOkAlert(R.string.billing_paymentpostingfailed);
                                    }
                                } else {
                                    handleRefillResponse(refillResponse);
                                }
                            } else {
                                displayOkAlert(R.string.medicationrefill_refillUnknownError);
                            }
                        } else {
                            handleRefillResponse(refillResponse);
                        }
                    }

                    public void onTaskFailed(WPCallInformation e) {
                        handleFailedTask(e, true);
                    }
                }
        );

        // The body is built before the post; a serialization failure has already been reported by
        // the time the request is sent.
        String xmlBody = getRefillRequestXML();
        refill.setShowDialog(true);

        if(isBillingAvailable) {
            refill.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
        } else {
            refill.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
        }

        // The namespace follows billing availability, the same rule used by the pharmacies fetch.
        refill.post("medication/refillRequest", xmlBody, true);
    }

    private void handlePaymentSuccess(PaymentResponse payResponse) {
        // Opens the confirmation screen with the card, payment, refill and medication details,
        // then returns RESULT_OK with the Success extra set to 1 and finishes this activity.
        Intent returnPreviousActivityIntent = new Intent(this, PaymentConfirmationActivity.class);
        returnPreviousActivityIntent.putExtra("CreditCard", selectedCard);
        returnPreviousActivityIntent.putExtra("ConfirmationDetails", payResponse);
        returnPreviousActivityIntent.putExtra("PaymentContext", BillPaymentActivity.PaymentContext.RxRefill.ordinal());
        returnPreviousActivityIntent.putExtra("RefillPaymentResponse", refillResponse);
        returnPreviousActivityIntent.putStringArrayListExtra("SelectedMeds", medicationIDsForRefill);
        returnPreviousActivityIntent.putExtra("RefillAuthAmount", preAuthInfo.getTotalEstimatedPrice().toString());

        startActivity(returnPreviousActivityIntent);

        Intent resultIntent = new Intent();
        resultIntent.putExtra(REFILL_SUCCESS, 1);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK,resultIntent);
        finish();
    }

    private void enableRequestButton(boolean state) {
        // buttonFragment is the bottom navigation button set up in setupRequestButton.
        buttonFragment.setEnabled(state);
    }

    /**
     * Carries the delivery method across configuration changes through the non-configuration
     * instance, since packInstanceState does not write it to the Bundle.
     */
    private class StorageObject
    {
        // Selected Delivery Method
        DeliveryMethod selectedDeliveryMethod;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        StorageObject retVal = new StorageObject();
        retVal.selectedDeliveryMethod = selectedDeliveryMethod;
        return retVal;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastNonConfigurationInstance) {
        // Any other object is ignored, and true is returned in every case.
        if (lastNonConfigurationInstance instanceof StorageObject) {
            selectedDeliveryMethod = ((StorageObject) lastNonConfigurationInstance).selectedDeliveryMethod;
        }
        return true;
    }


    protected boolean isDataDisplayed() {
        // Returns false unconditionally; readiness depends only on isPharmacyLoaded.
        return false;
    }

    protected boolean isDataReady() {
        return isPharmacyLoaded;
    }

    protected int layoutID(){
        return R.layout.medicationrefill;
    }

    /**
     * This function controls whether we display the loading view
     * @param showLoading  If true the loading view is enabled and the scroll view is turned off.
     *                     If false the loading view is disabled and the scroll view is turned on.
     */

    private void showLoadingView(boolean showLoading)
    {
        // The first call inflates the loading layout into the root view and keeps its container;
        // later calls only toggle its visibility. The form body is hidden while loading and shown
        // again afterwards.
        if(showLoading) {
            // Here we will populate and show the loading view
            if (loadingView == null) {
                loadingView = (getLayoutInflater().inflate(R.layout.loadingdialog,
                        (ViewGroup) findViewById(R.id.medicationRefillRoot)).findViewById(R.id.Loading_Container));
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }

             refillBody.setVisibility(View.GONE);
        } else {
            // Here we will hide the loading view
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
             refillBody.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDateDismissed() {

    }

    @Override
    public boolean onDatePicked(WPDatePickerFragment dialogFragment, int year, int month, int day) {
        // Negative values mean the selection was cleared, so the pickup time is reset. Otherwise
        // the chosen day, which keeps the current time of day, is compared to one millisecond
        // before today's midnight: any hour today passes and opens the time picker, while
        // yesterday reopens the date picker with the past-date message.
        if (year >= 0 && month >= 0 && day >= 0) {
            pickupDateCalendar = Calendar.getInstance(WPLocale.getLocale());
            pickupDateCalendar.set(Calendar.YEAR, year);
            pickupDateCalendar.set(Calendar.MONTH, month);
            pickupDateCalendar.set(Calendar.DAY_OF_MONTH, day);
            Calendar today = Calendar.getInstance(WPLocale.getLocale());
            WPDate.stripTimeFromCalendar(today);
            // We subtract 1 millisecond from the start of today to allow the use of today's date as a valid date.
            today.add(Calendar.MILLISECOND, -1);
            if (pickupDateCalendar.before(today)) {
                launchDatePicker(true);
            } else {
                launchTimePicker(false);
            }
        } else {
            resetTime();
        }
        return true;
    }

    // Called if the user taps the cancel selection button
    public void resetTime() {
        // Clears the instant, both formatted strings and the scratch calendar, and puts the select
        // prompt back in the pickup row.
        pickupDateTime = null;
        pickupDate = "";
        pickupTime = "";
        pickupDateCalendar = null;
        pickupTimeView.setText(R.string.generic_select);
    }

    @Override
    public void onTimeDismissed(boolean changeButtonPressed) {

    }

    /**
     * Launch the time picker for setting the time
     * @param pastTimeSelected flag indicating the launch due to the selected past time
     */
    public void launchTimePicker(boolean pastTimeSelected)
    {
        // If the chosen day is today, only future times are offered. The starting hour and minute
        // come from the existing pickup time, or from now, and the title shows the chosen date in
        // relative form.
        final Pharmacy pharmacy = pharmacies.get(selectedPharmacyIndex);
        WPTimePickerFragment.AllowedTimeType timeType = WPTimePickerFragment.AllowedTimeType.All;
        if (WPDate.isToday(pickupDateCalendar.getTime())) {
            timeType = WPTimePickerFragment.AllowedTimeType.Future;
        }
        Calendar input = Calendar.getInstance(WPLocale.getLocale());

        // If we are changing into an already set date and time, show that by default
        if (pickupDateTime != null) {
            input.setTime(pickupDateTime);
        }

        int hour = input.get(Calendar.HOUR_OF_DAY);
        int minute = input.get(Calendar.MINUTE);
        CharSequence message = getPickerMessage(pharmacy, pastTimeSelected);

        WPTimePickerFragment timeFragment = new WPTimePickerFragment(hour, minute, timeType, null);
        timeFragment.setMessage(message);

        String shortDate = WPDate.DateToString(this, pickupDateCalendar.getTime(), WPDate.DateFormatType.RELATIVE);
        timeFragment.setTitle(shortDate);
        timeFragment.show(getSupportFragmentManager(), "MedRefillActivity#launchTimePicker");
    }

    // Called when the user confirms the time selected
    @Override
    public boolean onTimePicked(WPTimePickerFragment timePicker, int hour, int minute) {
        // Applies the hour and minute to the day chosen in onDatePicked and compares the result to
        // now; for example, 09:00 today picked at 10:00 reopens the time picker with the warning.
        // Seconds keep whatever value the calendar had when it was created.
        if (hour >= 0 && minute >= 0) {
            pickupDateCalendar.set(Calendar.HOUR_OF_DAY, hour);
            pickupDateCalendar.set(Calendar.MINUTE, minute);
            Calendar now = Calendar.getInstance(WPLocale.getLocale());
            if(pickupDateCalendar.before(now)) {
                launchTimePicker(true);
            } else {
                didSelectPickupDateTime(pickupDateCalendar.getTime());
            }
        } else {
            resetTime();
        }
        return true;
    }

    private void didSelectPickupDateTime(Date date) {
        // Stores the instant and the formatted strings used in the request and shows them;
        // displayData also calls this to restore a saved pickup time.
        pickupDateTime = date;
        pickupDate = WPDate.DateToString(this, pickupDateTime);
        pickupTime = WPDate.DateToString(this, pickupDateTime, WPDate.DateFormatType.TIME);
        pickupTimeView.setText(getString(R.string.medicationrefill_pickupDateTime, pickupDate, pickupTime));
    }
}
