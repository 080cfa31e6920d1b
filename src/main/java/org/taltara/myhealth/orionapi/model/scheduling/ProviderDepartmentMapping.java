/*
 * Pairs a provider ID with a department ID, set either through the two-argument constructor or
 * from the "providerId" and "departmentId" keys when init runs.
 */
package org.taltara.myhealth.orionapi.model.scheduling;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class ProviderDepartmentMapping extends OrionModelExtended implements Serializable {

    private String providerId;
    private String departmentId;

    /**
     * Leaves both IDs null until init assigns them from model data.
     */
    public ProviderDepartmentMapping(){}

    public ProviderDepartmentMapping(String providerId, String departmentId ){
        this.providerId = providerId;
        this.departmentId = departmentId;
    }

    @Override
    protected void init() {
        providerId = (String)getValue("providerId");
        departmentId = (String)getValue("departmentId");
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getProviderId() {
        return providerId;
    }
}
