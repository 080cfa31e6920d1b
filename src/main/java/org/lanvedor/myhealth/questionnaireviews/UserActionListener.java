/*
 * Receives each answer value a question view reports, as a string.
 */
package org.lanvedor.myhealth.questionnaireviews;

public interface UserActionListener {
    void onValueChanged (String value);
}
