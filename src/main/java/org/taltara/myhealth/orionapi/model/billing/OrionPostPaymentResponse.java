/*
 * Carries the outcome of posting a payment: a success flag, an indicator and id, success and error
 * messages, and a nested OrionPostPaymentSummary built from the "paymentSummary" key during init.
 */
package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPostPaymentResponse extends OrionModelExtended {
  boolean success;
  String indicator;
  String id;
  String errorMessage;
  String successMessage;
  OrionPostPaymentSummary paymentSummary;

  public String getErrorMessage() {
    return errorMessage;
  }

  public String getId() {
    return id;
  }

  public String getIndicator() {
    return indicator;
  }

  public OrionPostPaymentSummary getPaymentSummary() {
    return paymentSummary;
  }

  public String getSuccessMessage() {
    return successMessage;
  }

  public boolean isSuccess() {
    return success;
  }

  @Override
  protected void init() {
    // success is a primitive boolean. A null from the "success" key makes the unboxing throw
    // NullPointerException instead of reading as false.
    success = (Boolean) getValue("success", Boolean.class);
    indicator = (String) getValue("indicator", String.class);
    id = (String) getValue("id", String.class);
    errorMessage = (String) getValue("errorMessage", String.class);
    successMessage = (String) getValue("successMessage", String.class);
    paymentSummary = getOrionModel(OrionPostPaymentSummary.class, "paymentSummary");
  }
}
