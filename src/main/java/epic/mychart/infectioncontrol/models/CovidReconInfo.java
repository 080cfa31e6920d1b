/*
 * Wraps a single Success flag read by Gson from a server reply.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class CovidReconInfo
{
    @SerializedName("Success")
    private boolean _success;

    public boolean isSuccess()
    {
        return _success;
    }
}
