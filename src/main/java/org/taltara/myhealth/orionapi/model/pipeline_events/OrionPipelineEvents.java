/*
 * Wraps the "eventClientDataList" array as OrionPipelineEvent objects and exposes them whole or by
 * position.
 */
package org.taltara.myhealth.orionapi.model.pipeline_events;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPipelineEvents extends OrionModelExtended
{

    OrionPipelineEvent[] events;

    @Override
    protected void init()
    {
        events = getOrionModelArray(OrionPipelineEvent.class, "eventClientDataList");
    }

    /**
     * index must lie in 0 to length-1, or ArrayIndexOutOfBoundsException is thrown.
     */
    public OrionPipelineEvent getEvent(int index)
    {
        return events[index];
    }

    public OrionPipelineEvent[] getEvents()
    {
        return events;
    }
}
