package org.lanvedor.myhealth.api;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.model.OrionMeta;

/**
 * Contains error information from an HTTP call if an error occurs
 */
public class OrionError extends ConnectionError  {

    private JSONObject errorResponse;
    private OrionMeta orionMeta;

    /**
     * Initializes an OrionError.
     */
    public OrionError() {
        // Built this way there is no response or meta, so getMessage falls back to the superclass
        // message.
        super();
    }

    /**
     * Initializes an OrionError with a JSONObject from the HTTP call that caused this error.
     * @param errorResponse The JSONObject returned from the HTTP call that caused this error.
     */
    public OrionError(JSONObject errorResponse) {
        // A response without "meta" leaves orionMeta at its defaults instead of failing
        // construction.
        this.errorResponse = errorResponse;
        orionMeta = new OrionMeta();
        try {
            orionMeta.setJSONObject(this.errorResponse.getJSONObject("meta"));
        } catch (JSONException e) {
            // do nothing
        }
    }

    @Override
    public int getCode() {
        return metaOrDefault().getCode();
    }

    @Override
    public int getErrorCode() {
        return metaOrDefault().getErrorCode();
    }

    @Override
    public String getMessage() {
        if(orionMeta != null) {
            return orionMeta.getErrorMessage();
        }
        else {
            return super.getMessage();
        }
    }

    public String getErrorMessage() {
        return metaOrDefault().getErrorMessage();
    }

    private OrionMeta metaOrDefault() {
        return orionMeta != null ? orionMeta : new OrionMeta();
    }

    @Override
    public Integer getProperty(String propertyName) {
        // optInt returns 0 when the property is missing or not a number.
        return errorResponse.optInt(propertyName);
    }

    @Override
    public boolean isApiError() {
        return true;
    }
}
