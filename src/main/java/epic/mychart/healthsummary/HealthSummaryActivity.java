package epic.mychart.healthsummary;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

/**
 * This is an activity that helps display all Health Summary Tabs
 * it sets up what tabs are included
 */
public class HealthSummaryActivity extends TitledMyChartActivity{

    /**
     * Used by the tab host to display the fragment of the selected tab.
     */
    FragmentManager fragmentManager;
    private FragmentTabHost mTabHost; //tab holder
    private String currentTab = ""; //used to restore the current tab

    /**
     * Each name is the tab tag, the label shown and the key for the tab icon, so renaming one also
     * stops an earlier saved tab tag from matching.
     */
    private String ALLERGIES = "Allergies";
    private String IMUNIZATIONS = "Immunizations";
    private String HEALTHISSUES = "Health Issues";


    /**
     * Setups up the tabhost and calls {@link #tabSetup() tabSetup} to initialize the tabs,
     * then restores the previously selected tab if there is one.
     * @param savedInstanceState saved information
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, fragmentManager, android.R.id.tabcontent);

        // Tabs can only be added after setup() has given the host its fragment manager and content
        // container.
        tabSetup();
          // currentTab is only non-empty when a tab tag was saved and unpacked, so a fresh start
          // keeps the host's default first tab.
          if(!WPString.isNullOrEmpty(currentTab))
              mTabHost.setCurrentTabByTag(currentTab);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    @Override
    protected void packInstanceState(Bundle savedInstanceState) {
        // The "CurrentTab" key must match the one read in unpackInstanceState.
        savedInstanceState.putString("CurrentTab", mTabHost.getCurrentTabTag());
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        currentTab = savedInstanceState.getString("CurrentTab");
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }
    @Override
    protected boolean isDataReady() {
        return false;
    }
    @Override
    protected void displayData() {

    }

    @Override
    public void doLoad(){
        super.doLoad();
    	addButtons();
        shcNavDrawerSetUp();
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    /**
     * instead of using setContentView use layoutID instead
     * @return layout file to be used
     */
    @Override
    protected int layoutID() {
        return R.layout.healthsummary;
    }

    /**
     * sets up default layout stuff, including the title, and ActionBar
     */
    @Override
    protected void setupBasicLayout() {
        shc_enableHome();
        setTitle(CustomStrings.get(this, CustomStrings.StringType.HealthSummaryTitle));
    }

    /**
    * Adds a tab for each enabled Health Summary feature.
    * Calls {@link #createTabView(android.content.Context, String) } to setup each tab and
    * adds them to the layout.
    */

    private void tabSetup(){
            // The feature keys differ from the tab names, and a disabled feature leaves its tab
            // and tag out entirely.
            if (WPUtil.isFeatureEnabled("ALLERGIES")) {
                View tabView = createTabView(mTabHost.getContext(), ALLERGIES);
                TabHost.TabSpec spec = mTabHost.newTabSpec(ALLERGIES).setIndicator(tabView);
                mTabHost.addTab(spec, AllergiesFragment.class, null);
            }
            if (WPUtil.isFeatureEnabled("IMMUNIZATIONS")) {
                View tabView = createTabView(mTabHost.getContext(), IMUNIZATIONS);
                TabHost.TabSpec spec = mTabHost.newTabSpec(IMUNIZATIONS).setIndicator(tabView);
                mTabHost.addTab(spec, ImmunizationsFragment.class, null);
            }
            if (WPUtil.isFeatureEnabled("HEALTHISSUES")) {
                View tabView = createTabView(mTabHost.getContext(), HEALTHISSUES);
                TabHost.TabSpec spec = mTabHost.newTabSpec(HEALTHISSUES).setIndicator(tabView);
                mTabHost.addTab(spec, HealthIssuesFragment.class, null);
            }

        // This runs after all addTab calls so that every indicator gets the same background; a tab
        // added later would keep its default.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#4d5357"));
        }
        // The listener is set after the tabs are added, so the automatic selection during addTab
        // never overwrites a restored currentTab.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String tabId) {
                currentTab = tabId;
            }});
    }

    /**
     * Displays the patient's name as the actionbar title, with a sub title
     */
    @Override
    protected void shcSetupTitle() {
        // The cast throws ClassCastException if the session value is not a String.
        getSupportActionBar().setTitle((String) Session.get("sPatientName"));
        getSupportActionBar().setSubtitle("HealthSummary");
    }

/**
 * Creates a single tab to be added to the tab bar
 * @param context context of the tabhost
 * @param tabName name to identify the tab
 * @return the actual tab view created for the tab
 */
private View createTabView(final Context context, final String tabName) {
    View view = LayoutInflater.from(context).inflate(R.layout.shc_tabs, null);
    ImageView tv = (ImageView) view.findViewById(R.id.tabsImage);
    // A name matching none of the three keeps whatever image the shc_tabs layout sets.
    if(tabName.equalsIgnoreCase(ALLERGIES))
        tv.setImageResource(R.drawable.allergies_tab);
    if(tabName.equalsIgnoreCase(IMUNIZATIONS))
        tv.setImageResource(R.drawable.immunizations_tab);
    if(tabName.equalsIgnoreCase(HEALTHISSUES))
        tv.setImageResource(R.drawable.healthissues_tab);
    TextView textTab = ((TextView)view.findViewById(R.id.tabsText));
    textTab.setText(tabName);
    return view;
    }
}
