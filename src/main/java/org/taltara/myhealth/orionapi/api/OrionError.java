/*
 * Wraps a JSON error response from the API as a ConnectionError and reads the codes and message
 * from its "meta" object through OrionMeta. The no-argument constructor leaves orionMeta null, so
 * the getters fall back to 0, null or the superclass message.
 */
package org.taltara.myhealth.orionapi.api;

import org.json.JSONException;
import org.json.JSONObject;
import org.taltara.myhealth.orionapi.model.OrionMeta;

public class OrionError extends ConnectionError {

    private JSONObject errorResponse;
    private OrionMeta orionMeta;

    public OrionError() {
    }
    public OrionError(JSONObject errorResponse) {
        this.errorResponse = errorResponse;
        this.orionMeta = new OrionMeta();
        // If "meta" is missing or is not an object, the JSONException is swallowed and orionMeta
        // stays as newly constructed, with no data set from the response.
        try {
            orionMeta.setJSONObject(this.errorResponse.getJSONObject("meta"));
        } catch (JSONException e) {
        }
    }
    @Override
    public int getCode() {return orionMeta != null ? orionMeta.getCode() : 0;}

    @Override
    public int getErrorCode() {return orionMeta != null ? orionMeta.getErrorCode() : 0;}

    @Override
    public String getMessage() {
        if (orionMeta != null) {
            return orionMeta.getErrorMessage();
        }

        return super.getMessage();
    }

    public String getErrorMessage() {return orionMeta != null ? orionMeta.getErrorMessage() : null;}

    @Override
    public Integer getProperty(String name) {
        // optInt returns 0 when the key is missing or its value is not numeric.
        return errorResponse.optInt(name);
    }
    @Override
    public boolean isApiError() {
        return true;
    }

}
