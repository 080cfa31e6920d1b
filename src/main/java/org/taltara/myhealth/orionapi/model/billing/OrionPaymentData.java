/*
 * Maps a payment-setup payload into typed fields and works out which guarantor account the payment
 * targets. init reads each key once from the inherited value store and builds the "details"
 * entries as OrionPaymentDetails. setAccount can later attach an OrionPaymentAccount. Once one is
 * attached, its id takes precedence in both guarantor lookups, so their results depend on whether
 * setAccount has been called.
 */
package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPaymentData extends OrionModelExtended {
  private int application;
  private boolean allowSavingPaymentMethod;
  private boolean allowSavingIsCard;
  private boolean allowSavingIsCheck;
  private boolean useIFrame;
  private int paymentWorkflow;
  private int merchantContext;
  private int transactionSource;
  private int transactionType;
  private double totalPaymentAmount;
  private String merchantDepartmentId;
  private String uniqueIdentifier;
  private String merchantServiceAreaId;
  private String primaryGuarantorAccountId;
  private boolean getExternalResultInfoObject;
  private boolean isTokenAllowed;
  private OrionPaymentDetails[] paymentDetails;
  private OrionPaymentAccount account;

  /**
   * Returns the attached account's id when one is set, otherwise the value read from
   * "primaryGuarantorAccountId" during init.
   */
  public String getPrimaryGuarantorAccountId() {
    return account != null ? account.getAccountId() : primaryGuarantorAccountId;
  }

  /**
   * Without an attached account this falls back to the first payment detail's guarantor id. In
   * that case paymentDetails must be non-null and hold at least one entry, and entries after the
   * first are never consulted.
   */
  public String getGuarantorAccountId() {
    return account != null ? account.getAccountId() : paymentDetails[0].guarantorAccountId;
  }

  public int getApplication() {
    return application;
  }

  public int getMerchantContext() {
    return merchantContext;
  }

  public String getMerchantDepartmentId() {
    return merchantDepartmentId;
  }

  public String getMerchantServiceAreaId() {
    return merchantServiceAreaId;
  }

  public OrionPaymentDetails[] getPaymentDetails() {
    return paymentDetails;
  }

  public int getPaymentWorkflow() {
    return paymentWorkflow;
  }

  public double getTotalPaymentAmount() {
    return totalPaymentAmount;
  }

  public int getTransactionSource() {
    return transactionSource;
  }

  public int getTransactionType() {
    return transactionType;
  }

  public String getUniqueIdentifier() {
    return uniqueIdentifier;
  }

  public boolean isAllowSavingPaymentMethod() {
    return allowSavingPaymentMethod;
  }

  public boolean isGetExternalResultInfoObject() {
    return getExternalResultInfoObject;
  }

  public boolean isUseIFrame() {
    return useIFrame;
  }

  @Override
  protected void init() {
    // Each wrapper cast is unboxed into a primitive field. A key that yields null throws
    // NullPointerException here, and a value of another type throws ClassCastException.
    application = (Integer) getValue("application");
    paymentWorkflow = (Integer) getValue("paymentWorkflow");
    merchantContext = (Integer) getValue("merchantContext");
    transactionSource = (Integer) getValue("transactionSource");
    transactionType = (Integer) getValue("transactionType");
    totalPaymentAmount = (Double) getValue("totalPaymentAmount");
    merchantDepartmentId = (String) getValue("merchantDepartmentId", String.class);
    uniqueIdentifier = (String) getValue("uniqueIdentifier", String.class);
    merchantServiceAreaId = (String) getValue("merchantServiceAreaId", String.class);
    primaryGuarantorAccountId = (String) getValue("primaryGuarantorAccountId", String.class);
    getExternalResultInfoObject = (Boolean) getValue("getExternalResultInfoObject", Boolean.class);
    // The nested payment rows come from the "details" key, not "paymentDetails".
    paymentDetails = getOrionModelArray(OrionPaymentDetails.class, "details");
    isTokenAllowed = (Boolean) getValue("isTokenAllowed", Boolean.class);
    allowSavingPaymentMethod = (Boolean) getValue("allowSavingPaymentMethod", Boolean.class);
    allowSavingIsCard = (Boolean) getValue("allowSavingIsCard", Boolean.class);
    allowSavingIsCheck = (Boolean) getValue("allowSavingIsCheck", Boolean.class);
    // Unlike the calls above, this one passes false instead of a type token and needs no cast.
    useIFrame = getValue("useIFrame", false);
  }

  /**
   * Replaces any earlier account. Passing null brings back the fallbacks used by both guarantor
   * getters.
   */
  public void setAccount(OrionPaymentAccount account) {
    this.account = account;
  }
}
