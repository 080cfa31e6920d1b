/*
 * Holds the values of one online bill payment and turns them into the BillPaymentRequest XML body.
 * Callers fill the fields through the setters and then call getXML, which reads the fields in a
 * fixed order. When a new card is attached, getXML nests that card's full details from
 * CreditCard.getXML. An amount and a workflow must be set before getXML runs, because it calls
 * toString and ordinal on them.
 */
package epic.mychart.billing;

import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPXML;

import java.math.BigDecimal;

/**
 * For making a patient payment online
 */
public class BillPaymentRequest {
    private String billingAccountID;
    private BigDecimal amount;
    /**
     * -1 marks that no saved card is chosen, and getXML then leaves out the CardID tag.
     */
    private int cardID = -1;
    private CreditCard card;
    private boolean storeCard = false;
    private String cvv;
    private PaymentWorkflow workflow; //Indicates the workflow the payment request is part of
    private int transactionType = -1; //Indicates transaction type, -1 when not set

    public String getXML() {
        StringBuilder xml = new StringBuilder();
        xml.append(WPXML.writeRoot("BillPaymentRequest", WPAsyncTask.Namespace.MyChart_2012_Service));
        xml.append(WPXML.writeTag("BillingAccountID", getBillingAccountID()));
        xml.append(WPXML.writeTag("Amount", getAmount().toString()));
        if (cardID != -1) {
            xml.append(WPXML.writeTag("CardID", Integer.toString(getCardID())));
        }
        // The saved card ID and the new card details are checked separately, so both are written
        // when both are set.
        if(card != null) {
            xml.append(card.getXML());
        }
        xml.append(WPXML.writeTag("StoreCard", Boolean.toString(isStoreCard())));
        xml.append(WPXML.writeTag("Cvv", getCvv()));
        // The enum's ordinal is sent, not its value field. With the declaration order below the
        // two match, so HospitalBill is written as 2. Reordering the constants would change what
        // is sent.
        xml.append(WPXML.writeTag("Workflow", Integer.toString(workflow.ordinal())));
        if (transactionType != -1) {
            xml.append(WPXML.writeTag("TransactionType", Integer.toString(getTransactionType())));
        }
        xml.append(WPXML.closeParent("BillPaymentRequest"));
        return xml.toString();
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getBillingAccountID() {
        return billingAccountID;
    }

    public CreditCard getCard() {
        return card;
    }

    public int getCardID() {
        return cardID;
    }

    public String getCvv() {
        return cvv;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public PaymentWorkflow getWorkflow() {
        return workflow;
    }

    public boolean isStoreCard() {
        return storeCard;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBillingAccountID(String billingAccountID) {
        this.billingAccountID = billingAccountID;
    }

    public void setCard(CreditCard card) {
        this.card = card;
    }

    public void setCardID(int cardID) {
        this.cardID = cardID;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setStoreCard(boolean storeCard) {
        this.storeCard = storeCard;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public void setWorkflow(PaymentWorkflow workflow) {
        this.workflow = workflow;
    }

    /**
     * Declared in ascending order from 0, so each constant's ordinal equals its value.
     */
    public enum PaymentWorkflow {
        other(0),
        ProfessionalBill(1),
        HospitalBill(2),
        EVisit(3),
        Copay(4),
        Auth(5),
        SBO(6),
        MedRefill(7);

        int value;
        PaymentWorkflow(int value) {
            this.value = value;
        }
    }
}
