/*
 * Static factories for the Intent objects that hand taking, picking, viewing and saving files to
 * other apps. Each builder sets the action, the openable category where content is picked or
 * created, and the MIME type limits. Type and extra details are set directly or through
 * WPAndroidAPI helpers. Nothing is started here; the caller launches the intent and reads the
 * result.
 */
package epic.mychart.utilities;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

/**
 * Builds the intents used to take, pick, view and save files with other apps.
 */
public abstract class WPIntent
{
    /**
     * @param output where the camera app writes the photo
     */
    public static Intent getTakeImageIntent(Uri output)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full image to this uri, so the uri must be
        // one the camera app can write to.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    /** Picks one image stored on the device. */
    public static Intent getPickImageIntent()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        WPAndroidAPI.setMimeTypesForImage(intent, null);
        WPAndroidAPI.putExtraLocalOnly(intent, true);
        return intent;
    }

    /** Picks one image or PDF document stored on the device. */
    public static Intent getPickImageAndDocIntent()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The type is left as any so that EXTRA_MIME_TYPES can narrow the choice to several types
        // at once: images and PDFs.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        WPAndroidAPI.putExtraLocalOnly(intent, true);
        return intent;
    }

    /**
     * @param maxSize the largest video, in bytes, the camera app may record
     */
    public static Intent getTakeVideoIntent(long maxSize)
    {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A limit of zero or less means no size limit is passed.
        if (maxSize > 0)
        {
            WPAndroidAPI.putExtraSizeLimit(intent, maxSize);
        }
        return intent;
    }

    /**
     * @param mimeTypes the video types allowed, or null for any
     */
    public static Intent getPickVideoIntent(String[] mimeTypes)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty array is treated the same as null and falls back to any video type.
        if (mimeTypes != null && mimeTypes.length > 0)
        {
            WPAndroidAPI.setMimeTypesForVideo(intent, mimeTypes);
        }
        else
        {
            intent.setType("video/*");
        }
        WPAndroidAPI.putExtraLocalOnly(intent, true);
        return intent;
    }

    /**
     * The file picker a web page's file input asks for, with the types it accepts.
     */
    public static Intent getFileChooserIntent(WebChromeClient.FileChooserParams params)
    {
        Intent intent = null;
        if (params != null)
        {
            // createIntent builds the picker from the page's accepted types.
            intent = params.createIntent();
        }
        // With no params, or if createIntent returns null, any openable file may be picked.
        if (intent == null)
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        return intent;
    }

    /**
     * Opens the uri in another app.
     *
     * @param uri      the content to show
     * @param mimeType its type, or null to let the system work it out
     */
    public static Intent getViewIntent(Uri uri, String mimeType)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType != null)
        {
            intent.setDataAndType(uri, mimeType);
        }
        else
        {
            intent.setData(uri);
        }
        // Grants the receiving app read access, which a content uri of this app needs to be opened
        // elsewhere.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Lets the user choose where to create a document.
     *
     * @param fileName the suggested name
     * @param mimeType the type of the document
     */
    public static Intent createFile(String fileName, String mimeType)
    {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null type falls back to any type.
        intent.setType(mimeType == null ? "*/*" : mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        return intent;
    }
}
