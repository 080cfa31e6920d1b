/*
 * Stands in for the indoor-maps SDK's DirectionsDestination (com.valrorio.meridian.maps.directions):
 * where a route ends: a placemark, a point on a map, a friend or an asset tag (the last two follow
 * the position they are given).
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.tags.TagBeacon;

import java.io.Serializable;
import java.util.ArrayList;

public class DirectionsDestination implements Serializable {

    private static final long serialVersionUID = 1L;

    protected EditorKey mapKey;
    protected EditorKey placemarkKey;
    protected float x = Float.NaN;
    protected float y = Float.NaN;

    protected DirectionsDestination() {
    }

    public static DirectionsDestination forPlacemarkKey(EditorKey placemarkKey) {
        DirectionsDestination d = new DirectionsDestination();
        d.placemarkKey = placemarkKey;
        d.mapKey = placemarkKey.getParent();
        return d;
    }

    public static DirectionsDestination forMapPoint(EditorKey mapKey, PointF point) {
        DirectionsDestination d = new DirectionsDestination();
        d.mapKey = mapKey;
        d.x = point.x;
        d.y = point.y;
        return d;
    }

    public static DirectionsDestination forFriend(Friend friend) {
        return new FriendPoint(friend);
    }

    public static DirectionsDestination forTag(TagBeacon tag) {
        return new TagPoint(tag);
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public EditorKey getPlacemarkKey() {
        return placemarkKey;
    }

    /** Keys that may not be offered as the start of a route to this destination (itself). */
    public ArrayList<EditorKey> getSearchExclusions() {
        ArrayList<EditorKey> exclusions = new ArrayList<>();
        if (placemarkKey != null) {
            exclusions.add(placemarkKey);
        }
        return exclusions;
    }

    /** The query parameters naming this destination for the maps server. */
    String toQuery() {
        if (placemarkKey != null) {
            return "destination_placemark=" + placemarkKey.getId();
        }
        return "destination_map=" + mapKey.getId() + "&destination_x=" + x + "&destination_y=" + y;
    }

    /** A friend's last shared position. */
    public static class FriendPoint extends DirectionsDestination {
        private final Friend friend;

        FriendPoint(Friend friend) {
            this.friend = friend;
            updateInitialLocation();
        }

        public Friend getFriend() {
            return friend;
        }

        /** Takes the friend's current position as the destination. */
        public void updateInitialLocation() {
            if (friend != null && friend.getLocation() != null) {
                mapKey = friend.getLocation().getMapKey();
                x = friend.getLocation().getX();
                y = friend.getLocation().getY();
            }
        }
    }

    /** An asset tag's last position. */
    public static class TagPoint extends DirectionsDestination {
        private final TagBeacon tag;

        TagPoint(TagBeacon tag) {
            this.tag = tag;
            updateLocation(tag.getLocation());
        }

        public TagBeacon getTag() {
            return tag;
        }

        public void updateLocation(MeridianLocation location) {
            if (location != null) {
                mapKey = location.getMapKey();
                x = location.getPoint().x;
                y = location.getPoint().y;
            }
        }
    }
}
