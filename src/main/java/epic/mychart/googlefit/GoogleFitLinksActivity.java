/*
 * Hosts the screen that manages this device's Google Fit connection. makeIntent packs the settings
 * and the per-row names, decimals and units into the intent, and setupBasicLayout hands them to
 * one GoogleFitLinksFragment, which holds all state. Back and up both go through onBackPressed,
 * which first lets the fragment run a sync after a new link. The base class's data and state hooks
 * are left empty because the fragment loads and keeps everything.
 */
package epic.mychart.googlefit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.util.HashMap;

/**
 * Hosts GoogleFitLinksFragment: the Google Fit connection of the patient on this device, its rows
 * and the patient's other linked devices. Leaving right after a new link syncs first.
 */
public class GoogleFitLinksActivity extends TitledMyChartActivity
{
    /**
     * The extra keys carry the class name as a prefix so they stay unique within the intent.
     */
    private static final String EXTRA_GOOGLE_FIT_INFO = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#EXTRA_GOOGLE_FIT_INFO";
    private static final String EXTRA_ROW_NAMES = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#EXTRA_ROW_NAMES";
    private static final String EXTRA_DECIMALS = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#EXTRA_DECIMALS";
    private static final String EXTRA_UNITS = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#EXTRA_UNITS";
    private static final String EXTRA_TRY_SIGN_IN = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#EXTRA_TRY_SIGN_IN";
    private static final String TAG_LINKS = "GoogleFitLinksActivity#TAG_LINKS";

    private GoogleFitLinksFragment _linksFragment;

    public static Intent makeIntent(Context context, GoogleFitInfo googleFitInfo, HashMap<Integer, String> rowNames,
                                    HashMap<Integer, Integer> decimals, HashMap<Integer, String> units, boolean trySignIn)
    {
        Intent intent = new Intent(context, GoogleFitLinksActivity.class);
        // GoogleFitInfo travels as a Parcelable. The HashMaps go as Serializable extras and are
        // cast back when read.
        intent.putExtra(EXTRA_GOOGLE_FIT_INFO, googleFitInfo);
        intent.putExtra(EXTRA_ROW_NAMES, rowNames);
        intent.putExtra(EXTRA_DECIMALS, decimals);
        intent.putExtra(EXTRA_UNITS, units);
        intent.putExtra(EXTRA_TRY_SIGN_IN, trySignIn);
        return intent;
    }

    @Override
    protected int layoutID()
    {
        return R.layout.nav_drawer_host_activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setupBasicLayout()
    {
        setTitle(R.string.wp_track_my_health_manage_connections);
        shc_enableHome();

        // After recreation, the fragment manager restores the fragment under this tag. Reusing it
        // avoids adding a second copy built from the intent.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(TAG_LINKS);
        if (existing instanceof GoogleFitLinksFragment)
        {
            _linksFragment = (GoogleFitLinksFragment) existing;
            return;
        }
        Intent intent = getIntent();
        // The casts are unchecked, and a missing extra reaches newInstance as null.
        _linksFragment = GoogleFitLinksFragment.newInstance(
                (GoogleFitInfo) intent.getParcelableExtra(EXTRA_GOOGLE_FIT_INFO),
                (HashMap<Integer, String>) intent.getSerializableExtra(EXTRA_ROW_NAMES),
                (HashMap<Integer, Integer>) intent.getSerializableExtra(EXTRA_DECIMALS),
                (HashMap<Integer, String>) intent.getSerializableExtra(EXTRA_UNITS),
                intent.getBooleanExtra(EXTRA_TRY_SIGN_IN, false));
        getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment, _linksFragment, TAG_LINKS).commit();
    }

    @Override
    public void onBackPressed()
    {
        // A link made here is synced once before leaving, so its readings show on return.
        if (_linksFragment != null && _linksFragment.isAdded() && _linksFragment.shouldForceSync())
        {
            _linksFragment.doManualSync(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Up goes through onBackPressed, so it too runs the forced sync.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance)
    {
        // No retained object or saved state is kept here; the fragment manager restores the
        // fragment itself.
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle instanceState)
    {
    }

    @Override
    protected void packInstanceState(Bundle instanceState)
    {
    }

    @Override
    protected boolean isDataReady()
    {
        // The data checks answer false, and displayData and doLoad do nothing, because the
        // fragment loads and shows the content.
        return false;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected void displayData()
    {
    }

    @Override
    protected void doLoad()
    {
    }
}
