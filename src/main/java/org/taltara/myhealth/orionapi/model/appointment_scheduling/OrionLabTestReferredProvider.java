/*
 * Holds the id and name of the provider a lab test referral is sent to, both read by init() with
 * an empty-string default.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionLabTestReferredProvider extends OrionModelExtended implements Serializable {

    private String id;
    private String name;

    @Override
    protected void init() {
        name = getValue("name", "");
        id = getValue("id", "");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
