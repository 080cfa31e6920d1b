package epic.mychart.webapp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebPageService response that holds the response for a "GetMyChartUrl" service.
 */
public class GetMyChartUrlResponse
{
    /**
     * Gson maps these fields by the JSON keys named here. Keys absent from the JSON keep the
     * initial values, because the object is built through the no-argument constructor.
     */
    @SerializedName("AllowedHosts")
    private final List<String> _allowedHosts = new ArrayList<>();
    @SerializedName("RedirectURL")
    private String _redirectURL = "";
    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;

    //region Constructors
    /**
     * Default constructor.
     */
    public GetMyChartUrlResponse()
    {

    }
    //endregion

    //region Accessors

    /**
     * Gets the allowed hosts to be able to navigate to.
     */
    public List<String> getAllowedHosts()
    {
        return _allowedHosts;
    }

    /**
     * Gets the initial url for web browsing.
     */
    public String getRedirectURL()
    {
        return _redirectURL;
    }

    /**
     *
     * @return True if the url should be launched OUTSIDE of the application.
     */
    public boolean shouldLaunchOutsideApp()
    {
        return _launchOutsideApp;
    }

    //endregion
}
