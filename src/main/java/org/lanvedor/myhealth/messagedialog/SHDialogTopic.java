/*
 * Five dialog topic constants, with no fields or behaviour of their own.
 */
package org.lanvedor.myhealth.messagedialog;

public enum SHDialogTopic {

    CALL,
    CALENDAR,
    ALERT,
    PHONE_REMINDER,
    LOCATION
}
