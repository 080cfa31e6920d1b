/*
 * Holds the list of insurance coverages: init builds OrionECheckinInsuranceCoverage models from
 * "insuranceCoverages", and unlike the null fallbacks elsewhere, it passes an empty array as the
 * third argument.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionECheckinInsuranceCoverages extends OrionModelExtended {

    private OrionECheckinInsuranceCoverage[] orionECheckinInsuranceCoverageArray;

    protected void init() {
        orionECheckinInsuranceCoverageArray = getOrionModelArray(OrionECheckinInsuranceCoverage.class, "insuranceCoverages", new OrionECheckinInsuranceCoverage[0]);
    }

    public OrionECheckinInsuranceCoverage[] getOrionECheckinInsuranceCoverageArray() {
        return orionECheckinInsuranceCoverageArray;
    }
}
