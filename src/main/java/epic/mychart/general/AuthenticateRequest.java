package epic.mychart.general;

import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;

/**
 * Holds the values for one Authenticate request; they are fixed at construction.
 */
public class AuthenticateRequest
{
    private final String username;
    private final String password;
    private final String deviceID;

    /**
     * Object used to call .Authenticate() with
     *
     * @param username username for authentication
     * @param password password for authentication
     * @param deviceID device ID for authentication
     */
    @SuppressWarnings("JavaDoc")
    public AuthenticateRequest(String username, String password, String deviceID)
    {
        this.username = username;
        this.password = password;
        this.deviceID = deviceID;
    }

    /**
     * Each call builds a new document from the stored fields.
     */
    public String getXML(WPAsyncTask.Namespace namespace) throws IllegalArgumentException, IllegalStateException,
            IOException
    {
        // @formatter:off
        /*
        <Authenticate xmlns="MyChart_2010_Service" xsi="http://www.w3.org/2001/XMLSchema-instance">
            <Username></Username>
            <Password></Password>
            <DeviceID></DeviceID>
            <AppID>2</AppID>
        </Authenticate>
         */

        WPXMLSerializer xmlSerializer = new WPXMLSerializer(namespace);
        // Tags are written in the order shown above: Username, Password, DeviceID, then AppID.
        xmlSerializer.startDocument();
        xmlSerializer.startTag("Authenticate");
        xmlSerializer.writeTag("Username", this.username);
        xmlSerializer.writeTag("Password", this.password);
        xmlSerializer.writeTag("DeviceID", this.deviceID);
        // AppID is always the constant "2", independent of the constructor arguments.
        xmlSerializer.writeTag("AppID", "2");
        xmlSerializer.endTag("Authenticate");
        xmlSerializer.endDocument();

        return xmlSerializer.toString();
    }
}
