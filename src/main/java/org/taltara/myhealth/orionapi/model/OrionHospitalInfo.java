/*
 * Reads the hospital information categories from the hospitalInfoCategoryVOList JSON array,
 * parsing each entry as its own category model and giving an empty array when the key is missing.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * Gives a model for hospital information.
 */
public class OrionHospitalInfo extends OrionModelExtended {

    private OrionHospitalInfoCategory[] hospitalInfoCategories;

    @Override
    protected void init() {
        hospitalInfoCategories = getOrionModelArray(OrionHospitalInfoCategory.class, "hospitalInfoCategoryVOList");
    }

    public OrionHospitalInfoCategory[] getHospitalInfoCategories() {
        return hospitalInfoCategories;
    }
}
