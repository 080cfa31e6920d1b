/*
 * Holds a person's profile read from JSON. init builds the nested name as an OrionName, reads the
 * plain string fields, and turns the phones array into OrionPhone objects. getPhoneNumberList then
 * flattens those phone objects into a list of their numbers.
 */
package org.taltara.myhealth.orionapi.model;

import java.util.ArrayList;

public class OrionPerson extends OrionModel {

    private OrionName name;
    private String epicUsername;
    private String email;
    private String dateOfBirth;
    private String gender;
    private String corporatePartner;
    private OrionPhone[] phones;

    @Override
    protected void init() {
        this.name = getOrionModel(OrionName.class, "name");
        this.epicUsername = getValue("epicUsername");
        this.email = getValue("email");
        this.dateOfBirth = getValue("dateOfBirth");
        this.gender = getValue("gender");
        this.corporatePartner = getValue("corporatePartner");
        this.phones = getOrionModelArray(OrionPhone.class, "phones");
    }

    /**
     * Walks phones in array order and copies each number, so the list has one entry per phone. It
     * relies on init having set phones, and an empty phones array gives an empty list.
     */
    public ArrayList<String> getPhoneNumberList() {
        ArrayList<String> phoneNumberList = new ArrayList<>();
        for (OrionPhone item : this.phones) {
            phoneNumberList.add(item.getPhoneNumber());
        }
        return phoneNumberList;
    }

    public String getCorporatePartner() {
        return this.corporatePartner;
    }

    public String getDateOfBirth() {
        return this.dateOfBirth;
    }

    public String getEmail() {
        return this.email;
    }

    public String getEpicUsername() {
        return this.epicUsername;
    }

    public String getGender() {
        return this.gender;
    }

    public OrionName getName() {
        return this.name;
    }

    public OrionPhone[] getPhones() {
        return this.phones;
    }
}
