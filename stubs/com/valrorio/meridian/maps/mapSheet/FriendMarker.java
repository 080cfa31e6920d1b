/*
 * Stands in for the indoor-maps SDK's FriendMarker (com.valrorio.meridian.maps.mapSheet): the
 * marker of a friend sharing a position.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.content.Context;

import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.maps.Marker;

public class FriendMarker extends Marker {

    private final Friend friend;
    private final int size;

    public FriendMarker(Context context, Friend friend) {
        this(context, friend, 40);
    }

    /** @param size marker size in dp */
    public FriendMarker(Context context, Friend friend, int size) {
        super(context);
        this.friend = friend;
        this.size = size;
        if (friend != null) {
            setName(friend.getFullName());
            if (friend.getLocation() != null) {
                setPosition(friend.getLocation().getX(), friend.getLocation().getY());
            }
        }
    }

    public Friend getFriend() {
        return friend;
    }

    public int getSize() {
        return size;
    }
}
