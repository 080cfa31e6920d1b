/*
 * Carries a request for what the map bottom sheet should show or whether it should hide. The
 * private constructor forces creation through the static factories. Each factory sets a
 * targetState code and the payload fields for one kind of content, leaving the rest null or false.
 * Several factories return hide() when their key input is missing. Consumers read the result
 * through the accessors.
 */
package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;

public class BottomSheetEvent extends BaseEvent
    {
    private int targetState;
    private String title;
    private String detail;
    private EditorKey key;
    private String mac;
    private Friend friend;
    private Placemark placemark;
    private ArrayList<Link> links;
    private boolean variableHeight;
    private boolean areAmenitiesOnMap;

    /**
     * Private, so every instance gets its targetState from a factory.
     */
    private BottomSheetEvent() { }

    /**
     * Also reused by the other factories as their fallback when their required input is missing.
     */
    public static BottomSheetEvent hide() {
        BottomSheetEvent event = new BottomSheetEvent();
        event.targetState = 6;
        return event;
    }

    public static BottomSheetEvent show() {
        BottomSheetEvent event = new BottomSheetEvent();
        event.targetState = 5;
        return event;
    }

    /**
     * variableHeight is set only by showFull and showPartial; every other event reports false.
     */
    public static BottomSheetEvent showFull(boolean variableHeight) {
        BottomSheetEvent event = new BottomSheetEvent();
        event.variableHeight = variableHeight;
        event.targetState = 3;
        return event;
    }

    public static BottomSheetEvent showPartial(boolean variableHeight) {
        BottomSheetEvent event = new BottomSheetEvent();
        event.variableHeight = variableHeight;
        event.targetState = 4;
        return event;
    }

    /**
     * Only a null list falls back to hide(); an empty list still produces a show event with no
     * links.
     */
    public static BottomSheetEvent showAmenities(String title, ArrayList<Link> links, boolean areAmenitiesOnMap, String detail) {
        if (links == null)
        {
            return hide();
        }
        BottomSheetEvent event = new BottomSheetEvent();
        event.targetState = 5;
        event.title = title;
        event.links = links;
        event.areAmenitiesOnMap = areAmenitiesOnMap;
        event.detail = detail;
        return event;
    }
    /**
     * The declared return type is BaseEvent, so callers must cast to reach accessors such as
     * friend(). The title is taken from the friend's full name.
     */
    public static BaseEvent showFriend(Friend friend) {
        if (friend == null)
        {
            return hide();
        }
        BottomSheetEvent event = new BottomSheetEvent();
        event.targetState = 5;
        event.title = friend.getFullName();
        event.friend = friend;
        return event;
    }

    public static BottomSheetEvent showPlaceHolder(String title, String detail)
    {
        // Hides only when both strings are null or empty; either one alone is enough to show.
        if (Strings.isNullOrEmpty(title) && Strings.isNullOrEmpty(detail)) {
            return hide();
        }
        BottomSheetEvent event = new BottomSheetEvent();
        event.targetState = 5;
        event.title = title;
        event.detail = detail;
        return event;
    }

    /**
     * The placemark must be non-null because its key is read here. As a result key() is set for
     * both this factory and showPlacemarkWithKey.
     */
    public static BottomSheetEvent showPlacemark(String title, Placemark placemark)
    {
        BottomSheetEvent event = new BottomSheetEvent();
        event.targetState = 5;
        event.placemark = placemark;
        event.key = placemark.getKey();
        event.title = title;
        return event;
    }

    public static BottomSheetEvent showPlacemarkWithKey(String title, EditorKey key)
    {
        BottomSheetEvent event = new BottomSheetEvent();
        event.targetState = 5;
        event.title = title;
        event.key = key;
        return event;
    }

    public static BottomSheetEvent showTag(String title, String mac)
    {
        // The mac is required; the title may be null or empty.
        if (Strings.isNullOrEmpty(mac))
        {
            return hide();
        }
        BottomSheetEvent event = new BottomSheetEvent();
        event.targetState = 5;
        event.mac = mac;
        event.title = title;
        return event;
    }

    public boolean areAmenitiesOnMap() {
        return areAmenitiesOnMap;
    }

    public String detail()
    {
        return detail;
    }

    public Friend friend() {
        return this.friend;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public EditorKey key()
    {
        return key;
    }

    public String mac()
    {
        return mac;
    }

    public Placemark placemark() { return placemark; }

    public int targetState()
    {
        return this.targetState;
    }

    public String title()
    {
        return this.title;
    }

    @Override
    public String toString()
    {
        // Reports only the state code, e.g. "<BottomSheetEvent 5>" for any show event.
        return String.format("<BottomSheetEvent %d>", this.targetState);
    }

    public boolean variableHeight()
    {
        return this.variableHeight;
    }
}
