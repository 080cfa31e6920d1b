/*
 * Holds one provider's details, one department's name and address, and the visit slots collected
 * for that pairing. The slot list starts empty and grows through addSlot. City, network and
 * insurance plan are set after construction and stay null until their setters are called.
 */
package org.lanvedor.myhealth.scheduling;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;

/**
 * This class will hold provider-department-slots information for a single Provider
 * i.e., all slots where this provider is available.
 */
public class ProviderDepartmentSlotsMapping {

    String mProviderName, mProviderImageUrl, mProviderProfileUrl;
    String mDepartmentName, mDepartmentAddress, mDepartmentCityName;
    ArrayList<OrionVisitSchedulingSlot> mProviderDepartmentSlots;

    private String mProviderNetwork;
    private String mInsurancePlanName;


    /**
     * The profile URL comes third in the argument list, between the image URL and the department
     * name. No argument is checked for null.
     */
    public ProviderDepartmentSlotsMapping(String providerName, String providerImageUrl, String providerProfileUrl,
                                          String departmentName, String departmentAddress) {
        mProviderDepartmentSlots = new ArrayList<>();
        mProviderName = providerName;
        mProviderImageUrl = providerImageUrl;
        mDepartmentName = departmentName;
        mDepartmentAddress = departmentAddress;
        mProviderProfileUrl = providerProfileUrl;
    }

    public void setDEpartmentCityName(String cityName){
        mDepartmentCityName = cityName;
    }

    public void setInsurancePlanName(String insurancePlanName){
        mInsurancePlanName = insurancePlanName;
    }

    public void setProviderNetwork(String providerNetwork){
        mProviderNetwork = providerNetwork;
    }

    public void addSlot(OrionVisitSchedulingSlot slot){ mProviderDepartmentSlots.add(slot);}

    public String getDepartmentAddress() {
        return mDepartmentAddress;
    }
    public String getDepartmentCityName(){
        return mDepartmentCityName;
    }
    public String getDepartmentName(){ return mDepartmentName; }
    public String getInsurancePlanName(){
        return mInsurancePlanName;
    }
    /**
     * Returns the internal list itself, so a caller that changes it changes this mapping's slots.
     */
    public ArrayList<OrionVisitSchedulingSlot> getProviderDepartmentSlots() {
        return mProviderDepartmentSlots;
    }
    public String getProviderImageUrl(){ return mProviderImageUrl; }
    public String getProviderName(){
        return mProviderName;
    }
    public String getProviderNetwork(){
        return mProviderNetwork;
    }
    public String getProviderProfileUrl(){
        return mProviderProfileUrl;
    }


}
