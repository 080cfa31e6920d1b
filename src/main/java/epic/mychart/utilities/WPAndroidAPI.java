package epic.mychart.utilities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A collection of wrappers for Android API calls.
 */
public class WPAndroidAPI {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset UTF_16 = StandardCharsets.UTF_16;
    public static final Charset US_ASCII = StandardCharsets.US_ASCII;

    /**
     * Sets the alpha of a view.
     * @param view The view to change
     * @param newAlpha The alpha to set the view to
     */
    public static void setAlpha(View view, float newAlpha) {
        view.setAlpha(newAlpha);
    }

    /**
     * Sets the alpha of an ImageView.
     * @param imageView The ImageView to change
     * @param newAlpha A value within [0, 255] to set the alpha to
     */
    public static void setAlpha(ImageView imageView, int newAlpha) {
        // Takes an integer alpha in [0, 255], unlike the float overload for views.
        imageView.setImageAlpha(newAlpha);
    }

    /**
     * Sets the background of a view.
     * @param view The view to change
     * @param drawable What to change the background to
     */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Copies a string to the clipboard.
     * @param activity The activity performing the copy
     * @param text What to copy to the clipboard
     * @param hint The label for the clip
     */
    public static void copyStringToClipboard(Activity activity, String text, String hint) {
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData content = ClipData.newPlainText(hint, text);
        clipboard.setPrimaryClip(content);
    }

    /**
     * Queries a content provider and returns a Cursor.
     * @param activity The activity to use for querying
     * @param uri The URI to query
     * @param projection A list of column names
     * @param selection An SQL statement for matching
     * @param selectionArgs A list of selection arguments
     * @param sortOrder An SQL statement for ordering
     * @return A Cursor, or null if the query gets nothing
     */
    public static Cursor getCursor(Activity activity, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        CursorLoader loader = new CursorLoader(activity, uri, projection, selection, selectionArgs, sortOrder);
        // Despite the name, loadInBackground runs the query on the calling thread.
        return loader.loadInBackground();
    }

    /**
     * Attempts to format a string as a phone number.
     * @param contactNum A string to format as a phone number
     * @return The formatted phone number
     */
    public static CharSequence formatNumber(Editable contactNum) {
        // Formatting characters are stripped first, then the number is formatted for the app
        // locale's country. PhoneNumberUtils returns null when it cannot format.
        return PhoneNumberUtils.formatNumber(PhoneNumberUtils.normalizeNumber(contactNum.toString()), WPLocale.getLocale().getCountry());
    }

    /**
     * Gets the size of the display.
     * @param display The display to get the size of
     * @param point The point object to set the size of
     */
    public static void getSize(Display display, Point point) {
        display.getSize(point);
    }

    /**
     * Animates the color of some drawable.
     * @param actionBar Unused
     * @param drawable The drawable to change the color of
     * @param currentAnim An existing animation to replace, if possible
     * @param newColor The color to change the drawable to
     * @param duration Unused
     * @param animDur How long the animation should run for, in milliseconds
     * @return The Animator used for the animation
     */
    public static ObjectAnimator animateActionBarBackground(ActionBar actionBar, ColorDrawable drawable, ObjectAnimator currentAnim, int newColor, int duration, long animDur) {
        // actionBar and duration are not used; animDur sets the length.
        ObjectAnimator newAnim = WPAnimations.animateActionBarBackground(drawable, currentAnim, newColor, animDur);
        // The returned animator is already started.
        newAnim.start();
        return newAnim;
    }

    /**
     * Animates the color of some drawable.
     * @param view The view to change the color of
     * @param currentColor The current color of the drawable
     * @param newColor The color to change the drawable to
     * @param currentAnim An existing animation to replace, if possible
     * @param duration How long the animation should run for, in milliseconds
     * @return The Animator used for the animation
     */
    public static ObjectAnimator animateViewBackground(View view, int currentColor, int newColor, ObjectAnimator currentAnim, long duration) {
        ObjectAnimator newAnim = WPAnimations.animateViewBackground(view, currentAnim, newColor, currentColor, duration);
        newAnim.start();
        return newAnim;
    }

    /**
     * Loads a drawable from some context.
     * @param context The context to load the drawable from
     * @param resourceId The resource ID for the drawable to load
     * @return The Drawable loaded from the specified context
     */
    public static Drawable getDrawable(Context context, int resourceId) {
        return context.getDrawable(resourceId);
    }

    /**
     * Copies a byte array with the requested new length.
     * @param oldArr The array to copy
     * @param newSize How many elements are to be in the copy array
     * @return The newly created array
     */
    public static byte[] copyOf(byte[] oldArr, int newSize) {
        // Shorter lengths truncate and longer ones pad with zeros, e.g. [1,2,3] with 5 gives
        // [1,2,3,0,0].
        return Arrays.copyOf(oldArr, newSize);
    }

