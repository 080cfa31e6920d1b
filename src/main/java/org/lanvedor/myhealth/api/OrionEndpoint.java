/*
 * Describes each Orion API endpoint as a static instance with its path, HTTP method, response data
 * type, and whether signing and a user ticket are needed. OrionConnectionAsyncTask reads these
 * fields to build the URL, choose the request method and add the signature and Authentication
 * headers. The static instances are shared, mutable objects. Setting alternateEnvironmentHost or
 * alternateUserTicket on one of them therefore affects every later request that uses that
 * instance.
 */
package org.lanvedor.myhealth.api;

/**
 * Enumeration of available Orion API endpoints
 */
class OrionEndpoint {

    /**
     * Arguments are path, method, apiKeyNeeded and userRequired. Every entry here sets
     * apiKeyNeeded to true. Entries with userRequired false, such as login or forgotPassword, send
     * no Authentication header. Four-argument entries keep the default JSON response type.
     */
    static OrionEndpoint login = new OrionEndpoint("/users/login","POST",true,false);
    static OrionEndpoint registerDevice = new OrionEndpoint("/mobiledevice/self","POST",true,true);
    static OrionEndpoint loginAudit = new OrionEndpoint("/audit/mobile/login","POST",true,true);
    static OrionEndpoint forgotPassword = new OrionEndpoint("/credentials/forgotpassword","POST",true,false);
    static OrionEndpoint changePassword = new OrionEndpoint("/users/password","POST",true,true);
    static OrionEndpoint changeSecurityQuestion = new OrionEndpoint("/users/securityquestion","POST",true,true);
    static OrionEndpoint forgotUserName = new OrionEndpoint("/credentials/userinfo","POST",true,false);
    static OrionEndpoint sendvia_forgotUserEmail = new OrionEndpoint("/credentials/forgotuseremail","POST",true,false);
    static OrionEndpoint sendvia_forgotUserSms = new OrionEndpoint("/credentials/forgotusersms","POST",true,false);
    static OrionEndpoint securityAnswer = new OrionEndpoint("/credentials/securityanswer","POST",true,false);
    static OrionEndpoint updatePasswordWithTicket = new OrionEndpoint("/credentials/ticketupdatepassword","POST",true,false);
    static OrionEndpoint retrieveSecurityQuestions = new OrionEndpoint("/configuration", "GET", true, false);
    static OrionEndpoint accesscodeLookup = new OrionEndpoint("/patients/accesscode/lookup","POST",true,false);
    static OrionEndpoint createWebAccount = new OrionEndpoint("/patients/account/create","POST",true,false);
    static OrionEndpoint appointmentStatus = new OrionEndpoint("/appointments/status","POST",true,true);
    static OrionEndpoint futureAppointments = new OrionEndpoint("/appointments/future/self","POST",true,true);
    static OrionEndpoint eCheckinStatus = new OrionEndpoint("/echeckin/status","POST",true,true);
    static OrionEndpoint eCheckinUpdateStatus = new OrionEndpoint("/echeckin/updateStatus","POST",true,true);
    static OrionEndpoint eCheckinGetPatientDemographics = new OrionEndpoint("/patient/getDemographics","GET",true,true);
    static OrionEndpoint eCheckinUpdatePatientDemographics = new OrionEndpoint("/patient/updateDemographics","POST",true,true);
    static OrionEndpoint eCheckinGetInsurance = new OrionEndpoint("/echeckin/insurance","POST",true,true);
    static OrionEndpoint eCheckinUpdateInsurance = new OrionEndpoint("/echeckin/updateInsurance","POST",true,true);
    static OrionEndpoint sentMessagesList = new OrionEndpoint("/outbox/page","POST",true,true);
    static OrionEndpoint sentMessagesDetails = new OrionEndpoint("/outbox","POST",true,true);
    static OrionEndpoint deleteSentMessage = new OrionEndpoint("/outbox/delete","POST",true,true);
    static OrionEndpoint futureAppointmentWithTicket = new OrionEndpoint("/appointments/futureappointmentwithticket","POST",true,true);
    static OrionEndpoint arrivedWithTicket = new OrionEndpoint("/appointments/arrivedwithticket","POST",true,true);
    static OrionEndpoint getArrivalTickets = new OrionEndpoint("/appointments/arrivaltickets","GET",true,true);
    static OrionEndpoint lookUpByCampaign = new OrionEndpoint("/departmentCampaign/lookupByCampaignId","POST",true,false);
    static OrionEndpoint lookUpByDepartment = new OrionEndpoint("/departmentCampaign/lookupByDepartmentId","POST",true,false);
    /**
     * From here on the response type is given explicitly. afterVisitSummary is HTML, but the task
     * still decodes it as a string, because only BINARY takes the raw-bytes path.
     */
    static OrionEndpoint afterVisitSummary = new OrionEndpoint("/patientencounter/visitsummary","GET", true, true, OrionResponseDataType.HTML);
    static OrionEndpoint medicationRenewals = new OrionEndpoint("/medication/renewals", "GET", true, true, OrionResponseDataType.JSON);
    static OrionEndpoint visitProviders = new OrionEndpoint("/directScheduling/visitproviders", "GET", true, true, OrionResponseDataType.JSON);
    static OrionEndpoint visitQuestionnaire = new OrionEndpoint("/appointments/visitquestionnaire", "POST", true, true, OrionResponseDataType.JSON);
    static OrionEndpoint getOrderedTestList = new OrionEndpoint("/openOrders", "GET", true, true, OrionResponseDataType.JSON);
    static OrionEndpoint getESignatureDocuments = new OrionEndpoint("/esignature/getdocuments", "POST", true, true, OrionResponseDataType.JSON);
    static OrionEndpoint saveESignatureDocument = new OrionEndpoint("/esignature/savedocuments", "POST", true, true, OrionResponseDataType.JSON);
    static OrionEndpoint getIPAddress = new OrionEndpoint("/esignature/clientipaddress", "GET", true, true, OrionResponseDataType.JSON);

