package org.taltara.myhealth.orionapi.model;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds typed lookups to OrionModel that replace a missing or JSON-null value by type, plus array
 * readers that give an empty array when the key holds no array.
 */
public abstract class OrionModelExtended extends OrionModel {

    /**
     * Maps a requested type to the value used when a key is absent or JSON null. Only String and
     * Boolean have entries, so every other type falls back to null.
     */
    private static final Map<Class, Object> replacementForNull = new HashMap<>();
    static {
        replacementForNull.put(String.class, "");
        replacementForNull.put(Boolean.class, false);
    }
    /**
     * Tries to get JSON value from object.
     *
     * If object does not contain value or the value is null, returns an empty String or false
     * for String and Boolean types, otherwise null
     *
     * @param key key for getting JSON value
     * @param clazz the class instance used for differentiating between the Boolean and String values
     * @param <T> the returned value type
     * @return The returned value.
     */
    @Deprecated
    protected <T> T getValue(String key, Class clazz) {

        // With no backing object there is nothing to default from, so even String and Boolean
        // requests get null here.
        if (this.jsonObject == null) {
            return null;
        }

        if (!this.jsonObject.has(key) || this.jsonObject.isNull(key)) {
            // isAssignableFrom is also true for supertypes of String, so Object.class gets "" too.
            // String is tested first, so it wins over Boolean for such types.
            if (clazz.isAssignableFrom(String.class)) {
                return (T) replacementForNull.get(String.class);
            } else if(clazz.isAssignableFrom(Boolean.class)) {
                return (T) replacementForNull.get(Boolean.class);
            } else {
                return null;
            }
        }

        // A present value is returned unconverted. A type mismatch only shows up where the caller
        // assigns the result.
        Object value = this.jsonObject.opt(key);
        return (T) value;
    }

    /**
     * Tries to get JSON value from object.
     *
     * If object does not contain value or the value is null, returns the default value when it
     * matches the String or Boolean type, otherwise an empty String or false for those types, or null
     *
     * @param key key for getting JSON value
     * @param clazz the returned value type
     * @param defaultValue if the object does not contain the value, a value to be returned
     * @param <T> the returned value type
     * @return The returned value.
     */
    @Deprecated
    protected <T> T getValue(String key, Class clazz, T defaultValue) {

        if (this.jsonObject == null) {
            return null;
        }

        if (!this.jsonObject.has(key) || this.jsonObject.isNull(key)) {
            if (clazz.isAssignableFrom(String.class)) {
                // A default of another type, null included, is ignored. For example, getValue("k",
                // String.class, null) on an absent key still yields "".
                return defaultValue instanceof String ? defaultValue :
                        (T) replacementForNull.get(String.class);
            } else if(clazz.isAssignableFrom(Boolean.class)) {
                return defaultValue instanceof Boolean ? defaultValue :
                        (T) replacementForNull.get(Boolean.class);
            } else {
                return null;
            }
        }

        Object value = this.jsonObject.opt(key);
        return (T) value;
    }

    /**
     * Falls back to defaultValue only when the lookup yields null.
     */
    protected <T extends OrionModel> T getOrionModel(Class<T> clazz, String key, T defaultValue) {
        JSONObject obj = getValue(key);
        if (obj != null) {
            return getOrionModel(clazz, obj);
        } else {
            return defaultValue;
        }
    }

    protected <T extends OrionModel> T[] getOrionModelArray(Class<T> clazz,
                                                            String key,
                                                            T[] defaultValue) {
        // This fetch only decides between parsing and the default; the two-argument overload reads
        // the key again. Unlike that overload, no ClassCastException is caught here.
        JSONArray array = getValue(key);
        if (array != null) {
            return getOrionModelArray(clazz, key);
        } else {
            return defaultValue;
        }
    }

    // A value that is not a JSON array yields an empty array
    @Override
    protected <T extends OrionModel> T[] getOrionModelArray(Class<T> clazz, String key) {
        try {
            JSONArray array;
            try {
                // A value that cannot be cast to JSONArray is treated like an absent key.
                array = getValue(key);
            } catch (ClassCastException e) {
                array = null;
            }
            ArrayList<T> arrayList = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for an element that is not a JSON object, and that
                    // null is passed on to getOrionModel.
                    arrayList.add(i, getOrionModel(clazz, array.optJSONObject(i)));
                }
            }
            // Array.newInstance gives the array the runtime component type clazz. A plain
            // toArray() would give Object[] and fail the T[] cast.
            return arrayList.toArray(
                    (T[]) Array.newInstance(clazz, arrayList.size()));
        } catch (NegativeArraySizeException e) {
            return null;
        }
    }

    @Override
    protected <T> T[] getArray(Class<T> clazz, String key) {
        try {
            JSONArray array;
            try {
                array = getValue(key);
            } catch (ClassCastException e) {
                array = null;
            }
            ArrayList<T> arrayList = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Elements are stored unconverted. An element that is not a clazz instance,
                    // including JSONObject.NULL, makes the toArray copy throw ArrayStoreException.
                    arrayList.add(i, (T) array.opt(i));
                }
            }
            return arrayList.toArray(
                    (T[]) Array.newInstance(clazz, arrayList.size()));
        } catch (NegativeArraySizeException e) {
            return null;
        }
    }

}
