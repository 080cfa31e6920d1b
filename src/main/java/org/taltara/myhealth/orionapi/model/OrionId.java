/*
 * Holds one identifier with its type label, read from the type and id JSON keys; appointments pick
 * the entry whose type is "external".
 */
package org.taltara.myhealth.orionapi.model;

import java.io.Serializable;

/**
 * Model class to hold Id names.
 **/
public class OrionId extends OrionModel implements Serializable {
    private String id;
    private String type;

    @Override
    protected void init() {
        type = getValue("type");
        id = getValue("id");
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

}
