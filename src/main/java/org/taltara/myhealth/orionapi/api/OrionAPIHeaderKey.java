/*
 * Collects HTTP header names as constants; the constant names differ from the header text in
 * places, such as Ticket for Authentication and Proxy for X-Subject-Id.
 */
package org.taltara.myhealth.orionapi.api;

// ==================================================================================================================
// API Headers
// ==================================================================================================================

interface OrionAPIHeaderKey {

    String Ticket = "Authentication";
    String Signature = "X-API-Signature";
    String TimeStamp = "X-API-Timestamp";
    String ApiKey = "X-API-Key";
    String Proxy = "X-Subject-Id";
    String Cookie = "Cookie";
    String ContentType = "Content-Type";
    String Accept = "Accept";


}
