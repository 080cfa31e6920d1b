/*
 * Test result states as they arrive in JSON: Gson matches the SerializedName strings, so a wire
 * value of 1 becomes Detected.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidTestingStatus
{
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    Detected(1),

    @SerializedName("2")
    NotDetected(2),

    @SerializedName("3")
    Pending(3);

    private int _value;

    CovidTestingStatus(int value)
    {
        _value = value;
    }

    /**
     * Linear search by int code; an unlisted code such as 4 gives null rather than Unknown.
     */
    public static CovidTestingStatus fromValue(int value)
    {
        for (CovidTestingStatus status : CovidTestingStatus.values())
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
     * Pending and Unknown count as not resulted.
     */
    public boolean isResulted()
    {
        return this == Detected || this == NotDetected;
    }
}
