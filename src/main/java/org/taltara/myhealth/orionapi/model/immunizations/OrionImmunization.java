/*
 * Holds one immunization entry: an ID, a name and administration times that arrive as strings of
 * epoch milliseconds, which are turned into display dates on request. init fills the fields from
 * the model's keyed values, so the getters reflect whatever init read.
 */
package org.taltara.myhealth.orionapi.model.immunizations;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionImmunization extends OrionModelExtended {
    private String id;
    private String name;
    private String[] datesList;

    @Override
    protected void init() {
        id = getValue("ID", String.class);
        name = getValue("Name", String.class);
        datesList = getArray(String.class,"AdministeredDatesList");
    }

    /**
     * Builds a new list on each call. Every entry is parsed as a base-10 millisecond count and
     * formatted as MM/dd/yyyy in the default time zone; for example, "86400000" gives "01/02/1970"
     * under UTC. A null or empty array yields an empty list, and a non-numeric entry throws
     * NumberFormatException.
     */
    public ArrayList<String> getDatesList() {
        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        ArrayList<String> dates = new ArrayList<String>();

        if (this.datesList != null  && this.datesList.length > 0) {
            for (int i = 0; i < this.datesList.length; i++) {
                long timestamp = Long.parseLong(this.datesList[i], 10);
                Date currentDate = new java.util.Date(timestamp);
                String formattedDate =  formatter.format(currentDate);

                dates.add(formattedDate);
            }
        }

        return dates;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
