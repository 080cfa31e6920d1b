/*
 * Describes how one pipeline event type is presented. init copies the id, type, menu item id,
 * singular and plural messages, icon character, colours and proxy flag from the JSON, along with
 * the "context" string array, and the getters return them unchanged. Instances are built as an
 * array by OrionPipelineEventTypeDescriptorsList, which looks them up by eventType.
 */
package org.taltara.myhealth.orionapi.model.pipeline_events;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPipelineEventTypeDescriptor extends OrionModelExtended
{


    private   String   id;
    private   String   eventType;
    private   String   menuItemId;
    private   String   message;
    private   String   pluralMessage;
    private   String   iconChar;
    private   String   accentColor;
    private   String   shColors;
    private   boolean  enabledForProxy;
    private String[]   context;



    @Override
    protected void init() {

        // The keys here are camelCase, unlike the snake_case keys that OrionPipelineEvent reads.
        id                  = (String) getValue("id", String.class);
        eventType           = (String) getValue("eventType", String.class);
        menuItemId          = (String) getValue("menuItemId", String.class);
        message             = (String) getValue("message", String.class);
        pluralMessage       = (String) getValue("pluralMessage", String.class);
        iconChar            = (String) getValue("iconChar", String.class);
        accentColor         = (String) getValue("accentColor", String.class);
        shColors            = (String) getValue("shColors", String.class);
        context             = getArray(String.class, "context");
        // The cast result is unboxed into a boolean field, so a null value for enabledForProxy
        // throws NullPointerException during init.
        enabledForProxy            = (Boolean) getValue("enabledForProxy", Boolean.class);

    }

    public String getAccentColor()
    {
        return accentColor;
    }

    public String[] getContext()
    {
        return context;
    }

    public String getEventType()
    {

        return eventType;

    }

    public String getIconChar()
    {
        return iconChar;
    }

    public String getId()
    {
        return id;
    }

    public String getMenuItemId()
    {
        return menuItemId;
    }

    public String getMessage()
    {
        return message;
    }

    public String getPluralMessage()
    {
        return pluralMessage;
    }

    public String getShColors()
    {
        return shColors;
    }
}
