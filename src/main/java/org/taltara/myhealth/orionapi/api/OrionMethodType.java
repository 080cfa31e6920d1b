package org.taltara.myhealth.orionapi.api;

/**
 *
 * Request Method Type
 *
 */
interface OrionMethodType {
    /**
     * Interface fields are implicitly public static final, so these are constants.
     */
    String Get = "GET";
    String Post = "POST";
}
