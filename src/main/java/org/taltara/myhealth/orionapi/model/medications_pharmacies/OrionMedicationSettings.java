/*
 * Holds three switches for listing pharmacies, read by init. Including owning pharmacies defaults
 * to true, while showing pickup options and integrated-only both default to false. Each is stored
 * as a primitive boolean, so its getter always yields true or false.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionMedicationSettings extends OrionModelExtended implements Serializable {

    private boolean includeOwningPharmacies;
    private boolean showPickupOptions;
    boolean integratedOnly;

    @Override
    protected void init() {
        includeOwningPharmacies = getValue("IncludeOwningPharmacies", true);
        showPickupOptions = getValue("ShowPickupOptions", false);
        integratedOnly = getValue("IntegratedOnly", false);
    }

    public boolean isIncludeOwningPharmacies() {
        return includeOwningPharmacies;
    }

    public boolean isIntegratedOnly() {
        return integratedOnly;
    }

    public boolean isShowPickupOptions() {
        return showPickupOptions;
    }
}
