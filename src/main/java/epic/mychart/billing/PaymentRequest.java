package epic.mychart.billing;

import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPXML;

import java.math.BigDecimal;

/**
 * A request to submit a payment.
 *
 */
public class PaymentRequest
{
	private String appointmentContactID;
	private String pharmacyID;
	private BigDecimal amount;
	private int cardID;
	/**
	 * -1 means unset, and the TransactionType tag is then omitted. cardID uses the same sentinel
	 * for CardID.
	 */
	private int transactionType = -1;
	private String cvv;
	private CreditCard card;
	private boolean storeCard;
	private BillPaymentRequest.PaymentWorkflow workflow;
	
	public PaymentRequest() {
		cardID = -1;
		storeCard = false;
		pharmacyID = "";
	}	
	
	/**
	 * The tag order is fixed. Amount, CardID, the card element and TransactionType are optional;
	 * every other tag is always written.
	 */
	public String getXML() {
		StringBuilder xml = new StringBuilder();
		
		xml.append(WPXML.writeRoot("PaymentRequest", WPAsyncTask.Namespace.MyChart_2012_Service));
		
		xml.append(WPXML.writeTag("AppointmentContactID", getAppointmentContactID()));
		xml.append(WPXML.writeTag("PharmacyID", getPharmacyID()));
		
		if (getAmount() != null) {
			xml.append(WPXML.writeTag("Amount", getAmount().toString()));
		}
		
		if (cardID != -1) {
			xml.append(WPXML.writeTag("CardID", Integer.toString(getCardID())));
		}
		
		if (card != null) {
			// The card's own XML is nested inline. A request can carry both a CardID and a full
			// card.
			xml.append(card.getXML());
		}
		
		xml.append(WPXML.writeTag("StoreCard", Boolean.toString(isStoreCard())));
		xml.append(WPXML.writeTag("Cvv", getCvv()));
		// Workflow is sent as the enum ordinal, so reordering the PaymentWorkflow constants
		// changes the values sent. A null workflow throws NullPointerException here.
		xml.append(WPXML.writeTag("Workflow", Integer.toString(workflow.ordinal())));
		
		if (transactionType != -1) {
			xml.append(WPXML.writeTag("TransactionType", Integer.toString(getTransactionType())));
		}
				
		xml.append(WPXML.closeParent("PaymentRequest"));
		
		return xml.toString();
	}

	/**
	 * @return the appointmentContactID
	 */
	public String getAppointmentContactID() {
		return appointmentContactID;
	}

	/**
	 * @param appointmentContactID the appointmentContactID to set
	 */
	public void setAppointmentContactID(String appointmentContactID) {
		this.appointmentContactID = appointmentContactID;
	}

	public String getPharmacyID() {
		return pharmacyID;
	}
	
	public void setPharmacyID(String pharmacyID) {
		this.pharmacyID = pharmacyID;
	}
	
	/**
	 * @return the amount
	 */
	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * @return the cardID
	 */
	public int getCardID() {
		return cardID;
	}

	/**
	 * @param cardID the cardID to set
	 */
	public void setCardID(int cardID) {
		this.cardID = cardID;
	}

	/**
	 * @return the card
	 */
	public CreditCard getCard() {
		return card;
	}

	/**
	 * @param card the card to set
	 */
	public void setCard(CreditCard card) {
		this.card = card;
	}

	/**
	 * @return the storeCard
	 */
	public boolean isStoreCard() {
		return storeCard;
	}

	/**
	 * @param storeCard the storeCard to set
	 */
	public void setStoreCard(boolean storeCard) {
		this.storeCard = storeCard;
	}

	/**
	 * @return the cvv
	 */
	public String getCvv() {
		return cvv;
	}

	/**
	 * @param cvv the cvv to set
	 */
	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	/**
	 * @return the workflow
	 */
	public BillPaymentRequest.PaymentWorkflow getWorkflow() {
		return workflow;
	}

	/**
	 * @param workflow the workflow to set
	 */
	public void setWorkflow(BillPaymentRequest.PaymentWorkflow workflow) {
		this.workflow = workflow;
	}
	
	/**
	 * @return the transaction type
	 */
	public int getTransactionType() {
		return transactionType;
	}
	
	/**
	 * @param transactionType the transaction type to set.
	 */
	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}
}
