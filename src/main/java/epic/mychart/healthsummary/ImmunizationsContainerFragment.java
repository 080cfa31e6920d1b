/*
 * Hosts the immunizations list by swapping an ImmunizationsFragment into itself, without
 * animation, once per instance. setRetainInstance(true) keeps this instance, and with it
 * mIsViewInited, across configuration changes. Because of that, a later onActivityCreated skips
 * initView and does not push a second list on top of the first.
 */
package epic.mychart.healthsummary;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import epic.mychart.android.library.R;
import epic.mychart.fragments.BaseContainerFragment;

/**
 * Contains the immunizations list fragment
 */
public class ImmunizationsContainerFragment extends BaseContainerFragment {

    /**
     * Set on the first onActivityCreated so that initView runs only once for this retained
     * instance.
     */
    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ImmunizationsContainer", "****** onCreateView *********");
        setRetainInstance(true);
        return inflater.inflate(R.layout.base_container_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("ImmunizationsContainer", "****** onActivityCreated *********");
        if(!mIsViewInited) {
            mIsViewInited = true;
            initView();
        }
    }

    private void initView(){
        Log.d("ImmunizationsContainer", "********* initView *********");
        ImmunizationsFragment immunizationsFragment = new ImmunizationsFragment();
        boolean animate = false;
        replaceFragment(immunizationsFragment, animate);
    }

}
