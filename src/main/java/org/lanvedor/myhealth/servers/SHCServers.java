package org.lanvedor.myhealth.servers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPLocale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.taltara.myhealth.orionapi.api.OrionApi;

/**
 * Server registry held in static state, so every instance shares one map and one preferred server.
 * It is persisted under "shc_server_file".
 */
public class SHCServers {
    private static final String TAG = "SHCServers";

    /**
     * Keyed by server name. Most getters rebuild the defaults when the map is null or empty.
     */
    public static Map<String, SHCServer> mShcServers;

    public static String SHC_INTERCONNECT_PRODUCTION_SERVER = "https://mobile.health-portal.example/Interconnect/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest";
    public static String SHC_ORION_PRODUCTION_SERVER_HOST = "health-portal.example";
    /**
     * Used as the default entry's key and as the fallback preferred server.
     */
    public static final String SHC_INTERCONNECT_PRODUCTION_SERVER_NAME = "Stanford Production";

    Context mContext;

    public static void addServer(Context context, String serverName, String Interconnecturl, String Orionurl, String path, boolean isSecure) {
    Log.d("In ADD", serverName + Interconnecturl + Orionurl + path);
    Resources rsrc = context.getResources();
    String logInIDText = rsrc.getString(R.string.login_username);
    String logInPWText = rsrc.getString(R.string.login_password);
    String shcBranding = rsrc.getString(R.string.shc_brandname);
    String protocol = isSecure ? "https" : "http";

    SHCServer newServer = createShcServer(context);
    newServer.setName(serverName);
    newServer.setLoginIDLabel(logInIDText+ "(" + serverName + ")");
    newServer.setLoginPWLabel(logInPWText);
    newServer.setOrgID(serverName);
    newServer.setMyChartBrandName(shcBranding);
    newServer.schema = protocol;
    newServer.setSHCUrl(newServer.schema + "://" + Interconnecturl + newServer.cleanUp(path));
    newServer.orionUrl = Orionurl;

        // An existing server with the same name is replaced, and the whole map is saved right
        // away.
        mShcServers.put(serverName,newServer);
    storeToFile(context);
}

    /**
     * Unknown names are ignored. interconnectUrl becomes the Interconnect host, while orionUrl
     * is stored as given.
     */
    public static void updateServer(Context context, String serverName, String interconnectUrl, String orionUrl, String path, boolean isSecure) {
        SHCServer server = mShcServers.get(serverName);
        if (server == null) {
            return;
        }

        server.schema = isSecure?"https":"http";
        server.setSHCUrl(server.schema+"://"+interconnectUrl+server.cleanUp(path));
        server.orionUrl = orionUrl;

        storeToFile(context);
    }

    /**
     * Changes only the in-memory production entry, if one exists. Nothing is written to the file
     * here.
     */
    public static void updateProdServerUrls() {
        SHCServer productionServer = mShcServers.get(SHC_INTERCONNECT_PRODUCTION_SERVER_NAME);
        if (productionServer != null) {
            productionServer.setUrl(SHC_INTERCONNECT_PRODUCTION_SERVER);
            productionServer.orionUrl = SHC_ORION_PRODUCTION_SERVER_HOST;

            // Have to set the static OrionURl in the OrionApi manually since it won't be updated automatically
            OrionApi.OrionURL = "https://" + SHC_ORION_PRODUCTION_SERVER_HOST + "/orion/public/api/v1";
        }
    }

    private static SHCServer mPreferredServer;  // local store of the server preference of the end user.

