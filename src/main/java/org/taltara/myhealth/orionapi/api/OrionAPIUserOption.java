/*
 * Lists three option values, required, optional and notRequired, as plain enum constants.
 */
package org.taltara.myhealth.orionapi.api;

enum OrionAPIUserOption {

    required,
    optional,
    notRequired
}
