/*
 * Stands in for the indoor-maps SDK's OpenLinkEvent (com.valrorio.meridian.maps.mapSheet): a sheet
 * asks the map sheet to open a link (placemark, directions, amenities, web page, ...).
 */
package com.valrorio.meridian.maps.mapSheet;

import android.view.View;

public class OpenLinkEvent extends BaseEvent {

    private final Link link;
    private boolean fromSearch;
    private View fromView;

    private OpenLinkEvent(Link link) {
        this.link = link;
    }

    public static OpenLinkEvent link(Link link) {
        return new OpenLinkEvent(link);
    }

    public OpenLinkEvent fromSearch() {
        this.fromSearch = true;
        return this;
    }

    public OpenLinkEvent fromView(View view) {
        this.fromView = view;
        return this;
    }

    public Link getLink() {
        return link;
    }

    public boolean isFromSearch() {
        return fromSearch;
    }

    public View getFromView() {
        return fromView;
    }
}
