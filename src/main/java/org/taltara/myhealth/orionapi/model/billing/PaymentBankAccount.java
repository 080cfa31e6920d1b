/*
 * Serializable value holder for bank-account details entered for a payment: holder names,
 * nickname, account type as both a number and a title, account and routing numbers, and whether to
 * save the account. Every field is set once in the constructor and only read afterwards.
 */
package org.taltara.myhealth.orionapi.model.billing;

import java.io.Serializable;

public class PaymentBankAccount implements Serializable {
  private String accountNumber;
  private String accountHolderFirstName;
  private String accountHolderLastName;
  private String accountNickname;
  private int accountTypeNumber;
  private String accountTypeTitle;
  private boolean saveAccount;
  private String routingNumber;

  /**
   * The parameter order differs from the field order. The type title comes before the type number,
   * and the account number before the routing number, so positional callers must follow this
   * signature exactly.
   */
  public PaymentBankAccount(final String accountHolderFirstName,
                            final String accountHolderLastName,
                            final String accountNickname,
                            final String accountTypeTitle,
                            final int accountTypeNumber,
                            final String accountNumber,
                            final String routingNumber,
                            final boolean saveAccount) {
    this.accountHolderFirstName = accountHolderFirstName;
    this.accountHolderLastName = accountHolderLastName;
    this.accountNickname = accountNickname;
    this.accountTypeTitle = accountTypeTitle;
    this.accountNumber = accountNumber;
    this.accountTypeNumber = accountTypeNumber;
    this.saveAccount = saveAccount;
    this.routingNumber = routingNumber;
  }

  /**
   * Returns the last four characters when the number is longer than four, so "123456789" gives
   * "6789". A number of four or fewer characters is returned whole, and a null account number
   * throws NullPointerException.
   */
  public String getLastFourDigits() {
    return accountNumber.length() > 4 ? accountNumber.substring(accountNumber.length() - 4) : accountNumber;
  }

  public String getAccountHolderFirstName() {
    return accountHolderFirstName;
  }

  public String getAccountHolderLastName() {
    return accountHolderLastName;
  }

  public String getAccountNickname() {
    return accountNickname;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public int getAccountTypeNumber() {
    return accountTypeNumber;
  }

  public String getAccountTypeTitle() {
    return accountTypeTitle;
  }

  public String getRoutingNumber() {
    return routingNumber;
  }

  public boolean isSaveAccount() {
    return saveAccount;
  }
}
