/*
 * Holds the test names read from the 'inPatientWatchList' JSON array as a String array.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientLabResultGroupWatchList extends OrionModelExtended {

    String[] tests;

    @Override
    protected void init() {
        tests = getArray(String.class, "inPatientWatchList");
    }

    public String[] getTests() { return tests; }
}