    /**
     * Each new instance reloads the stored list, replacing the shared map.
     */
    public SHCServers(Context context){
        this.mContext = context;
        loadServersList(context);

    }
    public static void updateServerSchema(Context mContext, boolean isSecure, String serverName) {

        if(mShcServers == null || mShcServers.isEmpty() || TextUtils.isEmpty(serverName))
        {
            return;
        }
        // Set before the production check, so asking for production still makes it the preferred
        // server. An unknown name sets the preference to null, and getPreferredSHCServer then
        // falls back to production.
        mPreferredServer = mShcServers.get(serverName);

        // No updates needed for Production
        if(serverName.equals(SHC_INTERCONNECT_PRODUCTION_SERVER_NAME)) {
            return;
        }

        if(mPreferredServer != null) {
            mPreferredServer.schema = isSecure?"https":"http";
            storeToFile(mContext);
        }
    }
    /**
     * Loads the stored server list, or rebuilds and stores the default one.
     *
     * @param context   The current application's context.
     */
    private static void loadServersList(Context context) {

        List<SHCServer> loadedServersList = null;

        try {
            // Any read failure is treated like an empty store, so the defaults are rebuilt and
            // overwrite the file.
            loadedServersList = (List<SHCServer>)SHCStorageUtil.readObject(context, "shc_server_file");

        } catch (Exception api) {
            api.printStackTrace();
        }

        // If nothing in local storage, rebuild and store back;
        if(loadedServersList == null || loadedServersList.isEmpty()) {
            // Rebuild first, then store, so the next launch loads this list instead of rebuilding.
            rebuildShcServers(context);
            storeToFile(context);
        } else {
            mShcServers = new HashMap();
            for (SHCServer server : loadedServersList) {

                // With duplicate names, the later entry wins.
                mShcServers.put(server.getName(), server);
            }
        }
        // Called for its side effect of pushing the preferred server's Orion host and schema into
        // OrionApi.
        getPreferredSHCServer(context);
    }

    private static void storeToFile(Context context) {
        // Saves every current entry. The list order follows HashMap iteration, and write failures
        // are only logged.
        ArrayList<SHCServer> list = new ArrayList<SHCServer>(mShcServers.values());
        try {
            SHCStorageUtil.writeObject(context, "shc_server_file", list);
        } catch (Exception api) {
            api.printStackTrace();
        }
    }

    /**
     * Reconstruct the lists of internal servers
     */
    private static void rebuildShcServers(Context context) {

        Resources rsrc = context.getResources();
        String logInIDText = rsrc.getString(R.string.login_username);
        String logInPWText = rsrc.getString(R.string.login_password);
        String shcBranding = rsrc.getString(R.string.shc_brandname);

        if (mShcServers == null) {
            mShcServers = new HashMap<>();
        }
        else {
            mShcServers.clear();
        }

        SHCServer defServer = createShcServer(context);
        defServer.setName(SHC_INTERCONNECT_PRODUCTION_SERVER_NAME);
        defServer.setSHCUrl("https://mobile.health-portal.example/Interconnect/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest");
        defServer.setLoginIDLabel(logInIDText);
        defServer.setLoginPWLabel(logInPWText);
        // OrgID copies the name, so setName must run first. The same holds for each server below.
        defServer.setOrgID(defServer.getName());
        defServer.setMyChartBrandName(shcBranding);
        defServer.schema = "https";
        defServer.orionUrl =  "health-portal.example";
        mShcServers.put(defServer.getName(),defServer);

        SHCServer stgServer = createShcServer(context);
        stgServer.setName("Staging (DNS)");
        stgServer.setSHCUrl("https://stage-chart.health-portal.example/Interconnect-TST/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest");
        stgServer.setLoginIDLabel(logInIDText+ " (STAGE)");
        stgServer.setLoginPWLabel(logInPWText);
        stgServer.setOrgID(stgServer.getName());
        stgServer.setMyChartBrandName(shcBranding);
        stgServer.schema = "https";
        stgServer.orionUrl = "stage.health-portal.example";
        mShcServers.put(stgServer.getName(),stgServer);

        SHCServer pocServer = createShcServer(context);
        pocServer.setName("POC");
        pocServer.schema = "https";
        pocServer.setSHCUrl("https://poc-chart.health-portal.example/interconnect-poc/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest");
        pocServer.setLoginIDLabel(logInIDText + " (POC)");
        pocServer.setLoginPWLabel(logInPWText);
        pocServer.setOrgID(pocServer.getName());
        pocServer.setMyChartBrandName(shcBranding);
        pocServer.orionUrl = "poc.health-portal.example";
        mShcServers.put(pocServer.getName(), pocServer);

        SHCServer uatServer = createShcServer(context);
        uatServer.setName("UAT (DNS)");
        uatServer.schema = "https";
        uatServer.setSHCUrl("https://uat-chart.health-portal.example/Interconnect-UAT/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest");
        uatServer.setLoginIDLabel(logInIDText + " UAT");
        uatServer.setLoginPWLabel(logInPWText);
        uatServer.setOrgID(uatServer.getName());
        uatServer.setMyChartBrandName(shcBranding);
        uatServer.orionUrl = "uat.health-portal.example";
        mShcServers.put(uatServer.getName(), uatServer);

        SHCServer genServer = createShcServer(context);
        genServer.setName("GEN");
        genServer.schema = "https";
        genServer.setSHCUrl("https://gen-chart.health-portal.example/Interconnect-gen2/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest");
        genServer.setLoginIDLabel(logInIDText + " GEN");
        genServer.setLoginPWLabel(logInPWText);
        genServer.setOrgID(genServer.getName());
        genServer.setMyChartBrandName(shcBranding);
        genServer.orionUrl = "gen.health-portal.example";
        mShcServers.put(genServer.getName(), genServer);

        SHCServer supdServer = createShcServer(context);
        supdServer.setName("SUPD");
        supdServer.schema = "https";
        supdServer.setSHCUrl("https://supd-chart.health-portal.example/Interconnect-SUPD/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest");
        supdServer.setLoginIDLabel(logInIDText + " SUPD");
        supdServer.setLoginPWLabel(logInPWText);
        supdServer.setOrgID(supdServer.getName());
        supdServer.setMyChartBrandName(shcBranding);
        supdServer.orionUrl = "supd.health-portal.example";
        mShcServers.put(supdServer.getName(), supdServer);

        SHCServer localdevServer = createShcServer(context);
        localdevServer.setName("localdev");
        localdevServer.schema = "https";
        localdevServer.setSHCUrl("https://poc-chart.health-portal.example/Interconnect-poc/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest");
        localdevServer.setLoginIDLabel(logInIDText + " localdev");
        localdevServer.setLoginPWLabel(logInPWText);
        localdevServer.setOrgID(localdevServer.getName());
        localdevServer.setMyChartBrandName(shcBranding);
        localdevServer.orionUrl = "put localdev ip here";
        mShcServers.put(localdevServer.getName(), localdevServer);
    }

