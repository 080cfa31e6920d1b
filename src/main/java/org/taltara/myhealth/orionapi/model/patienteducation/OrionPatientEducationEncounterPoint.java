/*
 * Describes one point inside a patient education topic: its text fields, its read-only flags, the
 * patient's response and the kind of source material. Plain strings are copied directly. The
 * response and type texts are mapped through fromString to PatientEducationEnums constants, so
 * callers get an enum value instead of raw text.
 */
package org.taltara.myhealth.orionapi.model.patienteducation;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPatientEducationEncounterPoint extends OrionModelExtended {
    String comment;
    String description;
    String displayText;
    String id;
    String key;
    boolean readOnly;
    PatientEducationEnums.PatientEducationPointResponse response;
    boolean showReadOnlyMessage;
    String source;
    PatientEducationEnums.PatientEducationPointSourceType type;

    @Override
    protected void init() {
        this.displayText = (String) this.getValue("displayText", String.class);
        this.source = (String) this.getValue("source", String.class);
        this.description = (String) this.getValue("description", String.class);
        this.comment = (String) this.getValue("comment", String.class);
        this.id = (String) this.getValue("id", String.class);
        this.key = (String) this.getValue("key", String.class);
        // readOnly is fetched without a default and unboxed, so a null value throws here.
        // showReadOnlyMessage on the next line passes Boolean.TRUE as its default instead.
        this.readOnly = (Boolean) this.getValue("readOnly", Boolean.class);
        this.showReadOnlyMessage = this.getValue("showReadOnlyMessage", Boolean.TRUE);
        // fromString maps "Acceptance" to ACCEPTED and "Nonacceptance" to NOT_ACCEPTED. Anything
        // else, null included, becomes UNKNOWN.
        this.response = PatientEducationEnums.PatientEducationPointResponse.fromString((String) this.getValue("response", String.class));
        // A null or empty type becomes DESCRIPTION, not UNKNOWN. Other text is matched ignoring
        // case, so "webpage" gives WEBPAGE.
        this.type = PatientEducationEnums.PatientEducationPointSourceType.fromString((String) this.getValue("type", String.class));
    }

    /**
     * Returns the primitive field boxed as a Boolean, so the result is never null.
     */
    public Boolean getShowReadOnlyMessage() {
        return this.showReadOnlyMessage;
    }

    public String getComment() {
        return this.comment;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public String getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public PatientEducationEnums.PatientEducationPointResponse getResponse() {
        return this.response;
    }

    public String getSource() {
        return this.source;
    }

    public PatientEducationEnums.PatientEducationPointSourceType getType() {
        return this.type;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }
}
