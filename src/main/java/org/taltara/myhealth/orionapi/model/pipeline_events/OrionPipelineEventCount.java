/*
 * Reads the number of unviewed events from the JSON, using 0 when the key is absent.
 */
package org.taltara.myhealth.orionapi.model.pipeline_events;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionPipelineEventCount extends OrionModel
{


    int unviewedEventsCount;


    @Override
    protected void init()
    {
        // The key is checked with has() first, so a missing key yields 0 without calling getValue.
        if(getJSONObject().has("unviewedEventsCount"))
        {

            unviewedEventsCount = (Integer) getValue("unviewedEventsCount");
        }
        else
        {
            unviewedEventsCount = 0;
        }
    }

    public int getUnviewedEventsCount()
    {
        return unviewedEventsCount;
    }

}
