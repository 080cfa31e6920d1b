/*
 * Holds the status and result time bounds for an ED lab test. The raw status text is kept, and it
 * is converted to TestStatus only when getOrderedTestStatus is called.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionEDOrderedLabTestData extends OrionModelExtended {
    private String testStatus;
    private int resultTimeLow;
    private int resultTimeHigh;

    @Override
    protected void init() {
        testStatus = getValue("status", String.class);
        resultTimeLow = getValue("resultTimeLow", -1);
        resultTimeHigh = getValue("resultTimeHigh", -1);
    }

    /**
     * Recomputes the enum on each call, so an unrecognised or missing status reads as UNKNOWN
     * rather than null.
     */
    public OrderedTestStatus.TestStatus getOrderedTestStatus() {
        return OrderedTestStatus.TestStatus.fromString(testStatus);
    }

    public int getResultTimeHigh() { return resultTimeHigh;}

    public int getResultTimeLow() { return resultTimeLow;}
}
