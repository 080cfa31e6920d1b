package org.lanvedor.myhealth.notification;

/**
 * The enum Intent notification payload type.
 */
enum IntentNotificationPayloadType {
    /**
     * Payload kinds for a notification intent, named after Android's Bundle and Parcel types, plus
     * NONE.
     */
    BUNDLE,
    PARCEL,
    NONE;
}
