/*
 * Persists objects through Java serialization into files private to the app, writes message
 * attachment bytes into the MyChart internal cache, and cleans file names. writeObject and
 * readObject pair up on the same file name, and each call stores or reads one object. storeData
 * uses isInsideDirectory to skip any attachment whose label and extension would resolve outside
 * the cache directory. checkAndFormatFileName replaces characters that cannot appear in file
 * names.
 */
package org.lanvedor.myhealth.servers;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import epic.mychart.messages.Attachment;
import epic.mychart.utilities.FileUtil;
import epic.mychart.utilities.WPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Storage helpers for custom server data and message attachments.
 */
public final class SHCStorageUtil {
    private static final String TAG = SHCStorageUtil.class.getSimpleName();

    /**
     * Name of the file used for storing the custom servers data.
     */
    public static final String SHC_STORAGE_FILE = "shc_server_file";
    public static final String SHC_STORAGE_DIRECTORY = "shc_server_directory";

    private SHCStorageUtil() {}

    public static void writeObject(Context context,  String fileName, Object object) throws IOException {
        // MODE_PRIVATE replaces any earlier contents of the file, so each call holds exactly one
        // object.
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        ObjectOutputStream os = new ObjectOutputStream(fos);
        os.writeObject(object);
        os.close();
        fos.close();

    }
    public static Object readObject(Context context, String fileName) throws IOException, ClassNotFoundException {
        FileInputStream fis = context.openFileInput(fileName);
        ObjectInputStream is = new ObjectInputStream(fis);
        // Only the first serialized object in the file is read back, which matches the single
        // object that writeObject stores.
        Object simpleClass = is.readObject();
        Log.d(TAG,  simpleClass.toString());
        return simpleClass;
    }

    public static void storeData(Context context, List<Attachment> attachments) {
        for (Attachment att : attachments) {
            // Attachments with null or empty data are left as they are.
            if (att.getData() != null && att.getData().length != 0) {
                FileOutputStream fileOutputStream = null;
                String fileName = att.getLabel() + "." + att.getExtension();
                File fileDirectory = FileUtil.getDirectory(new ContextWrapper(context), FileUtil.FileType.MYCHART_INTERNAL_CACHE);
                File file = new File(fileDirectory, fileName);
                // This rejects names such as "../x" whose canonical path escapes the cache
                // directory.
                if (!isInsideDirectory(fileDirectory, file)) {
                    Log.w(TAG, "Attachment file name does not resolve inside the cache directory: " + fileName);
                    continue;
                }

                try {
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(att.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a write failure the attachment keeps its bytes and gets no path.
                    continue;
                } finally {
                    WPUtil.closeCloseable(fileOutputStream);
                }
                att.setPath(fileDirectory.getAbsolutePath() + "/" + att.getLabel() + "." + att.getExtension());
                // The attachment now points at the file on disk in place of holding the bytes.
                att.clearData(); // Remove binary data
            }
        }
    }


    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            // The trailing separator stops a sibling such as "/cache2/x" from matching the base
            // "/cache".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static String checkAndFormatFileName(String fileName) {
        // (Windows) The following characters are not allowed in file names: / \ : * ? " < > |

        if( !TextUtils.isEmpty( fileName ) ) {
            // Leading whitespace or dots are replaced as one run. For example, "..a:b" becomes
            // "_a_b".
            return fileName.replaceAll( "[\\\\/:*?\"<>|]|^\\s+|^\\.+", "_" );
        }
        // A null or empty name becomes "_".
        return "_";
    }
}
