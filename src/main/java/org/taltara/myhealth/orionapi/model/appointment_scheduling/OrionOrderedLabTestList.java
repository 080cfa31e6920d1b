/*
 * Holds the "mrn" value and the ordered tests parsed from "orderedTestList", which falls back to
 * null when the key is absent.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionOrderedLabTestList extends OrionModelExtended {

    private OrionOrderedLabTest[] mOrderedLabTestList;
    private String mrn;

    @Override
    protected void init() {
        mrn = getValue("mrn", "");

        mOrderedLabTestList = getOrionModelArray(OrionOrderedLabTest.class, "orderedTestList", null);
    }

    /**
     * Never returns null. The empty case is a modifiable ArrayList, while Arrays.asList gives a
     * fixed-size view over the array that rejects add and remove.
     */
    public List<OrionOrderedLabTest> getOrderedLabTestList() {
        if (mOrderedLabTestList != null) {
            return Arrays.asList(mOrderedLabTestList);
        } else {
            return new ArrayList<>();
        }
    }

    public String getMrn() {
        return mrn;
    }
}
