/*
 * Names the provider and department attached to an encounter or a title, copying the "name", "id"
 * and "departmentName" strings once in init.
 */
package org.taltara.myhealth.orionapi.model.patienteducation;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPatientEducationProvider extends OrionModelExtended {
    String departmentName;
    String id;
    String name;

    @Override
    protected void init() {
        this.name = (String) this.getValue("name", String.class);
        this.id = (String) this.getValue("id", String.class);
        this.departmentName = (String) this.getValue("departmentName", String.class);
    }

    public String getDepartmentName() {
        return this.departmentName;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
