/*
 * Holds transition-care categories, built in init as OrionTransitionCareCategory models from the
 * "transitionCareCategoryList" array, and the getter returns that array itself.
 */
package org.taltara.myhealth.orionapi.model.ed;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionTransitionCare extends OrionModelExtended	{

    private OrionTransitionCareCategory[] transitionCareCategories;

    @Override
    protected void init() {
        transitionCareCategories = getOrionModelArray(OrionTransitionCareCategory.class, "transitionCareCategoryList");
    }

    public OrionTransitionCareCategory[] getTransitionCareCategories() {
        return transitionCareCategories;
    }

}
