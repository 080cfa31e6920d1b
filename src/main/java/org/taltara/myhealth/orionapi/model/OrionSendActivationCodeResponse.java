/*
 * Holds the four string fields of an activation-code response, each read in init and returned
 * unchanged by its getter.
 */
package org.taltara.myhealth.orionapi.model;

public class OrionSendActivationCodeResponse extends OrionModelExtended {
    private String activationCode;
    private String phoneNumber;
    private String status;
    private String userTypedCode;

    public String getActivationCode() {
        return activationCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getUserTypedCode() {
        return userTypedCode;
    }

    @Override
    protected void init() {
        // Casting null to String keeps the call off the getValue(String, Class) overload of
        // OrionModelExtended and passes null as the default instead of an empty string.
        this.activationCode = getValue("activationCode", (String)null);
        this.userTypedCode = getValue("userTypedCode", (String)null);
        this.phoneNumber = getValue("phoneNumber", (String)null);
        this.status = getValue("status", (String)null);
    }
}
