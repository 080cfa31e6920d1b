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
        code = getValue("code");
        errorMessage = getValue("errorMessage");
        errorCode = getValue("errorCode");
    }

    /**
     * A missing code or errorCode reads as 0, so 0 cannot tell an absent value from a real zero.
     */
    public int getCode() { return code != null ? code : 0; }
    public int getErrorCode() { return errorCode != null ? errorCode : 0; }
    public String getErrorMessage() { return errorMessage; }

}
