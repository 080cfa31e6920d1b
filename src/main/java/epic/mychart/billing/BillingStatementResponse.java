package epic.mychart.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Data structure holding a billing statement blob.
 */
public class BillingStatementResponse implements WPParcelable {

    /**
     * Decoded statement bytes. Null until a StatementBlob element is parsed or setBlob is called.
     */
    private byte[] blob;

    // WPParcelable implementation
    public static final Parcelable.Creator<BillingStatementResponse> CREATOR = new Parcelable.Creator<BillingStatementResponse>() {
        @Override
        public BillingStatementResponse createFromParcel(Parcel in) {
            return new BillingStatementResponse(in);
        }

        @Override
        public BillingStatementResponse[] newArray(int size) {
            return new BillingStatementResponse[size];
        }
    };

    /**
     * Define the constructor
     */
    public BillingStatementResponse() {
        // do nothing.
    }

    /**
     * Define the constructor
     * @param parcel the parcel
     */
    public BillingStatementResponse(Parcel parcel) {
        // Must read exactly what writeToParcel writes. A null array written there comes back as
        // null here.
        this.blob = parcel.createByteArray();
    }

    /**
     * Parse the xml
     * @param parser the xml parser
     * @param endTag the name of the end tag for the current section of Xml
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventCode = parser.next();

        while (WPXML.checkParseLoop(parser, eventCode, endTag)) {
            if (eventCode == XmlPullParser.START_TAG) {
                String innerName = WPXML.getElementNameWithoutNamespace(parser);
                // The element name is matched ignoring case and other elements are skipped. A
                // repeated StatementBlob replaces the earlier value.
                if (innerName.equalsIgnoreCase("StatementBlob")){
                    // nextText leaves the parser on this element's end tag, so the next() below
                    // moves past it.
                    setBlob(WPUtil.decodeBase64String(parser.nextText()));
                }
            }
            eventCode = parser.next();
        }
    }

    /**
     * Write the object into a parcel.
     * @param parcel the parcel
     * @param flags the flags
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByteArray(this.blob);
    }

    public byte[] getBlob() {
        // Returns the stored array itself, so changes made by the caller affect this object.
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
