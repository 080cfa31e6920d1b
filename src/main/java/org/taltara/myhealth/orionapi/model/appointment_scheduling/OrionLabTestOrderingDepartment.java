/*
 * Holds the department that ordered a lab test: a name and an id, each read with an empty-string
 * default, plus an address parsed as an OrionPatientAddress. Unlike its neighbours, it extends
 * OrionModel rather than OrionModelExtended.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModel;
import org.taltara.myhealth.orionapi.model.OrionPatientAddress;

public class OrionLabTestOrderingDepartment extends OrionModel implements Serializable {
    private String name;
    private String id;
    private OrionPatientAddress address;

    @Override
    protected void init() {
        name = getValue("name", "");
        id = getValue("id", "");
        address = getOrionModel(OrionPatientAddress.class, "address");
    }

    public OrionPatientAddress getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
