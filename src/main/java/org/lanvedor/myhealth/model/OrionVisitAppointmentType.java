/*
 * Parses one bookable appointment type of a specialty: its titles, ids, ordering indexes, provider
 * list and consent settings. For several keys, init replaces a missing value with a default so
 * later code can read them without null checks. schedule defaults to true; hasQuestions,
 * selectOrderedTest, enableConsentQuestion and consentResponseRequired default to false;
 * visitMessage and consentMessage default to an empty string. The remaining Boolean and Integer
 * fields keep whatever getValue returned.
 */
package org.lanvedor.myhealth.model;

public class OrionVisitAppointmentType extends OrionModel {
    private Boolean enable;
    private String title;
    /**
     * The field is spelled visityTypeId but is read from the visitTypeId key, and its getter keeps
     * the same spelling.
     */
    private String visityTypeId;
    private Boolean schedule;
    private String visitType;
    private String name;
    private Integer providerCount;
    private String index;
    private Boolean hasQuestions;
    private String visitMessage;
    private Boolean selectOrderedTest;
    private String mobileScheduleIndex;
    private OrionVisitAppointmentProvider[] provider;

    private Boolean enableConsentQuestion;
    private String consentMessage;
    private Boolean consentResponseRequired;

    private Boolean nonCareTeam;
    private Boolean sortTop;
    private Boolean alwaysOn;

    @Override
    protected void init() {
        enable = (Boolean)getValue("enable");
        title = (String)getValue("title");
        visityTypeId = (String)getValue("visitTypeId");
        schedule = (Boolean)getValue("schedule");
        // A missing schedule flag counts as schedulable, the only default in this method that is
        // true.
        if(schedule==null){
            schedule = true;
        }
        visitType = (String)getValue("visitType");
        name = (String)getValue("name");
        // Cast to Integer, so providerCount must arrive as an Integer. getProviderCount unboxes it
        // and needs the key present.
        providerCount = (Integer)getValue("providerCount");
        index = (String)getValue("index");
        hasQuestions = (Boolean)getValue("hasQuestions");
        if(hasQuestions == null){
            hasQuestions = false;
        }
        visitMessage = (String)getValue("visitMessage");
        if(visitMessage==null){
            visitMessage = "";
        }
        selectOrderedTest = (Boolean)getValue("selectOrderedTest");
        if(selectOrderedTest==null){
            selectOrderedTest = false;
        }
        // In OrionVisitSpecialty, mobileScheduleIndex together with hasQuestions decides whether
        // this type's title is offered at all.
        mobileScheduleIndex = (String)getValue("mobileScheduleIndex");
        provider = getOrionModelArray(OrionVisitAppointmentProvider.class,"provider");

        enableConsentQuestion = (Boolean)getValue("enableConsentQuestion");
        if(enableConsentQuestion == null){
            enableConsentQuestion = false;
        }
        consentMessage = (String)getValue("consentMessage");
        if(consentMessage == null){
            consentMessage = "";
        }
        consentResponseRequired = (Boolean)getValue("consentResponseRequired");
        if(consentResponseRequired==null){
            consentResponseRequired=false;
        }

        // These three flags get no default, so their getters below need the keys present to unbox.
        nonCareTeam = (Boolean)getValue("nonCareTeam");
        sortTop = (Boolean)getValue("sortTop");
        alwaysOn = (Boolean)getValue("alwaysOn");
    }

    /**
     * Unboxes enable, which has no default, so a response without the enable key makes this throw
     * NullPointerException.
     */
    public boolean getEnable() {
        return enable;
    }

    public String getTitle() {
        return title;
    }

    public String getVisityTypeId() {
        return visityTypeId;
    }

    public boolean getSchedule() {
        return schedule;
    }

    public String getVisitType() {
        return visitType;
    }

    public String getName() {
        return name;
    }

    public int getProviderCount() {
        return providerCount;
    }

    public String getIndex() {
        return index;
    }

    public boolean getHasQuestions() {
        return hasQuestions;
    }

    public String getVisitMessage() {
        return visitMessage;
    }

    public boolean getSelectOrderedTest() {
        return selectOrderedTest;
    }

    public String getMobileScheduleIndex() {
        return mobileScheduleIndex;
    }

    public OrionVisitAppointmentProvider[] getProvider() {
        return provider;
    }

    public boolean getEnableConsentQuestion() {
        return enableConsentQuestion;
    }

    public String getConsentMessage() {
        return consentMessage;
    }

    public boolean getConsentResponseRequired() {
        return consentResponseRequired;
    }

    public boolean getNonCareTeam() {
        return nonCareTeam;
    }

    public boolean getSortTop() {
        return sortTop;
    }

    public boolean getAlwaysOn() {
        return alwaysOn;
    }
}
