/*
 * Model whose init reads the "departmentBeacons" entry as an array of DepartmentBeacon models,
 * each filling its own fields, and exposes that array through a getter.
 */
package org.lanvedor.myhealth.model;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionDepartmentBeacons extends OrionModel {
    private DepartmentBeacon[] departmentBeacons;

    @Override
    protected void init() {
        departmentBeacons = this.getOrionModelArray(DepartmentBeacon.class, "departmentBeacons");
    }

    /**
     * Gets department beacons.
     *
     * @return the department beacons
     */
    public DepartmentBeacon[] getDepartmentBeacons() {
        return departmentBeacons;
    }
}
