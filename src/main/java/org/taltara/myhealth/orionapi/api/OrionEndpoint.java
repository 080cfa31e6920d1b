/*
 * Builds a fixed, package-private table of remote route descriptors, one static OrionEndpoint per
 * call. Each descriptor records a relative path, an HTTP verb string, whether an API key goes with
 * the call, a user-requirement option and the expected response format. The static fields are
 * created in declaration order when the class is first initialized, through one of three
 * constructors that differ only in how many settings they accept. Anything a constructor does not
 * set keeps its field initializer. Neither the descriptor fields nor the static references are
 * final, so any code in this package that changes one changes it for every later user of that same
 * shared descriptor.
 */
package org.taltara.myhealth.orionapi.api;

/**
 * Package-private, so only classes in this package can reach the descriptors. A route is
 * identified by path and verb together: the table holds pairs that share a path and differ only in
 * methodType.
 */
class OrionEndpoint {
    /**
     * Relative route with no host part. Every value in this table begins with a slash, for example
     * "/users/login", so the host is not stored in the descriptor.
     */
    String path;
    /**
     * Kept as a plain string rather than a typed constant, so nothing checks the verb at compile
     * time. Every entry here uses the upper-case literal "GET" or "POST", and a misspelled verb
     * would be stored without complaint.
     */
    String methodType;
    /**
     * No constructor gives this a default, and every entry in this table passes true. It therefore
     * never varies among the descriptors defined here.
     */
    boolean apiKeyRequired;
    /**
     * The table uses three values: required, notRequired and optional. Only logEvent and
     * getPipelineEventTypeDescriptors use optional.
     */
    OrionAPIUserOption userRequired;
    /**
     * The JSON initializer runs before any constructor body. The five- and seven-argument
     * constructors then overwrite it, so only the private four-argument constructor relies on this
     * default.
     */
    OrionResponseDataType responseDataType = OrionResponseDataType.JSON;
    /**
     * No constructor assigns this, so every descriptor built here starts at false. Only a later
     * assignment from package code can change it.
     */
    boolean noPrefix = false;
    /**
     * Like noPrefix, this is left at false by all three constructors.
     */
    boolean isAjax = false;
    /**
     * Null for every descriptor in this table, because none of the constructors takes a host
     * override.
     */
    String alternateEnvironmentHost;
    /**
     * Also null after construction, because no constructor takes a user ticket.
     */
    String alternateUserTicket;
    /**
     * Only the seven-argument constructor can set this flag. The single entry that uses that
     * constructor, setContextualVideoConnectionStatus, passes false, so every descriptor here
     * holds false.
     */
    boolean isEPICCache = false;
    /**
     * Set together with isEPICCache by the same constructor, and false for every entry in this
     * table for the same reason.
     */
    boolean isMyChartAPI = false;

    /**
     * Private, so only the static initializers in this class can call it. It leaves
     * responseDataType at its JSON default and leaves the six flag and override fields at their
     * defaults.
     */
    private OrionEndpoint(String path, String methodType, boolean apiKeyRequired, OrionAPIUserOption userRequired)
    {
        // Arguments are stored exactly as given with no checks, so a null path or methodType would
        // be kept as is.
        this.path = path;
        this.methodType = methodType;
        this.apiKeyRequired = apiKeyRequired;
        this.userRequired = userRequired;
    }

    /**
     * Adds the response format. This constructor is not private, so other classes in the package
     * can build descriptors with it. Passing JSON produces the same state as the private
     * constructor; that is why, for example, medicationRenewals (JSON) and afterVisitSummary
     * (HTML) differ only in this one argument.
     */
    OrionEndpoint(String path, String methodType, boolean apiKeyRequired, OrionAPIUserOption userRequired, OrionResponseDataType responseDataType)
    {
        this.path = path;
        this.methodType = methodType;
        this.apiKeyRequired = apiKeyRequired;
        this.userRequired = userRequired;
        // Replaces the JSON value the initializer already stored. Passing null leaves the field
        // null rather than falling back to JSON.
        this.responseDataType = responseDataType;
    }

