package epic.mychart.telemedicine.mibevo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import epic.mychart.utilities.WPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyHealthMibevoConnectionInfo implements Parcelable {
    private static final String TAG = "MyHealthMibevoConnectionInfo";
    /**
     * The marker includes the '?', so the query string starts right after it.
     */
    private static final String START_PROTOCOL_HANDLER = "mibevo://join?";
    private static final String PORTAL_QUERY_STRING_KEY = "portal";
    private static final String ROOM_KEY_QUERY_STRING_KEY = "roomKey";
    private static final String ROOM_PIN_QUERY_STRING_KEY = "pin";
    private static final String DISPLAY_NAME_QUERY_STRING_KEY = "dispName";
    private static final String F_QUERY_STRING_KEY = "f";
    private static final String EXT_DATA_TYPE_QUERY_STRING_KEY = "extDataType";
    private static final String EXT_DATA_QUERY_STRING_KEY = "extData";

    private final String url;
    private final String portal;
    private final String roomKey;
    private final String roomPin;
    private final String displayName;
    private final String f;
    private final String extData;
    private final String extDataType;
    private final String advancedOptions;

    /**
     * infoDetail must not be null, because the indexOf call below would throw.
     */
    public MyHealthMibevoConnectionInfo(String infoDetail) {
        Map<String, String> info = null;

        String url = "";
        String portal = null;
        String roomKey = null;
        String roomPin = "";
        String displayName = null;
        String f = null;
        String extData = null;
        String extDataType = null;
        String advancedOptions;

        // Find the start protocol handler in the info detail
        int startIndex = infoDetail.indexOf(START_PROTOCOL_HANDLER);

        if (startIndex != -1) {
            // If found get the entire Mibevo connection string
            int endIndex = infoDetail.indexOf("\"", startIndex);
            if (endIndex == -1) {
                endIndex = infoDetail.length();
            }

            url = infoDetail.substring(startIndex, endIndex);
            // There might be spaces between the each word that are are inadvertently part of
            // url var.  Parsing fails on spaces between the each word.  Remove
            url = url.replace(" ","");

            // Spaces are stripped before decoding, so encoded spaces such as + or %20 still
            // decode, but literal spaces inside values are lost: "dispName=Ann Lee" becomes
            // "AnnLee".
            try {
                info = splitQuery(url);
            } catch (UnsupportedEncodingException e) {
                // If this is reached, info stays null and the else branch below nulls the fields;
                // a malformed percent escape instead throws IllegalArgumentException from
                // URLDecoder, which is not caught here.
                e.printStackTrace();
            }
        }

        // Parse out the individual values
        if (info != null) {
            portal = info.get(PORTAL_QUERY_STRING_KEY);
            roomKey = info.get(ROOM_KEY_QUERY_STRING_KEY);
            roomPin = info.get(ROOM_PIN_QUERY_STRING_KEY);
            // A missing pin and the value "false" both become "", so a parsed link never leaves
            // roomPin null.
            if(roomPin == null || roomPin.equals("false"))
                roomPin = "";
            displayName = info.get(DISPLAY_NAME_QUERY_STRING_KEY);
            f = info.get(F_QUERY_STRING_KEY);
            extDataType = info.get(EXT_DATA_TYPE_QUERY_STRING_KEY);
            extData = info.get(EXT_DATA_QUERY_STRING_KEY);

            // For example, extDataType=1 and extData=abc give { "extDataType": 1, "extData": "abc"
            // }, and missing values print as null. Because this string is never empty here, the
            // isValid check on it fails only when no link was parsed.
            advancedOptions = String.format("{ \"extDataType\": %1$s, \"extData\": \"%2$s\" }", extDataType, extData);


            // For proxy updates, update display name
            if (WPUtil.inProxyContext()) {
                String currentUser = WPUtil.getCurrentPatient().getName();
                // For example, a current patient named "A" and a dispName of "B" give "A via B".
                displayName = currentUser+ " via "+displayName;
            }
            Log.d(TAG, "portal: " + portal +
                    ", displayName: " + displayName + ", f: " + f + ", advancedOptions: " + advancedOptions);
        } else {
            // Without parsed connection details nothing is set
            url = null;
            // url, roomPin and advancedOptions are reset from their defaults; the other locals are
            // still null.
            roomPin = null;
            advancedOptions = null;
        }

        this.url = url;
        this.portal = portal;
        this.roomKey = roomKey;
        this.roomPin = roomPin;
        this.displayName = displayName;
        this.f = f;
        this.extData = extData;
        this.extDataType = extDataType;
        this.advancedOptions = advancedOptions;
    }

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them; reordering either
     * side shifts every field.
     */
    protected MyHealthMibevoConnectionInfo(Parcel in) {
        url = in.readString();
        portal = in.readString();
        roomKey = in.readString();
        roomPin = in.readString();
        displayName = in.readString();
        f = in.readString();
        extData = in.readString();
        extDataType = in.readString();
        advancedOptions = in.readString();
    }

    public static final Creator<MyHealthMibevoConnectionInfo> CREATOR = new Creator<MyHealthMibevoConnectionInfo>() {
        @Override
        public MyHealthMibevoConnectionInfo createFromParcel(Parcel in) {
            return new MyHealthMibevoConnectionInfo(in);
        }

        @Override
        public MyHealthMibevoConnectionInfo[] newArray(int size) {
            return new MyHealthMibevoConnectionInfo[size];
        }
    };

    /**
     * Only url, portal, roomKey, displayName and advancedOptions are required; roomPin, f, extData
     * and extDataType may be empty.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(url) ||
                TextUtils.isEmpty(portal) ||
                TextUtils.isEmpty(roomKey) ||
                TextUtils.isEmpty(displayName) ||
                TextUtils.isEmpty(advancedOptions));
    }

    /**
     * Parses only the text between the first and second '?'. A pair without '=' is a key with an
     * empty value. Keys and values are URL-decoded as UTF-8. For duplicate keys the last value wins.
     */
    private Map<String, String> splitQuery(String url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] afterQuestionMark = url.split("\\?");
        String query = afterQuestionMark[1];
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            // The split happens on & and the first = before decoding, so encoded %26 or %3D inside
            // values do not break pairs, and a=b=c yields key a with value "b=c".
            query_pairs.put(URLDecoder.decode(idx == -1 ? pair : pair.substring(0, idx), "UTF-8"), idx == -1 ? "" : URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(portal);
        dest.writeString(roomKey);
        dest.writeString(roomPin);
        dest.writeString(displayName);
        dest.writeString(f);
        dest.writeString(extData);
        dest.writeString(extDataType);
        dest.writeString(advancedOptions);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public String getAdvancedOptions() {
        return advancedOptions;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExtData() {
        return extData;
    }

    public String getExtDataType() {
        return extDataType;
    }

    public String getF() {
        return f;
    }

    public String getPortal() {
        return portal;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public String getRoomPin() {
        return roomPin;
    }

    public String getUrl() {
        return url;
    }
}
