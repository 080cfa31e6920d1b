package org.lanvedor.myhealth.futureappointmentviews.listeners;

import android.view.View;

import org.lanvedor.myhealth.futureappointmentviews.SHCBaseSectionView;

/**
 * No-op defaults for both button callbacks, so subclasses override only the ones they handle.
 */
public class BaseViewListener implements SHCBaseSectionView.ButtonClickedListener
{
    //region onButtonClick
    @Override
    public void onButtonClick(View v)
    {
        /* Meant to be overridden */
    }
    //endregion

    //region onSecondaryButtonClick
    @Override
    public void onSecondaryButtonClick(View secondaryButton)
    {
        /* Meant to be overridden */
    }
    //endregion
}
