package epic.mychart.insurance;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.general.CustomStrings;

/**
 * The activity that will display detailed insurance information
 */
public class CoverageDetailsActivity extends TitledMyChartActivity {
    /**
     * These keys are shared with IDCardFragment's arguments bundle.
     */
    protected static final String COVERAGE_ID_BUNDLE_KEY = "coverageId";
    protected static final String COVERAGE_ID_CARD_HTML_BUNDLE_KEY = "htmlContent";

    /**
     * Extras read in doLoad. The ID-card HTML may be absent, in which case the fragment fetches it
     * by id.
     */
    public static final String EXTRA_COVERAGE_ID = "epic.mychart.insurance.EXTRA_COVERAGE_ID";
    public static final String EXTRA_COVERAGE_ID_CARD = "epic.mychart.insurance.EXTRA_COVERAGE_ID_CARD";

    private String coverageId;
    private String idCardHTML;

    private boolean pagerReady;

    /**
     * Sets the coverage id and display card data from the intent
     */
    @Override
    protected void doLoad() {
        Intent intent = getIntent();

        coverageId = intent.getStringExtra(EXTRA_COVERAGE_ID);
        idCardHTML = intent.getStringExtra(EXTRA_COVERAGE_ID_CARD);
        displayData();
    }

    /**
     * Puts extras into the bundle
     * @param toSave the bundle to attach extras to
     */
    @Override
    protected void packInstanceState(Bundle toSave) {
        // Only the id is saved. The HTML survives configuration changes through
        // packNonConfigurationInstance instead.
        toSave.putString(COVERAGE_ID_BUNDLE_KEY, coverageId);
    }

    /**
     * Retrieves relevant data from the bundle
     * @param savedInstanceState bundle of saved data
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        coverageId = savedInstanceState.getString(COVERAGE_ID_BUNDLE_KEY);
    }

    /**
     * Restores the idCardHTML from the previous instance if it exists
     * @param prevInstance the instance to look into
     * @return whether the content was restored from the previous instance
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object prevInstance) {
        boolean contentFromInstance;
        if(prevInstance != null) {
            // The previous instance is what packNonConfigurationInstance returned, which is the
            // card HTML string.
            idCardHTML = (String) prevInstance;
            contentFromInstance = true;
        }
        else {
            contentFromInstance = false;
        }

        return contentFromInstance;
    }

    /**
     * Sets the screen title.
     */
    @Override
    protected void setupBasicLayout() {
        // Set the title.
        String title = CustomStrings.get(this, CustomStrings.StringType.InsuranceTitle);
        this.setTitle(title);
    }

    /**
     * Sets up the view pager with the fragments for each view
     */
    @Override
    protected void displayData() {
        // Configure the viewpager from the adapter
        CoverageDetailsAdapter ida = new CoverageDetailsAdapter(getSupportFragmentManager(), coverageId, idCardHTML);
        ViewPager vp = (ViewPager) findViewById(R.id.wp_coverageDetailsPager);
        vp.setAdapter(ida);

        // Read back by isDataDisplayed.
        pagerReady = true;
    }

    /*
    ** Abstract override methods
     */

    /**
     * @return whether the data has been configured or not
     */
    @Override
    protected boolean isDataDisplayed() {
        return pagerReady;
    }

    /**
     * @return whether the data has been loaded or not
     */
    @Override
    protected boolean isDataReady() {
        // Ready once an id is known, because the HTML is optional.
        return coverageId != null;
    }

    /**
     * @return the resource that will be used to create this layout
     */
    @Override
    protected int layoutID() {
        return R.layout.wp_coveragedetails;
    }

    /**
     * @return any configuration specific data that has been loaded for the screen
     */
    @Override
    protected Object packNonConfigurationInstance() {
        return idCardHTML;
    }
}
