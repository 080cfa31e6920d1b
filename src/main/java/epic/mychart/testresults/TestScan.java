/*
 * Holds one scanned file attached to a test result: its IDs, file name and type, scan time and raw
 * bytes. Instances are filled either by parse, which reads the child elements of an XML element,
 * or by unparcelling through CREATOR. writeToParcel and the Parcel constructor must keep the same
 * field order. The media file set by setFile is not written to the parcel, so it is null after
 * unparcelling.
 */
package epic.mychart.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPMediaFile;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Test Scan Item model class
 */
final public class TestScan implements WPParcelable {
    private String _dcsId;
    private String _encryptedDcsId;
    private String _fileName;
    private String _fileType;
    private Date _scanDateTime;
    private WPMediaFile file;
    /**
     * After a parcel round trip, a null value comes back as an empty array.
     */
    private byte[] _data;


    /**
     * Unparcel a TestScan object
     * @param in Parcel object
     */
    public TestScan(Parcel in) {
        _dcsId = in.readString();
        _encryptedDcsId = in.readString();
        _fileName = in.readString();
        _fileType = in.readString();
        long dateTicks = in.readLong();
        // writeToParcel stores -1 for a missing date, so any non-positive value reads back as
        // null, including an exact time of 0.
        if (dateTicks > 0) {
            _scanDateTime = new Date(dateTicks);
        }
        _data = in.createByteArray();
    }

    public TestScan() {

    }

    public static final Parcelable.Creator<TestScan> CREATOR = new Parcelable.Creator<TestScan>() {
        public TestScan createFromParcel(Parcel in) {
            return new TestScan(in);
        }

        public TestScan[] newArray(int size) {
            return new TestScan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parse(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        // Reads events until WPXML.checkParseLoop ends the loop for parentTag. Tag names are
        // lower-cased before matching, so case is ignored, and elements with other names are
        // passed over.
        while (WPXML.checkParseLoop(xpp, eventType, parentTag))
        {
            if ( eventType == XmlPullParser.START_TAG )
            {
                String tag = WPXML.getElementNameWithoutNamespace(xpp);
                switch (WPString.usLowerCase(tag))
                {
                    case "dcsid":
                        _dcsId = xpp.nextText();
                        break;
                    case "encrypteddcsid":
                        _encryptedDcsId = xpp.nextText();
                        break;
                    case "filename":
                        _fileName = xpp.nextText();
                        break;
                    case "filetype":
                        _fileType = xpp.nextText();
                        break;
                    case "data":
                        // The element text is base64 and is stored decoded, replacing any earlier
                        // value.
                        _data = WPUtil.decodeBase64String(xpp.nextText());
                        break;
                    case "scandatetime":
                        _scanDateTime = WPDate.StringToDate(xpp.nextText());
                        break;
                }
            }

            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null strings are written as empty strings, so after unparcelling these four fields are
        // never null, even if they were null before.
        out.writeString(_dcsId == null ? "" : _dcsId);
        out.writeString(_encryptedDcsId == null ? "" : _encryptedDcsId);
        out.writeString(_fileName == null ? "" : _fileName);
        out.writeString(_fileType == null ? "" : _fileType);
        out.writeLong(_scanDateTime == null ? (long)-1 : _scanDateTime.getTime());
        out.writeByteArray(_data == null ? new byte[]{} : _data);
    }

    public byte[] getData() { return _data; }

    public String getDcsId() { return _dcsId; }

    public String getEncryptedDcsId() {
        return _encryptedDcsId;
    }

    /**
     * Returns the file representation of this TestScanItem
     * @return the WPMediaFile set for this item
     */
    public WPMediaFile getFile() {
        return file;
    }

    public String getFileName() {
        return _fileName;
    }

    public String getFileType() {
        return _fileType;
    }

    public Date getScanDateTime() {
        return _scanDateTime;
    }

    /**
     * Sets the file representation of this TestScanItem
     * @param file the WPMediaFile to set for this item
     */
    public void setFile(WPMediaFile file) {
        this.file = file;
    }
}
