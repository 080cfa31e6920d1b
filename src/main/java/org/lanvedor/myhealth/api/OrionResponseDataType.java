/*
 * The three kinds of reply body a call can produce: JSON, binary or HTML.
 */
package org.lanvedor.myhealth.api;

enum OrionResponseDataType {
    JSON,
    BINARY,
    HTML
}
