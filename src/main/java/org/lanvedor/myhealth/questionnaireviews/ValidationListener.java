/*
 * Called by question views to revalidate whenever their input changes.
 */
package org.lanvedor.myhealth.questionnaireviews;

public interface ValidationListener {
    void validateOnInputChange();
}