    /**
     * The only constructor that sets isEPICCache and isMyChartAPI. Its argument order puts those
     * two flags before the response format, unlike the five-argument form where the format follows
     * userRequired directly, so the position of a trailing argument decides which field it fills.
     */
    OrionEndpoint(String path, String methodType, boolean apiKeyRequired, OrionAPIUserOption userRequired, boolean isEPICCache, boolean isMyChartAPI, OrionResponseDataType responseDataType)
    {
        this.path = path;
        this.methodType = methodType;
        this.apiKeyRequired = apiKeyRequired;
        this.userRequired = userRequired;
        this.responseDataType = responseDataType;
        // Called with the table's arguments (false, false, JSON), this constructor yields a
        // descriptor identical to one built by the four-argument constructor.
        this.isEPICCache = isEPICCache;
        this.isMyChartAPI = isMyChartAPI;
    }

    //Endpoints for the OrionAPI
    static OrionEndpoint login = new OrionEndpoint("/users/login", "POST", true, OrionAPIUserOption.notRequired);
    /**
     * User requirements differ within this group: login and deviceData are notRequired, while
     * registerDevice and loginAudit are required. A new entry needs its own option and should not
     * copy a neighbour's.
     */
    static OrionEndpoint registerDevice = new OrionEndpoint("/mobiledevice/self", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint deviceData = new OrionEndpoint("/mobiledevice/data/self", "GET",  true, OrionAPIUserOption.notRequired);
    static OrionEndpoint loginAudit = new OrionEndpoint("/audit/mobile/login", "POST", true, OrionAPIUserOption.required);


    //forgot username / password endpoints
    static OrionEndpoint forgotPassword = new OrionEndpoint("/credentials/forgotpassword", "POST", true, OrionAPIUserOption.notRequired);
    /**
     * Most calls in this credential group are notRequired. changePassword, changeSecurityQuestion,
     * sendPasswordLink and authenticatedUpdatePassword are the ones that require a user.
     */
    static OrionEndpoint changePassword = new OrionEndpoint("/users/password", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint changeSecurityQuestion = new OrionEndpoint("/users/securityquestion", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint forgotUserName = new OrionEndpoint("/credentials/userinfo", "POST", true, OrionAPIUserOption.notRequired);
    static OrionEndpoint sendvia_forgotUserEmail = new OrionEndpoint("/credentials/forgotuseremail", "POST", true, OrionAPIUserOption.notRequired);
    static OrionEndpoint sendvia_forgotUserSms = new OrionEndpoint("/credentials/forgotusersms", "POST", true, OrionAPIUserOption.notRequired);
    static OrionEndpoint sendPasswordLink = new OrionEndpoint("/credentials/sendresetlink", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint securityAnswer = new OrionEndpoint("/credentials/securityanswer", "POST", true, OrionAPIUserOption.notRequired);
    static OrionEndpoint authenticatedUpdatePassword = new OrionEndpoint("/credentials/authenticatedupdatepassword", "POST", true, OrionAPIUserOption.required);
    /**
     * This update-password route is notRequired, unlike authenticatedUpdatePassword just above it.
     * The two routes therefore differ in user requirement as well as in path.
     */
    static OrionEndpoint updatePasswordWithTicket = new OrionEndpoint("/credentials/ticketupdatepassword", "POST", true, OrionAPIUserOption.notRequired);
    /**
     * A GET on the general /configuration path, grouped here with the credential calls. The path
     * itself does not mention security questions.
     */
    static OrionEndpoint retrieveSecurityQuestions = new OrionEndpoint("/configuration", "GET", true, OrionAPIUserOption.notRequired);


    //Create Account / Link Record endpoints
    static OrionEndpoint accesscodeLookup = new OrionEndpoint("/patients/accesscode/lookup", "POST", true, OrionAPIUserOption.notRequired);
    /**
     * Both account-creation calls are notRequired, like accesscodeLookup before them.
     */
    static OrionEndpoint createWebAccount = new OrionEndpoint("/patients/account/create", "POST", true, OrionAPIUserOption.notRequired);

    //Proxy subject endpoints
    static OrionEndpoint getProxySubjects = new OrionEndpoint("/patients/getProxySubject", "GET", true, OrionAPIUserOption.required);

    //Sign up & registration endpoints
    static OrionEndpoint lookupPatient = new OrionEndpoint("/patients/lookup", "POST", true, OrionAPIUserOption.notRequired);
    /**
     * Every call in this signup group is notRequired, including the credit-card check and both
     * knowledge-based question steps.
     */
    static OrionEndpoint smsPatientLookup = new OrionEndpoint("/signup/lookup", "POST", true, OrionAPIUserOption.notRequired);
    static OrionEndpoint sendActionCode = new OrionEndpoint("/signup/sendActivationCode", "POST", true, OrionAPIUserOption.notRequired);
    static OrionEndpoint validateVerificationCode = new OrionEndpoint("/signup/validateVerificationCode", "POST", true, OrionAPIUserOption.notRequired);
    static OrionEndpoint createPatient = new OrionEndpoint("/patients/create", "POST", true, OrionAPIUserOption.notRequired);
    static OrionEndpoint verifyCreditCard = new OrionEndpoint("/creditcards/verify","POST",true, OrionAPIUserOption.notRequired);
    static OrionEndpoint retrieveKbaQuestions = new OrionEndpoint("/persons/kbaquestions/retrieve", "POST", true, OrionAPIUserOption.notRequired);
    static OrionEndpoint verifyKbaQuestions = new OrionEndpoint("/persons/kbaquestions/verify", "POST", true, OrionAPIUserOption.notRequired);


    //Video contextual visits
    static OrionEndpoint setContextualVideoConnectionStatus = new OrionEndpoint("/telehealth/setconnectionstatus","POST",true, OrionAPIUserOption.required, false, false, OrionResponseDataType.JSON);

    //Upcoming appointments
    static OrionEndpoint appointmentStatus = new OrionEndpoint("/appointments/status","POST",true, OrionAPIUserOption.required);
    /**
     * futureAppointments and onDemandVideoVisitAppt are GETs. The other four calls in this group,
     * including the CSN-based futureAppointment and futureSurgeryAppointment lookups, use POST.
     */
    static OrionEndpoint futureAppointments = new OrionEndpoint("/appointments/futureappointments","GET",true, OrionAPIUserOption.required);
    static OrionEndpoint futureAppointment = new OrionEndpoint("/appointments/futureappointmentwithcsn", "POST",true, OrionAPIUserOption.required);
    static OrionEndpoint futureSurgeryAppointment = new OrionEndpoint("/appointments/futureappointmentwithcsnsurg", "POST",true, OrionAPIUserOption.required);
    static OrionEndpoint onDemandVideoVisitAppt = new OrionEndpoint("/appointments/futureappointment/ondemand", "GET",true, OrionAPIUserOption.required);
    static OrionEndpoint providersNetworkStatus = new OrionEndpoint("/appointments/providernetworkstatus", "POST", true, OrionAPIUserOption.required);

    //Echeckin Endpoints
    static OrionEndpoint eCheckinStatus = new OrionEndpoint("/echeckin/status", "POST", true, OrionAPIUserOption.required);
    /**
     * The surgery variant has its own route, updateStatusSurg, rather than a flag on updateStatus.
     */
    static OrionEndpoint eCheckinUpdateStatus = new OrionEndpoint("/echeckin/updateStatus", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint eCheckinUpdateStatusForSurgery = new OrionEndpoint("/echeckin/updateStatusSurg", "POST", true, OrionAPIUserOption.required);
    /**
     * These two demographics routes sit under /patient/ (singular), while other patient routes in
     * this table use /patients/. A path string has to be copied character for character.
     */
    static OrionEndpoint eCheckinGetPatientDemographics = new OrionEndpoint("/patient/getDemographics", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint eCheckinUpdatePatientDemographics = new OrionEndpoint("/patient/updateDemographics", "POST", true, OrionAPIUserOption.required);
    /**
     * This REaL options read is notRequired, but its Generic sibling on the next line is required
     * and uses a different category path.
     */
    static OrionEndpoint eCheckinGetDemographicsREaLOptions = new OrionEndpoint("/category/demographicsChoices", "GET", true, OrionAPIUserOption.notRequired);
    static OrionEndpoint eCheckinGetDemographicsREaLOptionsGeneric = new OrionEndpoint("/category/demographicsCategoryLists", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint eCheckinGetInsurance = new OrionEndpoint("/echeckin/insurance", "POST", true, OrionAPIUserOption.required);
    /**
     * The three insurance reads share the /echeckin/insurance prefix. The noimages and cardimages
     * variants are separate routes, not options on the base path.
     */
    static OrionEndpoint getInsuranceNoImages = new OrionEndpoint("/echeckin/insurance/noimages", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint getInsuranceCardImages = new OrionEndpoint("/echeckin/insurance/cardimages", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint eCheckinUpdateCard = new OrionEndpoint("/echeckin/updateCard", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint eCheckinUpdateInsurance = new OrionEndpoint("/echeckin/updateInsurance", "POST", true, OrionAPIUserOption.required);
    /**
     * This entry and the Standalone one below share the same path and differ only in verb, POST
     * here and GET there. Matching by path alone cannot tell them apart.
     */
    static OrionEndpoint getMedicationsAndPharmacies = new OrionEndpoint("/medication/getPatientMedicationAndPharmacies","POST",true,OrionAPIUserOption.required);
    static OrionEndpoint getMedicationsAndPharmaciesStandalone = new OrionEndpoint("/medication/getPatientMedicationAndPharmacies","GET",true,OrionAPIUserOption.required);
    static OrionEndpoint searchMedications = new OrionEndpoint("/medication/searchMedications", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint addMedication = new OrionEndpoint("/medication/addPatientMedication", "POST", true, OrionAPIUserOption.required);
    /**
     * The field name says remove/restore, but the path is deletePatientMedication. Search by path
     * when tracing which server route a call reaches.
     */
    static OrionEndpoint removeRestoreMedication = new OrionEndpoint("/medication/deletePatientMedication", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint searchPharmacies = new OrionEndpoint("/pharmacy/searchPharmacies", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint updatePharmacies = new OrionEndpoint("/pharmacy/updatePharmacyList", "POST", true, OrionAPIUserOption.required);
    /**
     * The last entry of the eCheckin group; like the other medication and pharmacy calls it is a
     * POST that requires a user.
     */
    static OrionEndpoint fileMedsAllergies = new OrionEndpoint("/medication/filePatientMedAllergy", "POST", true, OrionAPIUserOption.required);

    //Sent Messages Endpoints
    static OrionEndpoint sentMessagesList = new OrionEndpoint("/outbox/page","POST",true, OrionAPIUserOption.required);
    /**
     * The list call pages through /outbox/page, while details and delete use /outbox and
     * /outbox/delete. All three are POSTs that require a user.
     */
    static OrionEndpoint sentMessagesDetails = new OrionEndpoint("/outbox","POST",true, OrionAPIUserOption.required);
    static OrionEndpoint deleteSentMessage = new OrionEndpoint("/outbox/delete","POST",true, OrionAPIUserOption.required);

    //Future appointment Optional endpoints
    static OrionEndpoint futureAppointmentWithTicket = new OrionEndpoint("/appointments/futureappointmentwithticket","POST", true, OrionAPIUserOption.required);

    //Arrival Endpoints
    static OrionEndpoint arrivedWithTicket = new OrionEndpoint("/appointments/arrivedwithticket", "POST", true, OrionAPIUserOption.required);
    /**
     * The only GET among the four arrival calls; the other three use POST.
     */
    static OrionEndpoint getArrivalTickets = new OrionEndpoint("/appointments/arrivaltickets","GET", true, OrionAPIUserOption.required);
    static OrionEndpoint arriveLoggedIn = new OrionEndpoint("/appointments/arrivedLoggedin","POST", true, OrionAPIUserOption.required);
    static OrionEndpoint GPSSignIn = new OrionEndpoint("/appointments/signinLoggedin","POST", true, OrionAPIUserOption.required);
    // Department campaigns of arrival notifications (kept from the earlier client's route list)
    static OrionEndpoint lookUpByCampaign = new OrionEndpoint("/departmentCampaign/lookupByCampaignId","POST",true, OrionAPIUserOption.notRequired);
    /**
     * Both campaign lookups are notRequired, unlike the arrival calls above them.
     */
    static OrionEndpoint lookUpByDepartment = new OrionEndpoint("/departmentCampaign/lookupByDepartmentId","POST",true, OrionAPIUserOption.notRequired);

    //After Visit Summary
    static OrionEndpoint afterVisitSummary = new OrionEndpoint("/patientencounter/visitsummary","GET", true, OrionAPIUserOption.required, OrionResponseDataType.HTML);
    /**
     * Passing JSON explicitly gives the same state as the four-argument constructor. The
     * afterVisitSummary entry just above is the only descriptor in the whole table that asks for
     * HTML.
     */
    static OrionEndpoint medicationRenewals = new OrionEndpoint("/medication/renewals","GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);

    //Visit Providers / Scheduling
    static OrionEndpoint visitProviders = new OrionEndpoint("/directScheduling/visitproviders","GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * A separate GET route from visitProviders, with newVisitproviders in place of visitproviders.
     * Each field targets only its own path.
     */
    static OrionEndpoint visitProvidersNew = new OrionEndpoint("/directScheduling/newVisitproviders","GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint healthRemindersVisitProviders = new OrionEndpoint("/directScheduling/healthRemindersVisitproviders","POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint decisionTreeScheduling = new OrionEndpoint("/directScheduling/decisionTreeScheduling","POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint visitQuestionnaire = new OrionEndpoint("/appointments/visitquestionnaire","POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint getOrderedTestList = new OrionEndpoint("/openOrders/enhanced","GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * The ED list extends the enhanced open-orders path with an /ED segment, and both use GET.
     */
    static OrionEndpoint getEDOrderedTestList = new OrionEndpoint("/openOrders/enhanced/ED","GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint clearVisitTypeCache = new OrionEndpoint("/directScheduling/clearcache","GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint saveVisitQuestionnaire = new OrionEndpoint("/appointments/savevisitquestionnaire", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * The three slot and confirm calls switch back to the four-argument constructor. Their JSON
     * response type comes from the field default rather than from an argument.
     */
    static OrionEndpoint getVisitSchedulingSlots = new OrionEndpoint("/directScheduling/slots","POST", true, OrionAPIUserOption.required);
    static OrionEndpoint releaseSlot = new OrionEndpoint("/directScheduling/releaseSlot","POST", true, OrionAPIUserOption.required);
    static OrionEndpoint scheduleAppointment = new OrionEndpoint("/directScheduling/confirm","POST", true, OrionAPIUserOption.required);

    //Invitations
    static OrionEndpoint schedulingTickets = new OrionEndpoint("/directScheduling/schedulingTickets", "GET", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    /**
     * Decline reasons are read with GET, and the decline itself is sent with POST to a different
     * appointments path.
     */
    static OrionEndpoint invitationDeclineReasons = new OrionEndpoint("/appointments/scheduleticketdeclinereasons", "GET", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    static OrionEndpoint declineInvitation= new OrionEndpoint("/appointments/declinescheduleticket", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);

    //ESignature
    static OrionEndpoint getESignatureDocuments = new OrionEndpoint("/esignature/getdocuments", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    /**
     * Each eSignature operation has a plain route and a FromToken route. Both kinds are still
     * marked required.
     */
    static OrionEndpoint getDocumentsFromToken = new OrionEndpoint("/esignature/getdocumentsfromtoken", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    static OrionEndpoint getESignatureDocument = new OrionEndpoint("/esignature/getdocument", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    static OrionEndpoint getSingleDocumentFromToken = new OrionEndpoint("/esignature/getsingledocumentfromtoken", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    static OrionEndpoint saveESignatureDocument = new OrionEndpoint("/esignature/savedocuments", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    static OrionEndpoint saveDocumentsFromToken = new OrionEndpoint("/esignature/savedocumentsfromtoken", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    /**
     * The only GET in the eSignature group.
     */
    static OrionEndpoint getIPAddress = new OrionEndpoint("/esignature/clientipaddress", "GET", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);

    // Patient Education Endpoints
    static OrionEndpoint patientEducationEncounterList = new OrionEndpoint("/patienteducation/encounterlist", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint saveAnswerForPoint = new OrionEndpoint("/patienteducation/saveanswer", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint sendAnswerToEpic = new OrionEndpoint("/patienteducation/sendanswer", "POST", true, OrionAPIUserOption.required);

    //Alerts
    static OrionEndpoint alerts = new OrionEndpoint("/alerts", "GET", true, OrionAPIUserOption.required);

    //MeridianBeacon Beacon Campaigns
    static OrionEndpoint meridianCampaigns = new OrionEndpoint("/meridianbeacon/getbeaconcampaigns", "GET", true, OrionAPIUserOption.notRequired, OrionResponseDataType.JSON);
    /**
     * Both beacon reads are notRequired, so the API key flag is their only access setting.
     */
    static OrionEndpoint departmentBeacons = new OrionEndpoint("/meridianbeacon/getdepartmentbeacons", "GET", true, OrionAPIUserOption.notRequired, OrionResponseDataType.JSON);

    //Inpatient Connect
    static OrionEndpoint inpatientConnect = new OrionEndpoint("/bedside/connect", "POST", true, OrionAPIUserOption.required);
    /**
     * Care team and health metrics are reads under /bedside that use GET and require a user.
     */
    static OrionEndpoint getCareTeam = new OrionEndpoint("/bedside/careteam", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint getHealthMetrics = new OrionEndpoint("/bedside/healthmetrics", "GET", true, OrionAPIUserOption.required);
    /**
     * The watch list uses the general user settings routes rather than a /bedside path: a GET on
     * /users/settings/self to read and a POST on /users/settings to save.
     */
    static OrionEndpoint getWatchList = new OrionEndpoint("/users/settings/self", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint saveWatchList = new OrionEndpoint("/users/settings", "POST", true, OrionAPIUserOption.required);
    /**
     * A lab result comment is fetched with POST, unlike the other /bedside reads in this group.
     */
    static OrionEndpoint getLabResultComment = new OrionEndpoint("/bedside/labresultcomment", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint getDashboard = new OrionEndpoint("/bedside/dashboard", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint getPatientLocation = new OrionEndpoint("/bedside/patientlocation", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint getPatientRequests = new OrionEndpoint("/bedside/patientrequests", "GET", true, OrionAPIUserOption.required);
    /**
     * Cancel and submit use POST, while getPatientRequests above reads the same request data with
     * GET.
     */
    static OrionEndpoint cancelPatientRequest = new OrionEndpoint("/bedside/cancelpatientrequest", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint submitPatientRequest = new OrionEndpoint("/bedside/submitpatientrequest", "POST", true, OrionAPIUserOption.required);

    /**
     * The pain, mobility, fall-risk, discharge and hospital info reads under /bedside are all GETs
     * that require a user.
     */
    static OrionEndpoint getPainGoal = new OrionEndpoint("/bedside/painGoal", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint getMobilityGoal = new OrionEndpoint("/bedside/mobilityGoal", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint getFallRisk = new OrionEndpoint("/bedside/fallRisk", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint getDischargePlan = new OrionEndpoint("/bedside/dischargePlan", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint getInpatientHospitalInfo = new OrionEndpoint("/bedside/hospitalinfo", "GET", true, OrionAPIUserOption.required);

    //Bills / Pay my bill Endpoints
    static OrionEndpoint getSavedPaymentMethod = new OrionEndpoint("/mychartapi/billing/savedpaymentmethod","POST",true, OrionAPIUserOption.required);
    /**
     * All five billing entries use POST, and each one is built with the four-argument constructor.
     */
    static OrionEndpoint postPayment = new OrionEndpoint("/mychartapi/billing/postpaymentv2","POST",true, OrionAPIUserOption.required);
    static OrionEndpoint getExternalPaymentUrl = new OrionEndpoint("/mychartapi/billing/externalpaymenturl","POST",true, OrionAPIUserOption.required);
    static OrionEndpoint getExternalPaymentResult = new OrionEndpoint("/mychartapi/billing/externalpaymentresult","POST",true, OrionAPIUserOption.required);
    static OrionEndpoint clearExternalPaymentSession = new OrionEndpoint("/mychartapi/billing/clearexternalpaymentsession","POST",true, OrionAPIUserOption.required);

    //Log Event
    static OrionEndpoint logEvent = new OrionEndpoint("/audit/mobile/logevent","POST",true, OrionAPIUserOption.optional);

    //Wayfinding
    static OrionEndpoint getLocationfromBeacon = new OrionEndpoint("/meridianbeacon/getbeaconinfo", "POST", true, OrionAPIUserOption.notRequired, OrionResponseDataType.JSON);
    /**
     * getLocationfromBeacon uses POST and this location list uses GET. Both are notRequired and
     * name JSON explicitly.
     */
    static OrionEndpoint getWayfindingLocations = new OrionEndpoint("/meridianbeacon/getbeaconlocations", "GET", true, OrionAPIUserOption.notRequired, OrionResponseDataType.JSON);

    //Fast Pass
    static OrionEndpoint getFastPassOffers = new OrionEndpoint("/fastpassoffers", "GET", true, OrionAPIUserOption.required);

    //Care Team - Outpatient
    static OrionEndpoint getOutpatientCareTeamPrimary = new OrionEndpoint("/patients/providers", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * The primary and proxy care-team lookups use separate paths, /patients/providers and
     * /patients/subject/providers, both sent as POST.
     */
    static OrionEndpoint getOutpatientCareTeamProxy = new OrionEndpoint("/patients/subject/providers", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);

    //Epic encryption
    static OrionEndpoint encryptDecryptData = new OrionEndpoint("/epicencryption", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);

    //ED hospital info
    static OrionEndpoint getEDHospitalInfo = new OrionEndpoint("/ed/hospitalinfo","GET",true, OrionAPIUserOption.required);

    // Bulletins
    static OrionEndpoint getBulletinOutpatient = new OrionEndpoint("/bulletin/outpatient", "GET", true,OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * The bulletins come as a GET pair, split by an outpatient or inpatient path segment.
     */
    static OrionEndpoint getBulletinInpatient = new OrionEndpoint("/bulletin/inpatient", "GET", true,OrionAPIUserOption.required, OrionResponseDataType.JSON);

    /**
     * getInsurancePayors and the WithCsn entry below share /insurance/payors and differ only in
     * verb, GET versus POST. The chosen verb decides which descriptor a call matches.
     */
    static OrionEndpoint getInsurancePayors = new OrionEndpoint("/insurance/payors","GET",true,OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint getInsurancePayorsWithCsn = new OrionEndpoint("/insurance/payors","POST",true,OrionAPIUserOption.required, OrionResponseDataType.JSON);

    //Data Pipeline
    static OrionEndpoint getPipelineEvents = new OrionEndpoint("/datapipeline/getDPEventsByPatientId", "GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * The two update calls differ only in their final path segment, updateDPIsRead versus
     * updateDPIsActive.
     */
    static OrionEndpoint updatePipelineEventReadStatus = new OrionEndpoint("/datapipeline/updateDPIsRead", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint updatePipelineEventActiveStatus = new OrionEndpoint("/datapipeline/updateDPIsActive", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint getPipelineEventMasters = new OrionEndpoint("/datapipeline/getDPEventMasterRecordsByPatientId", "GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);

   // Alert Type Descriptors
    static OrionEndpoint getPipelineEventTypeDescriptors = new OrionEndpoint("/datapipeline/alertTypeDescriptor/getAll", "GET", true, OrionAPIUserOption.optional, OrionResponseDataType.JSON);

    /**
     * Required, unlike the descriptor-type lookup above it, which is optional.
     */
    static OrionEndpoint getPipelineAllEvents = new OrionEndpoint("/datapipeline/getAllDPEvents", "GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint getPipelineUnviewedEventCount = new OrionEndpoint("/datapipeline/getDPUnviewedEventsCountByContext", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint updatePipelineEventViewedStatus = new OrionEndpoint("/datapipeline/updateDPEventIsViewed", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * This field name differs from updatePipelineEventViewedStatus by one word. Its path,
     * updateDPAllIsViewedByContext, is the one containing All, while the other's is
     * updateDPEventIsViewed.
     */
    static OrionEndpoint updatePipelineViewedStatus = new OrionEndpoint("/datapipeline/updateDPAllIsViewedByContext", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);


    //Allergies
    static OrionEndpoint getAllergyList = new OrionEndpoint("/allergy/getPatientAllergyList", "GET", true, OrionAPIUserOption.required);
    static OrionEndpoint searchAllergies = new OrionEndpoint("/allergy/searchAllergies", "POST", true, OrionAPIUserOption.required);
    /**
     * Reaction choices come from the shared /category/categoryLists route rather than an /allergy
     * path, sent as POST.
     */
    static OrionEndpoint getAllergyReactionsList = new OrionEndpoint("/category/categoryLists", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint addAllergy = new OrionEndpoint("/allergy/addPatientAllergy", "POST", true, OrionAPIUserOption.required);
    static OrionEndpoint deleteAllergy = new OrionEndpoint("/allergy/deletePatientAllergy", "POST", true, OrionAPIUserOption.required);

    //Message drafts
    static OrionEndpoint getAllMessageDrafts = new OrionEndpoint("/messagedraft/drafts", "GET", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    /**
     * The draft routes pair singular and plural paths: draft versus drafts for reads, and delete
     * versus deletes for removal. A one-letter slip in a path reaches the other route.
     */
    static OrionEndpoint getMessageDraft = new OrionEndpoint("/messagedraft/draft", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    static OrionEndpoint saveMessageDraft = new OrionEndpoint("/messagedraft", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    static OrionEndpoint deleteMessageDrafts = new OrionEndpoint("/messagedraft/deletes", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    static OrionEndpoint deleteMessageDraft = new OrionEndpoint("/messagedraft/delete", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    static OrionEndpoint sendMessageDraft = new OrionEndpoint("/messagedraft/send", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    /**
     * Attachment calls nest under /messagedraft/attachment, with delete as a further segment.
     */
    static OrionEndpoint deleteDraftAttachment = new OrionEndpoint("/messagedraft/attachment/delete", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);
    static OrionEndpoint saveDraftAttachment = new OrionEndpoint("/messagedraft/attachment", "POST", true, OrionAPIUserOption.required,OrionResponseDataType.JSON);

    //Patient questionnaires
    static OrionEndpoint patientQuestionnaires = new OrionEndpoint("/patientQuestionnaires/retrieveLinkFromToken", "POST", true, OrionAPIUserOption.notRequired, OrionResponseDataType.JSON);

    //Immunizations
    static OrionEndpoint getImmunizationsList = new OrionEndpoint("/immunization/getImmunizationList", "GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * The list is read with GET, while details are requested with POST.
     */
    static OrionEndpoint getImmunizationDetails = new OrionEndpoint("/immunization/getImmunizationDetails", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);

    //Surgeries
    static OrionEndpoint getTodaySurgeries = new OrionEndpoint("/surgery/todaySurgeries", "GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint getFutureSurgeries = new OrionEndpoint("/surgery/futureSurgeries", "GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * Today and future surgeries are GETs, while past, all and single-surgery data use POST.
     */
    static OrionEndpoint getPastSurgeries = new OrionEndpoint("/surgery/pastSurgeries", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint getAllSurgeries = new OrionEndpoint("/surgery/allSurgeries", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint getSurgeryData = new OrionEndpoint("/surgery/getSurgeryData", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);

    //Images
    static OrionEndpoint getImageOrderStatus = new OrionEndpoint("/images/orders/status", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * Posts to /images/orders, the parent of the status route above.
     */
    static OrionEndpoint getImageLink = new OrionEndpoint("/images/orders", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);

    //Two-factor authentication
    static OrionEndpoint enableTwoFactorAuth = new OrionEndpoint("/users/enableTwoFactorAuth", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    /**
     * Every two-factor call requires a user, and twoFactorStatus at the end is the group's only
     * GET.
     */
    static OrionEndpoint verifyEnrollmentLoginCode = new OrionEndpoint("/users/verifyEnrollmentLoginCode", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint generateTwoFactorLoginCode = new OrionEndpoint("/users/generateTwoFactorLoginCode", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint verifyTwoFactorLoginCode = new OrionEndpoint("/users/verifyTwoFactorLoginCode", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint disableTwoFactorAuth = new OrionEndpoint("/users/disableTwoFactorAuth", "POST", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
    static OrionEndpoint twoFactorStatus = new OrionEndpoint("/users/twoFactorStatus", "GET", true, OrionAPIUserOption.required, OrionResponseDataType.JSON);

    //Changed/added notes for AVS
    static OrionEndpoint avsChangedAddedNotes = new OrionEndpoint("/opennotes/appointmentnotes","GET",true, OrionAPIUserOption.required, OrionResponseDataType.JSON);
}
