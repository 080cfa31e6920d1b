/*
 * Lets the user pick an organization's web server from a phonebook list and returns the choice to
 * the calling activity. `loadServerList` fetches the servers, and `displayData` builds the two
 * views: a grouped list of US servers by location and a flat, filterable list for other countries
 * and text searches. Then it picks a starting country from a device location fix, reverse-geocoded
 * off the UI thread, or from the device locale. Location requests, the search box's text watcher
 * and the country picker dialog all end in `changeCountry` or `changeListViews`. Those methods
 * swap which of the two lists is visible.
 */
package epic.mychart.prelogin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.utilities.WPNetwork;
import epic.mychart.utilities.WPString;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity to display list of webservers for user to select
 */

public class WebServerListActivity extends PreLoginMyChartActivity
        implements LocationListener, DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, TextWatcher
{
    /**
     * Full phonebook as last loaded or as restored across a configuration change; every country
     * filter and section is built from this list.
     */
    private final ArrayList<WebServer> webservers = new ArrayList<WebServer>();
    /**
     * Distinct country codes found in the phonebook, sorted by translated country name, with the
     * current country moved to the front. It stays empty until `displayData` fills it, which the
     * country button uses as a not-ready signal.
     */
    private final ArrayList<String> countriesInPhonebook = new ArrayList<String>();
    /**
     * Non-null only while location updates may be pending; several paths set it back to null once
     * no request is active.
     */
    private LocationManager locationManager;
    private Location currentLocation;
    private WebServerExpandableListAdapter expandableAdapter;
    private ListView filteredView;
    private ExpandableListView expandableView;
    /**
     * Empty string means no country is chosen, which shows the error text and an empty flat list.
     */
    private String currentCountryCode = "";
    /**
     * Country read back from the saved state; it is applied only once the data is displayed,
     * because `changeCountry` needs the lists and views to exist.
     */
    private String savedCountryCode = "";
    private String locationProvider;
    private WebServerListAdapter filteredAdapter;
    private EditText filterBox;
    private LinearLayout countryLink;
    private LinearLayout nameLink;
    private LinearLayout errorText;
    private ImageButton countryButton;

    /**
     * Set when the user explicitly asks for a location lookup. It lets the geocoded result replace
     * text already typed in the search box, and it is cleared after that result is applied.
     */
    protected boolean didAskForFiltering;
    /**
     * `locatingUser` is true while location updates are requested and no usable fix has arrived
     * yet; `displayData` uses it to show the finding-location progress dialog.
     */
    private boolean dataDisplayed, dataLoaded, locatingUser, nonConfigStateRestored;

    //These are keys for the bundle objects
    private static final String LOCATING_USER = null, CURRENT_COUNTRY = "cc";
    /**
     * 120000 ms: both the minimum interval for location updates and the window within which two
     * fixes count as close in time.
     */
    private static final long TWO_MINUTES = 1000 * 60 * 2;
    /**
     * 600000 ms: a last known location older than this is discarded and a fresh fix is requested.
     */
    private static final long TEN_MINUTES = 1000 * 60 * 10;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The result defaults to canceled, so leaving without picking a server reports a cancel;
        // `selectItem` later replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, new Intent());
    }

    @Override
    protected void onStart()
    {
        // Rare case where if this is a branded app and we no longer have a valid custom phonebook the user can get to this activity
        if (WPApplication.isBrandedApp() && !PreLoginUtil.hasValidCustomPhonebook())
        {
            // `super.onStart()` is still called after `finish()`, because the framework requires
            // every `onStart` override to call through to the superclass.
            this.finish();
        }

        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is inflated only when its items are not already present, so repeated calls do
        // not add duplicate entries.
        if (menu.findItem(R.id.wp_WebserverList_FilterByLocation) == null)
        {
            getMenuInflater().inflate(R.menu.webserverlist, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int selectedMenuId = item.getItemId();

        if (selectedMenuId == R.id.wp_WebserverList_FilterByLocation)
        {
            didAskForFiltering = true;
            // A user-initiated request may show the settings alert when no location provider is
            // enabled.
            startLocation(true);
            return true;
        }
        else if (selectedMenuId == R.id.wp_WebserverList_Clear)
        {
            clearFilter();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void doLoad()
    {
        // This runs before the list loads, while `dataDisplayed` is false. A recent last-known
        // location is just kept in `currentLocation` so that `displayData` can use it later.
        startLocation(false);
        loadServerList();
    }

    /**
     * Missing locations count as too old. For example, a fix taken 11 minutes ago gives 660000 >
     * 600000, so the method returns true.
     */
    private boolean isTooOld(Location location)
    {
        if (location == null)
        {
            return true;
        }

        return System.currentTimeMillis() - location.getTime() > TEN_MINUTES;
    }

    /**
     * Asks for a low-power, coarse, free provider that is enabled. If none is enabled, it checks
     * whether a disabled provider would match and, when asked to, offers to open the settings. It
     * still returns the blank or null enabled result in that case.
     */
    private String getProvider(boolean displayAlert)
    {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setCostAllowed(false);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        String enabled = locationManager.getBestProvider(criteria, true);

        if (WPString.isNullOrWhiteSpace(enabled))
        {
            String disabled = locationManager.getBestProvider(criteria, false);

            if (!WPString.isNullOrWhiteSpace(disabled) && displayAlert)
            {
                showProviderAlert(disabled);
            }
        }

        return enabled;
    }

    /**
     * The activity itself handles both buttons in `onClick(DialogInterface, int)`.
     */
    private void showProviderAlert(String provider)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(getString(R.string.webserver_locationprovider, provider));
        builder.setPositiveButton(R.string.generic_yes, this);
        builder.setNegativeButton(R.string.generic_no, this);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A fix more than two minutes newer always wins, and one more than two minutes older always
     * loses. Within that window, better accuracy wins. A newer fix also wins if it is not less
     * accurate, or if it comes from the same provider and is at most 200 m worse. For example,
     * accuracies of 50 against 300 give -250, which counts as more accurate, so the fix is
     * accepted.
     */
    private boolean isBetterLocation(Location location)
    {
        if (currentLocation == null)
        {
            return true;
        }

        long difference = location.getTime() - currentLocation.getTime();
        boolean newEnough = difference > TWO_MINUTES;
        boolean tooOld = difference < -TWO_MINUTES;
        boolean newer = difference > 0;
        if (newEnough)
        {
            return true;
        }
        else if (tooOld)
        {
            return false;
        }

        // Accuracy is a radius in meters, so a negative difference means the new fix is tighter;
        // the cast drops fractions before the comparison.
        int accuracyDifference = (int) (location.getAccuracy() - currentLocation.getAccuracy());
        boolean lessAccurate = accuracyDifference > 0;
        boolean moreAccurate = accuracyDifference < 0;
        boolean muchLessAccurate = accuracyDifference > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentLocation.getProvider());

        if (moreAccurate)
        {
            return true;
        }
        else if (newer && !lessAccurate)
        {
            return true;
        }
        else if (newer && !muchLessAccurate && isFromSameProvider)
        {
            return true;
        }

        return false;
    }

    /**
     * Two null providers count as the same provider.
     */
    private boolean isSameProvider(String provider, String currentProvider)
    {
        if (provider == null)
        {
            return currentProvider == null;
        }

        return provider.equals(currentProvider);
    }

    @Override
    protected void packInstanceState(Bundle outState)
    {
        outState.putBoolean(LOCATING_USER, locatingUser);
        // An empty country is saved as the marker "empty" so that the restore step in
        // `displayData` can tell an explicit no-country choice apart from no saved value.
        if (WPString.isNullOrEmpty(currentCountryCode))
        {
            outState.putString(CURRENT_COUNTRY, "empty");
        }
        else
        {
            outState.putString(CURRENT_COUNTRY, currentCountryCode);
        }
    }

    @Override
    protected void unpackInstanceState(Bundle savedState)
    {
        locatingUser = savedState.getBoolean(LOCATING_USER, false);
        savedCountryCode = savedState.getString(CURRENT_COUNTRY);
    }

    /**
     * Keeping the loaded phonebook across a configuration change avoids loading it again; an empty
     * list is not kept.
     */
    @Override
    protected Object packNonConfigurationInstance()
    {
        if (webservers.size() == 0)
        {
            return null;
        }

        return webservers;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigInstanceState)
    {
        if (nonConfigInstanceState != null)
        {
            webservers.clear();
            webservers.addAll((ArrayList<WebServer>)nonConfigInstanceState);
            // This flag makes `isDataReady` report true even though `loadServerList` has not
            // completed in this instance.
            nonConfigStateRestored = true;
        }

        return nonConfigStateRestored;
    }

    @Override
    protected void setupBasicLayout()
    {
        setContentView(R.layout.wp_webservers);
        setTitle(R.string.webservers_title);
        filteredView = (ListView)findViewById(R.id.wp_WebServers_ServerList);
        expandableView = (ExpandableListView)findViewById(R.id.wp_WebServers_SectionedList);
        // The flat-list adapter gets its own copy of the current server list, so later edits to
        // `webservers` do not change it directly.
        filteredAdapter = new WebServerListAdapter(this, new ArrayList<WebServer>(webservers), true,null);

        actionBar.setCustomView(R.layout.wp_webserversearch);
        // The search box lives in the action bar's custom view, not in the content layout, so it
        // is looked up from there.
        filterBox = (EditText) actionBar.getCustomView().findViewById(R.id.wp_webserversearch_searchbox);
        filterBox.addTextChangedListener(this);

        // Attach button click listeners
        countryLink = (LinearLayout) findViewById(R.id.wp_WebServers_countryLink);
        countryButton = (ImageButton) findViewById(R.id.wp_WebServers_countryButton);
        nameLink = (LinearLayout) findViewById(R.id.wp_WebServers_nameLink);
        errorText = (LinearLayout) findViewById(R.id.wp_WebServers_errorText);

        countryButton.setOnClickListener(buttonClickListener);
        countryLink.setOnClickListener(buttonClickListener);
        nameLink.setOnClickListener(searchFocusListener);
    }

    /**
     * The text is cleared before the new code is stored. The cleared text fires `onTextChanged`,
     * which redraws using the old country; the `changeListViews` call that follows then wins. A
     * non-empty country is moved to the front of the picker list, after the rest are sorted.
     */
    public void changeCountry(String s)
    {
        filterBox.setText("");
        currentCountryCode = s;
        changeListViews(s);

        if (!WPString.isNullOrWhiteSpace(currentCountryCode))
        {
            countriesInPhonebook.remove(currentCountryCode);
            Collections.sort(countriesInPhonebook, new compareCountries());
            countriesInPhonebook.add(0, currentCountryCode);
        }
    }

    @Override
    protected void displayData()
    {
        // The views and adapters must exist before `changeCountry`, `filterByLocation` or
        // `checkDeviceLocale` touch them below.
        listViewSetup();

        // Add country codes to countriesInPhonebook
        for (WebServer server : webservers)
        {
            if (!countriesInPhonebook.contains(server.getCountry()))
            {
                countriesInPhonebook.add(server.getCountry());
            }
        }

        // Countries are collected and sorted first, because `checkDeviceLocale` and the geocode
        // handler test membership in this list.
        Collections.sort(countriesInPhonebook, new compareCountries());

        // Filter by location
        if (currentLocation != null)
        {
            filterByLocation(false);
        }
        else if (locatingUser)
        {
            showDialog(getString(R.string.webserver_findinglocation), true);
        }
        else
        {
            checkDeviceLocale();
        }

        // Restore the country saved in the instance state now that the data is ready
        if (!WPString.isNullOrEmpty(savedCountryCode))
        {
            // This turns the "empty" marker written by `packInstanceState` back into the
            // no-country value.
            if (savedCountryCode.equals("empty"))
            {
                savedCountryCode = "";
            }

            changeCountry(savedCountryCode);
        }

        // Once this is true, later location fixes filter the list right away instead of waiting
        // for `displayData`.
        dataDisplayed = true;
    }

    /**
     * Stops listening for updates, then reverse-geocodes `currentLocation` on a background thread
     * and applies the country or region on the UI thread. `didUser` chooses between showing no
     * country and falling back to the device locale when the located country is not in the
     * phonebook.
     */
    private void filterByLocation(boolean didUser)
    {
        locatingUser = false;

        if (locationManager != null)
        {
            locationManager.removeUpdates(this);
        }

        if (currentLocation != null)
        {
            new AsyncTask<Location, Void, Address>() {
                @Override
                protected Address doInBackground(Location ...locations)
                {
                    Location location = locations[0];
                    Address address = null;

                    try
                    {
                        List<Address> addresses = new Geocoder(WebServerListActivity.this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        // An empty result list throws here, and the catch leaves `address` null,
                        // the same as a geocoder failure.
                        address = addresses.get(0);
                    }
                    catch(Exception e){ }

                    return address;
                }

                @Override
                protected void onPostExecute(Address address)
                {
                    // A location result replaces the search only when the box is blank or the user
                    // asked for it, so text the user has typed is not overwritten by a background
                    // fix.
                    if (WPString.isNullOrWhiteSpace(filterBox.getText().toString()) || didAskForFiltering)
                    {
                        if (address != null)
                        {
                            filterBox.setText("");

                            if (address.getCountryCode().equals("US"))
                            {
                                String region = address.getAdminArea();

                                if (!WPString.isNullOrEmpty(region))
                                {
                                    // The District of Columbia region name is replaced by Maryland
                                    // before it is used as the search text.
                                    if (region.equals("District of Columbia"))
                                    {
                                        region = "Maryland";
                                    }

                                    // For US addresses, the state name is placed in the search
                                    // box, which filters the flat list through `onTextChanged`.
                                    // The text is fully selected so that typing replaces it.
                                    filterBox.setText(region);
                                    filterBox.setSelection(0, region.length());
                                    currentCountryCode = address.getCountryCode();
                                    countriesInPhonebook.remove(currentCountryCode);
                                    Collections.sort(countriesInPhonebook, new compareCountries());
                                    countriesInPhonebook.add(0, currentCountryCode);
                                    // The flag is set after the text change, because
                                    // `onTextChanged` switches the button to the search icon.
                                    countryButton.setImageResource(R.drawable.flagiconus);
                                }
                                else
                                {
                                    changeCountry("US");
                                }
                            }
                            else if (countriesInPhonebook.contains(address.getCountryCode()))
                            {
                                changeCountry(address.getCountryCode());
                            }
                            else if (didUser)
                            {
                                changeCountry("");
                            }
                            else
                            {
                                checkDeviceLocale();
                            }
                        }
                        else
                        {
                            checkDeviceLocale();
                        }

                        didAskForFiltering = false;
                    }

                    // The progress dialog is dismissed whether or not the filter was applied.
                    dismissDialog();
                }
            }.execute(currentLocation);
        }
        else
        {
            dismissDialog();
        }
    }

    /**
     * Uses the network provider's last known fix if it is at most ten minutes old. Otherwise it
     * requests updates from the best enabled provider, unless there is none, or it is the network
     * provider and the device has no connection. In that case it falls back to the device locale
     * once the list has loaded. Any exception ends the attempt without a message.
     */
    private void startLocation(boolean isUserInitiated)
    {
        try
        {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (isTooOld(currentLocation))
            {
                currentLocation = null;
                locationProvider = getProvider(isUserInitiated);

                if (WPString.isNullOrWhiteSpace(locationProvider) ||
                        (locationProvider.equals(LocationManager.NETWORK_PROVIDER) && !WPNetwork.isConnectedToNetwork(this)))
                {
                    if (dataLoaded && !isUserInitiated)
                    {
                        checkDeviceLocale();
                    }

                    locationManager = null;
                }
                else
                {
                    // Updates come at most every two minutes with no minimum distance, and arrive
                    // in `onLocationChanged`.
                    locationManager.requestLocationUpdates(locationProvider, TWO_MINUTES, 0, this);

                    if (dataDisplayed)
                    {
                        showDialog(getString(R.string.webserver_findinglocation), true);
                    }

                    locatingUser = true;
                }
            }
            else
            {
                if (dataDisplayed)
                {
                    filterByLocation(isUserInitiated);
                }
                else
                {
                    // Before the data is displayed, the fresh fix is only kept in
                    // `currentLocation`, and `displayData` applies it later.
                    locationManager = null;
                }
            }
        }
        catch (Exception ignore){}
    }

    /**
     * For example, a device locale of en_GB gives "GB". It is chosen if the phonebook has a GB
     * server; otherwise the empty country shows the error text.
     */
    private void checkDeviceLocale()
    {
        String deviceCode = Locale.getDefault().getCountry();
        String filter = "";

        if (countriesInPhonebook.contains(deviceCode))
        {
            filter = deviceCode;
        }

        changeCountry(filter);
    }

    private void cancelLocation()
    {
        if (locationManager != null)
        {
            locationManager.removeUpdates(this);
        }
        currentLocation = null;
    }

    protected boolean isDataDisplayed()
    {
        return dataDisplayed;
    }

    protected boolean isDataReady()
    {
        // Data counts as ready if it was restored across a configuration change or loaded in this
        // instance.
        return nonConfigStateRestored || dataLoaded;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // When the user comes back, for example from the location settings opened by the alert,
        // any enabled provider triggers a new user-initiated lookup.
        if (dataLoaded)
        {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            String enabled = manager.getBestProvider(new Criteria(), true);

            if (!WPString.isNullOrWhiteSpace(enabled))
            {
                startLocation(true);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removing the listener here stops the location manager from calling back into a destroyed
        // activity.
        cancelLocation();
        super.onDestroy();
    }

    private void loadServerList()
    {
        // On success the lists are refilled and displayed. `dataLoaded` is set only after
        // `displayData` returns, so location fallbacks running during that first display still see
        // it as false.
        WPPhoneBookService.getPhonebook(this, new WPPhoneBookService.GetPhonebookCallback()
        {
            @Override
            public void onGetPhonebook(WPList<WebServer> servers)
            {
                webservers.clear();
                webservers.addAll(servers.getObjectList());
                filteredAdapter.refreshBackingList(servers.getObjectList());
                displayData();
                dataLoaded = true;
            }

            @Override
            public void onFailPhonebook(WPCallInformation call)
            {
                phoneBookServiceDidFail(call);
            }
        });
    }

    /**
     * The US shows the grouped list of all US sections. Any other code shows the flat list limited
     * to that country's servers. The flag image is looked up by name: for example, "FR" becomes
     * drawable/flagiconfr, and a missing resource (id 0) falls back to the no-flag icon.
     */
    private void changeListViews(String countryCode)
    {
        ArrayList<WebServer> displayed = new ArrayList<WebServer>();

        // An empty code or one absent from the phonebook shows the error text.
        if (countryCode.equals("") || !countriesInPhonebook.contains(countryCode))
        {
            countryButton.setImageResource(R.drawable.flagiconnone);
            errorText.setVisibility(View.VISIBLE);
        }
        else
        {
            errorText.setVisibility(View.INVISIBLE);
        }

        String imageName = "drawable/flagicon" + countryCode.toLowerCase(Locale.getDefault());
        int resID = getResources().getIdentifier(imageName, null, getPackageName());

        if (resID != 0)
        {
            countryButton.setImageResource(resID);
        }
        else
        {
            countryButton.setImageResource(R.drawable.flagiconnone);
        }

        if (!countryCode.equals("US"))
        {
            for (WebServer server : webservers)
            {
                if (server.getCountry().equals(countryCode))
                {
                    displayed.add(server);
                }
            }

            filterBox.setHint(R.string.webserver_internationalhelptext);
            filteredAdapter.changeDisplayed(displayed);
            filterOn();
        }
        else
        {
            filterBox.setHint(R.string.webserver_ushelptext);
            filterOff();
        }
    }

    // Setup the sections for the expandableListView and the normal ListView
    private void listViewSetup()
    {
        Map<String, ArrayList<WebServer>> sections = new HashMap<String, ArrayList<WebServer>>();

        // Create a Hash map with the sections found in the webservers list
        for (WebServer server : webservers)
        {
            if (server.getCountry().equals("US"))
            {
                String[] locations = server.getLocationsArray();

                if (locations == null)
                {
                    locations = new String[] {"Other"};
                }

                for (int i=0; i<locations.length; i++)
                {
                    if (!sections.containsKey(locations[i]))
                    {
                        sections.put(locations[i], new ArrayList<WebServer>());
                    }

                    sections.get(locations[i]).add(server);
                }
            }
        }

        // The loading indicator is hidden once the sections are built.
        findViewById(R.id.wp_WebServers_Loading).setVisibility(View.GONE);
        expandableAdapter = new WebServerExpandableListAdapter(this,sections);

        // Set expandableList onClickListener
        expandableView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Both lists end in `selectItem`, so picking from either view returns the same
                // result.
                WebServer server = (WebServer)expandableAdapter.getChild(groupPosition, childPosition);
                selectItem(server);
                return true;
            }
        });

        // Set regular list onClickListener
        filteredView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
               WebServer server = filteredAdapter.getItem(position);
               selectItem(server);
            }
        });

        // There is a footer in this expandableView
        View footer = getLayoutInflater().inflate(R.layout.providernotfound, expandableView, false);
        // The footer is added before `setAdapter`, so the list shows it below every section.
        expandableView.addFooterView(footer);

        // Set the adapters and the default view to be the expandableView
        expandableView.setAdapter(expandableAdapter);
        filteredView.setAdapter(filteredAdapter);
        // The grouped list starts hidden; `changeListViews` decides which list becomes visible.
        expandableView.setVisibility(View.GONE);
    }

    /**
     * Blank text goes back to the current country's view. Other text runs the flat adapter's
     * filter asynchronously and shows the flat list when the filter finishes.
     */
    private void filterOnString(String filterString)
    {
        if (WPString.isNullOrWhiteSpace(filterString))
        {
            changeListViews(currentCountryCode);
        }
        else
        {
            filteredAdapter.getFilter().filter(filterString, new Filter.FilterListener()
            {
                public void onFilterComplete(int count)
                {
                    filterOn();
                }
            });
        }
    }

    private void filterOff()
    {
        filteredView.setVisibility(View.GONE);
        expandableView.setVisibility(View.VISIBLE);
    }

    private void filterOn()
    {
        expandableView.setVisibility(View.GONE);
        filteredView.setVisibility(View.VISIBLE);
    }

    private void selectItem(WebServer server)
    {
        //Add webserver to the list of preferred servers
        PreLoginUtil.addWebServerToPreferred(server);

        // Return to previous activity with org added
        Intent i = new Intent();
        // The chosen server travels back as a Parcelable extra under this key, and the activity
        // finishes with RESULT_OK.
        i.putExtra("epic.mychart.prelogin.PreferredProvidersActivity.Extra_addorgid",(Parcelable) server);
        setResult(RESULT_OK, i);

        this.finish();
    }

    public void tellUsClicked(View v)
    {
        Intent i = new Intent(this, TellUsActivity.class);
        startActivity(i);
    }

    private void clearFilter()
    {
        // Clearing the box already fires `onTextChanged`; the explicit `changeListViews` call
        // redraws for the current country either way.
        filterBox.setText("");
        changeListViews(currentCountryCode);
    }

    // For location updates
    @Override
    public void onLocationChanged(Location location)
    {
        // Fixes that do not beat the current one are ignored. An accepted fix is applied right
        // away only if the lists are on screen; otherwise `displayData` picks it up.
        if (isBetterLocation(location))
        {
            currentLocation = location;

            if (dataDisplayed)
            {
                filterByLocation(false);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Only the provider being listened to cancels the lookup; other providers being disabled
        // are ignored.
        if (provider.equals(locationProvider))
        {
            Toast.makeText(this, R.string.webserver_nolocation, Toast.LENGTH_LONG).show();
            cancelLocation();
            dismissDialog();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Backing out of the progress dialog stops the location request as well.
        cancelLocation();
        dismissDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // The settings screen opens in a new task. Devices without one get an alert
                // instead of a crash.
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try
                {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e)
                {
                    displayOkAlert(R.string.webserver_nosettings);
                }

                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Declining to open the settings abandons the location request.
                cancelLocation();
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                cancelLocation();
                dismissDialog();
                break;
        }
    }

    // For search
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
        // Any inserted text hides the no-country error; deletions leave it as it is.
        if (count != 0)
        {
            errorText.setVisibility(View.INVISIBLE);
        }

        // Every text change, including the programmatic clears in `changeCountry` and
        // `clearFilter`, sets the search icon and runs the filter. `changeListViews` may then
        // replace the icon with a flag.
        countryButton.setImageResource(R.drawable.flagiconsearch);
        filterOnString(charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable)
    {

    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // If the countriesInPhonebook array is empty, it isn't ready yet
            if (countriesInPhonebook.size() == 0)
            {
                Toast.makeText(WebServerListActivity.this, R.string.wp_webservers_still_loading, Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder countryDialogBuilder = new AlertDialog.Builder(WebServerListActivity.this);
            GridView countryGrid = new GridView(WebServerListActivity.this);
            countryGrid.setNumColumns(2);
            countryDialogBuilder.setTitle(R.string.webserver_selectcountry);

            // Grid positions index `countriesInPhonebook` directly in the item click below, so the
            // adapter must keep the list's order.
            WebServerCountriesAdapter adapter = new WebServerCountriesAdapter(WebServerListActivity.this, countriesInPhonebook);
            countryGrid.setAdapter(adapter);

            countryDialogBuilder.setView(countryGrid);

            countryDialogBuilder.setPositiveButton(R.string.webserver_uselocation, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Asking for the location here is user-initiated, so its result may replace
                    // typed search text and may show the provider alert.
                    didAskForFiltering = true;
                    startLocation(true);
                    dialog.cancel();
                }
            });

            countryDialogBuilder.setNegativeButton(R.string.webserver_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            final Dialog dialog = countryDialogBuilder.create();

            countryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    changeCountry(countriesInPhonebook.get(position));
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    };

    private View.OnClickListener searchFocusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Tapping the name link focuses the action-bar search box and asks the keyboard to
            // appear.
            filterBox.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(filterBox, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    /**
     * Compares country codes by their display names in the default locale (translated country name)
     */
    class compareCountries implements Comparator<String>
    {
        private final Collator collator = Collator.getInstance(Locale.getDefault());

        /**
         * With canonical decomposition and secondary strength, case differences are ignored, but
         * accent differences still change the order.
         */
        public compareCountries()
        {
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            collator.setStrength(Collator.SECONDARY);
        }

        /**
         * Each code is turned into its country name in the default language before collating. For
         * example, with English defaults "DE" becomes Germany and "US" becomes United States, so
         * DE sorts first.
         */
        public int compare(String lhs, String rhs)
        {
            Locale locale1 = new Locale(Locale.getDefault().getLanguage(),lhs);
            Locale locale2 = new Locale(Locale.getDefault().getLanguage(),rhs);
            String compareLhs = locale1.getDisplayCountry();
            String compareRhs = locale2.getDisplayCountry();
            return collator.compare(compareLhs,compareRhs);
        }
    }

    @Override
    protected boolean shouldShowActionBar()
    {
        return true;
    }
}
