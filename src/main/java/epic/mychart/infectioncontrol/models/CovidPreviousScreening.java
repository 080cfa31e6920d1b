/*
 * Holds one past COVID screening submission, read from server JSON by Gson. Its answer date is
 * parsed from a server-format string on each read. The unscored status falls back to ScreenedError
 * when null, so that getter never returns null.
 */
package epic.mychart.infectioncontrol.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import epic.mychart.utilities.WPDate;

import java.io.Serializable;
import java.util.Date;

public class CovidPreviousScreening implements Serializable
{
    @SerializedName("AnswerDateISO")
    private String _answerDateIso;
    @SerializedName("AnswerID")
    private String _id;
    @SerializedName("NonScoredScreeningStatus")
    private CovidQuestionnaireScreenStatusNoScore _nonScoredStatus;
    @SerializedName("ScreeningEpicHttp")
    private String _screeningEpichttp;
    @SerializedName("ScreeningStatusDescription")
    private String _screeningStatusDescription;
    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus _status;

    /**
     * Returns null for a null or empty string instead of attempting a parse.
     */
    public Date getAnswerDate()
    {
        if(!TextUtils.isEmpty(_answerDateIso))
        {
            return WPDate.StringToDate(_answerDateIso, WPDate.DateFormatType.SERVER_DATE);
        }
        return null;
    }

    public CovidQuestionnaireScreenStatusNoScore getNonScoredStatus()
    {
        if(_nonScoredStatus == null)
        {
            return CovidQuestionnaireScreenStatusNoScore.ScreenedError;
        }
        return _nonScoredStatus;
    }

    public String getId()
    {
        return _id;
    }

    public String getScreeningEpichttp()
    {
        return _screeningEpichttp;
    }

    public String getScreeningStatusDescription()
    {
        return _screeningStatusDescription;
    }

    /**
     * Unlike getNonScoredStatus, this getter has no fallback and returns null when the field was
     * never filled.
     */
    public CovidQuestionnaireScreenStatus getStatus()
    {
        return _status;
    }
}
