/*
 * Holds card details entered for a new payment method. init reads nothing from JSON, so every
 * value arrives through the setters. Until set, strings stay null, evpID stays 0 and saveCard
 * stays false.
 */
package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionNewCreditCard extends OrionModelExtended {
    private String address;
    private String brandNumber;
    private String cardHolderName;
    /**
     * The full card number and CVV are kept as the plain strings passed in, and the getters return
     * them unchanged.
     */
    private String cardnumber;
    private String cvv;
    /**
     * The int and string forms of the evp id are separate fields; setting one does not update the
     * other.
     */
    private int evpID;
    private String evpIDString;
    private String expirationMonth;
    private String expirationYear;
    /**
     * lastFourDigits is set on its own and is not derived from cardnumber.
     */
    private String lastFourDigits;
    private boolean saveCard;

    /**
     * Left empty, so building this model from JSON leaves every field at its default.
     */
    @Override
    protected void init() {

    }

    public String getAddress() {
        return address;
    }

    public String getBrandNumber() {
        return brandNumber;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardnumber() {
        return cardnumber;
    }

    public String getCvv() {
        return cvv;
    }

    public int getEvpID() {
        return evpID;
    }

    public String getEvpIDString() {
        return evpIDString;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public boolean isSaveCard() {
        return saveCard;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBrandNumber(String brandNumber) {
        this.brandNumber = brandNumber;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setEvpID(int evpID) {
        this.evpID = evpID;
    }

    public void setEvpIDString(String evpIDString) {
        this.evpIDString = evpIDString;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setLastFourDigits(String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    public void setSaveCard(boolean saveCard) {
        this.saveCard = saveCard;
    }
}