    /**
     * Gathers the current list of servers and their URLs to use in a preferences list.
     *
     * @param context   The current application's context.
     * @return  The current list of servers and their URLs to use in a preferences list.
     */
    @SuppressWarnings("unused")
    public static CharSequence[] makeEntryValues(Context context) {
        // Check to see if we need to initialize the mShcServers global.
        if (mShcServers == null || mShcServers.isEmpty()) {
            // If it is empty or null, build a default list of WebServer objects.
            rebuildShcServers(context);
        }
        // Initialize the array to be returned
        CharSequence[] entries = new String[mShcServers.entrySet().size()];
        // Load the server URLs into the array
        int i = 0;
        // makeEntryNames walks the same map, so while the map is unchanged, index i in both arrays
        // refers to the same server.
        for (Map.Entry<String, SHCServer> e : mShcServers.entrySet()) {
            entries[i] = e.getValue().getUrl();
            ++i;
        }
        // Return the array of URLs
        return entries;
    }

    /**
     * Gathers the current list of WebServer names to use in a preferences list.
     *
     * @param context   The current application's context.
     * @return  The current list of servers and their names to use in a preferences list.
     */
    public static String[] makeEntryNames(Context context) {

        // Check to see if we need to initialize the mShcServers global.
        if (mShcServers == null || mShcServers.isEmpty()) {
            // If it is empty or null, build a default list of WebServer objects.
            rebuildShcServers(context);
        }
        // Initialize the array to be returned
        String[] entries = new String[mShcServers.size()];
        // Load the server names into the array
        int i = 0;
        for (Map.Entry<String, SHCServer> e : mShcServers.entrySet()) {

            entries[i] = e.getKey();
            ++i;
        }
        // Return the array of server names
        return entries;
    }

