/*
 * Describes a title within an encounter. It carries its own provider, a status and read-only
 * flags, plus the topics listed under it in the singular "topic" key. The status text is converted
 * to a PatientEducationStatus through fromString, so unmatched text becomes UNKNOWN.
 */
package org.taltara.myhealth.orionapi.model.patienteducation;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPatientEducationEncounterTitle extends OrionModelExtended {
   String displayText;
   String id;
   String key;
   OrionPatientEducationProvider provider;
   boolean readOnly;
   boolean showReadOnlyMessage;
   PatientEducationEnums.PatientEducationStatus status;
   OrionPatientEducationEncounterTopic[] topics;

   @Override
   protected void init() {
      this.provider = this.getOrionModel(OrionPatientEducationProvider.class, "provider");
      this.displayText = (String) this.getValue("displayText", String.class);
      // Matching ignores case against each constant's text, so "In-Progress" gives IN_PROGRESS. A
      // null status matches nothing and gives UNKNOWN.
      this.status = PatientEducationEnums.PatientEducationStatus.fromString((String) this.getValue("status", String.class));
      this.id = (String) this.getValue("id", String.class);
      this.key = (String) this.getValue("key", String.class);
      // readOnly is unboxed from a Boolean fetched without a default, so a null value throws a
      // NullPointerException.
      this.readOnly = (Boolean) this.getValue("readOnly", Boolean.class);
      this.topics = this.getOrionModelArray(OrionPatientEducationEncounterTopic.class, "topic");
      this.showReadOnlyMessage = this.getValue("showReadOnlyMessage", Boolean.TRUE);
   }

   /**
    * Boxes the primitive field, so this getter never returns null.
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

   public OrionPatientEducationProvider getProvider() {
      return this.provider;
   }

   public PatientEducationEnums.PatientEducationStatus getStatus() {
      return this.status;
   }

   public OrionPatientEducationEncounterTopic[] getTopics() {
      return this.topics;
   }

   public boolean isReadOnly() {
      return this.readOnly;
   }
}
