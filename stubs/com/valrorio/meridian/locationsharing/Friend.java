/*
 * Stands in for the indoor-maps SDK's Friend (com.valrorio.meridian.locationsharing): a person who
 * shares their position with the user.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;
import java.util.Objects;

public class Friend implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String fullName;
    private boolean sharing;
    private FriendLocation location;

    public Friend(String key, String fullName, boolean sharing, FriendLocation location) {
        this.key = key;
        this.fullName = fullName;
        this.sharing = sharing;
        this.location = location;
    }

    public String getKey() {
        return key;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isSharing() {
        return sharing;
    }

    public FriendLocation getLocation() {
        return location;
    }

    public void setLocation(FriendLocation location) {
        this.location = location;
    }

    /** True when the friend shares a position on the given map. */
    public boolean isInSameMapAndSharing(EditorKey mapKey) {
        return sharing && location != null && mapKey != null && mapKey.equals(location.getMapKey());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Friend && Objects.equals(key, ((Friend) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
