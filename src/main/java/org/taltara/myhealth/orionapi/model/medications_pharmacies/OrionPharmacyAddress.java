/*
 * Holds a pharmacy address as separate street, city, zip and house number strings, plus an array
 * of preformatted lines from "FormattedValues". OrionPharmacy uses the formatted lines when the
 * array is present and non-empty. Otherwise it falls back to street, city and zip, joined as two
 * lines.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPharmacyAddress extends OrionModelExtended implements Serializable {

    private String street;
    private String city;
    private String zip;
    private String houseNumber;
    private String[] formattedValues;

    @Override
    protected void init() {
        street = (String) getValue("Street", String.class);
        city = (String) getValue("City", String.class);
        zip = (String) getValue("Zip", String.class);
        houseNumber = (String) getValue("HouseNumber", String.class);
        formattedValues = getArray(String.class, "FormattedValues");
    }

    public String getCity() {
        return city;
    }

    public String[] getFormattedValues() {
        return formattedValues;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }
}
