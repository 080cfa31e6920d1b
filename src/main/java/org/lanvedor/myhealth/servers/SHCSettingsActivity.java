/*
 * Lets the user pick, edit or add a custom server entry and saves the form as the preferred server
 * when the screen closes. onCreate fills the checked list from SHCServers.makeEntryNames and fills
 * the form from the preferred server. Tapping a row reloads the form from that entry, and the
 * shared mCurrentSelected* fields record the chosen name, URL and Orion URL. finish() turns the
 * form into an update or an add, keyed by the name field, then marks that name preferred. When the
 * Orion URL belongs to the "stage" environment, finish() also asks ArrivalManager to refresh the
 * beacon departments.
 */
package org.lanvedor.myhealth.servers;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.taltara.myhealth.orionapi.api.OrionApi;

public class SHCSettingsActivity extends PreLoginMyChartActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SHCSettingsActivity.class.getSimpleName();
    private ListView mListView;
    /**
     * Labels behind the list adapter; a row's position is its index here, which is how clicks and
     * computeIndex map rows to servers.
     */
    private String[] mServerNames;

    private EditText mEditTextUrl;
    private EditText mEditTextName;
    private EditText mEditTextPath;
    private EditText mEditTextOrion;
    private SwitchCompat mSwitchHttps;
    /**
     * The name of the entry shown in the form, set by both loadServerAttributes overloads and read
     * by onCheckedChanged.
     */
    private String mCurrentSelectedServerName;

    private String mCurrentSelectedServerUrl;
    private String mCurrentSelectedOrionUrl;

    private final AdapterView.OnItemClickListener mItemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row position indexes mServerNames, so list rows and that array must stay in the
            // same order.
            loadServerAttributes(i);
        }
    };



    /**
     * Gives the list a fixed height equal to all its rows, so every row shows at once inside the
     * surrounding ScrollView. For example, three 48px rows with a 2px divider give 3*48 + 2*2 =
     * 148px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int totalHeight  = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // The previous row view is handed back as the convertView, so the adapter can
                // reuse one view to measure every row.
                view = listAdapter.getView(i, view, listView);
                if (i == 0) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // An UNSPECIFIED height spec lets each row report its natural height instead of
                // being clipped.
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // There is one divider between each pair of rows, so count - 1 dividers are added.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    @Override
    protected void setupBasicLayout() {

    }

    /**
     * Does nothing unless the name, server URL and Orion URL are all non-empty; an empty path
     * falls back to the "/Interconnect/..." default.
     */
    private void updateServer(String serverName, String serverUrl,  String orionUrl, String interconnectPath, boolean ishttps) {
        if(serverName == null || serverName.length() == 0 ||
        serverUrl == null || serverUrl.length() == 0 ||
                orionUrl == null || orionUrl.length() == 0) {
            return;
        }

        if(interconnectPath == null || interconnectPath.length() == 0) {
            interconnectPath = "/Interconnect/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest";
        }
       SHCServers.updateServer(this, serverName, serverUrl, orionUrl, interconnectPath, ishttps);
    }

    /**
     * Has the same required fields as updateServer, but an empty path falls back to the
     * "/Interconnect-TST/..." default instead.
     */
    private void addServer(String serverName, String serverUrl, String orionUrl, String interconnectPath, boolean isHttps) {
        if(serverName == null || serverName.length() == 0 ||
                serverUrl == null || serverUrl.length() == 0 ||
                orionUrl == null || orionUrl.length() == 0) {
            return;
        }
        if(interconnectPath == null || interconnectPath.length() == 0) {
            interconnectPath = "/Interconnect-TST/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest";
        }
        SHCServers.addServer(this, serverName, serverUrl, orionUrl, interconnectPath, isHttps);
    }

    private void updateServer(boolean isSecure, String serverName) {
        SHCServers.updateServerSchema(this, isSecure, serverName);
    }

    @Override
    public void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);

        setContentView(R.layout.shc_custom_servers);

        ScrollView scrollView = findViewById(R.id.scroll_view_root);
        mEditTextName = findViewById(R.id.edit_text_name);
        mEditTextUrl = findViewById(R.id.edit_text_url);
        mEditTextPath = findViewById(R.id.edit_text_path);
        mEditTextOrion = findViewById(R.id.edit_text_orion);
        mSwitchHttps = findViewById(R.id.switch_ishttps);
        Button addButton = findViewById(androidx.appcompat.R.id.add);
        Button doneButton = findViewById(R.id.done);
        mListView = findViewById(android.R.id.list);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls back to the form and clears only the name, so the next finish() finds no
                // server by that name and adds a new one.
                scrollView.fullScroll(View.FOCUS_UP);
                mEditTextName.setText("");
            }
        });



        mServerNames = SHCServers.makeEntryNames(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked, mServerNames);
        mListView.setAdapter(adapter);
        setListViewHeightBasedOnChildren(mListView);
        // Single choice mode keeps just one row checked as the user taps rows.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mListView.setOnItemClickListener(mItemClickListener);
        loadServerAttributes();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only switching on passes through, and it always passes isSecure as true; switching off
        // changes nothing here.
        if (isChecked) {
            updateServer(isChecked, mCurrentSelectedServerName);
        }
    }

    private void loadServerAttributes(int index) {
        SHCServer server = SHCServers.getShcServers(this).get(mServerNames[index]);
        if(server != null) {
            mEditTextName.setText(server.getName());
            mCurrentSelectedServerName = server.getName();
            mCurrentSelectedServerUrl = server.getUrl();
            mCurrentSelectedOrionUrl = server.getOrionServer();
            // When the split yields exactly two pieces, the first goes to the URL field and the
            // second to the path field; otherwise the whole URL fills both fields.
            String []interconnectPart = SHCServer.splitInterconnectUrl(server.getUrl(), server.schema + "://");
            if(interconnectPart != null &&  interconnectPart.length == 2) {
                mEditTextUrl.setText(interconnectPart[0]);
                mEditTextPath.setText(interconnectPart[1]);
            }
            else {
                mEditTextUrl.setText(server.getUrl());
                mEditTextPath.setText(server.getUrl());
            }
            mEditTextOrion.setText(server.getOrionServer());
            // The switch is on only when the schema is exactly "https".
            boolean isHttps = server.schema.equals("https");
            mSwitchHttps.setChecked(isHttps);
            Log.d(TAG, "Selected attributes are " + mCurrentSelectedOrionUrl + " " + mCurrentSelectedServerName + " " + mCurrentSelectedServerUrl);
        }
    }

    /**
     * Returns the first position whose label equals key, or 0 when none does. For example,
     * ["A","B"] with key "C" gives 0, so the first row gets checked.
     */
    private int computeIndex(String []values, String key) {
        for(int i = 0; i < values.length; i++) {
            if(values[i].equals(key)) {
                return i;
            }
        }
        return  0;
    }
    /**
     * Fills the form from the preferred server and also checks its row, which the int overload
     * leaves to the list's own click handling.
     */
    public void loadServerAttributes() {

        SHCServer server = SHCServers.getPreferredSHCServer(this);
        if(server != null) {
            String serverUrl = server.getUrl();
            String serverName = server.getName();
            String orionUrl = server.getOrionServer();
            String schema = server.schema;
            mEditTextName.setText(serverName);
            String []interconnectPart =  SHCServer.splitInterconnectUrl(serverUrl, schema + "://");
            if(interconnectPart != null &&  interconnectPart.length == 2) {
                mEditTextUrl.setText(interconnectPart[0]);
                mEditTextPath.setText(interconnectPart[1]);
            }
            else {
                mEditTextUrl.setText(serverUrl);
                mEditTextPath.setText(serverUrl);
            }
            mEditTextOrion.setText(orionUrl);
            boolean isHttps = schema.equals("https");
            mSwitchHttps.setChecked(isHttps);
            int index = computeIndex(mServerNames, serverName);
            mListView.setItemChecked(index, true);
            mCurrentSelectedServerName = serverName;
            mCurrentSelectedServerUrl = serverUrl;
            mCurrentSelectedOrionUrl = orionUrl;
        }
    }

    @Override
    public void finish() {
        // The form's fields are what get saved, whatever row was last selected.
        String  serverName = mEditTextName.getText().toString();
        String serverUrl = mEditTextUrl.getText().toString();
        String orionServer = mEditTextOrion.getText().toString();
        String interconnectPath = mEditTextPath.getText().toString();

        // An existing entry with this name is updated, and any other name is added as a new one.
        SHCServer existingServer = SHCServers.getShcServer(this,serverName);
        if(existingServer != null) {
            updateServer(serverName, serverUrl, orionServer, interconnectPath, mSwitchHttps.isChecked());
            Log.d(TAG, "Using Preferred Server Url"  + existingServer.getUrl());
            Log.d(TAG, "Using Preference Server Name " + existingServer.getName());
            Log.d(TAG, "Using Preference Orion Server Url " +  existingServer.getOrionServer());
        }
        else {
            Log.d(TAG, "Adding" + serverName + " " +serverUrl + " " + orionServer + "  " + interconnectPath);
            addServer(serverName, serverUrl, orionServer, interconnectPath, mSwitchHttps.isChecked());
        }
        // add and update both return silently on missing fields, so the lookup is repeated to make
        // sure an entry exists before it is made preferred.
        if (SHCServers.getShcServer(this, serverName) != null) {
            SHCServers.setPreferredServer(serverName, this);
        }
        String envName = OrionApi.getOrionEnvironmentName(orionServer);
        if("stage".equalsIgnoreCase(envName))  {
            // The refresh runs with the application context and reports through a callback, which
            // may arrive after this screen has closed; the callback only logs the outcome.
            ArrivalManager.getInstance().forceUpdateBeaconDepartments(SHCApplication.getContext(), success -> {
                if(success) {
                    MyHealthDebugLog.getInstance().debugProximity("SHCSettingsActivity Update departmentBeacons complete");
                } else {
                    MyHealthDebugLog.getInstance().debugProximity("SHCSettingsActivity Update departmentBeacons failed");
                }
            });
        }
        // Saving happens first, so the form fields are read while the views still exist.
        super.finish();
    }
    /**
     * The base class's load, display and state hooks are left empty or return false or null, so
     * this screen loads, packs and restores nothing through them.
     */
    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected void packInstanceState(Bundle b) {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object notes) {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle b) {

    }
}
