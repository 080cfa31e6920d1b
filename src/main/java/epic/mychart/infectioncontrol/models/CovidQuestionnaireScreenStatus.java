/*
 * Lists the scored screening outcomes, from NotScreened to ScreenedNoScore, each matched by Gson
 * to its integer code through SerializedName.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidQuestionnaireScreenStatus
{
    @SerializedName("0")
    NotScreened(0),
    @SerializedName("1")
    ScreenedLowRisk(1),
    @SerializedName("2")
    ScreenedMediumRisk(2),
    @SerializedName("3")
    ScreenedHighRisk(3),
    @SerializedName("4")
    ScreenedPositiveTest(4),
    @SerializedName("5")
    ScreenedNoScore(5);

    private int _value;
    CovidQuestionnaireScreenStatus(int val)
    {
        _value = val;
    }

    /**
     * Returns the constant whose code equals value by scanning all of them, or null when none
     * matches, for example for 6 or -1.
     */
    public static CovidQuestionnaireScreenStatus fromValue(int value)
    {
        for(CovidQuestionnaireScreenStatus status : CovidQuestionnaireScreenStatus.values())
        {
            if(status.getValue() == value)
            {
                return status;
            }
        }
        return null;
    }

    public int getValue() { return _value; }
}
