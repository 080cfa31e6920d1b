/*
 * Holds an encounter number and its date string. The date is converted once, at construction, from
 * the slash-separated source pattern to the target pattern, and the getters return the stored
 * result.
 */
package org.lanvedor.myhealth.patienteducation.pe_model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PatientEducationEncounterInfo {
    String encounterNumber;
    String encounterDate;

    public PatientEducationEncounterInfo(String encounterNumber, String encounterDate) {
        this.encounterNumber = encounterNumber;
        // Both formatters use the device's default locale. The conversion runs only here, so the
        // getters never parse again.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy/mm/dd", Locale.getDefault());
        SimpleDateFormat targetFormat = new SimpleDateFormat("mm/dd/yyyy", Locale.getDefault());
        String formatedDate = null;
        try{
            Date date = sourceFormat.parse(encounterDate);
            if(date != null){
                formatedDate = targetFormat.format(date);
            }
        }catch (ParseException e){
            // Unparseable dates are kept as given
        }
        this.encounterDate = formatedDate != null ? formatedDate : encounterDate;
    }

    public String getEncounterDate() {
        return encounterDate;
    }

    public String getEncounterNumber() {
        return encounterNumber;
    }
}
