/*
 * Registry query flags and status, deserialized by Gson and stored on the cached status; the only
 * mutable field is the can-query flag.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryInfo implements Serializable
{
    @SerializedName("CanQueryRegistry")
    private boolean _canQueryRegistry;

    @SerializedName("CanShowQueryBanner")
    private boolean _canShowQueryBanner;

    @SerializedName("RegistryQueryStatus")
    private RegistryQueryStatus _registryQueryStatus;

    public boolean canQueryRegistry()
    {
        return _canQueryRegistry;
    }

    public boolean canShowQueryBanner()
    {
        return _canShowQueryBanner;
    }

    public RegistryQueryStatus getRegistryQueryStatus()
    {
        return _registryQueryStatus;
    }

    /**
     * The view model sets this to false once its polling limit is reached, then republishes the
     * status holding this object.
     */
    public void setCanQueryRegistry(boolean canQueryRegistry)
    {
        _canQueryRegistry = canQueryRegistry;
    }
}
