/*
 * Gson model of a reconciliation reply; the JSON key ReconStatus fills the CovidReconInfo field,
 * and the view model reads only the new status, replacing its cached one with it.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class ReconcileCovidVaccinationResponse
{
    @SerializedName("ReconStatus")
    private CovidReconInfo _covidReconInfo;

    @SerializedName("NewCovidStatus")
    private CovidStatus _newCovidStatus;

    public CovidReconInfo getCovidReconInfo()
    {
        return _covidReconInfo;
    }

    public CovidStatus getNewCovidStatus()
    {
        return _newCovidStatus;
    }
}
