/*
 * Static helpers that report the device's form factor and hardware, manage a temp folder on
 * external storage, and copy streams and media into local files. Form factor comes from the screen
 * configuration, hardware from the package manager's feature flags, and storage state from
 * Environment. filifyMediaFile starts a background thread that runs filify. filify decides whether
 * the media needs re-encoding (shrinkImage, then encodeJpeg) or a plain copy (writeToFile, then
 * copy). It then writes the new cache file's path and size back into the WPMediaFile it was given,
 * which the listener callbacks receive afterwards.
 */
package epic.mychart.utilities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import epic.mychart.custominterfaces.OnFilifiedListener;
import epic.mychart.customobjects.WPMediaFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * What the device is and has (form factor, camera, microphone, storage), and files on it.
 */
public abstract class WPDeviceUtil
{
    /** Smallest screen width, in dp, from which a device counts as a tablet. */
    private static final int TABLET_MIN_WIDTH_DP = 600;
    /**
     * Name of the subfolder created under the base folder chosen by
     * getPublicExternalTempDirectory.
     */
    private static final String EXTERNAL_TEMP_DIRECTORY = "temp";

    //region Form factor and hardware

    public static boolean isTablet(Context context)
    {
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so the answer is the same in
        // portrait and landscape: a 411 dp wide phone is a phone, and a 600 dp tablet is a tablet.
        return configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isPhone(Context context)
    {
        return !isTablet(context);
    }

    public static boolean hasCamera(Context context)
    {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera, so this can be true
        // when hasFrontFacingCamera is false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean hasFrontFacingCamera(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasMicrophone(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    //endregion

    //region External storage

    /** True when external storage is mounted and writable. */
    public static boolean hasSDCard()
    {
        // The read-only mounted state counts as false here, which makes this the same check as
        // isExternalStorageWriteable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when external storage can at least be read. */
    public static boolean isExternalStorageAvailable()
    {
        String state = Environment.getExternalStorageState();
        // Unlike the writable check, MEDIA_MOUNTED_READ_ONLY also passes.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWriteable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder on external storage where downloaded files (such as statements) are kept while
     * they are viewed. Falls back to the cache folder when there is no external storage.
     */
    public static File getPublicExternalTempDirectory(Context context)
    {
        // getExternalFilesDir returns null when external storage is not available, which triggers
        // the cache-folder fallback.
        File base = context.getExternalFilesDir(null);
        if (base == null)
        {
            base = context.getCacheDir();
        }
        // The folder is only named here, not created, so callers that write into it must create it
        // first.
        return new File(base, EXTERNAL_TEMP_DIRECTORY);
    }

    /** Deletes the files in the external temp folder. */
    public static void deleteExternalFiles(Context context)
    {
        // listFiles returns null when the folder does not exist yet; that case simply does
        // nothing.
        File[] files = getPublicExternalTempDirectory(context).listFiles();
        if (files == null)
            return;

        for (File file : files)
        {
            // Subfolders are left alone, and a failed delete is ignored.
            if (file.isFile())
            {
                file.delete();
            }
        }
    }

    //endregion

    //region Files

    /**
     * Copies the stream into the file, replacing what it held. The stream is not closed.
     */
    public static void writeToFile(InputStream inputStream, File outputFile) throws IOException
    {
        // Declared before the try so the finally block can close whatever was opened, even if copy
        // throws midway.
        OutputStream outputStream = null;
        try
        {
            // A FileOutputStream opened this way truncates an existing file, so the old contents
            // never survive.
            outputStream = new FileOutputStream(outputFile);
            copy(inputStream, outputStream);
        }
        finally
        {
            WPUtil.closeCloseable(outputStream);
        }
    }

    /**
     * Writes the stream to the named file in the app's files folder, replacing it if it exists,
     * and closes the stream.
     *
     * @return the absolute path of the file, or null if it could not be written
     */
    public static String writeToFileAlways(InputStream inputStream, String fileName, Context context)
    {
        // fileName is resolved inside getFilesDir.
        File file = new File(context.getFilesDir(), fileName);
        try
        {
            writeToFile(inputStream, file);
            return file.getAbsolutePath();
        }
        catch (IOException e)
        {
            // An IOException is turned into a null return, so callers test for null instead of
            // catching.
            return null;
        }
        finally
        {
            // Unlike writeToFile, this closes the caller's stream on both success and failure.
            WPUtil.closeCloseable(inputStream);
        }
    }

    /**
     * Queries the content resolver for a content uri's metadata (size, display name, type).
     *
     * @return a cursor on its first row, or null for a file uri or when nothing is found
     */
    public static Cursor getMediaCursor(Uri uri, Context context)
    {
        // A null uri, or any scheme other than content (such as file), is not queried at all.
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return null;

        Cursor cursor = null;
        try
        {
            // A null projection asks the provider for all of its columns.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        }
        catch (RuntimeException e)
        {
            // A provider can throw, for example on a missing permission; that is reported as null,
            // the same as a missing row.
            return null;
        }

        // An empty result is closed here, so a non-null return always sits on a row. The caller
        // owns that cursor and must close it.
        if (cursor != null && !cursor.moveToFirst())
        {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Copies a picked or captured media file into the app's cache, on a background thread, so it
     * can be read later by path. When compress is true, a JPEG or PNG image larger than the media
     * file's maximum image size is re-encoded as a smaller JPEG.
     * <p>
     * On success, listener.onFilified runs on the background thread and then
     * listener.onFilifiedOnUi on the UI thread; on failure listener.notFilified runs on the UI
     * thread.
     */
    public static void filifyMediaFile(final Activity activity, final WPMediaFile mediaFile, final boolean compress,
                                       final OnFilifiedListener listener)
    {
        // filify only needs the application context; the activity is kept just to post results
        // back to the UI thread.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    filify(context, mediaFile, compress);
                    // onFilified runs before the UI callback and sees the path and size already
                    // updated by filify. Only an IOException is routed to notFilified.
                    listener.onFilified(mediaFile);
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFilifiedOnUi(mediaFile);
                        }
                    });
                }
                catch (final IOException e)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.notFilified(e);
                        }
                    });
                }
            }
        }, "filifyMediaFile").start();
    }

    private static void filify(Context context, WPMediaFile mediaFile, boolean compress) throws IOException
    {
        Uri uri = mediaFile.getMediaUri();
        // A null extension becomes "", which is never compressible and gives an extensionless
        // cache file in the copy branch.
        String extension = mediaFile.getExtension() == null ? "" : mediaFile.getExtension().toUpperCase(Locale.US);
        boolean isCompressible = extension.equals("JPG") || extension.equals("JPEG") || extension.equals("PNG");
        long maxKilobytes = mediaFile.getMaxImageAttachmentSize();
        // Example: compress true, "png", a limit of 1024 KB and a 3000 KB file means shrink. A
        // limit of 0 or less turns shrinking off.
        boolean shrink = compress && isCompressible && maxKilobytes > 0 && mediaFile.getKilobytes() > maxKilobytes;

        File existing = WPString.isNullOrEmpty(mediaFile.getFilePath()) ? null : new File(mediaFile.getFilePath());
        // A file already on disk that needs no shrinking is left unchanged, including its path and
        // size.
        if (!shrink && existing != null && existing.isFile())
        {
            // Already a readable local file.
            return;
        }

        InputStream in = null;
        try
        {
            // When a local file exists it is read in preference to the uri, which matters when a
            // file already on disk must be shrunk.
            if (existing != null && existing.isFile())
            {
                in = new FileInputStream(existing);
            }
            else if (uri != null)
            {
                in = context.getContentResolver().openInputStream(uri);
            }
            // Covers no file and no uri, as well as a provider whose openInputStream returns null.
            if (in == null)
            {
                throw new IOException("No content for " + uri);
            }

            File out;
            if (shrink)
            {
                // The whole image is decoded and re-encoded in memory before anything is written.
                byte[] jpeg = shrinkImage(in, maxKilobytes);
                out = FileUtil.getInternalCacheTempFile(context, "jpg");
                if (out == null)
                    throw new IOException("Cannot create a cache file");
                FileOutputStream fos = new FileOutputStream(out);
                try
                {
                    fos.write(jpeg);
                }
                finally
                {
                    WPUtil.closeCloseable(fos);
                }
                // The output is always JPEG, even from a PNG, so the extension is changed to match
                // the cache file.
                mediaFile.setExtension("JPG");
            }
            else
            {
                out = FileUtil.getInternalCacheTempFile(context, extension.toLowerCase(Locale.US));
                if (out == null)
                    throw new IOException("Cannot create a cache file");
                writeToFile(in, out);
            }

            // After this the media file points at the cache copy. A later call therefore returns
            // early unless its new size still exceeds the limit.
            mediaFile.setFilePath(out.getAbsolutePath());
            // Integer division rounds down: a 1535 byte file records 1 KB.
            mediaFile.setKilobytes(out.length() / 1024L);
        }
        finally
        {
            WPUtil.closeCloseable(in);
        }
    }

    /**
     * Re-encodes an image as JPEG, lowering the quality and then the size until it fits in
     * maxKilobytes (or cannot get smaller).
     */
    private static byte[] shrinkImage(InputStream in, long maxKilobytes) throws IOException
    {
        // decodeStream returns null for data it cannot decode, which becomes an IOException and so
        // reaches notFilified.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null)
            throw new IOException("Not a readable image");

        int quality = 90;
        byte[] bytes = encodeJpeg(bitmap, quality);
        // The size check also rounds down, so with a 500 KB limit a 512,999 byte result (500 KB)
        // is accepted.
        while (bytes.length / 1024L > maxKilobytes)
        {
            // Quality steps 90, 80, 70, 60, 50 come first. Only after four re-encodes does scaling
            // start, and quality then stays at 50.
            if (quality > 50)
            {
                quality -= 10;
            }
            else if (bitmap.getWidth() > 64 && bitmap.getHeight() > 64)
            {
                // Each pass scales both sides to three quarters, e.g. 4000x3000 becomes 3000x2250.
                // The old bitmap is recycled at once to free its memory.
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4, true);
                bitmap.recycle();
                bitmap = smaller;
            }
            else
            {
                // Once either side is 64 px or less the last encoding is returned even if it is
                // still over the limit.
                break;
            }
            bytes = encodeJpeg(bitmap, quality);
        }
        // The bytes are already encoded, so the final bitmap is no longer needed.
        bitmap.recycle();
        return bytes;
    }

    private static byte[] encodeJpeg(Bitmap bitmap, int quality)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        // Flushes but closes neither stream; closing is left to the callers.
        out.flush();
    }

    //endregion
}
