/*
 * Holds one signature-field entry of an e-signature document, copying its string properties out of
 * the JSON during init() and deriving isSignatureField from the type value. The flag is true only
 * when type parses to the integer 1, so "1" gives true while "2", an empty string or a missing key
 * give false.
 */
package org.lanvedor.myhealth.model;

public class OrionESigDocumentSignatureField extends OrionModel {
    String    name;
    String    type;
    String required;
    String showTimestamp;
    String    annotation;
    String    deviceImage;
    String    deviceText;
    String signed;
    String timestampForCache;
    String imageSource;

    // type==1 means this is a signature field
    boolean isSignatureField;

    // Must be public
    public OrionESigDocumentSignatureField() {
    }

    @Override
    protected void init() {
        this.name = getValue("name");
        // The value must be a JSON string; a numeric JSON value fails the implicit cast to String
        // on this assignment.
        this.type = getValue("type");
        this.required = getValue("required");
        this.showTimestamp = getValue("showTimestamp");
        this.annotation = getValue("annotation");
        this.deviceImage = getValue("deviceImage");
        this.deviceText = getValue("deviceText");
        this.signed = getValue("signed");
        this.timestampForCache = getValue("timestampForCache");
        this.imageSource = getValue("imageSource");

        // if type is not null, is an numeric string and is 1,
        // then this is a signature field
        if ( null != type && !type.isEmpty() ) {
            // Integer.valueOf throws NumberFormatException for a non-numeric string such as "abc",
            // which init does not catch; the Integer result is unboxed for the comparison with 1.
            if ( Integer.valueOf(type)==1 ) {
                this.isSignatureField = true;
            } else {
                this.isSignatureField = false;
            }
        } else {
            this.isSignatureField = false;
        }
    }

    public String getName() { return name; }
    public String getType() { return type; }
    public String getShowTimestamp() { return showTimestamp; }
    public String getAnnotation() { return annotation; }
    public String getDeviceImage() { return deviceImage; }
    public String getDeviceText() { return deviceText; }
    public String getSigned() { return signed; }
    public String getTimestampForCache() { return timestampForCache; }
    public String getImageSource() { return imageSource; }
    public boolean getIsSignatureField() { return isSignatureField; }

}
