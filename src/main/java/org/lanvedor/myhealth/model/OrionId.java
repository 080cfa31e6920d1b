/*
 * Holds an identifier and its type, both read as JSON strings from the "id" and "type" keys when
 * the object is populated.
 */
package org.lanvedor.myhealth.model;

public class OrionId extends OrionModel {
    private String type;
    private String id;

    // Must be public
    public OrionId() {
    }

    @Override
    protected void init() {
        this.type = getValue("type");
        this.id = getValue("id");

    }

    public String getId() { return id; }
    public String getType() { return type; }

}
