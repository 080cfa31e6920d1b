/*
 * Holds one pair of strings read from JSON, a data value and its matching response value, and
 * serves as the element type of the encrypted and decrypted lists.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * Class to handle encrypted or decrypted data.
 */
public class OrionEncryptDecryptData extends OrionModelExtended {

    private String dataValue;
    private String responseValue;

    @Override
    protected void init() {
        dataValue = getValue("dataValue", String.class);
        responseValue = getValue("responseValue", String.class);
    }

    public String getDataValue() {
        return dataValue;
    }

    public String getResponseValue() {
        return responseValue;
    }
}
