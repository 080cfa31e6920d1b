/*
 * Extends the ordered lab test with emergency department data nested under "edData".
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTest;

public class OrionEDOrderedLabTest extends OrionOrderedLabTest {
    private OrionEDOrderedLabTestData edData;

    @Override
    protected void init() {
        // The parent init runs first so the inherited fields are filled before the nested edData
        // object is parsed.
        super.init();

        edData = getOrionModel(OrionEDOrderedLabTestData.class, "edData");
    }

    public OrionEDOrderedLabTestData getEdData() {
        return edData;
    }
}
