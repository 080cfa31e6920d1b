/*
 * Holds the server's limits for message attachments: how many may be added, the maximum image and
 * video sizes, and which image and video extensions are accepted. parse fills the fields from an
 * XML block. The checks then compare a candidate extension against the allowed lists by MIME type
 * rather than by spelling.
 */
package epic.mychart.messages;

import android.webkit.MimeTypeMap;

import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AttachmentSettings implements WPObject {

    /**
     * Both lists are filled only by parse, which appends and never clears them; the getters hand
     * out these same lists.
     */
    private final List<String> allowedImageExtensions = new ArrayList<>();
    private final List<String> allowedVideoExtensions = new ArrayList<>();
    private int maxAllowed;
    private long maxImageSize;
    private long maxVideoSize;

    @Override
    public void parse(XmlPullParser parser, String closeTag) throws XmlPullParserException, IOException {
        // Reads child elements until closeTag, comparing tag names ignoring case; a non-numeric
        // limit becomes 0 instead of stopping the parse.
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, closeTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = WPXML.getElementNameWithoutNamespace(parser);
                if (tag.equalsIgnoreCase("MaximumAllowed")) {
                    try {
                        setMaxAllowed(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException e) {
                        setMaxAllowed(0);
                    }
                } else if (tag.equalsIgnoreCase("MaximumImageSize")) {
                    try {
                        setMaxImageSize(Long.parseLong(parser.nextText()));
                    } catch (NumberFormatException e) {
                        setMaxImageSize(0);
                    }
                } else if (tag.equalsIgnoreCase("MaximumVideoSize")) {
                    try {
                        setMaxVideoSize(Long.parseLong(parser.nextText()));
                    } catch (NumberFormatException e) {
                        setMaxVideoSize(0);
                    }
                } else if (tag.equalsIgnoreCase("AllowedImageExtensions")) {
                    // Server image extensions are kept only when they equal one of five exact
                    // uppercase names, and they are added in this fixed order whatever order the
                    // server used: a list of png, JPG, GIF yields just JPG, since matching is
                    // case-sensitive.
                    List<String> tempList = new ArrayList<>();
                    WPXML.parseStringArray(parser, eventType, tempList, "AllowedImageExtensions");
                    if (tempList.contains("JPG")) {
                        allowedImageExtensions.add("JPG");
                    }
                    if (tempList.contains("JPEG")) {
                        allowedImageExtensions.add("JPEG");
                    }
                    if(tempList.contains("PNG")) {
                        allowedImageExtensions.add("PNG");
                    }
                    if(tempList.contains("BMP")){
                        allowedImageExtensions.add("BMP");
                    }
                    if(tempList.contains("PDF")){
                        allowedImageExtensions.add("PDF");
                    }
                } else if (tag.equalsIgnoreCase("AllowedVideoExtensions")) {
                    // Video extensions are kept as sent; 3GPP is added when 3GP is present, so
                    // both spellings are accepted.
                    WPXML.parseStringArray(parser, eventType, allowedVideoExtensions, "AllowedVideoExtensions");
                    if (allowedVideoExtensions.lastIndexOf("3GP") > -1) {
                        allowedVideoExtensions.add("3GPP");
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Images count as allowed whenever at least one image extension survived parsing.
     */
    public boolean areImagesAllowed() {
        return (allowedImageExtensions.size() > 0);
    }

    public boolean areVideosAllowed() {
        return (allowedVideoExtensions.size() > 0);
    }

    public boolean isImageExtensionAllowed(String extension) {
        return isExtensionInList(extension, allowedImageExtensions);
    }

    public boolean isVideoExtensionAllowed(String extension) {
        return isExtensionInList(extension, allowedVideoExtensions);
    }

    /**
     * Two extensions match when the platform maps them to the same MIME type, so jpg matches JPEG
     * through image/jpeg. An extension with no known MIME type never matches, and extension must
     * not be null because it is lowercased.
     */
    private boolean isExtensionInList(String extension, List<String> extensions) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String mimeType = map.getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        if (mimeType != null) {
            for (String ext : extensions) {
                if (mimeType.equals(map.getMimeTypeFromExtension(ext.toLowerCase(Locale.US)))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the live list, so a caller's changes affect later checks.
     */
    public List<String> getAllowedImageExtensions() {
        return allowedImageExtensions;
    }

    public List<String> getAllowedVideoExtensions() {
        return allowedVideoExtensions;
    }

    public int getMaxAllowed() {
        return maxAllowed;
    }

    public long getMaxImageSize() {
        return maxImageSize;
    }

    public long getMaxVideoSize() {
        return maxVideoSize;
    }

    public void setMaxAllowed(int maxAllowed) {
        this.maxAllowed = maxAllowed;
    }

    public void setMaxImageSize(long maxImageSize) {
        this.maxImageSize = maxImageSize;
    }

    public void setMaxVideoSize(long maxVideoSize) {
        this.maxVideoSize = maxVideoSize;
    }
}
