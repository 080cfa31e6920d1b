/*
 * Handles the result of one feature's image download. On success the bitmap is stored in the
 * feature and saved in the activity's image directory. Success and failure both report completion
 * to the activity, and neither does anything once the activity is finishing.
 */
package epic.mychart.springboard;

import android.graphics.Bitmap;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.open.IWPCustomFeature;
import epic.mychart.utilities.WPAsyncListener;

/**
 * Stores a downloaded feature image and tells the activity when the download has finished.
 */
public class FeatureImageListener extends WPAsyncListener<Bitmap>
{
    private final IWPCustomFeature feature;
    private final MainActivity activity;
    public FeatureImageListener(MainActivity sbActivity,
                                IWPCustomFeature el)
    {
        feature = el;
        activity = sbActivity;
    }

    @Override
    public void onTaskCompleted(Bitmap b)
    {
        // Skipped while finishing, so a closing activity neither writes the image nor refreshes
        // its display.
        if (!activity.isFinishing())
        {
            WPSpringboardUtil.setFeatureImage(feature, b, activity.getFeatureImageDir());
            activity.completeImageAndDisplayDataIfDone();
        }
    }

    @Override
    public void onTaskFailed(WPCallInformation callInfo)
    {
        if (!activity.isFinishing())
        {
            // A failed download is still reported as done, so the activity's completion check runs
            // for it just as for a success.
            activity.completeImageAndDisplayDataIfDone();
        }
    }
}
