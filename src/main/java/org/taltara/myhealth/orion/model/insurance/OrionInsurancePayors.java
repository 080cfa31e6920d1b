/*
 * Wraps a payor list: init builds an OrionApplicableInsurancePayor for each entry of the "payors"
 * array through getOrionModelArray, and getPayors returns that array.
 */
package org.taltara.myhealth.orion.model.insurance;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInsurancePayors extends OrionModelExtended {

    private OrionApplicableInsurancePayor[] payors;

    public OrionApplicableInsurancePayor[] getPayors() {
        return payors;
    }

    @Override
    protected void init() {
        payors = getOrionModelArray(OrionApplicableInsurancePayor.class, "payors");
    }
}
