/*
 * Stands in for the indoor-maps SDK's BottomSheetStateEvent (com.valrorio.meridian.maps.mapSheet):
 * a new state of the map sheet's bottom sheet (BottomSheetBehavior states; 7 = a sheet loaded).
 */
package com.valrorio.meridian.maps.mapSheet;

public class BottomSheetStateEvent extends BaseEvent {

    private final int state;

    private BottomSheetStateEvent(int state) {
        this.state = state;
    }

    public static BottomSheetStateEvent setState(int state) {
        return new BottomSheetStateEvent(state);
    }

    public int state() {
        return state;
    }
}
