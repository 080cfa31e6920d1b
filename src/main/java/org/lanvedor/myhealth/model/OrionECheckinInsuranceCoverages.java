/*
 * Wraps the coverage array that init builds from the "insuranceCoverages" key.
 */
package org.lanvedor.myhealth.model;

public class OrionECheckinInsuranceCoverages extends OrionModel {

    /**
     * Package-private, so classes in this package can read the field directly as well as through
     * the getter.
     */
    OrionECheckinInsuranceCoverage[] orionECheckinInsuranceCoverageArray;
    public OrionECheckinInsuranceCoverage[] getOrionECheckinInsuranceCoverageArray() {
        return orionECheckinInsuranceCoverageArray;
    }

    @Override
    protected void init() {
        orionECheckinInsuranceCoverageArray = this.getOrionModelArray(OrionECheckinInsuranceCoverage.class, "insuranceCoverages");
    }
}
