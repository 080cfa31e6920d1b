/*
 * Reads the code, error code and error message from a response's metadata, keeping each value only
 * if its JSON value has the expected type.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * Meta data.
 */
public class OrionMeta extends OrionModel{
    private Integer code;
    private Integer errorCode;
    private String errorMessage;

    @Override
    protected void init() {
        Object codeObj = getValue("code");
        code = (codeObj instanceof Integer) ? (Integer) codeObj : null;
        Object messageObj = getValue("errorMessage");
        errorMessage = (messageObj instanceof String) ? (String) messageObj : null;

        Object obj = getValue("errorCode");

        errorCode = (obj instanceof Integer) ? (Integer) obj : null;
    }

    /**
     * A missing or non-integer code reads as 0; getErrorCode does the same for its field.
     */
    public int getCode() {
        return (code != null) ? code : 0;
    }

    public int getErrorCode() {
        return (errorCode != null) ? errorCode : 0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
