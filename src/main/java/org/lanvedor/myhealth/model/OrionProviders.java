package org.lanvedor.myhealth.model;

import org.json.JSONObject;

/**
 * Holds an array of OrionProvider entries; this init overload sets no field.
 */
public class OrionProviders extends OrionModel {
    OrionProvider[] providers;

    public void init(JSONObject json) {
    }
}
