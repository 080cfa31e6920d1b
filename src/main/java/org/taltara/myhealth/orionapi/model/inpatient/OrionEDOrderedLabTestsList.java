/*
 * Holds the list of ED ordered lab tests for one record number, together with two link strings.
 * init reads the test array under "orderedTestList" into OrionEDOrderedLabTest objects, each of
 * which parses its own edData, and the getters return the fields unchanged.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionEDOrderedLabTestsList extends OrionModelExtended {
    private String mrn;
    private String orderedTestIntroUrl;
    private String orderedTestAboutUrl;
    /**
     * Returned by getOrderedLabTestList as the same array reference, so changes a caller makes to
     * its elements show up in this object.
     */
    private OrionEDOrderedLabTest[] mOrderedEDLabTestList;

    @Override
    protected void init() {
        mrn = getValue("mrn");
        mOrderedEDLabTestList = getOrionModelArray(OrionEDOrderedLabTest.class, "orderedTestList");
        orderedTestIntroUrl = getValue("orderedTestIntroUrl");
        orderedTestAboutUrl = getValue("orderedTestAboutUrl");
    }

    public String getMrn() {
        return mrn;
    }

    public OrionEDOrderedLabTest[] getOrderedLabTestList() {
        return mOrderedEDLabTestList;
    }

    public String getOrderedTestAboutUrl() {
        return orderedTestAboutUrl;
    }

    public String getOrderedTestIntroUrl() {
        return orderedTestIntroUrl;
    }
}
