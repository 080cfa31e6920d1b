package epic.mychart.telemedicine.mibevo;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mibevo STOMP frame utility that creates STOMP frame message
 */
public class MibevoStompUtil {

    /**
     * Enumeration of the types of messages from the transcription server
     */
    public enum TranscriptionType {
        BEGIN("B"),
        UPDATED("U"),
        FINAL("F"),
        UNKNOWN("");

        private static final Map<String, TranscriptionType> map = new HashMap<>();

        // Populate the map to allow values of TranscriptionType to be fetched once by value
        static {
            for (TranscriptionType tt : TranscriptionType.values()) {
                map.put(tt.getValue(), tt);
            }
        }

        private final String value;

        TranscriptionType (String in) {
            this.value = in;
        }

        public static TranscriptionType typeOf(String pName) {
            return map.get(pName);
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * STOMP frame for closed caption. The actual caption data is in body element.
     * Expecting to parse it to extract speaker and text.
     */
    public static class StompFrameCC {
        private String mSubscriptionId = "";
        private String mMessageId = "";
        private String mIdentifier = "";
        private TranscriptionType mMessageType = TranscriptionType.UNKNOWN;
        private String mSpeaker = "";
        private String mText = "";
        private final long mTimestamp = System.currentTimeMillis();

        public StompFrameCC(String message) {
            parseFrame(message);
        }

        public boolean isEmptyText() {
            return TextUtils.isEmpty(mText);
        }

        /**
         * Parse STOMP frame to extract caption data
         *
         * @param message STOMP frame
         */
        private void parseFrame(String message) {
            String[] flines = message.split("\n");

            int contentLength = 0;
            int i = 1;
            for (; i < flines.length; i++) {
                String[] kv = flines[i].split(":");
                if (kv.length != 2) {
                    break;
                }
                String key = kv[0].trim();
                String value = kv[1].trim();
                switch (key) {
                    case "subscription":
                        mSubscriptionId = value;
                        break;
                    case "content-length":
                        contentLength = Integer.parseInt(value);
                        break;
                    case "message-id":
                        mMessageId = value;
                        break;
                    default:
                        break;
                }
            }

            if (flines.length > i + 1 && (flines[i + 1].length() + 1 == contentLength)) {
                String body = flines[i + 1];
                parseBody(body);
            }
        }

        /**
         * Example body:
         *   b3d55768509:2137811747:xx:1675203754154000000 [F] [GUEST02] Testing doesn't sound good.\u0000
         * Expecting:
         *   - speaker text => GUEST02
         *   - transcription type => F
         *   - closed caption text => Testing doesn't sound good.
         * @param body body of STOMP frame
         */
        private void parseBody(String body) {
            Pattern p = Pattern.compile("\\[(.*?)\\]");
            Matcher m = p.matcher(body);

            int count = 0;
            while (m.find() && count < 3) {
                switch (count++) {
                    case 0:
                        mIdentifier = m.group(1);
                        break;
                    case 1:
                        try {
                            mMessageType = TranscriptionType.typeOf(m.group(1));
                        } catch (IllegalArgumentException e) {
                            mMessageType = TranscriptionType.UNKNOWN;
                        }
                        break;
                    case 2:
                        mSpeaker = m.group(1);
                        break;
                }
            }

            int index = body.lastIndexOf("]");
            if (count == 3 && body.length() > index + 2) {
                mText = body.substring(index + 2);
            }
        }

        public String getIdentifier() {
            return mIdentifier;
        }

        public String getMessageId() {
            return mMessageId;
        }

        public TranscriptionType getMessageType() {
            return mMessageType;
        }

        public String getSpeaker() {
            return mSpeaker;
        }

        public String getSubscriptionId() {
            return mSubscriptionId;
        }

        public String getText() {
            return mText;
        }

        public long getTimestamp() {
            return mTimestamp;
        }
    }

    private MibevoStompUtil() {
        // hide constructor
    }

    /**
     * Create CONNECT frame to establish STOMP connection
     *
     * @return frame message
     */
    public static String getConnectFrameMsg() {
        Map<String, String> headers = new HashMap<>();
        headers.put("accept-version", "1.0,1.1,1.2");
        return createStompFrame("CONNECT", headers, null);
    }

    /**
     * Create DISCONNECT frame to close STOMP connection
     *
     * @param receipt identifier
     * @return frame message
     */
    public static String getDisconnectFrameMsg(String receipt) {
        Map<String, String> headers = new HashMap<>();
        headers.put("receipt", receipt);
        return createStompFrame("DISCONNECT", headers, null);
    }

    /**
     * Create SUBSCRIBE frame for closed caption
     *
     * @param id subscription id
     * @param token subscription token
     * @return frame message
     */
    public static String getSubscribeFrameMsg(String id, String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("id", id);
        headers.put("destination", "/user/token/" + token);
        return createStompFrame("SUBSCRIBE", headers, null);
    }

    /**
     * Create UNSUBSCRIBE frame for closed caption
     *
     * @param id subscription id
     * @param token subscription token
     * @return frame message
     */
    public static String getUnsubscribeFrameMsg(String id, String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("id", id);
        headers.put("destination", "/user/token/" + token);
        return createStompFrame("UNSUBSCRIBE", headers, null);
    }

    /**
     * Create STOMP frame
     *
     * @param command stomp command
     * @param headers stomp header
     * @param body stomp body, can be null
     * @return frame message
     */
    private static String createStompFrame(String command, Map<String, String> headers, String body) {
        StringBuilder msg = new StringBuilder(command + "\n");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    msg.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
                }
            }
        }

        msg.append("\n");
        if (!TextUtils.isEmpty(body)) {
            msg.append(body).append("\n");
        }
        msg.append('\u0000');

        return msg.toString();
    }
}
