package epic.mychart.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * This is a convenience class to help with common file operations.
 */
public class FileUtil
{
    // User preference key
    private static final String HAS_CLEARED_ORPHANED_FILES = "HAS_CLEARED_ORPHANED_FILES";

    public static String getMyHealthAuthority(Context context) {
        // The FileProvider authority is derived from the package name.
        return context.getPackageName() + ".provider";
    }

    /** Clears all temporary directories that don't need to persist across app launches. */
    public static void clearTempDirectories(Context context) {
        // Only the contents are removed. The cache directory itself stays, and getDirectory
        // recreates it if it is missing.
        deleteFilesInDirectory(getDirectory(context, FileType.MYCHART_INTERNAL_CACHE));
    }

    /**
     * Deletes the attachment directory and the external temp directory, once; a shared
     * preference records that the cleanup has been done.
     */
    public static void clearOrphanedTempFiles(Context context) {
        // Once the flag is stored, this cleanup never runs again, even if some deletes failed,
        // because their results are not checked.
        SharedPreferences sharedPreferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(HAS_CLEARED_ORPHANED_FILES, false)) {
            File attachments = context.getDir("attachmentDir", Context.MODE_PRIVATE);

            deleteDirectory(attachments, true);
            attachments.delete();

            File temp = context.getExternalFilesDir("temp");
            deleteDirectory(temp, true);
            // External storage may be unavailable, in which case there is no directory.
            if (temp != null) {
                temp.delete();
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(HAS_CLEARED_ORPHANED_FILES, true);
            editor.apply();
        }
    }
    private static void deleteFilesInDirectory(File directory) {
        deleteDirectory(directory, false);
    }

    /**
     * Children are removed before their parent because File.delete fails on a non-empty directory.
     * A null listFiles result skips the children, and failed deletes are ignored.
     */
    private static void deleteDirectory(File parent, boolean deleteSelf) {
        if (parent == null) {
            return;
        }
        if (parent.isDirectory()) {
            File[] children = parent.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirectory(child, true);
                }
            }
        }
        if (deleteSelf) {
            parent.delete();
        }
    }

    public static File getDirectory(Context context, FileType type) {
        File directory = type.getPath(context);
        // mkdir creates only the last path level and its result is ignored, so callers still check
        // exists().
        directory.mkdir();
        return directory;
    }

    /**
     * Creates a temporary .jpg file in the internal cache.
     *
     * @return a content Uri for the file, or null if it couldn't be created
     */
    public static Uri makeTempImageFile(Context context) {
        return makeTempFile(context, ".jpg");
    }

    private static Uri makeTempFile(Context context, String extension) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        Uri uriToFile = null;
        File directory = getDirectory(context, FileType.MYCHART_INTERNAL_CACHE);

        if (!directory.exists() && !directory.mkdirs()) {
            // Unable to create the cache directory. Nothing to do.
            return null;
        }

        File tempFile;
        try {
            // createTempFile adds random digits after the millisecond prefix, so two files made in
            // the same millisecond still get different names.
            tempFile = File.createTempFile(timeStamp, extension, directory);
            tempFile.deleteOnExit();

            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority, and that exception is not caught here.
            uriToFile = FileProvider.getUriForFile(context, getMyHealthAuthority(context), tempFile);
        } catch (IOException e) {
            // The temp file couldn't be created; null is returned.
        }

        return uriToFile;
    }

    public static File getInternalCacheTempFile(Context context, String extension) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        File directory = getDirectory(context, FileType.MYCHART_INTERNAL_CACHE);

        if (!directory.exists() && !directory.mkdirs()) {
            // Unable to create the cache directory. Nothing to do.
            return null;
        }

        // Examples: "jpg" becomes ".jpg", ".jpg" is kept, and "tar.gz" stays without a leading
        // dot. A null extension makes createTempFile use ".tmp".
        if (!TextUtils.isEmpty(extension) && !extension.contains(".")) {
            extension = "." + extension;
        }

        File tempFile;
        try {
            tempFile = File.createTempFile(timeStamp, extension, directory);
            tempFile.deleteOnExit();
        } catch (IOException e) {
            return null;
        }
        return tempFile;
    }

    /**
     * Supported app folders where files are temporarily stored.
     */
    public enum FileType {
        /**
         * The application's cache directory. Files stored here may be deleted by the system.
         */
        MYCHART_INTERNAL_CACHE {
            @Override
            public File getPath(Context context) {
                return context.getCacheDir();
            }
        };

        public abstract File getPath(Context c);
    }
}
