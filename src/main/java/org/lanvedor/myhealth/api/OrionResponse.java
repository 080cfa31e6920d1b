/*
 * Wraps a server reply. The constructor parses the text into a JSONObject once, and the getters
 * read the "code" and "errorCode" values from its "meta" object. If parsing fails, the error is
 * printed and the object stays null; getOrionErrorCode and getResponse then catch the resulting
 * exception and return the codes already stored. getResponse hands the parsed object to a model
 * only when the meta code is 200. Binary replies use the public orionBinaryData field instead.
 */
package org.lanvedor.myhealth.api;

import org.json.JSONObject;
import org.lanvedor.myhealth.model.OrionModel;

public class OrionResponse {
    private String orionJsonString;
    private JSONObject orionResponseJSONObject;
    /**
     * Holds the value from the latest successful read and stays 0 until a meta code has been
     * parsed.
     */
    private int orionMetaCode;
    private int orionErrorCode;
    public byte[] orionBinaryData;


    OrionResponse(){}
    OrionResponse (String orionResponse) {
        this.orionJsonString = orionResponse;
        try {
            if( this.orionJsonString != null) {
                this.orionResponseJSONObject = new JSONObject(this.orionJsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public JSONObject getOrionResponseJSONObject() {
        return this.orionResponseJSONObject;
    }
    public int getOrionMetaCode() {
        if( this.orionResponseJSONObject != null && this.orionResponseJSONObject.has("meta")) {
            try {


                JSONObject metaObject = this.orionResponseJSONObject.getJSONObject("meta");
                if (metaObject != null && metaObject.has("code")) {
                    // Updated only when "code" is present; otherwise the previous value, initially
                    // 0, is returned.
                    this.orionMetaCode = metaObject.getInt("code");
                }
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
        return this.orionMetaCode;
    }
    public int getErrorCode() {
         this.orionErrorCode = getOrionErrorCode();

        return this.orionErrorCode;
    }
    public int getOrionErrorCode() {
        try {
            JSONObject metaObject = this.orionResponseJSONObject.getJSONObject("meta");
            this.orionMetaCode = metaObject.getInt("code");
            // The error code is read only for non-200 replies that carry one; otherwise 0 or the
            // earlier stored value is returned.
            if( this.orionMetaCode != 200 && metaObject.has("errorCode")) {
                this.orionErrorCode = metaObject.getInt("errorCode");
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return this.orionErrorCode;
    }
    public <T extends OrionModel> T getResponse(T model) {
        try {
            JSONObject metaObject = this.orionResponseJSONObject.getJSONObject("meta");
            this.orionMetaCode = metaObject.getInt("code");
        } catch ( Exception e) {
            e.printStackTrace();
        }
        // For example, meta {"code":401} leaves the model untouched and returns it exactly as it
        // was passed in.
        if ( this.orionMetaCode == 200 ) {
            model.setJSONObject(this.orionResponseJSONObject);
        }
        return model;
    }
     public String dumpOrionJsonAsString() {
        if( this.orionResponseJSONObject != null) {
            return this.orionResponseJSONObject.toString();
        }
        return null;
    }
}
