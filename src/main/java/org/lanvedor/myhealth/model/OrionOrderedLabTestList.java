/*
 * Parses the "orderedTestList" array into OrionOrderedLabTest objects; a missing key gives an
 * empty array rather than null.
 */
package org.lanvedor.myhealth.model;

public class OrionOrderedLabTestList extends OrionModel{
    private OrionOrderedLabTest[] mOrderedLabTestList;

    public OrionOrderedLabTestList() { }

    @Override
    protected void init() {
        mOrderedLabTestList = getOrionModelArray(OrionOrderedLabTest.class, "orderedTestList");
    }

    public OrionOrderedLabTest[] getOrderedLabTestList() { return mOrderedLabTestList; }

}
