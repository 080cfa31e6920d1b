/*
 * Model type that declares a package-visible array of OrionProvider entries for the OrionModel
 * hierarchy.
 */
package org.lanvedor.myhealth.model;

import org.json.JSONObject;
import org.taltara.myhealth.orionapi.model.OrionModel;
import org.taltara.myhealth.orionapi.model.OrionProvider;

public class OrionProviders extends OrionModel {
    OrionProvider[] providers;

    public void init(JSONObject json) {
    }
}
