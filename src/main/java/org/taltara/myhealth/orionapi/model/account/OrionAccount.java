/*
 * Holds a signed-in account's data read from a JSON payload. init overrides OrionModel's hook: it
 * copies each key into a typed field and wraps nested objects and arrays as other OrionModel
 * subclasses, and the getters return those fields. Two lookups scan the proxy array by account id,
 * one for the matching proxy and one for its relationship id. The inpatient connect info is not
 * read in init and is only set through its setter.
 */
package org.taltara.myhealth.orionapi.model.account;

import org.taltara.myhealth.orionapi.model.OrionModel;
import org.taltara.myhealth.orionapi.model.OrionPerson;
import org.taltara.myhealth.orionapi.model.OrionProxy;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientConnectInfo;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;
import org.taltara.myhealth.orionapi.model.login.OrionUser;

public class OrionAccount extends OrionModel {

    private static String loggedInAccount = null;

    private Boolean needInsuranceUpdate;
    private String keepAliveTime;
    private OrionUser user;
    private Boolean unableToRetrieveProxy;
    private String ticketId;
    private Boolean unableToRetrieveInsurance;
    private OrionInsuranceCoverage[] insuranceCoverages;
    private OrionProxy[] proxies;
    private OrionPerson person;
    String myChartId;
    private boolean hospitalAdmitted;
    private boolean emergencyDeptAdmitted;
    private String admittedLocation;
    private String admittedCsn;
    String mrn;
    private String surgeryAdmissionCsn;
    private boolean hasSurgeryToday;
    OrionInpatientConnectInfo orionInpatientConnectInfo;
    OrionSecurityProfile securityProfile;

    @Override
    protected void init() {

        // Plain values are cast straight to the field's type, so each key must hold that JSON type
        // or be null.
        needInsuranceUpdate = (Boolean) getValue("needInsuranceUpdate");

        keepAliveTime = (String) getValue("keepAliveTime");

        user = getOrionModel(OrionUser.class, "user");

        unableToRetrieveProxy = (Boolean) getValue("unableToRetrieveProxy");

        ticketId = (String) getValue("ticketId");

        unableToRetrieveInsurance = (Boolean) getValue("unableToRetrieveInsurance");

        insuranceCoverages = getOrionModelArray(OrionInsuranceCoverage.class, "insuranceCoverages");

        // The proxy list is read from the key proxySubjectList.
        proxies = getOrionModelArray(OrionProxy.class, "proxySubjectList");

        myChartId = (String) getValue("myChartId");

        securityProfile = getOrionModel(OrionSecurityProfile.class, "securityProfile");

        // hospitalAdmitted is a primitive, so the Boolean read here is unboxed and the key must be
        // present.
        hospitalAdmitted = (Boolean) getValue("hospitalAdmitted");



        // The emergency department flag is read from the key emergencyRoomAdmitted.
        emergencyDeptAdmitted = (Boolean) getValue("emergencyRoomAdmitted");

        admittedLocation = (String) getValue("admittedLocation");

        admittedCsn = (String) getValue("admittedCsn");

        mrn = (String) getValue("mrn");

        // These two reads pass a second argument of the field's own type and need no cast, unlike
        // the reads above.
        surgeryAdmissionCsn = getValue("surgeryAdmissionCsn","");

        hasSurgeryToday = getValue("hasSurgeryToday",false);

    }

    /**
     * Unboxes the stored Boolean, so needInsuranceUpdate must have been present in the payload.
     */
    public boolean isNeedInsuranceUpdate() {
        return needInsuranceUpdate;
    }

    public boolean isUnableToRetrieveInsurance() {
        return unableToRetrieveInsurance;

    }



    /**
     * Walks proxies in order and returns the relationship id of the first proxy whose getMyChartId
     * equals accountId, or an empty string when none match. For example, with proxies for ids A
     * and B, passing B gives B's relationship id and passing C gives "".
     */
    public String getRelationshipIdByAccountId(String accountId) {
        String rclID = "";
        for (int i = 0; i < proxies.length; i++) {
            if (proxies[i].getMyChartId().equals(accountId)) {
                rclID = proxies[i].getRelationshipId();
                break;
            }
        }
        return rclID;
    }

    /**
     * Does the same scan as getRelationshipIdByAccountId but returns the first matching proxy
     * itself, or null when none match, so callers must check for null.
     */
    public OrionProxy getOrionProxyByAccountId(String accountId) {
        for (int i = 0; i < proxies.length; i++) {
            if (proxies[i].getMyChartId().equals(accountId))
                return proxies[i];
        }
        return null;
    }

    public String getAdmittedCsn() {
        return admittedCsn;
    }

    public String getAdmittedLocation() {
        return admittedLocation;
    }





    public String getMrn() {
        return mrn;
    }


    public String getMyChartId() {
        return myChartId;
    }



    public OrionInpatientConnectInfo getOrionInpatientConnectInfo() {
        return orionInpatientConnectInfo;
    }

    public OrionSecurityProfile getSecurityProfile() {
        return securityProfile;
    }

    public String getSurgeryAdmissionCsn() {
        return surgeryAdmissionCsn;
    }

    public String getTicketId() {
        return ticketId;
    }

    public OrionUser getUser() {
        return user;
    }

    public boolean isEmergencyDeptAdmitted() {
        return emergencyDeptAdmitted;
    }

    public boolean isHasSurgeryToday() {
        return hasSurgeryToday;
    }

    public boolean isHospitalAdmitted() {
        return hospitalAdmitted;
    }


    public void setOrionInpatientConnectInfo(OrionInpatientConnectInfo orionInpatientConnectInfo) {
        this.orionInpatientConnectInfo = orionInpatientConnectInfo;
    }

    /**
     * Replaces the array that both lookups scan; the given array is stored as is, not copied.
     */
    public void setProxies(OrionProxy[] proxies){
        this.proxies = proxies;
    }


}
