/*
 * Request-only value with no getters: Gson serializes it as {"URI":...,"Action":...} when
 * jsonForReconciliation builds the reconcile body.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReconciledVaccine implements Serializable
{
    @SerializedName("URI")
    private String _uri;

    @SerializedName("Action")
    private int _action;

    public ReconciledVaccine(String uri, int action)
    {
        _uri = uri;
        _action = action;
    }
}
