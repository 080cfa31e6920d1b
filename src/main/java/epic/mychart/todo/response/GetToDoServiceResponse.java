package epic.mychart.todo.response;

import com.google.gson.annotations.SerializedName;

import epic.mychart.healthadvisories2013.HealthAdvisory;

import java.util.ArrayList;
import java.util.List;

/**
 * Model object which represents the response of the getToDos service call.
 */

public class GetToDoServiceResponse
{
    /**
     * Gson fills this field from the "HealthAdvisories" key. If the key is missing, the initial
     * empty list stays, so callers get an empty list rather than null.
     */
    @SerializedName("HealthAdvisories")
    private List<HealthAdvisory> healthAdvisories = new ArrayList<>();

    /**
     * Gson can still call this private constructor by reflection, so instances come only from
     * deserialization.
     */
    private GetToDoServiceResponse() {}

    /**
     * Gets the list of health advisories returned for the patient.
     * @return The {@link List} of {@link HealthAdvisory}s returned by the query.
     */
    public List<HealthAdvisory> getHealthAdvisories()
    {
        return healthAdvisories;
    }
}
