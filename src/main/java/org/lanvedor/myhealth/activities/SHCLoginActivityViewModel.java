package org.lanvedor.myhealth.activities;

import androidx.lifecycle.ViewModel;

/**
 * Holds state for the login activity.
 */
public class SHCLoginActivityViewModel extends ViewModel {

    // ====================
    // region Variables

    private boolean mFirstStart;

    // endregion Variables

    // ====================
    // region Public Interface

    /**
     * Starts in the first start state.
     */
    public SHCLoginActivityViewModel() {
        // A ViewModel outlives configuration changes, so once cleared the flag stays false across
        // rotation, and a fresh instance starts true again.
        mFirstStart = true;
    }

    /**
     * Is this the first time the Login Activity has been started.
     *
     * @return True if the activity is starting for the first time. False otherwise.
     */
    public boolean isFirstStart()
    {
        return mFirstStart;
    }

    /**
     * Sets the first start state
     *
     * @param firstStart True if this is the first start. False otherwise.
     */
    public void setFirstStart(boolean firstStart)
    {
        mFirstStart = firstStart;
    }


    // endregion Public Interface
}
