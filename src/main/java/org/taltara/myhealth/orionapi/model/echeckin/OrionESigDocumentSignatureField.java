/*
 * Models one signature field of an e-signature document. init reads ten string properties from
 * same-named keys and then derives isSignatureField from the type code; the class only exposes
 * getters for them. The fields are package-private, so other classes in the echeckin package can
 * read or set them directly.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionESigDocumentSignatureField extends OrionModel {

    String annotation;
    String deviceImage;
    String deviceText;
    String imageSource;
    boolean isSignatureField;
    String name;
    String required;
    String showTimestamp;
    String signed;
    String timestampForCache;
    String type;

    @Override
    protected void init() {
        name = getValue("name");
        type = getValue("type");
        required = getValue("required");
        showTimestamp = getValue("showTimestamp");
        annotation = getValue("annotation");
        deviceImage = getValue("deviceImage");
        deviceText = getValue("deviceText");
        signed = getValue("signed");
        timestampForCache = getValue("timestampForCache");
        imageSource = getValue("imageSource");

        // A null or empty type gives false without parsing, so only present type strings reach
        // Integer.valueOf.
        if (type != null && !type.isEmpty()) {
            // The type must be a decimal integer string, or Integer.valueOf throws
            // NumberFormatException out of init. Any text that parses to 1 counts, so "01" and
            // "+1" give true, while "2" gives false.
            int typeValue = Integer.valueOf(type);
            if (typeValue == 1) {
                isSignatureField = true;
            } else {
                isSignatureField = false;
            }
        } else {
            isSignatureField = false;
        }
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getDeviceImage() {
        return deviceImage;
    }

    public String getDeviceText() {
        return deviceText;
    }

    public String getImageSource() {
        return imageSource;
    }

    public boolean getIsSignatureField() {
        return isSignatureField;
    }

    public String getName() {
        return name;
    }

    public String getShowTimestamp() {
        return showTimestamp;
    }

    public String getSigned() {
        return signed;
    }

    public String getTimestampForCache() {
        return timestampForCache;
    }

    public String getType() {
        return type;
    }
}
