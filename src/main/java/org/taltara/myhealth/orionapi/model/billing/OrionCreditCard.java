/*
 * Parses one saved payment method, a card or a bank account, from JSON and exposes it through
 * getters. init reads the string fields with the typed getValue and the three numeric fields with
 * int casts. Setters let callers overwrite a subset of fields afterwards; the other fields, such
 * as the tokens and page id, keep whatever init read. The fields have package access, so classes
 * in the billing package can read them directly as well as through the getters.
 */
package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionCreditCard extends OrionModelExtended {
    boolean ableToDelete;
    String bankAccountName;
    /**
     * This field and bankAccountTypeNumberInt are filled from two separate JSON keys and are not
     * derived from each other.
     */
    int bankAccountTypeNumber;
    int bankAccountTypeNumberInt;
    String bankAccountTypeTitle;
    String brandNumber;
    String brandTitle;
    String cardholderName;
    String deleteButtonClass;
    String deleteButtonTitle;
    String editButtonPath;
    /**
     * evpId is held as text here, while the new-card model keeps both an int and a string form.
     */
    String evpId;
    String expMM;
    String expYYYY;
    String imageAlt;
    String imageNumber;
    String imageSrc;
    String lastFourDigits;
    String nickname;
    String pageId;
    int paymentMethodType;
    boolean showCVV;
    /**
     * strExp is read as its own key and is not built from expMM and expYYYY.
     */
    String strExp;
    String token;
    String tokenD;
    String tokenM;
    String tokenY;

    @Override
    protected void init() {
        // Each string field comes from the JSON key of the same name, typed as String.
        bankAccountName = getValue("bankAccountName", String.class);
        bankAccountTypeTitle = getValue("bankAccountTypeTitle", String.class);
        cardholderName = getValue("cardholderName", String.class);
        deleteButtonClass = getValue("deleteButtonClass", String.class);
        deleteButtonTitle = getValue("deleteButtonTitle", String.class);
        editButtonPath = getValue("editButtonPath", String.class);
        evpId = getValue("evpId", String.class);
        expMM = getValue("expMM", String.class);
        expYYYY = getValue("expYYYY", String.class);
        imageAlt = getValue("imageAlt", String.class);
        imageNumber = getValue("imageNumber", String.class);
        imageSrc = getValue("imageSrc", String.class);
        lastFourDigits = getValue("lastFourDigits", String.class);
        nickname = getValue("nickname", String.class);
        pageId = getValue("pageId", String.class);
        strExp = getValue("strExp", String.class);
        token = getValue("token", String.class);
        tokenD = getValue("tokenD", String.class);
        tokenM = getValue("tokenM", String.class);
        tokenY = getValue("tokenY", String.class);
        brandNumber = getValue("brandNumber", String.class);
        brandTitle = getValue("brandTitle", String.class);
        // Each cast unboxes through Integer, so these three keys must be present and be Integer
        // values, or init throws (NullPointerException for a missing key, ClassCastException for
        // another number type).
        bankAccountTypeNumber = (int) getValue("bankAccountTypeNumber");
        bankAccountTypeNumberInt = (int) getValue("bankAccountTypeNumberInt");
        paymentMethodType = (int) getValue("paymentMethodType");
    }

    /**
     * The getters return whatever init or a later setter last stored, with no copying or
     * formatting.
     */
    public String getBankAccountName() {
        return bankAccountName;
    }

    public int getBankAccountTypeNumber() {
        return bankAccountTypeNumber;
    }

    public int getBankAccountTypeNumberInt() {
        return bankAccountTypeNumberInt;
    }

    public String getBankAccountTypeTitle() {
        return bankAccountTypeTitle;
    }

    public String getBrandNumber() {
        return brandNumber;
    }

    public String getBrandTitle() {
        return brandTitle;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getDeleteButtonClass() {
        return deleteButtonClass;
    }

    public String getDeleteButtonTitle() {
        return deleteButtonTitle;
    }

    public String getEditButtonPath() {
        return editButtonPath;
    }

    public String getEvpId() {
        return evpId;
    }

    public String getExpMM() {
        return expMM;
    }

    public String getExpYYYY() {
        return expYYYY;
    }

    public String getImageAlt() {
        return imageAlt;
    }

    public String getImageNumber() {
        return imageNumber;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPageId() {
        return pageId;
    }

    public int getPaymentMethodType() {
        return paymentMethodType;
    }

    public String getStrExp() {
        return strExp;
    }

    public String getToken() {
        return token;
    }

    public String getTokenD() {
        return tokenD;
    }

    public String getTokenM() {
        return tokenM;
    }

    public String getTokenY() {
        return tokenY;
    }

    public boolean isAbleToDelete() {
        return ableToDelete;
    }

    public boolean isShowCVV() {
        return showCVV;
    }

    /**
     * Setters store the given value without checks, null included, replacing what init read.
     */
    public void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
    }

    public void setBankAccountTypeNumberInt(int bankAccountTypeNumber) {
        this.bankAccountTypeNumber = bankAccountTypeNumber;
    }

    public void setBankAccountTypeTitle(String bankAccountTypeTitle) {
        this.bankAccountTypeTitle = bankAccountTypeTitle;
    }

    public void setBrandNumber(String brandNumber) {
        this.brandNumber = brandNumber;
    }

    public void setBrandTitle(String brandTitle) {
        this.brandTitle = brandTitle;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public void setExpMM(String expMM) {
        this.expMM = expMM;
    }

    public void setExpYYYY(String expYYYY) {
        this.expYYYY = expYYYY;
    }

    public void setLastFourDigits(String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    /**
     * paymentMethodType can be changed here after parsing; getPaymentMethodType then returns the
     * new value.
     */
    public void setPaymentMethodType(int paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }
}
