/*
 * Wraps the "eventTypeDescriptorList" array as OrionPipelineEventTypeDescriptor objects and finds
 * the descriptor for a given event type.
 */
package org.taltara.myhealth.orionapi.model.pipeline_events;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPipelineEventTypeDescriptorsList extends OrionModelExtended
{

    OrionPipelineEventTypeDescriptor[] eventTypeDescriptors;

    @Override
    protected void init()
    {

        eventTypeDescriptors = getOrionModelArray(OrionPipelineEventTypeDescriptor.class, "eventTypeDescriptorList");

    }

    /**
     * Returns the first descriptor whose eventType equals the argument ignoring case, so "MESSAGE"
     * matches "message". It returns null when the array is null, empty or has no match. A
     * descriptor with a null eventType throws NullPointerException here.
     */
    public OrionPipelineEventTypeDescriptor getEventTypeDescriptorByType(String eventType)
    {

        if(eventTypeDescriptors == null || eventTypeDescriptors.length == 0)
        {
            return null;
        }

        for (OrionPipelineEventTypeDescriptor event : eventTypeDescriptors)
        {
            if (event.getEventType().equalsIgnoreCase(eventType))
            {
                return event;
            }
        }
        return null;
    }

    public OrionPipelineEventTypeDescriptor[] getEventTypeDescriptors()
    {
        return eventTypeDescriptors;
    }
}
