/*
 * Names of the HTTP request headers that the API client sets, kept as package-private string
 * constants.
 */
package org.lanvedor.myhealth.api;

interface OrionAPIHeaderKey {
    String ApiKey = "X-API-Key";
    String ContentType = "Content-Type";
    String Proxy = "X-Subject-Id";
    String Ticket = "Authentication";
    String TimeStamp = "X-API-Timestamp";
    String Signature = "X-API-Signature";
}
