/*
 * Stands in for the indoor-maps SDK's MapChangedEvent (com.valrorio.meridian.maps.mapSheet): the
 * map sheet now shows another map.
 */
package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.editor.EditorKey;

public class MapChangedEvent extends BaseEvent {

    private final EditorKey mapKey;

    private MapChangedEvent(EditorKey mapKey) {
        this.mapKey = mapKey;
    }

    public static MapChangedEvent mapKey(EditorKey mapKey) {
        return new MapChangedEvent(mapKey);
    }

    public EditorKey getMapKey() {
        return mapKey;
    }
}
