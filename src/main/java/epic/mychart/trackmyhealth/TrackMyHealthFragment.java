/*
 * Shows a flowsheet list inside this fragment's child container and swaps in a flowsheet detail
 * fragment when the list reports either a user selection or a single active flowsheet. Both child
 * fragments are looked up by tag before being created, so a fragment the child manager restored
 * after recreation is reused rather than duplicated. User selections push a back stack entry so
 * Back returns to the list, while the single-flowsheet path replaces the list without one. When
 * the hosting activity is finishing, onPause removes both children and onDestroy clears the
 * flowsheet readings kept in Session.
 */
package epic.mychart.trackmyhealth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.googlefit.GoogleFitInfo;
import epic.mychart.utilities.Session;

import java.util.HashMap;

public class TrackMyHealthFragment extends MyChartFragment implements FlowsheetListFragment.IOnHasOneActiveFlowsheet
{
    private static final String TAG_FLOWSHEET_LIST = "TrackMyHealthActivity#TAG_FLOWSHEET_LIST";
    private static final String TAG_FLOWSHEET_DETAIL = "TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL";

    private FlowsheetListFragment _flowsheetListFragment;
    private FlowsheetDetailFragment _flowsheetDetailFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.track_myhealth_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // Looking up by tag first picks up a list fragment the child manager restored after a
        // configuration change, instead of building a second one.
        _flowsheetListFragment = (FlowsheetListFragment) fragmentManager.findFragmentByTag(TAG_FLOWSHEET_LIST);
        if (_flowsheetListFragment == null)
        {
            _flowsheetListFragment = FlowsheetListFragment.newInstance();
        }

        if (!_flowsheetListFragment.isAdded())
        {
            _flowsheetDetailFragment = (FlowsheetDetailFragment) fragmentManager.findFragmentByTag(TAG_FLOWSHEET_DETAIL);
            // The list is only added when no detail fragment is attached, so a restored detail
            // screen in fragment_holder is not covered by a fresh list.
            if (_flowsheetDetailFragment == null || !_flowsheetDetailFragment.isAdded())
            {
                fragmentManager.beginTransaction()
                    .add(R.id.fragment_holder, _flowsheetListFragment, TAG_FLOWSHEET_LIST)
                .commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // isFinishing separates a real exit from a configuration change, so cached readings
        // survive rotation but are dropped when the activity goes away.
        if (requireActivity().isFinishing())
        {
            Session.clearFlowsheetReadings();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (requireActivity().isFinishing()) {
            if (_flowsheetListFragment != null) {
                // Removal only happens when finishing, and each child gets its own transaction, so
                // a null reference for one does not block removing the other.
                getChildFragmentManager().beginTransaction().remove(_flowsheetListFragment).commit();
            }
            if (_flowsheetDetailFragment != null) {
                getChildFragmentManager().beginTransaction().remove(_flowsheetDetailFragment).commit();
            }
        }
    }

    @Override
    public void oneActiveFlowsheet(@NonNull Flowsheet flowsheet, @Nullable GoogleFitInfo googleFitInfo, @Nullable HashMap<Integer, String> rowNamesMap,
                                   @Nullable HashMap<Integer, Integer> decimalMap, @Nullable HashMap<Integer, String> unitMap, boolean trySignInGoogleFit)
    {
        // The single-flowsheet path adds no back stack entry, so Back does not bring back the list
        // that the detail replaces.
        replaceFlowsheet(flowsheet, googleFitInfo, rowNamesMap, decimalMap, unitMap, trySignInGoogleFit, false);
    }

    @Override
    public void selectFlowsheet(@NonNull Flowsheet flowsheet) {
        // A user pick passes no extra maps and records a back stack entry, so popping it restores
        // the list.
        replaceFlowsheet(flowsheet, null, null, null, null, false, true);
    }

    private void replaceFlowsheet(@NonNull Flowsheet flowsheet, @Nullable GoogleFitInfo googleFitInfo, @Nullable HashMap<Integer, String> rowNamesMap,
                                  @Nullable HashMap<Integer, Integer> decimalMap, @Nullable HashMap<Integer, String> unitMap, boolean trySignInGoogleFit, boolean shouldAddToBackstack)
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        _flowsheetDetailFragment = (FlowsheetDetailFragment) fragmentManager.findFragmentByTag(TAG_FLOWSHEET_DETAIL);
        // A detail fragment found by tag is reused as is, so the flowsheet and maps passed to this
        // call only take effect when a new fragment is built.
        if (_flowsheetDetailFragment == null) {
            _flowsheetDetailFragment = FlowsheetDetailFragment.newInstance(flowsheet, googleFitInfo, rowNamesMap, decimalMap, unitMap, trySignInGoogleFit, shouldAddToBackstack);
        }
        // Skipping an already added fragment avoids replacing the holder with the same fragment
        // again and stacking a duplicate back stack entry.
        if (!_flowsheetDetailFragment.isAdded()) {
            if (shouldAddToBackstack) {
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_holder, _flowsheetDetailFragment, TAG_FLOWSHEET_DETAIL)
                        .addToBackStack(null)
                        .commit();
            } else {
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_holder, _flowsheetDetailFragment, TAG_FLOWSHEET_DETAIL)
                        .commit();
            }
        }

        // Release the reference to the list fragment
        _flowsheetListFragment = null;
    }
}
