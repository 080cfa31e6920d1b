/*
 * Holds one payment line item read from the inherited value store: the billing system, amount and
 * type, plus the contact, guarantor, hospital, invoice and premium ids it applies to.
 * OrionPaymentData builds an array of these from its "details" key and reads only the first
 * entry's guarantor id.
 */
package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPaymentDetails extends OrionModelExtended {
  int billingSystem;
  double paymentAmount;
  int type;
  String contactSerialNumber;
  String guarantorAccountId;
  String hospitalAccountId;
  String invoiceId;
  String premiumAccountId;

  public int getBillingSystem() {
    return billingSystem;
  }

  public String getContactSerialNumber() {
    return contactSerialNumber;
  }

  public String getGuarantorAccountId() {
    return guarantorAccountId;
  }

  public String getHospitalAccountId() {
    return hospitalAccountId;
  }

  public String getInvoiceId() {
    return invoiceId;
  }

  public double getPaymentAmount() {
    return paymentAmount;
  }

  public String getPremiumAccountId() {
    return premiumAccountId;
  }

  public int getType() {
    return type;
  }

  @Override
  protected void init() {
    contactSerialNumber = (String) getValue("contactSerialNumber", String.class);
    guarantorAccountId = (String) getValue("guarantorAccountId", String.class);
    hospitalAccountId = (String) getValue("hospitalAccountId", String.class);
    invoiceId = (String) getValue("invoiceId", String.class);
    premiumAccountId = (String) getValue("premiumAccountId", String.class);

    // These three values are unboxed from wrapper casts into primitives. init therefore fails with
    // NullPointerException if any of these keys yields null, while the string fields above can
    // simply hold null.
    billingSystem = (Integer) getValue("billingSystem");
    paymentAmount = (Double) getValue("paymentAmount");
    type = (Integer) getValue("type");
  }
}
