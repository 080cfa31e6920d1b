/*
 * Models a message attachment that is either local, pointing at a media file on the device through
 * file and content URIs, or remote, carrying bytes, base64 text and a DcsId received from the
 * server. Remote attachments are filled by parse from XML, and Gson names are mapped onto the
 * annotated fields. Both kinds travel through a Parcel, with writeToParcel and the Parcel
 * constructor sharing one field order that branches on the local flag. The attachment type is
 * neither parcelled nor parsed directly; it is derived from the extension each time setExtension
 * runs, and it decides whether a thumbnail can be made.
 */
package epic.mychart.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import epic.mychart.customobjects.WPMediaFile;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Attachment implements Serializable, WPParcelable {

    /**
     * Each constant carries a fixed numeric code, with -1 used for UNKNOWN.
     */
    public enum AttachmentType {
        UNKNOWN(-1),
        IMAGE(0),
        VIDEO(1),
        PDF(2);

        private int _value;

        private AttachmentType(int value) {
            _value = value;
        }

        /**
         * Maps a code back to its constant, falling back to UNKNOWN: 2 gives PDF, 7 gives UNKNOWN.
         */
        public static AttachmentType  getEnum(int value) {
            for (AttachmentType type : AttachmentType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public int getValue() {
            return _value;
        }
    }

    @SerializedName("Label")
    private String _label;
    /**
     * Device path of the file; thumbnails are built from it.
     */
    private String _filePath;
    @SerializedName("FileExtension")
    private String _extension;

    private Uri _contentUri;
    private Uri _fileUri;
    /**
     * Cached after the first successful getThumbnail call; not parcelled.
     */
    private Bitmap _thumbnail;
    /**
     * True for files picked on the device, false for attachments from the server; it selects which
     * branch of the parcel format is written and read.
     */
    private boolean _local;
    /**
     * Byte count, set from the raw or decoded base64 data when either arrives.
     */
    private int _size;
    @SerializedName("Base64Data")
    private String _base64Data;
    @SerializedName("Data")
    private byte[] _data;
    @SerializedName("DcsId")
    private String _dcsId;

    /**
     * Neither parcelled nor parsed; only set through its setter.
     */
    private String _draftAttachmentPublicId;

    /**
     * Lowercase extensions, compared after the input has been lowercased and trimmed.
     */
    private static final String[] SUPPORTED_IMAGE_EXTENSIONS = {
            "jpg", "jpeg", "png", "bmp", "bmpf", "tif", "tiff"
    };
    private static final String[] SUPPORTED_VIDEO_EXTENSIONS = {
            "mov", "mp4", "3gp", "3gpp"
    };
    private static final String[] SUPPORTED_PDF_EXTENSIONS = {
            "pdf"
    };
    private AttachmentType _type;
    /**
     * Starts as a remote attachment of unknown type, ready to be filled by parse or setters.
     */
    public Attachment() {
        _local = false;
        _type = AttachmentType.UNKNOWN;
    }

    /**
     * Creates a new attachment from a WPMediaFile. WPMediaFile represents a resource on the device.
     * @param context context used to get content uri
     * @param file WPMediaFile container for the file to be attached
     */
    public Attachment(Context context, WPMediaFile file) {
        // The type copied from the file is replaced a few lines later, when setExtension derives
        // it from the extension.
        _local = true;
        _type = file.getType();
        _fileUri = file.getMediaUri();
        setContentUri(file.getContentUri(context));
        setExtension(file.getExtension());
        _label = file.getDescription();
        _filePath = file.getFilePath();
    }


    /**
     * Constructor intended for creating a new Attachment from within a Parcel
     * @param in parcel containing the contents of the Attachment
     */
    protected Attachment(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them, and rebuilds the type
        // through setExtension instead of reading it. The flag travels as a one-element boolean
        // array. For remote attachments the byte length comes before the bytes so the array can be
        // sized for readByteArray, which needs an array of matching length.
        _label = in.readString();
        _filePath = in.readString();
        setExtension(in.readString());
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        _local = booleans[0];
        if (_local) {
            _fileUri = in.readParcelable(Uri.class.getClassLoader());
            setContentUri(in.readParcelable(Uri.class.getClassLoader()));
        } else {
            _size = in.readInt();
            int len = in.readInt();
            _data = new byte[len];
            in.readByteArray(_data);
            _base64Data = in.readString();
            _dcsId = in.readString();
        }
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_label);
        dest.writeString(_filePath);
        dest.writeString(_extension);
        dest.writeBooleanArray(new boolean[] { _local });
        // A remote attachment with null _data is written as an empty array, since its length is
        // written first.
        if (_local) {
            dest.writeParcelable(_fileUri, flags);
            dest.writeParcelable(_contentUri, flags);
        } else {
            dest.writeInt(_size);
            byte[] data = _data == null ? new byte[0] : _data;
            dest.writeInt(data.length);
            dest.writeByteArray(data);
            dest.writeString(WPString.isNullOrWhiteSpace(_base64Data) ? "" : _base64Data);
            dest.writeString(_dcsId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the thumbnail once from the file path and caches it; only images and videos get one,
     * and any other type returns null without caching.
     */
    Bitmap getThumbnail(Context context) {
        if (_thumbnail != null) {
            return _thumbnail;
        }

        switch (_type) {
            case IMAGE:
                _thumbnail = WPUtil.getImageThumbnail(context, 0, _filePath);
                break;
            case VIDEO:
                _thumbnail = WPUtil.getVideoThumbnail(_filePath);
                break;
            default:
                return null;
        }

        return _thumbnail;
    }

    /**
     * Also sets the type, checking image, then video, then PDF: " JPG " becomes IMAGE, "docx"
     * becomes UNKNOWN.
     */
    public void setExtension(String extension) {
        _extension = extension;

        if (isSupportedImage(extension)) {
            _type = AttachmentType.IMAGE;
        } else if (isSupportedVideo(_extension)) {
            _type = AttachmentType.VIDEO;
        } else if (isSupportedPdf(_extension)) {
            _type = AttachmentType.PDF;
        } else {
            _type = AttachmentType.UNKNOWN;
        }
    }

    private boolean isSupportedImage(String str) {
        str = WPString.usLowerCase(str).trim();
        for (String ext : SUPPORTED_IMAGE_EXTENSIONS) {
            if (str.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSupportedVideo(String str) {
        str = WPString.usLowerCase(str).trim();
        for (String ext : SUPPORTED_VIDEO_EXTENSIONS) {
            if (str.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSupportedPdf(String extension) {
        extension = WPString.usLowerCase(extension).trim();
        for (String ext : SUPPORTED_PDF_EXTENSIONS) {
            if(extension.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the string into the file URI; the content URI is left unchanged.
     */
    public void setFileUri(String uri) {
        this._fileUri = Uri.parse(uri);
    }

    @Override
    public void parse(XmlPullParser parser, String closingTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, closingTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser))) {
                    case "data":
                        _data = WPUtil.decodeBase64String(parser.nextText());
                        if (WPString.isNullOrEmpty(_base64Data)) {
                            _size = _data.length;
                        }
                        break;
                    case "base64data":
                        _base64Data = parser.nextText();
                        if (!WPString.isNullOrEmpty(_base64Data)) {
                            _size = Base64.decode(_base64Data, Base64.DEFAULT).length;
                        }
                        break;
                    case "label":
                        _label = parser.nextText();
                        break;
                    case "dcsid":
                        _dcsId = parser.nextText();
                        break;
                    case "fileextension":
                        setExtension(parser.nextText());
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Base64 text, when present, takes priority over raw bytes and is decoded afresh on every
     * call.
     */
    public byte[] getData() {
        if (!WPString.isNullOrEmpty(_base64Data)) {
            return Base64.decode(_base64Data, Base64.DEFAULT);
        }
        return _data;
    }

    /**
     * Clears the base64 text so getData returns these bytes; data must be non-null because its
     * length becomes the size.
     */
    public void setData(byte[] data) {
        _base64Data = null;
        _data = data;
        _size = data.length;
    }

    private void setContentUri(Uri uri) {
        _contentUri = uri;
    }

    /**
     * Empties the payload but leaves the size as it was.
     */
    public void clearData() {
        _base64Data = null;
        _data = new byte[0];
    }

    Uri getContentUri() {
        return _contentUri;
    }

    public String getDcsId() {
        return _dcsId;
    }

    public String getDraftAttachmentPublicId() {
        return _draftAttachmentPublicId;
    }

    public String getExtension() {
        return _extension;
    }

    public Uri getFileUri() {
        return _fileUri;
    }

    public String getLabel() {
        return _label;
    }

    public String getPath() {
        return _filePath;
    }

    public int getSize() {
        return _size;
    }

    public AttachmentType getType() {
        return _type;
    }

    /**
     * Overrides the derived type; a later setExtension call replaces it again.
     */
    public void setAttachmentType(AttachmentType attachmentType){
        _type = attachmentType;
    }

    public void setDcsId(String _dcsId) {
        this._dcsId = _dcsId;
    }

    public void setDraftAttachmentPublicId(String draftAttachmentPublicId) {
        this._draftAttachmentPublicId = draftAttachmentPublicId;
    }

    public void setLabel(String label) {
        _label = label;
    }

    public void setPath(String filePath) {
        this._filePath = filePath;
    }
}
