/*
 * HTTP method names, passed to setRequestMethod and compared to choose POST handling.
 */
package org.lanvedor.myhealth.api;

interface RequestMethod {
    String Get  = "GET";
    String Post = "POST";
}
