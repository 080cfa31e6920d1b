/*
 * Lists the unscored screening outcomes with the integer codes Gson matches through
 * SerializedName. ScreenedError at 0 is also the value CovidStatus and CovidPreviousScreening
 * return in place of null.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidQuestionnaireScreenStatusNoScore
{
    @SerializedName("0")
    ScreenedError(0),
    @SerializedName("1")
    ScreenedNoSymptomsOrExposure(1),
    @SerializedName("2")
    ScreenedSymptoms(2),
    @SerializedName("3")
    ScreenedExposure(3),
    @SerializedName("4")
    ScreenedSymptomsAndExposure(4),
    @SerializedName("5")
    ScreenedNoRiskQuestions(5);

    private int _value;
    CovidQuestionnaireScreenStatusNoScore(int val)
    {
        _value = val;
    }

    /**
     * Scans all constants for the code; any other code, such as 6, yields null.
     */
    public static CovidQuestionnaireScreenStatusNoScore fromValue(int value) {
        for (CovidQuestionnaireScreenStatusNoScore status : CovidQuestionnaireScreenStatusNoScore.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }

    public int getValue() { return _value; }
}
