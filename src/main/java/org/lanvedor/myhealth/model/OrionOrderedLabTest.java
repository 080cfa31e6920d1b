/*
 * Holds one ordered lab test: nested provider, ordering department and standing-order objects, the
 * order strings, and the comments and instructions arrays flattened into display strings. The two
 * order flags are read as boxed Booleans and unboxed by their getters.
 */
package org.lanvedor.myhealth.model;

import java.util.Arrays;

public class OrionOrderedLabTest extends OrionModel{
    private OrionProvider provider;
    private OrionLabTestOrderingDepartment department;
    private String orderName;
    private String orderClass;
    private String orderType;
    private String orderDate;
    private String expirationDate;
    private String comments;
    private String instructions;
    private OrionLabTestStandingOrder standingOrder;
    private Boolean isFutureOrder;
    private Boolean isStandingOrder;

    public OrionOrderedLabTest() {
    }

    @Override
    protected void init() {
        this.provider = getOrionModel(OrionProvider.class, "authorizingProvider");
        this.department = getOrionModel(OrionLabTestOrderingDepartment.class, "orderingDepartment");
        this.orderName = getValue("orderName");
        this.orderClass = getValue("orderClass");
        this.orderType = getValue("orderType");
        this.orderDate = getValue("orderDate");
        this.expirationDate = getValue("expirationDate");
        // Arrays.toString joins the string array inside brackets, so ["Fast", "Bring ID"] becomes
        // "[Fast, Bring ID]" and a missing key gives "[]".
        this.comments = Arrays.toString(getArray(String.class, "comments"));
        this.instructions = Arrays.toString(getArray(String.class, "instructions"));
        // Built even when the key is absent, so a non-standing order still gets a standing-order
        // object whose counts are null.
        this.standingOrder = getOrionModel(OrionLabTestStandingOrder.class, "standingOrder");
        this.isFutureOrder = getValue("isFutureOrder");
        this.isStandingOrder = getValue("isStandingOrder");
    }

    public OrionProvider getProvider() {
        return provider;
    }
    public OrionLabTestOrderingDepartment getDepartment() {
        return department;
    }
    public String getOrderName() {
        return orderName;
    }
    public String getOrderClass() {
        return orderClass;
    }
    public String getOrderType() {
        return orderType;
    }
    public String getOrderDate() {
        return orderDate;
    }
    public String getExpirationDate() {
        return expirationDate;
    }
    public String getComments() {
        return comments;
    }
    public String getInstructions() {
        return instructions;
    }
    public OrionLabTestStandingOrder getStandingOrder() {
        return standingOrder;
    }
    /**
     * Unboxing throws NullPointerException when isFutureOrder was missing from the JSON;
     * getIsStandingOrder behaves the same way.
     */
    public boolean getIsFutureOrder() {
        return isFutureOrder;
    }
    public boolean getIsStandingOrder() {
        return isStandingOrder;
    }

}
