/*
 * Parses one specialty and its appointment types. If the JSON has an options array, each entry
 * becomes an appointment type; otherwise the specialty's own JSON object is parsed as its single
 * appointment type. getAppointmentTypesTitlesForSpecialty filters those types to the titles
 * OrionVisitSpecialties offers.
 */
package org.lanvedor.myhealth.model;

import java.util.ArrayList;
import java.util.List;

public class OrionVisitSpecialty extends OrionModel {
    private Boolean enable;
    private String title;
    private OrionVisitAppointmentType[] appointmentTypes;

    private Boolean nonCareTeam;
    private Boolean sortTop;
    private Boolean alwaysOn;
    @Override
    protected void init() {
        enable = (Boolean)getValue("enable");
        title = (String)getValue("title");

        nonCareTeam = (Boolean)getValue("nonCareTeam");
        sortTop = (Boolean)getValue("sortTop");
        if(sortTop == null){
            sortTop = false;
        }
        alwaysOn = (Boolean)getValue("alwaysOn");

        // Without options, the same JSON object serves as the sole appointment type, so this
        // branch yields exactly one entry.
        if(getValue("options")!=null) {
            appointmentTypes = getOrionModelArray(OrionVisitAppointmentType.class, "options");
        }else{
            appointmentTypes = new OrionVisitAppointmentType[]{getOrionModel(OrionVisitAppointmentType.class, getJSONObject())};
        }
    }

    /**
     * enable, nonCareTeam and alwaysOn treat a missing value as false through Boolean.TRUE.equals,
     * while sortTop gets its default in init instead.
     */
    public boolean getEnable() {
        return Boolean.TRUE.equals(enable);
    }

    public boolean getNonCareTeam() {
        return Boolean.TRUE.equals(nonCareTeam);
    }

    public boolean getSortTop() {
        return sortTop;
    }

    public boolean getAlwaysOn() {
        return Boolean.TRUE.equals(alwaysOn);
    }

    public String getTitle() {
        return title;
    }

    public OrionVisitAppointmentType[] getOrionVisitAppointmentTypes() {
        return appointmentTypes;
    }

    /**
     * True only when there is more than one type, so the single-entry array from the fallback
     * branch reports no options.
     */
    public boolean hasAppointmentTypeOptions(){
        return appointmentTypes.length>1;
    }

    /**
     * Keeps a type's title when it is non-empty and the type has either a non-empty
     * mobileScheduleIndex or questions. For example, a title Flu with an empty index and no
     * questions is dropped.
     */
    public List<String> getAppointmentTypesTitlesForSpecialty(){
        List<String> titles = new ArrayList<>();
        for(OrionVisitAppointmentType appointmentType : appointmentTypes){
            if(!appointmentType.getTitle().isEmpty()){
                String mobileScheduleIndex = appointmentType.getMobileScheduleIndex();
                if((mobileScheduleIndex!=null && !mobileScheduleIndex.isEmpty())||appointmentType.getHasQuestions())
                    titles.add(appointmentType.getTitle());
            }
        }
        return titles;
    }

    public OrionVisitAppointmentType getAppointmentTypeFromTitle(String title){
        for(OrionVisitAppointmentType appointmentType: appointmentTypes){
            if(appointmentType.getTitle().equals(title))
                return appointmentType;
        }
        return null;
    }

}
