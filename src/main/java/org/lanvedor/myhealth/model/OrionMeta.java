/*
 * Holds response status metadata, reading each value behind an instanceof check so that a wrong
 * JSON type becomes null instead of throwing.
 */
package org.lanvedor.myhealth.model;

public class OrionMeta extends OrionModel {
    private Integer code;
    private Integer errorCode;
    private String errorMessage;

    // Must be public
    public OrionMeta() {
    }

    @Override
    protected void init() {
        Object codeObj = getValue("code");
        code = (codeObj instanceof Integer) ? (Integer) codeObj : null;
        Object messageObj = getValue("errorMessage");
        errorMessage = (messageObj instanceof String) ? (String) messageObj : null;
        Object errorCodeObj = getValue("errorCode");
        errorCode = (errorCodeObj instanceof Integer) ? (Integer) errorCodeObj : null;
    }

    /**
     * Null maps to 0, so a code sent as the string "200" is reported as 0.
     */
    public int getCode() { return code != null ? code : 0; }
    public int getErrorCode() { return errorCode != null ? errorCode : 0; }
    public String getErrorMessage() { return errorMessage; }

}
