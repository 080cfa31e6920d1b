/*
 * Describes one delivery option for a pharmacy. init reads the id and name with an empty string as
 * the default. It reads whether a delivery address is required with false as the default.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionDeliveryMethod extends OrionModelExtended implements Serializable {

    private String id, name;
    private boolean isDeliveryAddressRequired;

    @Override
    protected void init() {
        id = getValue("ID", "");
        name = getValue("Name", "");
        isDeliveryAddressRequired = getValue("IsDeliveryAddressRequired", false);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
