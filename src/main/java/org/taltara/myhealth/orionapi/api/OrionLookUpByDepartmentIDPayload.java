package org.taltara.myhealth.orionapi.api;

//Sends the lookup request passing department ID 
class OrionLookUpByDepartmentIDPayload extends OrionRequestPayload {
  //payload - department ID
  public void setDepartmentId(String departmentID)
  {
    // Uses the same generic payload key as the other lookups, so the last call wins.
    payload_keyvalues.put("payload",departmentID);
  }
}
