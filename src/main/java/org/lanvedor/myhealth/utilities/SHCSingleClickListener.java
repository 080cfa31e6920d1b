package org.lanvedor.myhealth.utilities;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener with a configurable timeout such that no more than two consecutive clicks can occur within the
 * timeout of each other. Forces the user to wait a threshold (default 1 seconds) before processing further inputs.
 */
public abstract class SHCSingleClickListener implements View.OnClickListener
{
    // 1 second.
    private static final int DEFAULT_CLICK_TIMEOUT = 1000;
    /**
     * Minimum gap in milliseconds between accepted clicks.
     */
    private final int mMinTimeBetweenClicks;

    private long mLastClickTime;

    public SHCSingleClickListener()
    {
        this(DEFAULT_CLICK_TIMEOUT);
    }

    public SHCSingleClickListener(int minTimeBetweenClicks)
    {
        mMinTimeBetweenClicks = minTimeBetweenClicks;
        mLastClickTime = 0;
    }

    @Override
    public void onClick(View v)
    {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot reopen or extend the
        // window.
        long thisClickTime = SystemClock.elapsedRealtime();
        if ((thisClickTime - mLastClickTime) < mMinTimeBetweenClicks)
        {
            return;
        }

        // Only accepted clicks move the reference time, so dropped clicks do not extend the wait.
        // With clicks at t, t+600 and t+1100 under the default, the second is dropped and the
        // third is accepted.
        mLastClickTime = thisClickTime;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
