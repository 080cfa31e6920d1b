/*
 * Holds one inpatient admission read from lower-camel keys: the location fields, the principal
 * problem, csn, admission and discharge dates kept as unparsed strings, and a flag marking the
 * current stay. OrionInpatientConnectInfo uses that flag to pick the current admission.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientAdmission extends OrionModelExtended {
    private String area;
    private String department;
    private String principalProblem;
    private String csn;
    private boolean isCurrentAdmission;
    private String admissionDate;
    private String dischargeDate;

    @Override
    protected void init() {
        area = getValue("area", String.class);
        department = getValue("department", String.class);
        principalProblem = getValue("principalProblem", String.class);
        csn = getValue("csn", String.class);
        // The Boolean result is unboxed into a primitive field, so a null result here throws
        // NullPointerException during init.
        isCurrentAdmission = getValue("isCurrentAdmission", Boolean.class);
        admissionDate = getValue("admissionDate", String.class);
        dischargeDate = getValue("dischargeDate", String.class);
    }

    public String getAdmissionDate() {
        return admissionDate;
    }

    public String getArea() {
        return area;
    }

    public String getCsn() {
        return csn;
    }

    public String getDepartment() {
        return department;
    }

    public String getDischargeDate() {
        return dischargeDate;
    }

    public String getPrincipalProblem() {
        return principalProblem;
    }

    public boolean isCurrentAdmission() {
        return isCurrentAdmission;
    }
}
