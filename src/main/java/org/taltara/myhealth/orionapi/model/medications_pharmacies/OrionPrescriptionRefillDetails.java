/*
 * Holds a prescription's written dispense quantity, amount and unit, its refill flag, its
 * scheduled fill date and its owning pharmacy, all filled in init from their keys. Only the
 * quantity, the refill flag and the pharmacy have getters.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPrescriptionRefillDetails extends OrionModelExtended implements Serializable {

    private String writtenDispenseQuantity;
    private String writtenDispenseAmount;
    private String writtenDispenseUnit;
    private boolean isRefillable;
    private String scheduledFillDateISO;
    private OrionPharmacy owningPharmacy;

    @Override
    protected void init() {
        writtenDispenseQuantity = (String)this.getValue("WrittenDispenseQuantity", String.class);
        writtenDispenseAmount = (String)this.getValue("WrittenDispenseAmount", String.class);
        writtenDispenseUnit = (String)this.getValue("WrittenDispenseUnit", String.class);
        // The boolean cast unboxes the result, so IsRefillable must yield a non-null Boolean.
        isRefillable = (boolean) this.getValue("IsRefillable", Boolean.class);
        scheduledFillDateISO = (String) this.getValue("ScheduledFillDateISO", String.class);

        // The owning pharmacy is read as a nested OrionPharmacy model under its own key.
        owningPharmacy = this.getOrionModel(OrionPharmacy.class, "OwningPharmacy");
    }

    public OrionPharmacy getOwningPharmacy() {
        return owningPharmacy;
    }

    public String getWrittenDispenseQuantity() {
        return writtenDispenseQuantity;
    }

    public boolean isRefillable() {
        return isRefillable;
    }
}
