/*
 * Represents one pharmacy in a list. init copies the id, department, name, phone, hours and
 * several flags, then builds a nested address model and an array of delivery-method models.
 * getPharmacyDescription and getPharmacyAddress both turn the address into newline-separated text,
 * and the description also appends the phone and hours. isSelected is changed only through
 * setSelected and never from parsed values.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import android.text.TextUtils;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPharmacy extends OrionModelExtended implements Serializable {

    /**
     * Starts false, and init does not touch it.
     */
    boolean isSelected = false;
    private OrionPharmacyAddress pharmacyAddress;
    private String name;
    private String phoneNumber;
    private String hours;
    private String id;
    private String departmentID;
    private boolean isEpic;
    private boolean isEncounter;
    private boolean isPreferred;
    private boolean isOpen24Hours;
    private OrionDeliveryMethod[] deliveryMethods;

    @Override
    protected void init() {
        // With no JSON object, every parsed field keeps its Java default: null for strings and
        // arrays, false for flags.
        if (jsonObject != null) {
            id = (String) getValue("ID", String.class);
            departmentID = (String) getValue("DepartmentID", String.class);
            name = (String) getValue("Name", String.class);
            isEpic = (Boolean) getValue("IsEpic", Boolean.class);
            phoneNumber = (String) getValue("PhoneNumber", String.class);
            hours = (String) getValue("Hours", String.class);
            isEncounter = (Boolean) getValue("IsEncounter", Boolean.class);
            isPreferred = (Boolean) getValue("IsPreferred", Boolean.class);
            isOpen24Hours = (Boolean) getValue("IsOpen24Hours", Boolean.class);
            pharmacyAddress = getOrionModel(OrionPharmacyAddress.class, "Address");
            deliveryMethods = getOrionModelArray(OrionDeliveryMethod.class, "DeliveryMethods");
        }
    }

    /**
     * Builds the address, then the phone, then either the 24-hour note or the hours text. For
     * example, street "S", city "C", zip "Z", phone "P" and hours "H" give "S\nC, Z\nP\nH".
     */
    public String getPharmacyDescription() {
        String pharmacyDescription = "";
        // Non-empty formatted lines take priority. The street/city/zip fallback applies only when
        // all three are non-empty; otherwise no address text is added.
        if (pharmacyAddress != null && pharmacyAddress.getFormattedValues() != null && pharmacyAddress.getFormattedValues().length > 0) {
            pharmacyDescription = TextUtils.join("\n", pharmacyAddress.getFormattedValues());
        } else if (pharmacyAddress != null && !TextUtils.isEmpty(pharmacyAddress.getStreet()) && !TextUtils.isEmpty(pharmacyAddress.getCity()) && !TextUtils.isEmpty(pharmacyAddress.getZip())) {
            pharmacyDescription += pharmacyAddress.getStreet();
            pharmacyDescription += "\n";
            pharmacyDescription += pharmacyAddress.getCity() + ", " + pharmacyAddress.getZip();
        }
        // A separator is added only when text already precedes the phone, so a description holding
        // only a phone number has no leading newline.
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (!TextUtils.isEmpty(pharmacyDescription)) {
                pharmacyDescription += "\n";
            }
            pharmacyDescription += phoneNumber;
        }
        if (isOpen24Hours) {
            pharmacyDescription += "\n";
            pharmacyDescription += "Open 24 hours";
        } else if (!TextUtils.isEmpty(hours)) { //Can't have both open 24 hours AND another time range
            pharmacyDescription += "\n";
            pharmacyDescription += hours;
        }

        return pharmacyDescription;
    }

    /**
     * Follows the same precedence as the description: the 24-hour flag wins, then the hours text,
     * otherwise an empty string, so this never returns null.
     */
    public String getHours() {
        return isOpen24Hours ? "Open 24 hours" : (!TextUtils.isEmpty(hours)) ? hours : "";
    }

    /**
     * Returns only the address text, in the same two formats as getPharmacyDescription. Returns an
     * empty string when the address is missing or neither format applies.
     */
    public String getPharmacyAddress() {
        String pharmacyAddressString = "";
        if (pharmacyAddress != null) {
            if (pharmacyAddress.getFormattedValues() != null && pharmacyAddress.getFormattedValues().length > 0) {
                pharmacyAddressString = TextUtils.join("\n", pharmacyAddress.getFormattedValues());
            } else if (!TextUtils.isEmpty(pharmacyAddress.getStreet()) && !TextUtils.isEmpty(pharmacyAddress.getCity()) && !TextUtils.isEmpty(pharmacyAddress.getZip())) {
                pharmacyAddressString += pharmacyAddress.getStreet();
                pharmacyAddressString += "\n";
                pharmacyAddressString += pharmacyAddress.getCity() + ", " + pharmacyAddress.getZip();
            }
        }
        return pharmacyAddressString;
    }

    public OrionDeliveryMethod[] getDeliveryMethods() {
        return deliveryMethods;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public String getId() {
        return id;
    }

    public boolean getIsEncounter() {
        return isEncounter;
    }

    public boolean getIsEpic() {
        return isEpic;
    }

    public boolean getIsPreferred() {
        return isPreferred;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only this in-memory flag; the parsed fields are left as they were.
     */
    public void setSelected(boolean b) {
        isSelected = b;
    }
}