    /**
     * Retrieve the user's preferred saved server.
     *
     * @param context   The current application's context.
     * @return          The user's preferred server, or the default server if one is not set.
     */
    public static SHCServer getPreferredSHCServer(Context context) {
        // Check to see if we need to initialize the mShcServers global.
        if (mShcServers == null || mShcServers.isEmpty()) {
            // If it is empty or null, build a default list of WebServer objects.
            rebuildShcServers(context);
        }

        // Ensure we have a mPreferredServer if one was not loaded. (It's probably the first time
        // through and they haven't set it yet.)

        if (mPreferredServer == null) {
            // When no preference is set, the map must contain the production name, or the next
            // line dereferences null.
            mPreferredServer = mShcServers.get(SHCServers.SHC_INTERCONNECT_PRODUCTION_SERVER_NAME);
        }

        // OrionApi is reconfigured on every call. orionUrl and schema must both be non-null.
        OrionApi.setSHCOrionServerUrl(mPreferredServer.orionUrl.trim(), mPreferredServer.schema.trim());

        Log.d(TAG, "UI Preference Server is " + mPreferredServer.getName()+ " " + mPreferredServer.getOrionServer());
        return mPreferredServer;
    }

    /**
     * Retrieve the given server.
     *
     * @param context   The current application's context.
     * @param name      The name of the server.
     * @return          The server with the given name, or null if there is none.
     */
    public static SHCServer getShcServer(Context context, String name) {
        // Check to see if we need to initialize the mShcServers global.

        if (mShcServers == null || mShcServers.isEmpty()) {
            rebuildShcServers(context);
        }

        // Returns null for an unknown name.
        return mShcServers.get(name);
    }

    /**
     * Set the user's preferred server to be saved.
     *
     * @param webServerName The name of the user's preferred WebServer.
     * @param context       The current application's context.
     */
    public static void setPreferredServer(String webServerName, Context context) {
        // Check to see if we need to initialize the mShcServers global.
        if (mShcServers == null || mShcServers.isEmpty())
            rebuildShcServers(context);

        // Set the mPreferredServer using the WebServer name to retrieve the corresponding WebServer object from the mShcServers list.
        mPreferredServer = mShcServers.get(webServerName);
    }

    /**
     * The branding drawable must be a BitmapDrawable, or the cast throws.
     */
    private static SHCServer createShcServer(Context mContext) {
        Resources rsrc = mContext.getResources();

        // Load the WebServer branding image.
        Bitmap image;
        BitmapDrawable bd = (BitmapDrawable) WPAndroidAPI.getDrawable(mContext, R.drawable.branding_orgbanner);
        image = bd.getBitmap();

        // Load the branding settings.
        String settingsURL = mContext.getString(R.string.Branding_URL).trim();
        String allowedLanguages = mContext.getString(R.string.Branding_AllowedLanguages).trim();
        String defaultLanguage = mContext.getString(R.string.Branding_DefaultLanguage).trim();
        String formatterLocale = mContext.getString(R.string.Branding_FormatterLocale).trim();

        HashMap<String, String> keyvaluepairs = new HashMap<>(6);
        if (allowedLanguages.length() > 0)
            keyvaluepairs.put("ALLOWEDLANGUAGES", allowedLanguages);
        if (defaultLanguage.length() > 0)
            keyvaluepairs.put("DEFAULTLANGUAGE", defaultLanguage);
        if (formatterLocale.length() > 0)
            keyvaluepairs.put("FORMATTERLOCALE", formatterLocale);

        SHCServer shcserver = new SHCServer();

        // This branding URL is only a starting value; every caller overwrites it with the server's
        // own Interconnect URL.
        shcserver.setSHCUrl(settingsURL);
        shcserver.setImage(image);
        shcserver.setLoginImage(image);

        // Load the language settings.
        WPLocale.setAll(shcserver, rsrc);

        return shcserver;
    }
    public static Map<String, SHCServer> getShcServers(Context context)
    {
        if (mShcServers == null || mShcServers.isEmpty()) {
            // If it is empty or null, build a default list of WebServer objects.
            rebuildShcServers(context);
        }
        // Returns the live map, so changes by the caller alter the registry but are not saved.
        return mShcServers;
    }
}
