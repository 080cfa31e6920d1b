/*
 * HTTP method names as string constants, in the uppercase form that HTTP uses.
 */
package org.lanvedor.myhealth.api;

interface OrionMethodType {
    String Get = "GET";
    String Post = "POST";
}
