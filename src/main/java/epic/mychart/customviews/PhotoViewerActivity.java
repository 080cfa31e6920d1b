/*
 * Decodes the image file whose path arrived in the launching intent into a ZoomImageView, using a
 * sample size computed from the screen size, and inherits the share menu and back handling from
 * ShareAttachmentActivity. The static factories put the path, an optional display name and extra
 * flags into the intent. The parent's onCreate reads the name and path back, and then this
 * onCreate decodes the file. Any failure while decoding closes the activity.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPUtil;

import java.io.File;
import java.io.FileInputStream;

public class PhotoViewerActivity extends ShareAttachmentActivity
{
    private static final String KEY_ALLOW_DOWNLOAD = "keyallowdownload";
    private static final String KEY_IS_PATIENT_DOCUMENT = "keyispatientdocument";
    private static final String KEY_DCS_ID = "keydcsid";

    private static final int MAX_HEIGHT = 2000;
    private static final int MAX_WIDTH = 2000;

    /**
     * Passes a null name, so the parent never replaces the screen title.
     */
    public static Intent makePhotoViewerIntent(Context context, String filePath)
    {
        return makePhotoViewerIntent(context, null, filePath);
    }

    public static Intent makePhotoViewerIntent(Context context, String fileName, String filePath)
    {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra(KEY_FILE_NAME, fileName);
        intent.putExtra(KEY_FILE_PATH, filePath);
        return intent;
    }

    /**
     * Starts from the two-argument form, so no file name is set, and then adds the download,
     * patient-document and identifier extras.
     */
    public static Intent makePhotoViewerIntent(Context context, String filePath, boolean allowDownload, boolean isPatientDocument, String dcsID)
    {
        Intent intent = makePhotoViewerIntent(context, filePath);
        intent.putExtra(KEY_ALLOW_DOWNLOAD, allowDownload);
        intent.putExtra(KEY_IS_PATIENT_DOCUMENT, isPatientDocument);
        intent.putExtra(KEY_DCS_ID, dcsID);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must run first, because the parent's onCreate fills _path from the intent before the
        // decode below reads it.
        super.onCreate(savedInstanceState);
        ZoomImageView imageView = (ZoomImageView) findViewById(R.id.wp_photo_viewer_imageview);
        // The parent uses this as the share intent type, so the file is offered as an image of any
        // subtype.
        mimeType = "image/*";
        try
        {
            File file = new File(_path);
            BitmapFactory.Options bmpOptions = WPUtil.getBoundsForImage(_path);
            //Check the screen size to make sure the image is not scaled too much
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = this.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            //Find if image needs to be scaled
            int inSampleSize = WPUtil.calculateInSampleSize(bmpOptions, screenWidth, screenHeight);
            // The decoder subsamples by this factor: with 2, a 4000x3000 image decodes to
            // 2000x1500, a quarter of the pixel memory.
            bmpOptions.inSampleSize = inSampleSize;
            // Cleared so the decode below returns pixels, not just dimensions.
            bmpOptions.inJustDecodeBounds = false;
            try (FileInputStream fi = new FileInputStream(file))
            {
                Bitmap bitmap = BitmapFactory.decodeStream(fi, null, bmpOptions);
                imageView.setImageBitmap(bitmap);
            }
        }
        catch (Exception ex)
        {
            // A null path (new File throws NullPointerException), a missing file or any other
            // exception ends the screen instead of showing it half set up.
            finish();
        }
    }

    /**
     * This class saves no state and leaves the loading hooks empty, because the image is fully set
     * up in onCreate.
     */
    @Override
    protected void setupBasicLayout() {}

    @Override
    protected void displayData() {}

    @Override
    protected void doLoad() {}

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected boolean isDataReady()
    {
        return false;
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_photo_viewer;
    }


    @Override
    protected void packInstanceState(Bundle bundle) {}

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle bundle) {}

    @Override
    protected boolean unpackNonConfigurationInstance(Object object)
    {
        return false;
    }
}
