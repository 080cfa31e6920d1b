/*
 * Unwraps a status result by building an OrionECheckinStatus from its "echeckinStatus" object.
 */
package org.lanvedor.myhealth.model;

public class OrionECheckinStatusResponse extends OrionModel {

    private OrionECheckinStatus orionECheckinStatus;
    public OrionECheckinStatus getOrionECheckinStatus() {
        return orionECheckinStatus;
    }

    @Override
    protected void init() {
        orionECheckinStatus = this.getOrionModel(OrionECheckinStatus.class, "echeckinStatus");
    }
}
