/*
 * The three kinds of content a response may carry.
 */
package org.taltara.myhealth.orionapi.api;

enum OrionResponseDataType {
    JSON,
    BINARY,
    HTML,
}
