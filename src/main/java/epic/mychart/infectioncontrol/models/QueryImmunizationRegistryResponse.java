/*
 * Gson wrapper holding the QueryInfo that queryRegistry hands to handleQueryInfoResponse.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class QueryImmunizationRegistryResponse
{
    @SerializedName("QueryInfo")
    private QueryInfo _queryInfo;

    public QueryInfo getQueryInfo()
    {
        return _queryInfo;
    }
}
