/*
 * Holds one administered dose: nine text attributes and a local-administration flag, all read in
 * init from keys of the model data. Only the administration time is transformed on access; every
 * other getter returns its field as read.
 */
package org.taltara.myhealth.orionapi.model.immunizations;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionImmunizationDose extends OrionModelExtended {
    /**
     * Parsed in getAdministeredDate as a base-10 count of epoch milliseconds, not as a formatted
     * date string.
     */
    private String administeredDateISO;
    private String dose;
    private String route;
    private String site;
    private String location;
    private String manufacturer;
    private String productName;
    private String lotNumber;
    private String ndc;
    private boolean isLocallyAdministered;

    @Override
    protected void init() {
        administeredDateISO = getValue("AdministeredDate", "");
        dose = getValue("Dose", "");
        route = getValue("Route", "");
        site = getValue("Site", "");
        location = getValue("Location", "");
        manufacturer = getValue("Manufacturer", "");
        productName = getValue("ProductName", "");
        lotNumber = getValue("LotNumber", "");
        ndc = getValue("NDC", "");
        isLocallyAdministered = getValue("IsLocallyAdministered", false);
    }

    /**
     * Formats the stored millisecond count as "MMM dd, yyyy" in the default time zone; for
     * example, "86400000" gives "Jan 02, 1970" under UTC. Locale.US keeps the month abbreviation
     * in English whatever the device locale. An empty or non-numeric value throws
     * NumberFormatException, and a new formatter is built on each call.
     */
    public String getAdministeredDate() {
        DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        long timestamp = Long.parseLong(administeredDateISO, 10);
        Date currentDate = new java.util.Date(timestamp);

        return formatter.format(currentDate);
    }

    public String getDose() {
        return dose;
    }

    public String getLocation() {
        return location;
    }

    public String getLotNumber() {
        return lotNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getNdc() {
        return ndc;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoute() {
        return route;
    }

    public String getSite() {
        return site;
    }

    public boolean isLocallyAdministered() {
        return isLocallyAdministered;
    }
}
