/*
 * Vaccination progress states mapped from JSON codes 0 to 4 by Gson through their SerializedName
 * values, with an int lookup and a started check.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidVaccineStatus
{
    @SerializedName("0")
    NotStarted(0),

    @SerializedName("1")
    InProgress(1),

    @SerializedName("2")
    Completed(2),

    @SerializedName("3")
    Unknown(3),

    @SerializedName("4")
    Hidden(4);

    private int _value;

    CovidVaccineStatus(int value)
    {
        _value = value;
    }

    /**
     * Returns null for any code outside 0 to 4, for example 5, not Unknown.
     */
    public static CovidVaccineStatus fromValue(int value)
    {
        for (CovidVaccineStatus status : CovidVaccineStatus.values())
        {
            if (status.getValue() == value)
            {
                return status;
            }
        }

        return null;
    }

    public int getValue()
    {
        return _value;
    }

    /**
     * Only InProgress and Completed count; NotStarted, Unknown and Hidden do not.
     */
    public boolean isStarted()
    {
        return this == InProgress || this == Completed;
    }
}
