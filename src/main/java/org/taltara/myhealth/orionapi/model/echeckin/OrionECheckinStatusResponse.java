/*
 * Unwraps a status reply: init builds the OrionECheckinStatus found under "echeckinStatus", and
 * the getter returns it.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionECheckinStatusResponse extends OrionModel {

    private OrionECheckinStatus orionECheckinStatus;

    protected void init() {
        orionECheckinStatus = getOrionModel(OrionECheckinStatus.class, "echeckinStatus");
    }

    public OrionECheckinStatus getOrionECheckinStatus() {
        return orionECheckinStatus;
    }
}