    /**
     * For BINARY endpoints this is a complete URL; otherwise it is appended to the base URL or to
     * the alternate host plus the API prefix.
     */
    String path;
    /**
     * The task compares it with "GET" and "POST" using equals; only POST turns on output and
     * writes a body.
     */
    String methodType;
    /**
     * Decides whether a response is kept as raw bytes (BINARY) or decoded and parsed as a string.
     */
    OrionResponseDataType responseDataType = OrionResponseDataType.JSON;
    boolean noPrefix = false;
    /**
     * When true, the task signs the request and sends the X-API-Signature, X-API-Timestamp and
     * X-API-Key headers.
     */
    boolean apiKeyRequired;
    /**
     * When true, the task sends an Authentication header carrying a ticket.
     */
    boolean userRequired;

    boolean isEPICCache = false;
    boolean isMyChartAPI = false;

    /**
     * When non-null, this host followed by the fixed API prefix replaces OrionApi.OrionURL for
     * non-BINARY requests.
     */
    String alternateEnvironmentHost;
    /**
     * When non-null, sent instead of OrionApi.ticketId in the Authentication header of
     * userRequired endpoints.
     */
    String alternateUserTicket;

    /**
     * Private, so only the static entries above use it; the five- and seven-argument constructors
     * are package-visible.
     */
    private OrionEndpoint(String pth, String mtd, boolean apiKeyNeeded, boolean userReq ){
        path = pth;
        methodType = mtd;
        apiKeyRequired = apiKeyNeeded;
        userRequired = userReq;
    }

    OrionEndpoint(String pth, String mtd, boolean apiKeyNeeded, boolean userReq, OrionResponseDataType dataType){
        path = pth;
        methodType = mtd;
        apiKeyRequired = apiKeyNeeded;
        userRequired = userReq;
        responseDataType = dataType;
    }

    /**
     * Also sets the two boolean flags that the other constructors leave false.
     */
    OrionEndpoint(String pth, String mtd, boolean apiKeyNeeded, boolean userReq, boolean epicCache, boolean myChart, OrionResponseDataType dataType){
        path = pth;
        methodType = mtd;
        apiKeyRequired = apiKeyNeeded;
        userRequired = userReq;
        responseDataType = dataType;
        isEPICCache = epicCache;
        isMyChartAPI = myChart;
    }

}
