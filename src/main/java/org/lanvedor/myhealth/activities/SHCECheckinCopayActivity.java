/*
 * Lets the patient pay an appointment copay during check-in, with either a card stored on the
 * server or one added on a separate screen. onCreate inflates a hidden layout, shows the copay
 * amount and posts a storedcards request. The response rebuilds the card list, adds any cards
 * added this session, builds the adapter and selects a card. Spinner selections and CVV typing
 * decide whether the next/done button is enabled. Pressing done posts a makepayment request built
 * from the selected card.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;
import epic.mychart.billing.BillPaymentRequest;
import epic.mychart.billing.CreditCard;
import epic.mychart.billing.CreditCardsAndSettings;
import epic.mychart.billing.PaymentRequest;
import epic.mychart.billing.PaymentResponse;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customviews.CustomSpinner;
import epic.mychart.customviews.WPAnimatedTextView;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPXML;

import java.util.ArrayList;

import org.lanvedor.myhealth.adapters.SHCECheckinCopayCardAdapter;
import org.lanvedor.myhealth.utilities.CheckinEngine;

public class SHCECheckinCopayActivity extends SHCECheckinBaseActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Replaced by each storedcards response; its isDrawSecurityCode decides CVV visibility and
	 * whether the watcher is added, and its allowed brands are passed to the add-card screen.
	 */
	private CreditCardsAndSettings cardsAndSettings;
	private CustomSpinner cardsSpinner;
	private EditText txtCvv;

	/**
	 * Set to the size of the merged list after every load; showData compares the selected index
	 * against it before showing the CVV field.
	 */
	private int savedCardCount = 0;
	private WPAnimatedTextView txtCvvLabel;
	private boolean isCurrentSelectedCardAmex;
	private LinearLayout addNewCardLinearLayout;
	/**
	 * Cleared when the add-card screen opens and set only when a response consumes newCard, so
	 * showData jumps to the last entry only after a real addition.
	 */
	private boolean isNewCardAdded;
	private CreditCard newCard;
	/**
	 * Cards added during this session; because every response rebuilds cards from the server, this
	 * list is appended each time so added cards survive reloads, after the server's cards.
	 */
	ArrayList<CreditCard> newCardList;
	private SHCECheckinCopayCardAdapter shcECheckinCopayCardAdapter;
	EditText et_copay;
	EditText et_noCardAvailable;
	/**
	 * -1 means no card chosen yet; validatePage keeps the button disabled while it holds.
	 */
	private int selectedCardIndex = -1;
	boolean isDataLoaded = false;
	ArrayList<CreditCard> cards = new ArrayList<CreditCard>();

	View checkinView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view stays hidden until the storedcards response runs animateFrameRightToLeft on it.
		checkinView = View.inflate(this, R.layout.shc_echeckincopay, null);
		setView(checkinView);
		checkinView.setVisibility(View.GONE);
		setupActionBar();
		getProgressIndicator(CheckinEngine.getCheckinEngineInstance()
				.getTotalStepsCount(), CheckinEngine.getCheckinEngineInstance()
				.getCurrentStepCount());
		setSHCActionBarTitle(getResources().getString(
				R.string.shc_echeckinTitle));
		line_one.setText(R.string.shc_echeckinPayCoPay);
		frameLayout.setVisibility(View.VISIBLE);
		addNewCardLinearLayout = (LinearLayout) checkinView
				.findViewById(R.id.addNewCardLayout);
		txtCvvLabel = (WPAnimatedTextView) checkinView
				.findViewById(R.id.tv_securityCode);

		txtCvv = (EditText) checkinView
				.findViewById(R.id.shc_echeckinCopaySecurityCode);
		txtCvv.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		cardsSpinner = (CustomSpinner) findViewById(R.id.echeckinPayWithStoredCards);
		et_noCardAvailable = (EditText) checkinView
				.findViewById(R.id.shc_echeckinPayWithNoCardHelp);
		et_copay = (EditText) checkinView
				.findViewById(R.id.shc_echeckinCopayAmount);
		// Amount text is prefixed with a dollar sign, e.g. an amount printing as 25.00 shows
		// "$25.00".
		String copayAmount = "$"
				+ CheckinEngine.getCheckinEngineInstance().getAppointment()
						.getCopay().getAmount().toString();
		et_copay.setText(copayAmount);
		newCardList = new ArrayList<>();
		loadCreditCardsAndSettings();
		setListeners();
		// At this point selectedCardIndex is still -1, so the button starts disabled until cards
		// load.
		validatePage();
	}

	public void setListeners() {

		addNewCardLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNewCardAdded = false;
				Intent intent = new Intent(SHCECheckinCopayActivity.this,
						SHCECheckinCopayNewCardActivity.class);
				intent.putParcelableArrayListExtra("AllowedCardBrands",
						cardsAndSettings.getAllowedCardBrands());
				// onActivityResult ignores this request code and only checks the result code.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.shc_slide_in_up,
						R.anim.shc_stay);
			}
		});
		cardsSpinner.setOnItemSelectedEvenIfUnchangedListener(this);
	}

	/**
	 * Built by string concatenation: BillingAccountID and PharmacyID are sent empty, Workflow is
	 * "4", and the appointment DAT comes from the check-in engine; the root is closed by the
	 * literal tag at the end.
	 */
	private String buildXMLBody() {
		String body = "";
		body += WPXML.writeRoot("StoredCardsAndSettingsRequest",
				WPAsyncTask.Namespace.MyChart_2012_Service);
		body += WPXML.writeTag("BillingAccountID", "");
		body += WPXML.writeTag("AppointmentDAT", CheckinEngine
				.getCheckinEngineInstance().getAppointment().getDat());
		body += WPXML.writeTag("PharmacyID", "");
		body += WPXML.writeTag("Workflow", "4");
		body += "</StoredCardsAndSettingsRequest>";
		return body;

	}

	private void loadCreditCardsAndSettings() {
		WPAsyncTask getCardInfoTask = new WPAsyncTask(this,
				new WPAsyncListener<String>() {
					@Override
					public void onTaskCompleted(String response) {

						cardsAndSettings = WPXML.parseObject(response,
								"StoredCardsAndSettingsResponse",
								CreditCardsAndSettings.class);
						// Rebuilt from scratch on each response so repeated loads do not duplicate
						// server cards; order is server cards, then session cards.
						cards = new ArrayList<>();
						cards.addAll(cardsAndSettings.getCards());

						if (newCard != null) {
							newCardList.add(newCard);
							// The new card's CVV is copied into the field so it need not be typed
							// again; newCard is nulled so a later reload does not add it twice.
							txtCvv.setText(newCard.getCvv());
							isNewCardAdded = true;
							newCard = null;
						}
						cards.addAll(newCardList);
						savedCardCount = cards.size();
						if (cards.size() > 0) {
							// make visible
							et_noCardAvailable.setVisibility(View.GONE);
							cardsSpinner.setVisibility(View.VISIBLE);

							// By default select the first card
							selectedCardIndex = 0;

							if (cardsAndSettings.isDrawSecurityCode()) {
								txtCvvLabel.setVisibility(View.VISIBLE);
								txtCvv.setVisibility(View.VISIBLE);
							}
							// The adapter must exist before showData, which installs it on the
							// spinner.
							setUpCreditCardsAndLayouts();
							isDataLoaded = true;
							showData();
						} else {

							// no cards
							et_noCardAvailable.setVisibility(View.VISIBLE);
							cardsSpinner.setVisibility(View.GONE);
						}
						// Runs in both branches, revealing the view hidden in onCreate.
						animateFrameRightToLeft(checkinView);
						validatePage();
						
					}

					@Override
					public void onTaskFailed(WPCallInformation callInfo) {
						handleFailedTask(callInfo, true);
					}
				});
		getCardInfoTask.setShowDialog(false);
		getCardInfoTask.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
		getCardInfoTask.post("billing/storedcards", buildXMLBody(), false);
	}

	private void setUpCreditCardsAndLayouts() {
		if (cards != null || cards.size() != 0) {
			shcECheckinCopayCardAdapter = new SHCECheckinCopayCardAdapter(
					cards, this);
			setUpLayouts();
		}
	}

	private void setUpLayouts() {

		// Enable the next button only once a full-length security code is entered
		if (cardsAndSettings.isDrawSecurityCode()) {

			// Enabling needs exactly 4 characters when the Amex flag is set and exactly 3
			// otherwise, plus the no-card help being hidden; e.g. "123" enables for a non-Amex
			// card, while "1234" leaves it disabled.
			txtCvv.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					next_or_done.setEnabled(false);
					if (s != null) {
						if (isCurrentSelectedCardAmex && s.length() == 4
								|| !isCurrentSelectedCardAmex && s.length() == 3) {
							if ((et_noCardAvailable.getVisibility() != View.VISIBLE)) {
								next_or_done.setEnabled(true);
							}
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v,
			int selectedCardIndex, long id) {
		// A different card clears the CVV since the typed code belonged to the previous card;
		// reselecting the same index keeps it.
		if (selectedCardIndex != this.selectedCardIndex)
			txtCvv.setText(EMPTY_STRING);
		validatePage();
		this.selectedCardIndex = selectedCardIndex;

		// The flag is true only for brand ID "3" and sets the CVV length the text watcher
		// requires.
		isCurrentSelectedCardAmex = ("3".equalsIgnoreCase(cards.get(
				selectedCardIndex).getBrand().getID())) ? true : false;
		shcECheckinCopayCardAdapter.setSelectedItemIndex(selectedCardIndex);
		txtCvv.setVisibility(View.VISIBLE);
		txtCvvLabel.setVisibility(View.VISIBLE);

		// Focus on CVV and launch the keyboard
		txtCvv.requestFocus();
		// After focusing the CVV field, the soft keyboard is requested for it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtCvv,
				InputMethodManager.SHOW_IMPLICIT);
	}

	// depending on what changed, update the view
	protected void showData() {
		cardsSpinner.setAdapter(shcECheckinCopayCardAdapter);
		if (isNewCardAdded) {
			// Session cards sit at the end of the list, so the newest is last; e.g. 2 server cards
			// plus 1 new card selects index 2.
			selectedCardIndex = cards.size() - 1;
		}

		if (cards.size() > 0) {
			cardsSpinner.setVisibility(View.VISIBLE);

			if (selectedCardIndex > -1) {

				shcECheckinCopayCardAdapter
						.setSelectedItemIndex(selectedCardIndex);

				if ("3".equalsIgnoreCase(cards.get(selectedCardIndex)
						.getBrand().getID()))
					isCurrentSelectedCardAmex = true;
				else
					isCurrentSelectedCardAmex = false;
				// Moves the spinner to the chosen index after the adapter and Amex flag are
				// updated to match.
				cardsSpinner.setSelection(selectedCardIndex, true);
			}
			shcECheckinCopayCardAdapter.notifyDataSetChanged();

			if (cardsAndSettings.isDrawSecurityCode()
					&& selectedCardIndex < savedCardCount) {
				txtCvvLabel.setVisibility(View.VISIBLE);
				txtCvv.setVisibility(View.VISIBLE);
			}
		} else {
			cardsSpinner.setVisibility(View.GONE);
		}
	}

	// If a new card was added, load that card
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnIntent) {
		// Only RESULT_FIRST_USER counts as a card added, whatever the request code. In that case
		// the extras must hold "NewCard". The list is then reloaded from the server, and the new
		// card is appended.
		if (resultCode == RESULT_FIRST_USER) {
			newCard = (CreditCard) returnIntent.getExtras().getParcelable("NewCard");
			loadCreditCardsAndSettings();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void validatePage() {

		// Needs a selected card and a non-empty CVV; CVV length is checked only by the text
		// watcher.
		if (selectedCardIndex == -1
				|| txtCvv.getText().toString().equals(EMPTY_STRING)) {
			next_or_done.setEnabled(false);
		} else {
			next_or_done.setEnabled(true);
		}

	}

	/**
	 * Makes a payment request to the server with the card selected
	 */
	public void makePayment() {

		WPAsyncTask makePaymentTask = new WPAsyncTask(this,
				getString(R.string.shc_echeckincopayProcessing), new WPAsyncListener<String>() {
					@Override
					public void onTaskCompleted(String response) {
						PaymentResponse paymentResponse = WPXML.parseObject(
								response, "PaymentResponse",
								PaymentResponse.class);
						
						// Code 1 marks the copay step completed, 2 and 101 show alerts, and any
						// other code leaves the screen unchanged.
						if (paymentResponse.getResultCode() == 1) {

							updateECheckinStatus(
									SHCECheckinCopayActivity.this,
									CheckinEngine.SHCECheckinStatus.SHCECheckInStatusInProgress
											.geteCheckinStatus(),
									CheckinEngine.SHCECheckinSteps.SHCECheckInCopay
											.geteCheckInStepID(),
									CheckinEngine.SHCECheckinStatus.SHCECheckInStatusCompleted
											.geteCheckinStatus(),
									CheckinEngine.SHCECheckinSteps.SHCECheckInCopay);
							
							
						} else if (paymentResponse.getResultCode() == 2) {
							displayOkAlert(
									R.string.billing_paymentdeclined,
									R.string.shc_we_are_sorry);
						} else if (paymentResponse.getResultCode() == 101) {
							displayOkAlert(
									R.string.billing_paymentpostingfailed,
									R.string.shc_we_are_sorry);
						}
					}

					@Override
					public void onTaskFailed(WPCallInformation callInfo) {
						handleFailedTask(callInfo, true);
					}
				});
		String body = getPaymentRequestXmlBody();
		makePaymentTask.setShowDialog(true);
		makePaymentTask.setNamespace(WPAsyncTask.Namespace.MyChart_2012_Service);
		makePaymentTask.post("billing/makepayment", body, true);
	}

	/**
	 * Builds and returns an XML body for a payment request
	 * 
	 * @return the payment request XML
	 */
	public String getPaymentRequestXmlBody() {
		// Get the card for the payment request
		CreditCard cardInfo = shcECheckinCopayCardAdapter
				.getItem(cardsSpinner.getSelectedItemPosition());

		// Remove the hyphen from the card number
		if (cardInfo.getCardnumber() != null) {
			// Changes the adapter's card object itself, e.g. "1234-5678" becomes "12345678".
			cardInfo.setCardnumber(cardInfo.getCardnumber().replaceAll("-", ""));
		}
		// Create a paymentRequest
		PaymentRequest paymentRequest = new PaymentRequest();
		paymentRequest.setAmount(CheckinEngine.getCheckinEngineInstance()
				.getAppointment().getCopay().getAmount());
		paymentRequest.setAppointmentContactID(CheckinEngine
				.getCheckinEngineInstance().getAppointment().getDat());
		paymentRequest.setWorkflow(BillPaymentRequest.PaymentWorkflow.Copay);
		paymentRequest
				.setTransactionType(1);

		// If this is a brand new card, set the full card info in the request
		if (cardInfo.getEvpID() == -1) {
			paymentRequest.setCard(cardInfo);
			paymentRequest.setStoreCard(cardInfo.isSaveCard());
			paymentRequest.setCvv(cardInfo.getCvv());
		} else {
			paymentRequest.setCardID(cardInfo.getEvpID());// Else, just send the
															// card ID
			paymentRequest.setStoreCard(false);
			paymentRequest.setCvv(txtCvv.getText().toString());
		}

		return paymentRequest.getXML();
	}

	@Override
	public void onDoneClicked(Context context) {
		// Reachable only while next_or_done is enabled, which validatePage and the CVV watcher
		// control.
		makePayment();
	}
}
