/*
 * Holds the text fields of one patient request entry. Each field is copied from the key of the
 * same name in init and returned unchanged by its getter. OrionPatientRequest builds an array of
 * these from its "requestDetails" key.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionPatientRequestDetail extends OrionModel {
    private String name;
    private String iconUrl;
    private String key;
    private String requestId;
    private String status;
    private String comment;
    private String description;
    private String externalUrl;
    private String phone;
    private String whenRequested;


    /**
     * Every value is cast straight to String, so each key's value must be a String or null. A
     * number or nested object would throw ClassCastException here and stop the remaining
     * assignments.
     */
    @Override
    protected void init() {
        name = (String) getValue("name");
        iconUrl = (String) getValue("iconUrl");
        key = (String) getValue("key");
        requestId = (String) getValue("requestId");
        // whenRequested is kept as text and no date parsing happens, so callers get the value
        // exactly as stored.
        whenRequested = (String) getValue("whenRequested");
        status = (String) getValue("status");
        comment = (String) getValue("comment");
        description = (String) getValue("description");
        externalUrl = (String) getValue("externalUrl");
        phone = (String) getValue("phone");
    }


    public String getComment() {
        return comment;
    }

    public String getDescription() {
        return description;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getStatus() {
        return status;
    }

    public String getWhenRequested() {
        return whenRequested;
    }
}
