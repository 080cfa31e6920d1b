/*
 * Holds one medication renewal request, with its names, request date and quantity read from JSON.
 */
package org.lanvedor.myhealth.model;

public class OrionMedicationRenewal extends OrionModel {
    private String commonName;
    private String medicationName;
    private String renewReqDate;
    private String quantity;

    public OrionMedicationRenewal() {
    }

    public String getMedicationName() {
        return medicationName;
    }
    public String getRenewReqDate() {
        return renewReqDate;
    }
    public String getCommonName() {
        return commonName;
    }
    public String getQuantity() {
        return quantity;
    }

    @Override
    protected void init() {
        medicationName = getValue("medicationName");
        renewReqDate = getValue("renewReqDate");
        // Any exception while reading commonName, such as a non-string value failing the cast,
        // falls back to ""; a missing key still gives null, because getValue does not throw.
        try {
            commonName = getValue("commonName");
        }catch(Exception ex){
            commonName ="";
        }
        quantity = getValue("quantity");
    }

}
