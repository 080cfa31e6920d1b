package org.taltara.myhealth.orionapi.api;

/**
 * Payload that consists of a PaymentPayload
 */

class OrionPaymentPayload extends OrionRequestPayload {

    /**
     * set merchantrDepartmentId
     * @param merchantDepartmentId
     */
    public void setMerchantrDepartmentId(String merchantDepartmentId)
    {
        // The key sent is merchantDepartmentId.
        payload_keyvalues.put("merchantDepartmentId", merchantDepartmentId);
    }

    /**
     * set cardLastFour
     * @param cardLastFour
     */
    public void setCardLastFour(String cardLastFour)
    {
        // Card and bank fields can both be set on one payload; nothing here makes them exclusive.
        payload_keyvalues.put("cardLastFour", cardLastFour);
    }

    /**
     * set cardNickname
     * @param cardNickname
     */
    public void setCardNickname(String cardNickname)
    {
        payload_keyvalues.put("cardNickname", cardNickname);
    }

    /**
     * set cardExprDateMM
     * @param cardExpMM
     */
    public void setCardExpMM(String cardExpMM)
    {
        // Month and year are separate strings sent exactly as given, with no range or length
        // check.
        payload_keyvalues.put("cardExpMM", cardExpMM);
    }

    /**
     * set cardExprDateYYYY
     * @param cardExpYYYY
     */
    public void setCardExpYYYY(String cardExpYYYY)
    {
        payload_keyvalues.put("cardExpYYYY", cardExpYYYY);
    }

    /**
     * set cardBrandNumber
     * @param cardBrandNumber
     */
    public void setCardBrandNumber(String cardBrandNumber)
    {
        payload_keyvalues.put("cardBrandNumber", cardBrandNumber);
    }

    /**
     * set setCardholderName
     * @param cardholderName
     */
    public void setCardholderName(String cardholderName)
    {
        payload_keyvalues.put("cardholderName", cardholderName);
    }

    /**
     * set cardSecurityCode
     * @param cardSecurityCode
     */
    public void setCardSecurityCode(String cardSecurityCode)
    {
        payload_keyvalues.put("cardSecurityCode", cardSecurityCode);
    }

    /**
     * set primaryGuarantorAccountId
     * @param primaryGuarantorAccountId
     */
    public void setPrimaryGuarantorAccountId(String primaryGuarantorAccountId)
    {
        // primaryGuarantorAccountId and guarantorAccountId are separate keys, so setting one does
        // not set the other.
        payload_keyvalues.put("primaryGuarantorAccountId", primaryGuarantorAccountId);
    }

    /**
     * set application
     * @param application
     */
    public void setApplication(int application)
    {
        // application, merchantContext, billingSystem, type, paymentWorkflow, transactionSource
        // and transactionType are int codes sent as JSON numbers. Their meanings are not defined
        // in this class.
        payload_keyvalues.put("application", application);
    }

    /**
     * set merchantContext
     * @param merchantContext
     */
    public void setMerchantContext(int merchantContext)
    {
        payload_keyvalues.put("merchantContext", merchantContext);
    }

    /**
     * set billingSystem
     * @param billingSystem
     */
    public void setBillingSystem(int billingSystem)
    {
        payload_keyvalues.put("billingSystem", billingSystem);
    }

    /**
     * set guarantorAccountId
     * @param guarantorAccountId
     */
    public void setGuarantorAccountId(String guarantorAccountId)
    {
        payload_keyvalues.put("guarantorAccountId", guarantorAccountId);
    }

    /**
     * set paymentAmount
     * @param paymentAmount
     */
    public void setPaymentAmount(double paymentAmount){ payload_keyvalues.put("paymentAmount", paymentAmount); }

    /**
     * set type
     * @param type
     */
    public void setType(int type)
    {
        // This type key lives only in this payload's map and is unrelated to the type in
        // OrionPatientIdPayload.
        payload_keyvalues.put("type", type);
    }

    /**
     * set paymentWorkflow
     * @param paymentWorkflow
     */
    public void setPaymentWorkflow(int paymentWorkflow)
    {
        payload_keyvalues.put("paymentWorkflow", paymentWorkflow);
    }

    /**
     * set merchantServiceAreaId
     * @param merchantServiceAreaId
     */
    public void setMerchantServiceAreaId(String merchantServiceAreaId)
    {
        payload_keyvalues.put("merchantServiceAreaId", merchantServiceAreaId);
    }

    /**
     * set transactionSource
     * @param transactionSource
     */
    public void setTransactionSource(int transactionSource)
    {
        payload_keyvalues.put("transactionSource", transactionSource);
    }

    /**
     * set transactionType
     * @param transactionType
     */
    public void setTransactionType(int transactionType)
    {
        payload_keyvalues.put("transactionType", transactionType);
    }

