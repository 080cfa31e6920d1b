/*
 * Holds a patient's postal address, email list and phones read from JSON, and formats the address
 * as text. init fills the fields, taking state and zip from the usState and zipCode keys.
 * addressToString then builds one block from either the addressLines array or the separate street,
 * city, state and zip fields.
 */
package org.taltara.myhealth.orionapi.model;

import android.text.TextUtils;

import java.io.Serializable;

public class OrionPatientAddress extends OrionModelExtended implements Serializable {

    private String[] addressLines;
    private String city;
    private String state;
    private String zip;
    private String county;
    private String street;
    private String country;
    private String[] email;
    private OrionPatientPhone[] phoneArray;

    @Override
    protected void init() {
        this.city = getValue("city", "");
        this.state = getValue("usState", "");
        this.zip = getValue("zipCode", "");
        this.county = getValue("county", "");
        this.street = getValue("street", "");
        this.country = getValue("country", "");
        // getArray gives an empty array, not null, when the key holds no JSON array, and
        // addressToString reads addressLines.length.
        this.addressLines = getArray(String.class, "addressLines");
        this.email = getArray(String.class, "emails");
        // When phones is absent, the empty array passed here is returned instead of null.
        this.phoneArray = getOrionModelArray(
                OrionPatientPhone.class, "phones", new OrionPatientPhone[]{});
    }

    public String addressToString() {
        String result = "";
        // Lines ["1 Main St", "Apt 2"], city "Springfield", state "IL" and zip "62701" give "1
        // Main St, Apt 2\nSpringfield, IL 62701"; an empty city, state or zip is left out together
        // with its separator.
        if (addressLines.length > 0) {
            String joinedStreet = TextUtils.join(", ", addressLines);
            result += joinedStreet;
            if (!this.city.equals("")) {
                result += "\n";
                result += this.city;
            }
            if (!this.state.equals("")) {
                result += ", ";
                result += this.state;
            }
            if (!this.zip.equals("")) {
                result += " ";
                result += this.zip;
            }
        }
        // don't use addressLines when it's empty
        else if (!TextUtils.isEmpty(street) && !TextUtils.isEmpty(city)
                && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(zip)) {
            result += street;
            // This branch runs only when street, city, state and zip are all non-empty, and it
            // uses the platform line separator where the addressLines branch uses "\n". If neither
            // branch runs, an empty string is returned.
            String newline = System.getProperty("line.separator");
            result += newline;
            result += city;
            result += ", ";
            result += state;
            result += " ";
            result += zip;
        }


        return result;
    }

    public String[] getAddressLines() {
        return addressLines;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCounty() {
        return county;
    }

    public String[] getEmail() {
        return email;
    }

    public OrionPatientPhone[] getPhoneArray() {
        return phoneArray;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }


}
