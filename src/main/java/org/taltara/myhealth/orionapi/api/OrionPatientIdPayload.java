package org.taltara.myhealth.orionapi.api;

/**
 * patient OrionPatientIdPayload for sending the MPI and PatientType
 */

class OrionPatientIdPayload extends OrionRequestPayload
{
    /**
     * set MPI
     * @param mpi
     */
    public void setPatientId(String mpi)
    {
       // The MPI is sent under id; OrionProxyPayload also nests this map.
       payload_keyvalues.put("id", mpi);
    }
    /**
     * set Patient Type
     * @param patientType
     */
    public void setPatientType(String patientType)
    {
        payload_keyvalues.put("type", patientType);
    }
}
