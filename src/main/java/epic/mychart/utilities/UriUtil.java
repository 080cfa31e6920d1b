/*
 * Reads two facts out of content Uris. One is a file extension, taken from the media record's MIME
 * type, then from its display name, then from the Uri text, in that order. The other is a numeric
 * ID from the Uri's last path segment, or -1 when none can be parsed.
 */
package epic.mychart.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

public final class UriUtil {
    private UriUtil() {
    }

    public static String getFileExtension(Context context, Uri attachmentUri) {
        String extension = "";
        Cursor metaCursor = WPDeviceUtil.getMediaCursor(attachmentUri, context);
        if (metaCursor != null) {
            int mimeTypeColumn = metaCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            if (mimeTypeColumn >= 0) {
                String mimeType = metaCursor.getString(mimeTypeColumn);
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }

            if (WPString.isNullOrEmpty(extension)) {
                // Falls back to the extension in the display name; stays empty if it has no '.' or ends with '.'
                int nameColumn = metaCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn >= 0) {
                    String displayName = metaCursor.getString(nameColumn);
                    if (!WPString.isNullOrEmpty(displayName)) {
                        int extensionIndex = displayName.lastIndexOf(".");
                        // A dot at index 0 is also rejected, so ".hidden" yields nothing, while
                        // "scan.PDF" yields "PDF".
                        if (extensionIndex > 0 && extensionIndex < displayName.length() - 1) {
                            extension = displayName.substring(extensionIndex + 1);
                        }
                    }
                }
            }
            metaCursor.close();
        }
        if (WPString.isNullOrEmpty(extension)) {
            // This last fallback parses the Uri string itself, and the extension can still be
            // empty after it.
            extension = MimeTypeMap.getFileExtensionFromUrl(attachmentUri.toString());
        }
        return WPString.usLowerCase(extension).trim();
    }

    public static long parseId(Uri uri) {
        long id;
        try {
            // ContentUris.parseId reads the last path segment as a long, so ".../media/42" gives
            // 42.
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            id = -1;
            // Fallback for names such as "42.jpg": the text before the last dot is parsed, giving
            // 42. "photo.jpg" or ".jpg" leave the ID at -1.
            String displayName = uri.getLastPathSegment();
            if (!WPString.isNullOrEmpty(displayName)) {
                int extensionIndex = displayName.lastIndexOf(".");
                if (extensionIndex > 0) {
                    try {
                        id = Long.parseLong(displayName.substring(0, extensionIndex));
                    } catch (NumberFormatException f) {
                        // Do Nothing
                    }
                }
            }
        }
        return id;
    }
}
