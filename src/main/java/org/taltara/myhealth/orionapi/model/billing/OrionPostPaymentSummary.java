/*
 * Holds the verification details returned after a payment, all kept as strings exactly as read:
 * authorization code, card brand, expiry, last four digits, nickname, date, amount, account number
 * and a default message. OrionPostPaymentResponse creates it from its "paymentSummary" key.
 */
package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPostPaymentSummary extends OrionModelExtended {
  String verifyAuthorizationCode;
  String verifyCardExp;
  String verifyCardLastFour;
  String verifyDate;
  /**
   * The amount is kept as a String, unlike the double amounts in OrionPaymentData and
   * OrionPaymentDetails. Any arithmetic or comparison on it needs parsing first.
   */
  String verifyPaymentAmount;
  String verifyAccountNumber;
  String defaultMsg;
  String verifyCardBrand;
  String verifyCardNickname;

  public String getDefaultMsg() {
    return defaultMsg;
  }

  public String getVerifyAccountNumber() {
    return verifyAccountNumber;
  }

  public String getVerifyAuthorizationCode() {
    return verifyAuthorizationCode;
  }

  public String getVerifyCardBrand() {
    return verifyCardBrand;
  }

  public String getVerifyCardExp() {
    return verifyCardExp;
  }

  public String getVerifyCardLastFour() {
    return verifyCardLastFour;
  }

  public String getVerifyCardNickname() {
    return verifyCardNickname;
  }

  public String getVerifyDate() {
    return verifyDate;
  }

  public String getVerifyPaymentAmount() {
    return verifyPaymentAmount;
  }

  @Override
  protected void init() {
    // Every field here is a String read with a String.class type token, so none of these
    // assignments unboxes. Each read is independent, so their order has no effect.
    verifyCardBrand = (String) getValue("verifyCardBrand", String.class);
    verifyDate = (String) getValue("verifyDate", String.class);
    verifyPaymentAmount = (String) getValue("verifyPaymentAmount", String.class);
    verifyAccountNumber = (String) getValue("verifyAccountNumber", String.class);
    verifyCardNickname = (String) getValue("verifyCardNickname", String.class);
    defaultMsg = (String) getValue("defaultMsg", String.class);
    verifyCardExp = (String) getValue("verifyCardExp", String.class);
    verifyAuthorizationCode = (String) getValue("verifyAuthorizationCode", String.class);
    verifyCardLastFour = (String) getValue("verifyCardLastFour", String.class);
  }
}