    /**
     * set getExternalResultInfoObject
     * @param getExternalResultInfoObject
     */
    public void setGetExternalResultInfoObject(boolean getExternalResultInfoObject)
    {
        // Sent as a JSON boolean; leaving it unset omits the key rather than sending false.
        payload_keyvalues.put("getExternalResultInfoObject", getExternalResultInfoObject);
    }

    /**
     * set contactSerialNumber
     * @param contactSerialNumber
     */
    public void setContactSerialNumber(String contactSerialNumber)
    {
        payload_keyvalues.put("contactSerialNumber", contactSerialNumber);
    }

    /**
     * set usingStoredPaymentMethod
     * @param usingStoredPaymentMethod
     */
    public void setIsStoredPaymentMethod(boolean usingStoredPaymentMethod){
        // Sent as usingStoredPaymentMethod, not isStoredPaymentMethod.
        payload_keyvalues.put("usingStoredPaymentMethod", usingStoredPaymentMethod);
    }

    /**
     * set setPaymentMethodIsCard
     * @param paymentMethodIsCard
     */
    public void setPaymentMethodIsCard(boolean paymentMethodIsCard){
        payload_keyvalues.put("paymentMethodIsCard", paymentMethodIsCard);
    }

    /**
     * set selectedPaymentMethod
     * @param selectedPaymentMethod
     */
    public void setSelectedPaymentMethod(String selectedPaymentMethod){
        payload_keyvalues.put("selectedPaymentMethod", selectedPaymentMethod);
    }

    /**
     * set imageSource
     * @param imageSource
     */
    public void setImageSource(String imageSource){
        payload_keyvalues.put("imageSource", imageSource);
    }

    /**
     * set imageAlt
     * @param imageAlt
     */
    public void setImageAlt(String imageAlt){
        payload_keyvalues.put("imageAlt", imageAlt);
    }

    /**
     * set cardNumber
     * @param cardNumber
     */
    public void setCardNumber(String cardNumber){
        // Stored exactly as given, without masking; getJson writes it into input along with every
        // other field.
        payload_keyvalues.put("cardNumber", cardNumber);
    }

    /**
     * set saveToken
     * @param saveToken
     */
    public void setSaveToken (boolean saveToken){
        payload_keyvalues.put("saveToken", saveToken);
    }

    /**
     * set bankAccountFullName
     * @param bankAccountFullName
     */
    public void setBankAccountFullName(String bankAccountFullName){
        // The full name and the first and last names are independent keys, and nothing here keeps
        // them consistent.
        payload_keyvalues.put("bankAccountFullName", bankAccountFullName);
    }

    /**
     * set bankAccountFirstName
     * @param bankAccountFirstName
     */
    public void setBankAccountFirstName(String bankAccountFirstName){
        payload_keyvalues.put("bankAccountFirstName", bankAccountFirstName);
    }

    /**
     * set bankAccountLastName
     * @param bankAccountLastName
     */
    public void setBankAccountLastName(String bankAccountLastName){
        payload_keyvalues.put("bankAccountLastName", bankAccountLastName);
    }

    /**
     * set bankLastFour
     * @param bankLastFour
     */
    public void setBankLastFourDigits(String bankLastFour){
        // Sent under bankLastFour; no length check is made, so any string passes.
        payload_keyvalues.put("bankLastFour", bankLastFour);
    }

    /**
     * set bankAccountTypeTitle
     * @param bankAccountTypeTitle
     */
    public void setBankAccountTypeTitle(String bankAccountTypeTitle){
        payload_keyvalues.put("bankAccountTypeTitle", bankAccountTypeTitle);
    }

    /**
     * set bankAccountTypeNumber
     * @param bankAccountTypeNumber
     */
    public void setBankAccountTypeNumber(int bankAccountTypeNumber){
        // The account type goes both as a title string and as this number, and the two are set
        // separately.
        payload_keyvalues.put("bankAccountTypeNumber", bankAccountTypeNumber);
    }

    /**
     * set bankNickname
     * @param bankNickname
     */
    public void setBankNickname(String bankNickname){
        payload_keyvalues.put("bankNickname", bankNickname);
    }

    /**
     * set bankRoutingNumber
     * @param bankRoutingNumber
     */
    public void setBankRoutingNumber(String bankRoutingNumber){
        // Routing and account numbers are sent as routingNumber and accountNumber, without the
        // bank prefix.
        payload_keyvalues.put("routingNumber", bankRoutingNumber);
    }

    /**
     * set bankAccountNumber
     * @param bankAccountNumber
     */
    public void setBankAccountNumber(String bankAccountNumber){
        payload_keyvalues.put("accountNumber", bankAccountNumber);
    }

}
