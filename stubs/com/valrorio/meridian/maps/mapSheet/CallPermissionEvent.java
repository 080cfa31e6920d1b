/*
 * Stands in for the indoor-maps SDK's CallPermissionEvent (com.valrorio.meridian.maps.mapSheet):
 * a sheet needs the phone-call permission.
 */
package com.valrorio.meridian.maps.mapSheet;

public class CallPermissionEvent extends BaseEvent {
}
