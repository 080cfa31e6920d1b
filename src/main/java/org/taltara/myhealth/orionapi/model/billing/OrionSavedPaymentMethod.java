/*
 * Reads a saved-payment-methods payload, laid out as in the comment below, and splits the stored
 * methods by type. init loads the "response" array, the payment data and the allowed card brands.
 * It then copies each OrionCreditCard into savedCards or savedBankAccounts according to its
 * payment method type. The split arrays are computed once in init and never rebuilt.
 */
package org.taltara.myhealth.orionapi.model.billing;

import java.util.ArrayList;
import java.util.Arrays;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

/**
 * Json structure:
 * "response": [
 CreditCard,
 CreditCard,
 BankAccount,
 BankAccount
 ],
 "paymentData": PaymentData,
 "allowedCardBrands": [CardBrand]
 */

public class OrionSavedPaymentMethod extends OrionModelExtended {

  /**
   * These type codes are compared against getPaymentMethodType. A method with any other code stays
   * in savedPaymentMethods but lands in neither split array.
   */
  static final int PAYMENT_METHOD_TYPE_CARD = 0;
  static final int PAYMENT_METHOD_TYPE_BANKACCOUNT = 1;

  OrionCreditCard[] savedPaymentMethods;

  OrionPaymentData paymentData;

  OrionCardBrand[] allowedCardBrands;

  // Association to store filtered bank accounts
  OrionCreditCard[] savedBankAccounts;

  // Association to store filtered cards
  OrionCreditCard[] savedCards;

  public OrionCardBrand[] getAllowedCardBrands() {
    return allowedCardBrands;
  }

  public OrionPaymentData getPaymentData() {
    return paymentData;
  }

  public OrionCreditCard[] getSavedBankAccounts() {
    return savedBankAccounts;
  }

  public OrionCreditCard[] getSavedCards() {
    return savedCards;
  }

  public OrionCreditCard[] getSavedPaymentMethods() {
    return savedPaymentMethods;
  }

  @Override
  protected void init() {
    savedPaymentMethods = getOrionModelArray(OrionCreditCard.class, "response");
    paymentData = getOrionModel(OrionPaymentData.class, "paymentData");
    allowedCardBrands = getOrionModelArray(OrionCardBrand.class, "allowedCardBrands");

    // Arrays.asList needs a non-null array, so init throws NullPointerException here if the
    // "response" array came back null.
    ArrayList<OrionCreditCard> arrList = new ArrayList<>(Arrays.asList(savedPaymentMethods));
    ArrayList<OrionCreditCard> arrSavedCards = new ArrayList<>();
    ArrayList<OrionCreditCard> arrSavedBankCards = new ArrayList<>();

    // For example, methods of types 0, 1, 0 and 2 give savedCards two entries and
    // savedBankAccounts one, and the type-2 method is left out of both.
    for (OrionCreditCard creditCard : arrList) {
      if (creditCard.getPaymentMethodType() == PAYMENT_METHOD_TYPE_CARD) {
        arrSavedCards.add(creditCard);
      } else if (creditCard.getPaymentMethodType() == PAYMENT_METHOD_TYPE_BANKACCOUNT) {
        arrSavedBankCards.add(creditCard);
      }
    }

    // The copies keep the input order. An empty list gives a zero-length array rather than null,
    // so callers can iterate without a null check.
    savedCards = arrSavedCards.toArray(new OrionCreditCard[arrSavedCards.size()]);
    savedBankAccounts = arrSavedBankCards.toArray(new OrionCreditCard[arrSavedBankCards.size()]);
  }
}
