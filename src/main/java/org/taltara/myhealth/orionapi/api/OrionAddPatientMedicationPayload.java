/*
 * Builds a request to add a medication with the same five keys as the allergy payload, name, date,
 * baseID, comment and csn, each set by its own setter.
 */
package org.taltara.myhealth.orionapi.api;

class OrionAddPatientMedicationPayload extends OrionRequestPayload {
    public void setName(String name) {
        payload_keyvalues.put("name", name);
    }

    public void setDate(String date) {
        payload_keyvalues.put("date", date);
    }

    public void setBaseId(String baseId) {
        payload_keyvalues.put("baseID", baseId);
    }

    public void setComment(String comment) {
        payload_keyvalues.put("comment", comment);
    }

    public void setCsn(String csn) {
        payload_keyvalues.put("csn", csn);
    }
}
