/*
 * Names the numeric error codes the API returns, grouped by thousand: user account problems in the
 * 1000s, backend and delivery failures in the 2000s, then request payload, OAuth, ticket and
 * scheduling errors. Callers compare an int error code against these constants; nothing here maps
 * a code back to its name. Interface fields are implicitly public, static and final.
 */
package org.taltara.myhealth.orionapi.api;

public interface OrionErrorCodes {
    static final int OrionRestErrorCodeUSER_MISSING_ERROR = 1000;
    static final int OrionRestErrorCodeUSER_CREATION_ERROR = 1001;
    static final int OrionRestErrorCodeUSER_NOT_AUTHENTICATED = 1002;
    static final int OrionRestErrorCodeUSER_SUSPENDED = 1003;
    static final int OrionRestErrorCodeUSER_INVALID_USER_NAME = 1004;
    static final int OrionRestErrorCodeUSER_INVALID_PASSWORD = 1005;
    static final int OrionRestErrorCodeUSER_INVALID_OLD_PASSWORD = 1006;
    static final int OrionRestErrorCodeUSER_INVALID_SECURITY_QUESTION = 1007;
    static final int OrionRestErrorCodeUSER_INVALID_SECURITY_ANSWER = 1008;
    static final int OrionRestErrorCodeUSER_INVALID_PATIENT_ID = 1009;
    static final int OrionRestErrorCodeUSER_NAME_ALREADY_EXISTS = 1010;
    static final int OrionRestErrorCodeUSER_PASSWORD_EXPIRED = 1011;
    static final int OrionRestErrorCodeUSER_DEACTIVATED = 1012;
    /**
     * The later user codes have five digits (10012 to 10017), not 1013 onward, and are declared
     * out of numeric order, so don't treat the user codes as one contiguous range when checking
     * them.
     */
    static final int OrionRestErrorCodeUSER_EMAIL_NOT_BLANK = 10013;
    static final int OrionRestErrorCodeUSER_INVALID_OLD_SECURITY_QUESTION = 10012;
    static final int OrionRestErrorCodeUSER_PREVIOUS_PASSWORD_MATCH = 10014;
    static final int OrionRestErrorCodeUSER_EMAIL_NOT_FOUND = 10015;
    static final int OrionRestErrorCodeUSER_MERGED_ERROR = 10017;
    static final int OrionRestErrorCodeUSER_PHONE_NUMBER_NOT_FOUND = 10016;

    /**
     * The 2000s cover credential checks and failures retrieving or updating records or sending
     * email and SMS.
     */
    static final int OrionRestErrorCodeAPI_CREDENTIAL_INVALID = 2000;
    static final int OrionRestErrorCodeAPI_CHECK_FAILED = 2001;
    static final int OrionRestErrorCodeEPIC_RETRIEVAL_FAILURE = 2002;
    static final int OrionRestErrorCodeEPIC_UPDATE_FAILURE = 2003;
    static final int OrionRestErrorCodeDB_RETRIEVAL_FAILURE = 2004;
    static final int OrionRestErrorCodeDB_UPDATE_FAILURE = 2005;
    static final int OrionRestErrorCodeSEND_EMAIL_FAILURE = 2006;
    static final int OrionRestErrorCodeSEND_SMS_FAILURE = 2007;

    /**
     * Single-code groups follow: 3000 for a bad request payload, 4000 for OAuth, and 5000 and 5001
     * for tickets.
     */
    static final int OrionRestErrorCodeINVALID_REQUEST_PAYLOAD = 3000;

    static final int OrionRestErrorCodeOAUTH_ERROR = 4000;

    static final int OrionRestErrorCodeINVALID_TICKET = 5000;
    static final int OrionRestErrorCodeINVALID_TICKET_REQUEST = 5001;

    /**
     * Open scheduling uses 6000, 6001 and 6009, leaving a gap; direct scheduling starts at 6050,
     * so the two groups share the 6000s without overlapping.
     */
    static final int OrionRestErrorCodeOPEN_SCHEDULING_SLOT_NOT_FOUND = 6000;
    static final int OrionRestErrorCodeOPEN_SCHEDULING_INVALID_MODIFIERS = 6001;
    static final int OrionRestErrorCodeOPEN_SCHEDULING_SERVICE_FAILURE = 6009;

    static final int OrionRestErrorCodeDirectScheduling_TIMESLOT_NOT_AVAIL = 6050;
    static final int OrionRestErrorCodeDirectScheduling_DUPLICATE_APPT = 6051;
    static final int OrionRestErrorCodeDirectScheduling_ACCOUNT_LOCKED = 6052;
    static final int OrionRestErrorCodeDirectScheduling_OTHER_ERROR = 6053;
}
