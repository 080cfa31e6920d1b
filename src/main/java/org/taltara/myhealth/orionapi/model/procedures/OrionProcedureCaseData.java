/*
 * Holds one surgery case from the "surgeryCaseList" array of OrionProcedures. It keeps the
 * identifiers, date, time and status as strings, the procedures with their providers, the surgery
 * location, and the lists of pre- and post-procedure CSNs. init fills each string by passing "" as
 * the default, and builds nested models and string arrays for the rest. The class implements
 * Serializable, as do its nested OrionProcedureNameProvider and OrionSurgeryLocation types.
 */
package org.taltara.myhealth.orionapi.model.procedures;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionProcedureCaseData extends OrionModelExtended implements Serializable
{

    private String          caseID;
    private String          admissionCsn;
    private String          surgeryCsn;
    private String          surgeryDate;
    private String          surgeryTime;
    private String          surgeryStatus;
    private OrionProcedureNameProvider[]    proceduresList;
    private OrionSurgeryLocation            surgeryLocation;
    private String[]        preProcedureCsnList;
    private String[]        postProcedureCsnList;
    private String          procedureInstructions;


    @Override
    protected void init()
    {

        // The JSON key is "caseId", while OrionSurgeryStatusData reads "caseID", so the casing
        // must match each payload.
        this.caseID = getValue("caseId", "");
        this.admissionCsn = getValue("admissionCsn","");
        this.surgeryCsn = getValue("surgeryCsn", "");
        this.surgeryDate = getValue("surgeryDate","");
        this.surgeryTime = getValue("surgeryTime","");
        this.surgeryStatus = getValue("surgeryStatus", "");
        this.proceduresList = getOrionModelArray(OrionProcedureNameProvider.class, "procedureList");
        this.surgeryLocation = getOrionModel(OrionSurgeryLocation.class, "surgeryLocation");
        this.preProcedureCsnList = getArray(String.class, "preProcedureCsnList");
        this.postProcedureCsnList = getArray(String.class, "postProcedureCsnList");
    }

    public String getAdmissionCsn()
    {
        return admissionCsn;
    }

    public String getCaseID()
    {
        return caseID;
    }

    /**
     * This getter returns surgeryDate, and getSurgCsn below returns surgeryCsn, so the getter
     * names differ from the field names.
     */
    public String getDate()
    {
        return surgeryDate;
    }

    public String[] getPostProcedureCsnList()
    {
        return postProcedureCsnList;
    }

    public String[] getPreProcedureCsnList()
    {
        return preProcedureCsnList;
    }

    public OrionProcedureNameProvider[] getProceduresList()
    {
        return proceduresList;
    }

    public String getSurgCsn()
    {
        return surgeryCsn;
    }

    public OrionSurgeryLocation getSurgeryLocation()
    {
        return surgeryLocation;
    }

    public String getSurgeryStatus()
    {
        return surgeryStatus;
    }

    public String getSurgeryTime()
    {
        return surgeryTime;
    }

}
