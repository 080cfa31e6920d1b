/*
 * Stands in for the indoor-maps SDK's EditorKey (com.valrorio.meridian.editor.EditorKey): the id
 * of an app (a hospital location), a map in it, or a placemark on a map, each key holding its
 * parent key.
 */
package com.valrorio.meridian.editor;

import java.io.Serializable;
import java.util.Objects;

public class EditorKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final EditorKey parent;

    public EditorKey(String id) {
        this(id, null);
    }

    public EditorKey(String id, EditorKey parent) {
        this.id = id;
        this.parent = parent;
    }

    public static EditorKey forApp(String appId) {
        return new EditorKey(appId);
    }

    public static EditorKey forMap(String mapId, String appId) {
        return new EditorKey(mapId, forApp(appId));
    }

    public static EditorKey forMap(String mapId, EditorKey appKey) {
        return new EditorKey(mapId, appKey);
    }

    public static EditorKey forPlacemark(String placemarkId, String mapId, String appId) {
        return new EditorKey(placemarkId, forMap(mapId, appId));
    }

    public String getId() {
        return id;
    }

    public EditorKey getParent() {
        return parent;
    }

    /**
     * @return the app key at the top of this key's chain (this key itself for an app key)
     */
    public EditorKey getRoot() {
        EditorKey key = this;
        while (key.parent != null) {
            key = key.parent;
        }
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EditorKey)) {
            return false;
        }
        EditorKey other = (EditorKey) o;
        return Objects.equals(id, other.id) && Objects.equals(parent, other.parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, parent);
    }

    @Override
    public String toString() {
        return parent == null ? String.valueOf(id) : parent + "/" + id;
    }
}
