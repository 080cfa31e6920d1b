/*
 * Integer error codes grouped by leading digit: user account problems, backend and delivery
 * failures, rejected payloads, OAuth, tickets and open scheduling. As interface constants they are
 * implicitly public static final, and they can be compared with the integer that
 * OrionResponse.getErrorCode reads from a reply's meta object.
 */
package org.lanvedor.myhealth.api;

public interface OrionErrorCodes {
    /**
     * User account and credential codes start at 1000. The entries from
     * USER_INVALID_OLD_SECURITY_QUESTION onward use five-digit values (10012 to 10017), so any
     * range test over this group must include them.
     */
    int OrionRestErrorCodeUSER_MISSING_ERROR = 1000;
    int OrionRestErrorCodeUSER_CREATION_ERROR = 1001;
    int OrionRestErrorCodeUSER_NOT_AUTHENTICATED = 1002;
    int OrionRestErrorCodeUSER_SUSPENDED = 1003;
    int OrionRestErrorCodeUSER_INVALID_USER_NAME = 1004;
    int OrionRestErrorCodeUSER_INVALID_PASSWORD = 1005;
    int OrionRestErrorCodeUSER_INVALID_OLD_PASSWORD = 1006;
    int OrionRestErrorCodeUSER_INVALID_SECURITY_QUESTION = 1007;
    int OrionRestErrorCodeUSER_INVALID_SECURITY_ANSWER = 1008;
    int OrionRestErrorCodeUSER_INVALID_PATIENT_ID = 1009;
    int OrionRestErrorCodeUSER_NAME_ALREADY_EXISTS = 1010;
    int OrionRestErrorCodeUSER_PASSWORD_EXPIRED = 1011;
    int OrionRestErrorCodeUSER_INVALID_OLD_SECURITY_QUESTION = 10012;
    int OrionRestErrorCodeUSER_EMAIL_NOT_BLANK = 10013;
    int OrionRestErrorCodeUSER_PREVIOUS_PASSWORD_MATCH = 10014;
    int OrionRestErrorCodeUSER_EMAIL_NOT_FOUND = 10015;
    int OrionRestErrorCodeUSER_PHONE_NUMBER_NOT_FOUND = 10016;
    int OrionRestErrorCodeUSER_MERGED_ERROR = 10017;

    /**
     * Codes 2000 to 2007 cover credential checks, remote record retrieval and update, database
     * access, and email or SMS sending.
     */
    int OrionRestErrorCodeAPI_CREDENTIAL_INVALID = 2000;
    int OrionRestErrorCodeAPI_CHECK_FAILED = 2001;
    int OrionRestErrorCodeEPIC_RETRIEVAL_FAILURE = 2002;
    int OrionRestErrorCodeEPIC_UPDATE_FAILURE = 2003;
    int OrionRestErrorCodeDB_RETRIEVAL_FAILURE = 2004;
    int OrionRestErrorCodeDB_UPDATE_FAILURE = 2005;
    int OrionRestErrorCodeSEND_EMAIL_FAILURE = 2006;
    int OrionRestErrorCodeSEND_SMS_FAILURE = 2007;

    /**
     * These are single codes: 3000 for a rejected request body and 4000 for an OAuth failure.
     */
    int OrionRestErrorCodeINVALID_REQUEST_PAYLOAD = 3000;
    int OrionRestErrorCodeOAUTH_ERROR = 4000;

    int OrionRestErrorCodeINVALID_TICKET = 5000;
    int OrionRestErrorCodeINVALID_TICKET_REQUEST = 5001;

    /**
     * The open-scheduling codes are 6000, 6001 and 6009; no values between 6001 and 6009 are
     * defined.
     */
    int OrionRestErrorCodeOPEN_SCHEDULING_SLOT_NOT_FOUND = 6000;
    int OrionRestErrorCodeOPEN_SCHEDULING_INVALID_MODIFIERS = 6001;
    int OrionRestErrorCodeOPEN_SCHEDULING_SERVICE_FAILURE = 6009;
}
