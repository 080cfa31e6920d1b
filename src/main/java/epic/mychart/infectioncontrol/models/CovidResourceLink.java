/*
 * Pairs a display name with a URL, filled by Gson from the Name and URL keys or through the
 * constructor, and exposed read-only.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CovidResourceLink implements Serializable
{
    @SerializedName("Name")
    private String _name;
    @SerializedName("URL")
    private String _url;

    public CovidResourceLink(String name, String url)
    {
        _name = name;
        _url = url;
    }

    public String getName()
    {
        return _name;
    }

    public String getUrl()
    {
        return _url;
    }
}
