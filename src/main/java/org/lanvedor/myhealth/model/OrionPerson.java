/*
 * Holds an account holder's profile: a nested OrionName, contact and identity strings, and a
 * phones array of OrionPhone, with getPhoneNumberList extracting just the numbers.
 */
package org.lanvedor.myhealth.model;

import java.util.ArrayList;

public class OrionPerson extends OrionModel {
    private OrionName name;
    private String epicUsername;
    private String email;
    private String dateOfBirth;
    private String gender;
    private String corporatePartner;
    private OrionPhone[] phones;

    // Must be public
    public OrionPerson() {
    }

    @Override
    protected void init() {
        this.name = getOrionModel(OrionName.class, "name");
        this.epicUsername = getValue("epicUsername");
        this.email = getValue("email");
        this.dateOfBirth = getValue("dateOfBirth");
        this.gender = getValue("gender");
        this.corporatePartner = getValue("corporatePartner");
        // A missing "phones" key gives an empty array, so getPhoneNumberList then returns an empty
        // list.
        this.phones = getOrionModelArray(OrionPhone.class, "phones");
    }

    public OrionName getName() {
        return name;
    }
    public String getEpicUsername() {
        return epicUsername;
    }
    public String getEmail() {
        return email;
    }
    public String getDateOfBirth() {
        return dateOfBirth;
    }
    public String getGender() {
        return gender;
    }
    public String getCorporatePartner() {
        return corporatePartner;
    }
    public OrionPhone[] getPhones() {
        return phones;
    }
    /**
     * Numbers keep the array's order and may include null for a phone without a number; phones is
     * null until the object is populated, so calling this earlier throws NullPointerException.
     */
    public ArrayList<String> getPhoneNumberList() {
        ArrayList<String> numbers = new ArrayList<String>();
        for(OrionPhone phone : phones){
            numbers.add(phone.getPhoneNumber());
        }
        return numbers;
    }

}
