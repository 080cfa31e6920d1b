package epic.mychart.springboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import epic.mychart.general.CustomStrings;
import epic.mychart.open.IWPCustomFeature;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * A utility class for any springboard operations.
 */
final class WPSpringboardUtil
{
    /**
     * This is a util class.
     */
    private WPSpringboardUtil()
    {
        // Do nothing.
    }


    /**
     * Sets the feature image for the given feature.
     *
     * @param feature The feature for which to set the image.
     * @param image   The bitmap which represents the feature.
     * @param dir     The directory in which to save to image.
     */
    public static void setFeatureImage(IWPCustomFeature feature, Bitmap image, File dir)
    {
        // The feature keeps the bitmap even if saving below fails.
        feature.setFeatureImage(image);

        String imageName = keyFromUrl(feature.getImageUrl());
        File outputFile = new File(dir, imageName);

        ByteArrayInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try
        {
            outputStream = new ByteArrayOutputStream();

            // Write the bitmap to a stream to be stored.
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            // Store the bitmap to a file.
            inputStream = new ByteArrayInputStream(outputStream.toByteArray());

            // Store the file.
            WPDeviceUtil.writeToFile(inputStream, outputFile);

            // Remember the versioning for the image.
            Storage.setApplicationInteger(imageName, feature.getImageVersion());
        }
        catch (Throwable t)
        {
            // Do nothing.
        }
        finally
        {
            WPUtil.closeCloseable(inputStream);
            WPUtil.closeCloseable(outputStream);
        }
    }

    /**
     * Loads the image for the given feature. If the image is not stored or the stored image is older
     * than the requested version it will return false, otherwise the feature will have the feature image
     * loaded into it.
     *
     * @param feature The feature to populate with the stored image.
     * @param dir     The directory in which to find the image.
     *
     * @return True if the feature image was successfully loaded, false otherwise.
     */
    public static boolean loadImage(IWPCustomFeature feature, File dir)
    {
        // If there is no image to load, lets return true so that nothing will happen.
        if (WPString.isNullOrEmpty(feature.getImageUrl()))
        {
            return true;
        }

        String fileName = keyFromUrl(feature.getImageUrl());
        File imageToLoad = new File(dir, fileName);

        // Check that the stored version of the image is not older than the requested version.
        if (imageToLoad.exists() &&
                feature.getImageVersion() <= Storage.getApplicationInteger(fileName, 0))
        {
            feature.setFeatureImage(BitmapFactory.decodeFile(imageToLoad.getPath()));

            // Verify the image was formatted correctly.
            return feature.getFeatureImage() != null;
        }

        return false;
    }

    /**
     * Loads the image at the url specified in the feature into the feature.
     *
     * @param feature  The feature to populate with the downloaded image.
     * @param listener The listener that will be notified when the image finishes downloading.
     */
    public static void downloadImage(IWPCustomFeature feature, WPAsyncListener<Bitmap> listener)
    {
        // Create the task and attempt to download the image.
        WPAsyncTask<Bitmap> task = new WPAsyncTask<>(listener);
        task.getImageFromUrl(feature.getImageUrl());
    }


    /**
     * Creates a valid key that is unique to the given url.
     */
    private static String keyFromUrl(String url)
    {
        return CustomStrings.getOrgID().concat("^").concat(url.replaceAll("\\p{Punct}", "_"));
    }
}
