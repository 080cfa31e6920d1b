/*
 * Wraps a JSON response body and hands its parsed object to a caller-supplied model, returning
 * that same model instance with the type the caller passed.
 */
package org.lanvedor.myhealth.api;

import org.lanvedor.myhealth.meridianmodel.MeridianModel;
import org.taltara.myhealth.orionapi.api.OrionResponse;

public class MeridianResponse extends OrionResponse {
    public MeridianResponse(String json) {
        super(json);
    }
    public <Model extends MeridianModel> Model getResponse(Model model){
        model.setJSONObject(orionResponseJSONObject);
        return model;
    }
}
