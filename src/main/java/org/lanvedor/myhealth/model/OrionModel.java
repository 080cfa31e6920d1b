/*
 * Base for the JSON-backed models here. A subclass reads its fields inside init(), which runs once
 * JSON is attached; the JSON is dropped as soon as init() returns. Nested objects and arrays are
 * built reflectively through a no-argument constructor, so that constructor must be accessible or
 * getOrionModel returns null. A model made with the no-argument constructor stays empty until
 * setJSONObject is called.
 */
package org.lanvedor.myhealth.model;

import android.util.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OrionModel {
    private JSONObject jsonObject = null;

    /**
     * When JSON is given, init() runs inside this constructor, before subclass field initializers,
     * and those initializers would then overwrite values that init() set.
     */
    public OrionModel(JSONObject jsonObject) {

        if ( null != jsonObject ) {
            this.jsonObject = jsonObject;
            this.doInit();
        }
    }

    /**
     * Logs toString at debug level under the tag "OrionModel"; a null argument throws
     * NullPointerException.
     */
    public static <T> void dumpJsonResults(T json) {
        Log.d("OrionModel", json.toString());
    }

    public OrionModel() {
        this(null);
    }

    protected JSONObject getJSONObject() {
        return jsonObject;
    }

    protected void init() {
    }

    /**
     * Passing null still runs init(), which then sees only null values.
     */
    public void setJSONObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        this.doInit();
    }

    // The JSON is only kept while init() reads it
    private void doInit() {
        this.init();
        jsonObject = null;
    }

    <T> T getValue(String key) {
        if ( null == this.jsonObject ) {
            return null;
        }
        // The unchecked cast is checked only where the caller assigns the result, so a type
        // mismatch surfaces there as ClassCastException; opt returns null for a missing key.
        return (T) this.jsonObject.opt(key);
    }

    @SuppressWarnings("unchecked")
    <T extends OrionModel> T getOrionModel(Class<T> _class, String key) {
        JSONObject jsonObject = (JSONObject)this.getValue(key);
        return getOrionModel(_class, jsonObject);
    }

    @SuppressWarnings("unchecked")
    <T extends OrionModel> T getOrionModel(Class<T> _class, JSONObject jsonObject) {
        T model = null;
        try {
            // A missing key still yields an instance, initialised with null JSON; only a failed
            // instantiation returns null.
            model = _class.newInstance();
            model.setJSONObject(jsonObject);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        return model;
    }

    @SuppressWarnings("unchecked")
    <T extends OrionModel> T[] getOrionModelArray(Class<T> _class, String key) {
        try {
            JSONArray jsonArray = this.getValue(key);
            ArrayList<T> arrayList = new ArrayList<T>();
            if ( null != jsonArray ) {
                for ( int i = 0; i < jsonArray.length(); i++ ) {
                    // optJSONObject gives null for an element that is not an object, so that slot
                    // holds a model with no data.
                    arrayList.add(i, getOrionModel(_class , jsonArray.optJSONObject(i)));
                }
            }

            return arrayList.toArray((T[]) Array.newInstance(_class, arrayList.size()));
        } catch(NegativeArraySizeException e){
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    <T> T[] getArray(Class<T> _class, String key) {
        try {
            JSONArray jsonArray = this.getValue(key);
            ArrayList<T> arrayList = new ArrayList<T>();
            if ( null != jsonArray ) {
                for ( int i = 0; i < jsonArray.length(); i++ ) {
                    // Each element must be an instance of _class, otherwise copying into the typed
                    // array fails.
                    arrayList.add(i, (T)jsonArray.opt(i));
                }
            }

            return arrayList.toArray((T[]) Array.newInstance(_class, arrayList.size()));
        } catch(NegativeArraySizeException e){
            return null;
        }
    }

}
