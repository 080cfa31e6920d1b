/*
 * Holds where a procedure takes place: department name and phone, a nested OrionPatientAddress,
 * coordinates and a location string. init reads them and passes "" as the default for each string.
 */
package org.taltara.myhealth.orionapi.model.procedures;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.OrionPatientAddress;

public class OrionSurgeryLocation extends OrionModelExtended implements Serializable
{

    private String                  departmentName;
    private String                  departmentPhone;
    private OrionPatientAddress     address;
    private String                  latitude;
    private String                  longitude;
    private String                  location;

    @Override
    protected void init()
    {

        // The department fields come from the generic keys "name" and "phone" of the location
        // object.
        this.departmentName = getValue("name", "");
        this.departmentPhone = getValue("phone", "");
        this.address = getOrionModel(OrionPatientAddress.class,"address");
        // Latitude and longitude stay strings, so callers must parse them into numbers and handle
        // an empty value first.
        this.latitude = getValue("latitude", "");
        this.longitude = getValue("longitude", "");
        this.location = getValue("location", "");
    }

    public OrionPatientAddress getAddress()
    {
        return address;
    }

    public String getDepartmentName()
    {
        return departmentName;
    }

    public String getDepartmentPhone()
    {
        return departmentPhone;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public String getLocation()
    {
        return location;
    }

    public String getLongitude()
    {
        return longitude;
    }

}
