/*
 * Gson wrapper whose only content is the object under the VaccinePdfInfo key; loadCovidPdfInfo
 * unwraps it.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetCovidPDFResponse implements Serializable
{
    @SerializedName("VaccinePdfInfo")
    private CovidPdfInfo _covidPdfInfo;

    public CovidPdfInfo getCovidPdfInfo()
    {
        return _covidPdfInfo;
    }
}
