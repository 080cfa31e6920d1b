/*
 * Shows the confirmation screen after a payment in one of three contexts: bill payment, copay or
 * medication refill. onCreateInitialize reads the intent extras into fields, picking which extras
 * to read by the PaymentContext. setupBasicLayout first fills the views for that context through
 * one of three helpers, then fills the shared rows: amount, authorization code, date and payment
 * method details. In the refill context, both the done button and finish start
 * MedicationsActivity. Nothing is fetched or saved; the load and display hooks only set flags.
 */
package epic.mychart.billing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.medications.Medication;
import epic.mychart.medications.MedicationDisplayManager;
import epic.mychart.medications.MedicationRefillResponse;
import epic.mychart.medications.MedicationUtil;
import epic.mychart.medications.MedicationsActivity;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class PaymentConfirmationActivity extends TitledMyChartActivity
{
	// Codes for intent extras.
	public static final String PAYMENT_CONTEXT = "PaymentContext";
	public static final String CONFIRMATION_DETAILS = "ConfirmationDetails";
	public static final String SELECT_BILL = "SelectBill";
	public static final String CREDIT_CARD = "CreditCard";
	public static final String SELECTED_APPOINTMENT = "SelectedAppt";
	public static final String SELECTED_MEDS = "SelectedMeds";
	public static final String REFILL_PAYMENT_RESPONSE = "RefillPaymentResponse";
	/**
	 * Read as a string and parsed with new BigDecimal, so the sender must put a plain decimal
	 * string under this key.
	 */
	public static final String REFILL_AUTH_AMOUNT = "RefillAuthAmount";

	// Variables for unpacking the state of the activity
	/**
	 * Activity state: Whether or not data is loaded for the activity.
	 */
	private boolean isDataLoaded;
	
	/**
	 * Activity state: Whether or not data is displayed for the activity.
	 */
	private boolean isDataDisplayed;
	
	/**
	 * The account which the user is currently viewing.
	 */
	private Account currentAccount;
	/**
	 * Set only in the RxRefill context, where it is shown instead of the payment response's
	 * amount.
	 */
	private BigDecimal refillAuthAmount;
	
	/**
	 * Only the fields that belong to the current context are filled: the bill summary for
	 * BillPayment, the appointment for CopayPayment, and the medication list plus refill response
	 * for RxRefill. The others stay null.
	 */
	private BillSummary currentBillSummary;
	private Appointment currentAppointment;
	private ArrayList<Medication> medicationList;
	private PaymentResponse paymentResponse;
	private MedicationRefillResponse refillPaymentResponse;
	private BillPaymentActivity.PaymentContext paymentContext;
	
	/**
	 * True when the response has no account type title. It chooses between card and bank account
	 * wording, and between card and bank details. It stays false if no response extra is present.
	 */
	private boolean isCardPayment;
	private TextView successMessage;
	
	@Override
	public void onCreateInitialize(Bundle savedInstanceState)
	{
		super.onCreateInitialize(savedInstanceState);

		// Get anything that was passed through the intent in order to use it.
		Bundle extras = getIntent().getExtras();
		// Every later layout step reads the fields set here, so the launching intent must carry
		// the context and confirmation extras.
		if (extras != null)
		{
			paymentResponse = extras.getParcelable(CONFIRMATION_DETAILS);
			if (paymentResponse != null)
			{
				// TextUtils.isEmpty is true for both null and "". A bank account payment carries
				// an account type title, and that title is later shown in the expiration date
				// slot.
				isCardPayment = TextUtils.isEmpty(paymentResponse.getAccountTypeTitle());
			}
			// getInt returns 0 for a missing key, which selects the first PaymentContext constant.
			// An index outside values() throws ArrayIndexOutOfBoundsException.
			int selectedContextIndex = extras.getInt(PAYMENT_CONTEXT);
			paymentContext = BillPaymentActivity.PaymentContext.values()[selectedContextIndex];
			
			switch(paymentContext)
			{
			case BillPayment:
				currentBillSummary = extras.getParcelable(SELECT_BILL);
				break;
			case CopayPayment:
				currentAppointment = extras.getParcelable(SELECTED_APPOINTMENT);
				break;
			case RxRefill:
				// The full medication list comes from Session rather than the intent. It is used
				// to look up each refilled medication by ID when the table is built.
				medicationList = (ArrayList<Medication>) Session.get("MedicationsList");
				refillPaymentResponse = extras.getParcelable(REFILL_PAYMENT_RESPONSE);
				// For example, "12.50" becomes 12.50. A non-numeric string throws
				// NumberFormatException.
				refillAuthAmount = new BigDecimal(extras.getString(REFILL_AUTH_AMOUNT));	
				break;				
			}
		}
	}

	@Override
	protected void setupBasicLayout()
	{
		setTitle(getString(R.string.billing_paymentconfirmationtitle));
		
		successMessage = (TextView) findViewById(R.id.PaymentConfirmation_SuccessMessage);
		
		// The context-specific header views are filled before the shared amount, code, date and
		// payment method rows below.
		switch(paymentContext)
		{
		case BillPayment:
			setupBasicLayoutBillPay();
			break;
		case CopayPayment:
			setupBasicLayoutCopay();
			break;
		case RxRefill:
			setupBasicLayoutMedRefill();
			break;
		}
		
		if (paymentContext == BillPaymentActivity.PaymentContext.RxRefill)
		{
			TextView confirmationAmount = (TextView) findViewById(R.id.PaymentConfirmation_Amount);
			confirmationAmount.setText(WPUtil.getFormattedCurrency(refillAuthAmount));
		}
		else
		{
			String amountToDisplay = paymentResponse.getPaymentAmount();
			
			try
			{
				// For example, "25.5" parses and is shown formatted as currency. A value that does
				// not parse, such as "N/A", lands in the catch and is shown as received.
				double amountToFormat = Double.parseDouble(amountToDisplay);
				amountToDisplay = WPUtil.getFormattedCurrency(amountToFormat);
			}
			catch (NumberFormatException e)
			{
				// If for some reason the payment amount cannot be parsed as a double, then let it be displayed normally.
			}
			
			TextView confirmationAmount = (TextView) findViewById(R.id.PaymentConfirmation_Amount);
			confirmationAmount.setText(amountToDisplay);
		}

		// If confirmation code exists -> Setup confirmation code in View
		String code = paymentResponse.getAuthorizationCode();
		// A null or empty authorization code hides the whole code row instead of showing a blank
		// value.
		if (TextUtils.isEmpty(code))
		{
			findViewById(R.id.confirmationcoderow).setVisibility(View.GONE);
		}
		else
		{
			TextView confirmationCode = (TextView) findViewById(R.id.PaymentConfirmation_Code);
			confirmationCode.setText(code);
		}

		// The date shown is the device's date when the layout is built, not a date taken from the
		// payment response.
		Date currentDate = new Date();
		
		TextView confirmationDate = (TextView) findViewById(R.id.PaymentConfirmation_Date);
		confirmationDate.setText(WPDate.DateToString(getBaseContext(), currentDate, WPDate.DateFormatType.DATE));
		
		Button doneButton = (Button) findViewById(R.id.PaymentConfirmation_doneButton);
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// In the refill context this goes straight to the medications screen without
				// calling finish. Other contexts just close this screen.
				if (paymentContext == BillPaymentActivity.PaymentContext.RxRefill)
				{
					startMedicationsActivity();
				}
				else
				{
					finish();
				}
			}
		});
		
		ImageView paymentCardBrand = (ImageView) findViewById(R.id.PaymentConfirmation_PaymentBrand);
		TextView creditCardTitle = (TextView) findViewById(R.id.PaymentConfirmation_CardTitle);
		TextView creditCardLastFour = (TextView) findViewById(R.id.PaymentConfirmation_CardLast4Digits);
		TextView creditCardExpiringDate = (TextView) findViewById(R.id.PaymentConfirmation_CardExpirationDate);
		
		// The nickname is shown only when it is present. Otherwise the title keeps the visibility
		// set in the layout.
		if (!WPString.isNullOrEmpty(paymentResponse.getAccountNickname()))
		{
			creditCardTitle.setText(paymentResponse.getAccountNickname());
			creditCardTitle.setVisibility(View.VISIBLE);
		}
		
		creditCardLastFour.setText(getString(R.string.billing_creditcardlastfour, paymentResponse.getAccountLastFour()));
		// For a bank account, the brand image is made visible without setting an image here, and
		// the expiration line holds the account type title. For a card, a brand ID that maps to
		// resource 0 leaves the image at its layout visibility.
		if (!isCardPayment)
		{
			paymentCardBrand.setVisibility(View.VISIBLE);
			creditCardExpiringDate.setText(paymentResponse.getAccountTypeTitle());
		}
		else
		{
			int imageId = BillingUtils.getImageResourceFromBrandId(paymentResponse.getCardBrand());
			if (imageId != 0)
			{
				paymentCardBrand.setVisibility(View.VISIBLE);
				paymentCardBrand.setImageResource(imageId);
			}
			
			creditCardExpiringDate.setText(paymentResponse.getCardExpirationDate());
		}
		
		// Both detail lines are shown in either branch.
		creditCardExpiringDate.setVisibility(View.VISIBLE);
		creditCardLastFour.setVisibility(View.VISIBLE);
	}
	
	private void startMedicationsActivity()
	{
		Intent medicationsActivityIntent = new Intent(PaymentConfirmationActivity.this, MedicationsActivity.class);
		// CLEAR_TOP makes an existing MedicationsActivity in the task come forward, and clears the
		// activities above it instead of stacking a new instance.
		medicationsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(medicationsActivityIntent);
	}
	
	private void setupBasicLayoutBillPay()
	{
		currentAccount = currentBillSummary.getAccount();
		
		// Get basic data from the intent extras.
		TextView accountName = (TextView) findViewById(R.id.PaymentConfirmation_Title);
		accountName.setText(currentAccount.getPatientName());
		accountName.setVisibility(View.VISIBLE);
		
		TextView serviceArea = (TextView) findViewById(R.id.PaymentConfirmation_ServiceArea);
		serviceArea.setText(currentAccount.getServiceAreaName());
		serviceArea.setVisibility(View.VISIBLE);
		
		TextView accountNumber = (TextView) findViewById(R.id.PaymentConfirmation_AccountNumber);
		accountNumber.setText(getString(R.string.billing_accountnumber, currentAccount.getId()));
		accountNumber.setVisibility(View.VISIBLE);
		
		// A return of 0 means no title resource, so the account type row keeps its layout
		// visibility.
		int billingAccountTypeTitle = BillingUtils.getAccountTypeName(currentBillSummary.getBillingAccountType());
		if (billingAccountTypeTitle != 0)
		{
			TextView accountType = (TextView) findViewById(R.id.PaymentConfirmation_AccountType);
			accountType.setText(billingAccountTypeTitle);
			accountType.setVisibility(View.VISIBLE);
		}

		// In bill pay, a card payment uses the generic confirmation message, while copay uses the
		// credit-card-specific one. Bank accounts share one message in both contexts.
		successMessage.setText(getString(isCardPayment ? R.string.billing_paymentconfirmationmessage : R.string.billing_paymentconfirmation_bank_account_message));
		((TextView) findViewById(R.id.PaymentConfirmation_CardDetailsTitle)).setText(getString(isCardPayment ? R.string.billing_paymentconfirmationcarddetailstitle : R.string.billing_paymentconfirmation_bank_account_detailstitle));	
	}
	
	private void setupBasicLayoutCopay() 
	{
		TextView copayTitle = (TextView) findViewById(R.id.PaymentConfirmation_Title);
		// The title combines the appointment's visit type name with its date and time.
		copayTitle.setText(getString(R.string.billing_copaytitle, currentAppointment.getVisitTypeName(), WPDate.DateToString(this, currentAppointment.getDate(), WPDate.DateFormatType.DATETIME) ));
		copayTitle.setVisibility(View.VISIBLE);
		
		TextView copayProvider = (TextView) findViewById(R.id.PaymentConfirmation_CopayProvider);
		copayProvider.setText(currentAppointment.getProvider().getName());
		copayProvider.setVisibility(View.VISIBLE);
		
		TextView copayDepartment = (TextView) findViewById(R.id.PaymentConfirmation_CopayDepartment);
		copayDepartment.setText(currentAppointment.getProvider().getDepartmentName());
		copayDepartment.setVisibility(View.VISIBLE);

		successMessage.setText(getString(isCardPayment ? R.string.billing_paymentconfirmation_credit_card_message :  R.string.billing_paymentconfirmation_bank_account_message));
		((TextView) findViewById(R.id.PaymentConfirmation_CardDetailsTitle)).setText(getString(isCardPayment ? R.string.billing_paymentconfirmationcarddetailstitle : R.string.billing_paymentconfirmation_bank_account_detailstitle));
	}
	
	private void setupBasicLayoutMedRefill()
	{
		TextView medTableTitle = (TextView) findViewById(R.id.PaymentConfirmation_MedicationsTableTitle);
		medTableTitle.setVisibility(TextView.VISIBLE);
		
		TableLayout refillMedTable = (TableLayout) findViewById(R.id.PaymentConfirmation_MedicationsTable);
		refillMedTable.setVisibility(TableLayout.VISIBLE);
		
		LayoutInflater medTableInflater = getLayoutInflater();
		
		// Each non-empty list gets a heading row, followed by one name row per medication. An
		// empty list adds nothing, so the table may show only one section.
		ArrayList<Medication> refillMedications = this.refillPaymentResponse.getRefilledMedications();
		ArrayList<Medication> rarMedications = this.refillPaymentResponse.getRARMedications();
		
		if (refillMedications.size() > 0)
		{
			TableRow headingRow = (TableRow) medTableInflater.inflate(R.layout.refillmedsrow, refillMedTable, false);
			TextView headingText = (TextView) medTableInflater.inflate(R.layout.refillmedslabel, headingRow, false);
			headingRow.addView(headingText);
			refillMedTable.addView(headingRow);
			
			for (Medication refillMedication : refillMedications)
			{
				// The response entry is used only for its ID. The display name comes from the
				// matching record in the Session medication list.
				Medication medication = MedicationUtil.getMedicationWithID(refillMedication.getID(), medicationList);
				TableRow medNameRow = (TableRow) medTableInflater.inflate(R.layout.mednamerow, refillMedTable, false);
				TextView medName = (TextView) medNameRow.findViewById(R.id.medname);
				medName.setText(MedicationDisplayManager.getDisplayName(medication));
				refillMedTable.addView(medNameRow);
			}
		}
		
		if (rarMedications.size() > 0)
		{
			TableRow headingRow = (TableRow) medTableInflater.inflate(R.layout.renewmedsrow, refillMedTable, false);
			TextView headingText = (TextView) medTableInflater.inflate(R.layout.renewmedslabel, headingRow, false);
			headingRow.addView(headingText);
			refillMedTable.addView(headingRow);
						
			for (Medication rarMedication : rarMedications)
			{
				Medication medication = MedicationUtil.getMedicationWithID(rarMedication.getID(), medicationList);
				TableRow medNameRow = (TableRow) medTableInflater.inflate(R.layout.mednamerow, refillMedTable, false);
				TextView medName = (TextView) medNameRow.findViewById(R.id.medname);
				medName.setText(MedicationDisplayManager.getDisplayName(medication));
				refillMedTable.addView(medNameRow);
			}
		}
		
		// The refill message does not depend on isCardPayment, and no card details title is set in
		// this context.
		successMessage.setText(getString(R.string.billing_paymentconfirmationrefillauthmessage));
	}
	
	@Override
	public void finish()
	{
		// Any call to finish in the refill context first starts the medications screen, so leaving
		// this screen returns the user there.
		if (paymentContext == BillPaymentActivity.PaymentContext.RxRefill)
		{
			startMedicationsActivity();
		}
		
		super.finish();
	}
	
	@Override
	protected void displayData()
	{
		isDataDisplayed = true;
	}

	@Override
	protected void doLoad()
	{
		// Nothing is fetched, because all data arrived through the intent. Loading only marks the
		// screen as ready for isDataReady.
		isDataLoaded = true;
	}

	@Override
	protected boolean isDataDisplayed()
	{
		return isDataDisplayed;
	}

	@Override
	protected boolean isDataReady()
	{
		return isDataLoaded;
	}

	@Override
	protected int layoutID()
	{
		return R.layout.paymentconfirmation;
	}

	/**
	 * No instance state is kept. The fields come only from the intent extras and Session read in
	 * onCreateInitialize.
	 */
	@Override
	protected void packInstanceState(Bundle saveMe)
	{}

	@Override
	protected Object packNonConfigurationInstance()
	{
		return null;
	}

	@Override
	protected void unpackInstanceState(Bundle savedInstanceState)
	{}

	/**
	 * No non-configuration object is kept, which matches packNonConfigurationInstance returning
	 * null.
	 */
	@Override
	protected boolean unpackNonConfigurationInstance(Object em)
	{
		return false;
	}
}
