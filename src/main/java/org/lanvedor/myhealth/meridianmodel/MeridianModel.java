/*
 * Base class for models built from a JSONObject. A subclass overrides init and reads its fields
 * with getValue, getMeridianModel and getMeridianModelArray; the last two build nested models by
 * reflection. The JSON is held only while init runs and is dropped right after, so every value
 * must be read inside init.
 */
package org.lanvedor.myhealth.meridianmodel;

import android.util.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class MeridianModel
{
    public MeridianModel()
    {
        // Does not run init; models created by reflection receive their JSON later through
        // setJSONObject.
        this(null);
    }

    public MeridianModel(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            this.jsonObject = jsonObject;
            doInit();
        }
    }

    public void setJSONObject(JSONObject jsonObject)
    {
        this.jsonObject = jsonObject;
        doInit();
    }

    private void doInit()
    {
        init();
        // Cleared after init, so getValue and getJSONObject return null from then on.
        jsonObject = null;
    }

    <T> T getValue(String key)
    {
        // The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
        // assignment; a missing key gives null, while a JSON null gives JSONObject.NULL.
        return jsonObject == null ? null : (T) jsonObject.opt(key);
    }

    <T extends MeridianModel> T getMeridianModel(Class<T> meridianModelSubClass, String jsonObjectName)
    {
        JSONObject tempJsonObject = getValue(jsonObjectName);
        return getMeridianModel(meridianModelSubClass, tempJsonObject);
    }

    <T extends MeridianModel> T getMeridianModel(Class<T> meridianModelSubClass, JSONObject jsonObject)
    {
        T model;
        try
        {
            // Needs a public no-arg constructor; a reflection failure makes the result null.
            model = meridianModelSubClass.newInstance();
            // A null jsonObject still runs the subclass init, which then reads null for every key.
            model.setJSONObject(jsonObject);
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            model = null;
        }
        return model;
    }

    <T extends MeridianModel> T[] getMeridianModelArray(Class<T> meridianModelSubClass, String arrayName)
    {
        T[] array;
        try
        {
            JSONArray tempArray = getValue(arrayName);
            ArrayList<T> tempArrayList = new ArrayList<>();
            // When the array is absent, the result is an empty array rather than null.
            if (tempArray != null)
            {
                for (int ind = 0; ind < tempArray.length(); ind++)
                {
                    // optJSONObject returns null for an element that is not an object, so that
                    // slot holds a model whose fields were read from no JSON.
                    T newClass = this.getMeridianModel(meridianModelSubClass, tempArray.optJSONObject(ind));
                    tempArrayList.add(ind, newClass);
                }
            }
            // Array.newInstance creates an array of the actual element class, which a generic T[]
            // cannot be created as directly.
            array = tempArrayList.toArray((T[]) Array.newInstance(meridianModelSubClass, tempArrayList.size()));
        }
        catch (NegativeArraySizeException e)
        {
            array = null;
        }
        return array;
    }

    <T> T[] getArray(Class<T> subClass, String arrayName)
    {
        T[] array;
        try
        {
            JSONArray tempArray = getValue(arrayName);
            ArrayList<T> tempArrayList = new ArrayList<>();
            if (tempArray != null)
            {
                for (int ind = 0; ind < tempArray.length(); ind++)
                {
                    // Elements are stored exactly as opt returns them; each must be an instance of
                    // subClass, or the toArray copy fails.
                    T newClass = (T) tempArray.opt(ind);
                    tempArrayList.add(ind, newClass);
                }
            }
            array = tempArrayList.toArray((T[]) Array.newInstance(subClass, tempArrayList.size()));
        }
        catch (NegativeArraySizeException e)
        {
            array = null;
        }
        return array;
    }

    public static <T> void dumpJsonResults(T JSONResults){
        String jsonString = JSONResults.toString();
        Log.d("MeridianModel", jsonString);
    }

    protected void init()
    {
        //subclasses should override this method
    }

    protected JSONObject getJSONObject()
    {
        return this.jsonObject;
    }

    private JSONObject jsonObject = null;
}
