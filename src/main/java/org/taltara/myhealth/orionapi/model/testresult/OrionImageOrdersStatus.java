/*
 * Builds an array of OrionImageOrderStatus from the "imagesStatus" element of the model data when
 * init runs.
 */
package org.taltara.myhealth.orionapi.model.testresult;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionImageOrdersStatus extends OrionModel {

    private OrionImageOrderStatus[] imageOrdersStatus;

    @Override
    protected void init() {
        imageOrdersStatus = getOrionModelArray(OrionImageOrderStatus.class, "imagesStatus");
    }

    public OrionImageOrderStatus[] getImageOrdersStatus(){
        return imageOrdersStatus;
    }
}
