/*
 * Registry query states decoded by Gson from codes 0 to 4; handleQueryInfoResponse keeps polling
 * on InProgress, clears cached PDF data on CompleteNewData and stops on the rest.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum RegistryQueryStatus
{
    @SerializedName("0")
    NotStarted(0),

    @SerializedName("1")
    InProgress(1),

    @SerializedName("2")
    CompleteNewData(2),

    @SerializedName("3")
    CompleteNoData(3),

    @SerializedName("4")
    Disabled(4);

    private int _value;

    RegistryQueryStatus(int value)
    {
        _value = value;
    }

    /**
     * Returns null for unlisted codes such as 5, so a caller must check before switching on the
     * result.
     */
    public static RegistryQueryStatus fromValue(int value)
    {
        for (RegistryQueryStatus status : RegistryQueryStatus.values())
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
}
