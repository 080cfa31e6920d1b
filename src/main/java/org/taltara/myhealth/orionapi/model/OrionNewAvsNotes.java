/*
 * Wraps the "visitdetails" JSON array as OrionNewAvsNoteDetails objects through
 * getOrionModelArray, which gives an empty array when the value is not a JSON array.
 */
package org.taltara.myhealth.orionapi.model;

public class OrionNewAvsNotes extends OrionModelExtended {
    private OrionNewAvsNoteDetails[] notesDetailsList;

    @Override
    protected void init() {
        this.notesDetailsList = getOrionModelArray(OrionNewAvsNoteDetails.class, "visitdetails");
    }

    public OrionNewAvsNoteDetails[] getNotesDetailsList() {
        return this.notesDetailsList;
    }

}
