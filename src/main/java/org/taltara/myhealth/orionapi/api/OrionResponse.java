/*
 * Parses a raw response string into a JSON object and reads the numeric "code" and "errorCode"
 * from its "meta" object, storing them in fields that later calls share. getResponse fills a
 * caller-supplied model only when that code is 200. Parse and lookup failures print a stack trace
 * and are swallowed, so callers get a null JSON object or a stored code rather than an exception.
 */
package org.taltara.myhealth.orionapi.api;

import org.json.JSONObject;
import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionResponse {

    private String orionJsonString;
    protected JSONObject orionResponseJSONObject;
    /**
     * Each getter overwrites these codes only when the field is found, so an absent field returns
     * the last value read, or 0 on a new instance.
     */
    private int orionMetaCode;
    private int orionErrorCode;
    public byte[] orionBinaryData;

    OrionResponse() { }

    public OrionResponse(String responseString) {
        orionJsonString = responseString;
        // A null string leaves the JSON object null, and so does text that fails to parse.
        if(responseString != null) {
            try {
                orionResponseJSONObject = new JSONObject(orionJsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getOrionResponseJSONObject() {
        return orionResponseJSONObject;
    }

    //return the value found in the meta data code field
    public int getOrionMetaCode() {
        if (orionResponseJSONObject != null && orionResponseJSONObject.has("meta")) {
            try {
                JSONObject metaDataObject = orionResponseJSONObject.getJSONObject("meta");
                if(metaDataObject != null) {
                    if(metaDataObject.has("code")) {
                        orionMetaCode = metaDataObject.getInt("code");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return orionMetaCode;
    }

    //return the value in the errorCode field
    //the errorCode field is only read when the meta code is not 200
    public int getErrorCode() {
        orionErrorCode = getOrionErrorCode();
        return orionErrorCode;
    }
    public int getOrionErrorCode() {

        try {
            JSONObject metaData = orionResponseJSONObject.getJSONObject("meta");
            orionMetaCode = metaData.getInt("code");
            // For example, meta {"code":401,"errorCode":7} returns 7, while code 200 returns
            // whatever was stored before.
            if (orionMetaCode != 200) {
                if (metaData.has("errorCode")) {
                    orionErrorCode = metaData.getInt("errorCode");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return orionErrorCode;
    }


    public  <T extends OrionModel> T getResponse (T baseModel) {

        try {
            JSONObject metaData = orionResponseJSONObject.getJSONObject("meta");
            orionMetaCode = metaData.getInt("code");

        } catch (Exception e) {

            e.printStackTrace();

        }
        // Uses the code just read, or the one left by an earlier call if no meta object was found;
        // other codes return the model unchanged.
        if (orionMetaCode == 200) {
            baseModel.setJSONObject(orionResponseJSONObject);
        }
        return baseModel;
    }

    //returns null if no json response object exists
    public String dumpOrionJsonAsString() {
        return (orionResponseJSONObject != null ? orionResponseJSONObject.toString() : null);
    }

}
