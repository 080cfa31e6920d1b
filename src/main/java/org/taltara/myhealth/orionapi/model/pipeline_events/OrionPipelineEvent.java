/*
 * Holds one pipeline event read from the response JSON. init copies the id, type, name and date
 * strings, the count and the read/active/viewed flags into fields, and keeps the optional "data"
 * object for key lookups. getDataField reads from that object, and hasDataFields tells whether it
 * was obtained. The three setters change only the local flags, not the JSON.
 */
package org.taltara.myhealth.orionapi.model.pipeline_events;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPipelineEvent extends OrionModelExtended
{

    int     eventId;
    String  eventType;
    String  createdDate;
    String  updatedDate;
    String  eventName;
    boolean read;
    boolean active;
    boolean viewed;
    int     count;
    JSONObject dataFields;

    @Override
    protected void init()
    {
        eventType   = (String) getValue("event_type", String.class);
        eventName   = (String) getValue("event_name", String.class);
        createdDate = (String) getValue("created_date", String.class);
        updatedDate = (String) getValue("updated_date", String.class);
        // event_id and count are cast to Integer and unboxed into int fields, so a null result
        // throws NullPointerException here. The same holds for the three Boolean flags above.
        eventId     = (Integer) getValue("event_id");
        read        = (Boolean) getValue("is_read", Boolean.class);
        active      = (Boolean) getValue("is_active", Boolean.class);
        viewed      = (Boolean) getValue("is_viewed", Boolean.class);
        count       = (Integer) getValue("count");

        try
        {
            // Any exception while reading "data" is swallowed, which leaves dataFields null, and
            // hasDataFields then returns false.
            dataFields = (JSONObject) getValue("data");
        }
        catch (Exception e)
        {


        }
    }

    /**
     * Walks the data keys with a case-sensitive match and returns the string value. A missing key
     * or a JSONException gives "". For data {"a":"x"}, "a" yields "x" and "A" yields "".
     * dataFields must not be null, so call hasDataFields first.
     */
    public String getDataField(String fieldName)
    {

        Iterator<String> keys = dataFields.keys();

        while (keys.hasNext())
        {
            String key = keys.next();

            if(key.equals(fieldName))
            {
                try
                {
                    return dataFields.getString(key);
                }
                catch (JSONException e)
                {
                    return "";
                }
            }
        }

        return "";

    }

    public int getCount()
    {
        return count;
    }

    public String getCreatedDate()
    {
        return createdDate;
    }

    public int getEventId()
    {
        return eventId;
    }

    public String getEventName()
    {
        return eventName;
    }

    public String getEventType()
    {
        return eventType;
    }

    public String getUpdatedDate()
    {
        return updatedDate;
    }

    public boolean hasDataFields()
    {
        return dataFields != null ? true : false;
    }

    public boolean isActive()
    {
        return active;
    }

    public boolean isRead()
    {
        return read;
    }

    public boolean isViewed()
    {
        return viewed;
    }

    public void setInactive()
    {
        active = false;
    }

    public void setRead()
    {
        read = true;
    }

    public void setViewed()
    {
        viewed = true;
    }
}
