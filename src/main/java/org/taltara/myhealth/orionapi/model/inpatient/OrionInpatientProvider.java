/*
 * Models one member of an inpatient care team. init copies flags, strings and a numeric time frame
 * out of the underlying model and builds nested photo, profile, role and question models from
 * their own keys. rolesToString then turns the attending flag and the role array into a single
 * display label, and the getters expose each field as stored. Fields keep their Java defaults
 * until init has run.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientProvider extends OrionModelExtended {
    boolean isAdmitting;
    boolean isAttending;
    boolean isThereNow;
    boolean wasEverThere;
    String aboutMe;
    String cardColor;
    String end;
    String lastInRoom;
    String phone;
    String start;
    String type;
    int timeFrame;
    OrionInpatientPhotoResource photoResource;
    OrionInpatientProviderProfile profile;
    OrionInpatientProviderQuestion[] questions;
    OrionInpatientProviderRole[] roles;

    @Override
    protected void init() {
        // Each flag must be stored as a non-null Boolean, because the cast to primitive boolean
        // unboxes the value and throws NullPointerException on null.
        isAdmitting = (boolean) getValue("isAdmitting", Boolean.class);
        isAttending = (boolean) getValue("isAttending", Boolean.class);
        isThereNow = (boolean) getValue("isThereNow", Boolean.class);
        wasEverThere = (boolean) getValue("wasEverThere", Boolean.class);
        // timeFrame is read without a type argument and cast to int, so the stored value must be
        // an Integer: the cast unboxes through Integer, so a Long would throw ClassCastException.
        timeFrame = (int) getValue("timeFrame");
        lastInRoom = (String) getValue("lastInRoom", String.class);
        start = (String) getValue("start", String.class);
        end = (String) getValue("end", String.class);
        cardColor = (String) getValue("cardColor", String.class);
        aboutMe = (String) getValue("aboutMe", String.class);
        type = (String) getValue("type", String.class);
        phone = (String) getValue("phone", String.class);

        // The nested objects are built independently of each other; roles is the array that
        // rolesToString reads below.
        photoResource = getOrionModel(OrionInpatientPhotoResource.class, "photoResource");
        profile = getOrionModel(OrionInpatientProviderProfile.class, "profile");
        roles = getOrionModelArray(OrionInpatientProviderRole.class, "roles");
        questions = getOrionModelArray(OrionInpatientProviderQuestion.class, "questions");

    }

    /**
     * Builds a display label. The attending flag wins outright and yields "Attending Provider"
     * whatever the roles are. Otherwise role names are joined with ", ", so roles named Nurse and
     * Therapist give "Nurse, Therapist". A null or empty role array gives "Care Team Member".
     */
    public String rolesToString() {
        String rolesString = "";

        if (isAttending()){
            rolesString = "Attending Provider";
        } else if (roles != null && roles.length > 0){
            for (int i = 0; i < roles.length; i++){
                // Only the last element is appended without a separator, so the label never ends
                // in a comma. A role whose getName returns null adds the text "null".
                if (i == roles.length - 1){
                    rolesString += roles[i].getName();
                } else {
                    rolesString += roles[i].getName() + ", ";
                }
            }
        } else {
            rolesString = "Care Team Member";
        }
        return rolesString;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getCardColor() {
        return cardColor;
    }

    public String getEnd() {
        return end;
    }

    public String getLastInRoom() {
        return lastInRoom;
    }

    public String getPhone() {
        return phone;
    }

    public OrionInpatientPhotoResource getPhotoResource() {
        return photoResource;
    }

    public OrionInpatientProviderProfile getProfile() {
        return profile;
    }

    public OrionInpatientProviderQuestion[] getQuestions() {
        return questions;
    }

    public OrionInpatientProviderRole[] getRoles() {
        return roles;
    }

    public String getStart() {
        return start;
    }

    public int getTimeFrame() {
        return timeFrame;
    }

    public String getType() {
        return type;
    }

    public boolean isAdmitting() {
        return isAdmitting;
    }

    public boolean isAttending() {
        return isAttending;
    }

    public boolean isThereNow() {
        return isThereNow;
    }

    public boolean isWasEverThere() {
        return wasEverThere;
    }
}
