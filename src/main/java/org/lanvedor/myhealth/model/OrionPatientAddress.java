/*
 * Holds a postal address with its phones and emails, reading state, zip and email from the
 * "usState", "zipCode" and "emails" keys.
 */
package org.lanvedor.myhealth.model;

public class OrionPatientAddress extends OrionModel {
    private String city;
    private String state;
    private String zip;
    private String county;
    private String country;
    private String[] addressLines;
    private OrionPatientPhone[] phoneArray;
    private String[] email;

    // Must be public
    public OrionPatientAddress() {
    }

    public String getCity() {
        return city;
    }
    public String getState() {
        return state;
    }
    public String getZip() {
        return zip;
    }
    public String getCounty() {
        return county;
    }
    public String getCountry() {
        return country;
    }
    public OrionPatientPhone[] getPhoneArray() {
        return phoneArray;
    }
    public String[] getAddressLines() {
        return addressLines;
    }
    public String[] getEmail() {
        return email;
    }

    @Override
    protected void init() {
        city = getValue("city");
        state = getValue("usState");
        zip = getValue("zipCode");
        county = getValue("county");
        country = getValue("country");
        // getArray returns an empty array for a missing key, and each element must be a JSON
        // string to fit the String array.
        addressLines = getArray(String.class, "addressLines");
        email = getArray(String.class, "emails");

        // Each phone entry becomes an OrionPatientPhone; a non-object entry becomes a phone with
        // null fields.
        phoneArray = getOrionModelArray(OrionPatientPhone.class,"phones");
    }
}
