package epic.mychart.webapp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * A class to post/get the WebPages.
 */
public abstract class WebPageService
{
    public interface OnGetLoginTokenListener
    {
        void onGetLoginToken(String loginToken);
        void onNotGetLoginToken(WPCallInformation callInformation);
    }

    /**
     * Sent as the "Access" value of every URL request.
     */
    private static final String LOGIN_TOKEN_ACCESS_TYPE_MOBILE = "2";


    /**
     * Uses the GetMyChartLoginToken webservice to retrieve a login token for access to the myChart IP web pages.
     * @param mode The URL mode to return.
     * @param parameters A list of parameters to pass to the web browser.
     * @param includeLanguage True if the language should be transferred to the web page.
     * @param listener The callback to retrieve the return data.
     * @throws IOException If it cannot create the xml request string for some reason.
     */
    public static void getLoginToken(final String mode, final List<Parameter> parameters, final boolean includeLanguage, final OnGetLoginTokenListener listener) throws IOException
    {
        // Error checking
        if (mode == null)
            return;

        // A null mode returns before this point, so the listener is never called. With a null
        // listener the request is still posted but its result is discarded.
        WPAsyncTask<String> getAsyncTask = new WPAsyncTask<String>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String s)
            {
                if (listener != null)
                    listener.onGetLoginToken(s);
            }

            @Override
            public void onTaskFailed(WPCallInformation info)
            {
                if (listener != null)
                    listener.onNotGetLoginToken(info);
            }
        });
        getAsyncTask.setNamespace(WPAsyncTask.Namespace.MyChart_2015_Service);
        getAsyncTask.post("GetMyChartLoginToken", xmlForGettingLoginToken(mode, parameters, includeLanguage), true);
    }

    /**
     * Creates the xml for getting the login token.
     * @param mode The URL mode to return.
     * @param parameters A list of parameters to pass to the web browser.
     * @param includeLanguage True if the language should be transferred to the web page.
     * @return The xml request string.
     * @throws IOException If it cannot write the xml to the builder.
     */
    private static String xmlForGettingLoginToken(String mode, List<Parameter> parameters, boolean includeLanguage) throws IOException
    {
        // A Parameters element is always written. With no parameters and includeLanguage false it
        // is simply empty.
        WPXMLSerializer wpxmlSerializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2015_Service);
        wpxmlSerializer.startDocument();
        wpxmlSerializer.startTag("GetMyChartLoginTokenRequest");
        wpxmlSerializer.writeTag("Mode", mode);
        // Send only the parameters if there are any.
        wpxmlSerializer.startTag("Parameters");
        if (parameters != null && parameters.size() != 0)
        {
            for (Parameter param : parameters)
            {
                wpxmlSerializer.startTag("Parameter");
                wpxmlSerializer.writeTag("Name", param.getName());
                wpxmlSerializer.writeTag("Value", param.getValue());
                wpxmlSerializer.endTag("Parameter");
            }
        }
        // Add the language
        if (includeLanguage)
        {
            // The language entry comes after the caller's parameters, so a caller-supplied "lang"
            // parameter is sent as well, giving two "lang" entries.
            wpxmlSerializer.startTag("Parameter");
            wpxmlSerializer.writeTag("Name", "lang");
            wpxmlSerializer.writeTag("Value", WPLocale.getLanguageLocale().toString());
            wpxmlSerializer.endTag("Parameter");
        }
        wpxmlSerializer.endTag("Parameters");
        wpxmlSerializer.endTag("GetMyChartLoginTokenRequest");

        wpxmlSerializer.endDocument();
        return wpxmlSerializer.toString();
    }



    /**
     * Uses the GetMyChartUrl webservice to retrieve a URL for access to the myChart IP web pages.
     * @param mode The URL mode to return.
     * @param parameters A list of parameters to pass to the web browser.
     * @param listener The callback to retrieve the return data.
     * @throws IOException If it cannot create the request string for some reason.
     */
    public static void getMyChartUrl(final String mode, final List<Parameter> parameters, final OnWebServiceCompleteListener<GetMyChartUrlResponse> listener) throws IOException
    {
        // Error checking
        if (mode == null)
            return;

        WPAsyncTask<String> getAsyncTask = new WPAsyncTask<String>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String json)
            {
                if(listener != null)
                {
                    // JSON is only deserialized when there is a listener to receive it.
                    Gson gson = new GsonBuilder().create();
                    try
                    {
                        GetMyChartUrlResponse deserializedResponse = gson.fromJson(json, GetMyChartUrlResponse.class);
                        listener.onWebServiceComplete(deserializedResponse);
                    }
                    catch (JsonSyntaxException exception)
                    {
                        exception.printStackTrace();
                        // Malformed JSON reaches the listener as null, the same value a failed
                        // call gives, so the listener cannot tell the two apart.
                        listener.onWebServiceComplete(null);
                    }
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation info)
            {
                if (listener != null)
                    listener.onWebServiceComplete(null);
            }
        });
        // This request uses the 2018 namespace and a JSON body, while the login-token request uses
        // the 2015 namespace and XML.
        getAsyncTask.setNamespace(WPAsyncTask.Namespace.MyChart_2018_Service);
        getAsyncTask.postJson("GetMyChartUrl", jsonForGettingMyChartUrl(mode, parameters), false);
    }

    /**
     * Creates the JSON for getting the MyChart URL.
     * @param mode The URL mode to return.
     * @param parameters A list of parameters to pass to the web browser.
     * @return The JSON request string.
     */
    private static String jsonForGettingMyChartUrl(String mode, List<Parameter> parameters)
    {
        HashMap<String, Object> jsonDictionary = new HashMap<>();
        jsonDictionary.put("Mode", mode);
        jsonDictionary.put("Access", LOGIN_TOKEN_ACCESS_TYPE_MOBILE);

        // When the caller passes a list, the two entries below are added to that same list. It
        // must therefore be modifiable, and reusing it for later calls keeps adding duplicate
        // entries.
        if (parameters == null)
        {
            parameters = new ArrayList<>();
        }
        parameters.add(new Parameter("GenericMOViewVersion", "10.4.2"));
        String formatterLocale = WPLocale.getFormatterLocale();
        // The check lowercases with the default locale and matches "mn" anywhere in the string.
        // For example, "mn-MN" is sent as "zz-Epic".
        if (formatterLocale.toLowerCase().contains("mn"))
        {
            formatterLocale = "zz-Epic";
        }
        parameters.add(new Parameter("lang", formatterLocale));
        jsonDictionary.put("Parameters", parameters);

        return getRequestData(jsonDictionary);
    }

    /**
     * Each non-null entry becomes a member of one JSON object, e.g.
     * {"Mode":"m","Access":"2","Parameters":[...]}. Key order follows HashMap iteration, not
     * insertion order.
     */
    private static String getRequestData(HashMap<String, Object> values)
    {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();

        Gson gson = builder.create();
        StringBuilder outputBuilder = new StringBuilder("{");

        Set<String> keySet = values.keySet();
        for (String key : keySet)
        {
            Object value = values.get(key);
            // Null values are left out entirely rather than written as JSON null.
            if (null == value)
            {
                continue;
            }

            outputBuilder.append(outputBuilder.length() > 1 ? ",\"" : "\"").append(key).append("\":").append(gson.toJson(value));
        }

        return outputBuilder.append("}").toString();
    }
}
