/*
 * Describes a topic within an encounter title. It holds a status, read-only flags and the points
 * read from the singular "point" key, which form the lowest level of the education tree. The
 * status is mapped through PatientEducationStatus.fromString, as titles map theirs.
 */
package org.taltara.myhealth.orionapi.model.patienteducation;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPatientEducationEncounterTopic extends OrionModelExtended {
   String displayText;
   String id;
   String key;
   OrionPatientEducationEncounterPoint[] points;
   boolean readOnly;
   boolean showReadOnlyMessage;
   PatientEducationEnums.PatientEducationStatus status;


   @Override
   protected void init() {
      this.displayText = (String) this.getValue("displayText", String.class);
      this.status = PatientEducationEnums.PatientEducationStatus.fromString((String) this.getValue("status", String.class));
      this.id = (String) this.getValue("id", String.class);
      this.key = (String) this.getValue("key", String.class);
      // readOnly is read with no default and unboxed, so a null value throws. showReadOnlyMessage
      // on the next line passes Boolean.TRUE as its default instead.
      this.readOnly = (Boolean) this.getValue("readOnly", Boolean.class);
      this.showReadOnlyMessage = this.getValue("showReadOnlyMessage", Boolean.TRUE);
      this.points = this.getOrionModelArray(OrionPatientEducationEncounterPoint.class, "point");
   }

   /**
    * Boxes the primitive field, so the result is never null.
    */
   public Boolean getShowReadOnlyMessage() {
      return this.showReadOnlyMessage;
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

   public OrionPatientEducationEncounterPoint[] getPoints() {
      return this.points;
   }

   public PatientEducationEnums.PatientEducationStatus getStatus() {
      return this.status;
   }

   public boolean isReadOnly() {
      return this.readOnly;
   }
}
