/*
 * Card verification body nesting the person map under "person" beside the card number.
 */
package org.taltara.myhealth.orionapi.api;

class OrionVerifyCreditCardPayload extends OrionRequestPayload {

    public void setPerson(OrionPersonPayload person) {
        payload_keyvalues.put("person", person.payload_keyvalues);
    }

    public void setCreditCardNumber(String creditCardNumber) {
        payload_keyvalues.put("creditCardNumber", creditCardNumber);
    }
}
