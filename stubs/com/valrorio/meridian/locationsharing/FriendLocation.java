/*
 * Stands in for the position a friend shares through the indoor-maps SDK's location sharing
 * (com.valrorio.meridian.locationsharing).
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

public class FriendLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final EditorKey mapKey;
    private final Float x;
    private final Float y;

    public FriendLocation(EditorKey mapKey, float x, float y) {
        this.mapKey = mapKey;
        this.x = x;
        this.y = y;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }
}
