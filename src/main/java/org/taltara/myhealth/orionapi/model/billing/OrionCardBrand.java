/*
 * Parses display data for one card brand: a numeric brand index plus the icon path and alt text.
 */
package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionCardBrand extends OrionModelExtended {
    String iconFilePath;
    String iconAltText;
    int brandIndex;

    public int getBrandIndex() {
        return brandIndex;
    }

    public String getIconAltText() {
        return iconAltText;
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    @Override
    protected void init() {
        // The cast unboxes through Integer, so "brand" must be present and be an Integer, or this
        // throws.
        brandIndex = (int) getValue("brand");
        iconFilePath = getValue("iconFilePath", String.class);
        iconAltText = getValue("iconAltText", String.class);

    }
}
