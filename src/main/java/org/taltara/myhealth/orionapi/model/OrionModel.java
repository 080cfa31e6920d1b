/*
 * Base for the JSON-backed models: a subclass overrides init to copy values out of jsonObject with
 * the getValue, getOrionModel and array helpers, and the JSON is dropped as soon as init returns.
 * Nested models are built through their no-argument constructor and then given their JSON via
 * setJSONObject, so each level parses itself in turn.
 */
package org.taltara.myhealth.orionapi.model;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.taltara.myhealth.orionapi.SHCLog;

/**
 * Orion Model class.
 */
public abstract class OrionModel {

    public static<T> void dumpJsonResults(T t){
        SHCLog.d("OrionModel",t.toString());
    }

    protected JSONObject jsonObject;

    public OrionModel() {
        this(null);
    }

    protected void init() {}

    /**
     * When this constructor runs init, the subclass's own field initializers run afterwards and
     * can overwrite values init set.
     */
    public OrionModel(JSONObject json) {
        jsonObject = null;
        if (json != null) {
            jsonObject = json;
            doInit();
        }
    }

    /**
     * Runs init even for a null object, which leaves fields null or at the defaults passed to
     * getValue.
     */
    public void setJSONObject(JSONObject json) {
        jsonObject = json;
        doInit();
    }

    // Parses the values, then drops the JSON object.
    private void doInit() {
        init();
        // After this, getValue sees no JSON, so helpers called later return null or their default.
        jsonObject = null;
    }

    /**
     * Returns the raw value for the key, or null if there is no JSON object.
     */
    @Deprecated
    protected <T> T getValue(String name) {
        if (jsonObject == null) {
          return null;
        }
        return (T) jsonObject.opt(name);
    }

    protected <T> T getValue(String name, T defaultValue) {

        // The default applies when the key is absent and also when it holds JSON null.
        if (jsonObject != null && jsonObject.has(name) && !jsonObject.isNull(name)) {
           return (T)jsonObject.opt(name);
        } else {
            return defaultValue;
        }
    }

    protected <T extends OrionModel> T getOrionModel(Class<T> cls, String name) {
        JSONObject json = getValue(name);
        return getOrionModel(cls, json);
    }

    protected <T extends OrionModel> T getOrionModel(Class<T> cls, JSONObject json) {
        try {
            // Needs an accessible no-argument constructor; if reflection fails, null is returned
            // instead of a model.
            T t = cls.newInstance();
            t.setJSONObject(json);
            return t;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    protected <T extends OrionModel> T[] getOrionModelArray(Class<T> cls, String name) {
        try {
            JSONArray arr = getValue(name);
            ArrayList<T> list = new ArrayList<>();

            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // optJSONObject gives null for non-object elements, which become models with
                    // empty fields rather than being skipped.
                    JSONObject j = arr.optJSONObject(i);

                    list.add(i, getOrionModel(cls, j));
                }
            }

            // Array.newInstance builds a typed array of the model class.
            return list.toArray((T[]) Array.newInstance(cls, list.size()));
        }
        catch ( NegativeArraySizeException e) {
            return null;
        }
    }

    protected <T> T[] getArray(Class<T> cls, String name) {
        try {
            JSONArray arr = getValue(name);
            ArrayList<T> list = new ArrayList<>();

            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    list.add(i, (T) arr.opt(i));
                }
            }

            return list.toArray((T[]) Array.newInstance(cls, list.size()));
        }
        catch (NegativeArraySizeException e) {
            return null;
        }
    }

    protected JSONObject getJSONObject() {
        return jsonObject;
    }
}
