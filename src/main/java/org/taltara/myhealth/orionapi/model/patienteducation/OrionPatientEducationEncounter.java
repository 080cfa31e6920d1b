/*
 * Describes one patient education encounter: its date, its encounter number, its provider and its
 * titles. Each title holds topics, and each topic holds points, so this class sits at the top of a
 * nested tree under the encounter list. init copies the strings directly and passes the "title"
 * and "provider" keys to the nested model classes.
 */
package org.taltara.myhealth.orionapi.model.patienteducation;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPatientEducationEncounter extends OrionModelExtended {
    String date;
    String encounterNumber;
    OrionPatientEducationProvider provider;
    Boolean showReadOnlyMessage;
    OrionPatientEducationEncounterTitle[] titles;

    @Override
    protected void init() {
        this.date = (String) this.getValue("date", String.class);
        this.encounterNumber = (String) this.getValue("encounterNumber", String.class);
        // The titles array is read from the singular "title" key.
        this.titles = this.getOrionModelArray(OrionPatientEducationEncounterTitle.class, "title");
        this.provider = this.getOrionModel(OrionPatientEducationProvider.class, "provider");
        // Unlike the other fields, this flag is read with Boolean.TRUE as the default argument and
        // is stored as a Boolean object.
        this.showReadOnlyMessage = this.getValue("showReadOnlyMessage", Boolean.TRUE);
    }

    public String getDate() {
        return this.date;
    }

    public String getEncounterNumber() {
        return this.encounterNumber;
    }

    public OrionPatientEducationProvider getProvider() {
        return this.provider;
    }

    public Boolean getShowReadOnlyMessage() {
        return this.showReadOnlyMessage;
    }

    public OrionPatientEducationEncounterTitle[] getTitles() {
        return this.titles;
    }
}
