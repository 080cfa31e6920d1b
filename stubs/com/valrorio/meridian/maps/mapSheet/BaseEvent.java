/*
 * Stands in for the indoor-maps SDK's BaseEvent (com.valrorio.meridian.maps.mapSheet): the base of
 * the events the map sheet and its bottom sheets exchange over the default EventBus.
 */
package com.valrorio.meridian.maps.mapSheet;

import org.greenrobot.eventbus.EventBus;

public class BaseEvent {

    public void post() {
        EventBus.getDefault().post(this);
    }
}