    /**
     * Copies an int array with the requested new length.
     * @param oldArr The array to copy
     * @param newSize How many elements are in the copy array
     * @return The newly created array
     */
    public static int[] copyOf(int[] oldArr, int newSize) {
        return Arrays.copyOf(oldArr, newSize);
    }

    /**
     * Writes a stream to some other stream as a base-64 string.
     * @param inputStream The stream to read from
     * @param outputStream The stream to write to
     * @throws CharacterCodingException If the stream write results in bad characters
     * @throws IOException If the stream write fails
     */
    public static void writeStreamAsBase64(ByteArrayOutputStream inputStream, OutputStream outputStream) throws CharacterCodingException, IOException {
        // NO_WRAP writes the base-64 text without line breaks.
        OutputStream convertStream = new Base64OutputStream(outputStream, Base64.NO_WRAP);
        inputStream.writeTo(convertStream);
        convertStream.close();
    }

    /**
     * Reads a stream into another stream and then maps all bytes read to base-64.
     * @param inputStream The stream to read from
     * @param outputStream The stream to write to
     * @throws CharacterCodingException If the stream read results in bad characters
     * @throws IOException If the stream read fails
     */
    public static void readStreamAsBase64(InputStream inputStream, OutputStream outputStream) throws CharacterCodingException, IOException {
        byte[] arr = new byte[1023];
        OutputStream convertStream = new Base64OutputStream(outputStream, Base64.NO_WRAP);
        int count;
        // Loops until read() returns -1 at end of stream. A read of zero bytes keeps looping.
        while ((count = inputStream.read(arr)) > -1) {
            convertStream.write(arr, 0, count);
        }
        convertStream.close();
    }

    /**
     * Puts a size limit into the request intent.
     * @param intent The request intent to add the size limit onto
     * @param limit The size limit to add to the intent
     */
    public static void putExtraSizeLimit(Intent intent, long limit) {
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, limit);
    }

    /**
     * Puts a local only flag into the request intent.
     * @param intent The request intent to add the local only flag onto
     * @param localOnly Whether or not the intent should only check for items stored locally
     */
    public static void putExtraLocalOnly(Intent intent, boolean localOnly) {
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);
    }

    /**
     * Puts MIME type restrictions onto the request intent.
     * @param intent The request intent to add the MIME types onto
     * @param mimeTypes A list of MIME types to allow
     */
    public static void setMimeTypesForImage(Intent intent, String[] mimeTypes) {
        if (mimeTypes != null && mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        // setType clears any data URI already set on the intent.
        intent.setType("image/*");
    }

    /**
     * Puts MIME type restrictions onto the request intent.
     * @param intent The request intent to add the MIME types onto
     * @param mimeTypes A list of MIME types to allow
     */
    public static void setMimeTypesForVideo(Intent intent, String[] mimeTypes) {
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.setType("video/*");
    }

    public static Bitmap shc_extractThumbnail(Bitmap image) {
        // The target size equals the source size, so no content is cropped away.
        return ThumbnailUtils.extractThumbnail(image, image.getWidth(), image.getHeight());
    }

    public enum WPLayerType {
        SOFTWARE_LAYER,
        HARDWARE_LAYER,
        NONE;

        /**
         * Takes no arguments, so it does not clash with the static Enum.valueOf(String). Maps each
         * constant to its View layer type.
         */
        public int valueOf() {
            switch (this) {
                case NONE :
                    return View.LAYER_TYPE_NONE;
                case HARDWARE_LAYER :
                    return View.LAYER_TYPE_HARDWARE;
                case SOFTWARE_LAYER :
                    return View.LAYER_TYPE_SOFTWARE;
                default:
                    return View.LAYER_TYPE_NONE;
            }
        }
    }

    /**
     * Format for image file names.
     */
    private static final String IMAGE_FILE_NAME_FORMAT = "IMG_%s.jpg";

    /**
     * Returns a reference to a new image file in the public pictures directory, creating the directory if needed.
     * @return A reference to the image file; the file itself is not created.
     */
    public static File getPublicImageStorage() {
        File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        picturesDirectory.mkdirs();

        // The name is built from the current time in milliseconds, e.g. "IMG_123456789.jpg". Two
        // calls in the same millisecond return the same file.
        return new File(picturesDirectory, String.format(IMAGE_FILE_NAME_FORMAT, System.currentTimeMillis()));
    }

    public static void setLayerType(View layerSetView, WPLayerType layerType) {
        layerSetView.setLayerType(layerType.valueOf(), null);
    }
}
