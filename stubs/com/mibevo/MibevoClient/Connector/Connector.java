// Stands in for the missing video SDK: com.mibevo.MibevoClient.Connector.Connector.
// The real connector wraps a native library (renderer, devices, media). This stand-in renders no
// video and hands out no native screen objects; it runs the visit's signalling against the video
// server replacement on the room's portal host, over HTTPS with JSON:
//   POST /mibevo/join    {room, pin, displayName, username, password, token, guest, advancedOptions}
//                        -> 200 {participant:{id,userId,name}, tokens:[{type,token}]}
//                           401 InvalidToken, 403 NotMember, 404 InvalidResourceId, 409 ResourceFull,
//                           423 RoomLocked, else ConnectionFailed
//   GET  /mibevo/events?participant=ID&since=SEQ
//                        -> 200 {events:[{seq, type, participant:{id,userId,name}, body, timestamp,
//                                         device, moderation, mute, tokens}]}
//                           type: joined | left | chat | moderation | tokens | booted
//   POST /mibevo/chat    {participant, body}
//   POST /mibevo/leave   {participant}
// Local devices are two cameras (front, back), one microphone and one speaker, with no capture.
package com.mibevo.MibevoClient.Connector;

import android.util.Log;

import com.mibevo.MibevoClient.Device.Device;
import com.mibevo.MibevoClient.Device.LocalCamera;
import com.mibevo.MibevoClient.Device.LocalMicrophone;
import com.mibevo.MibevoClient.Device.LocalSpeaker;
import com.mibevo.MibevoClient.Device.RemoteWindowShare;
import com.mibevo.MibevoClient.Endpoint.ChatMessage;
import com.mibevo.MibevoClient.Endpoint.LogRecord;
import com.mibevo.MibevoClient.Endpoint.Participant;
import com.mibevo.MibevoClient.Endpoint.Room;
import com.mibevo.MibevoClient.NetworkInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Connector {

    private static final String TAG = "MibevoConnector";
    private static final long POLL_INTERVAL_MS = 500;
    private static final int MAX_POLL_FAILURES = 3;

    public enum ConnectorViewStyle {
        MIBEVO_CONNECTORVIEWSTYLE_Default,
        MIBEVO_CONNECTORVIEWSTYLE_Tiles
    }

    public enum ConnectorMode {
        MIBEVO_CONNECTORMODE_Default,
        MIBEVO_CONNECTORMODE_Foreground,
        MIBEVO_CONNECTORMODE_Background
    }

    public enum ConnectorFailReason {
        MIBEVO_CONNECTORFAILREASON_ConnectionFailed,
        MIBEVO_CONNECTORFAILREASON_InvalidToken,
        MIBEVO_CONNECTORFAILREASON_InvalidResourceId,
        MIBEVO_CONNECTORFAILREASON_NotMember,
        MIBEVO_CONNECTORFAILREASON_ResourceFull,
        MIBEVO_CONNECTORFAILREASON_RoomLocked
    }

    public enum ConnectorDisconnectReason {
        MIBEVO_CONNECTORDISCONNECTREASON_Disconnected,
        MIBEVO_CONNECTORDISCONNECTREASON_ConnectionLost,
        MIBEVO_CONNECTORDISCONNECTREASON_ConnectionTimeout,
        MIBEVO_CONNECTORDISCONNECTREASON_NoResponse,
        MIBEVO_CONNECTORDISCONNECTREASON_Terminated,
        MIBEVO_CONNECTORDISCONNECTREASON_MiscLocalError,
        MIBEVO_CONNECTORDISCONNECTREASON_MiscRemoteError,
        MIBEVO_CONNECTORDISCONNECTREASON_MiscError,
        MIBEVO_CONNECTORDISCONNECTREASON_Booted
    }

    public enum ConnectorTokenType {
        MIBEVO_CONNECTORTOKENTYPE_JwtToken,
        MIBEVO_CONNECTORTOKENTYPE_RefreshToken
    }

    public static class ConnectorTokenInfo {
        public ConnectorTokenType tokenType;
        public String token;

        public ConnectorTokenInfo(ConnectorTokenType tokenType, String token) {
            this.tokenType = tokenType;
            this.token = token;
        }
    }

    // Listener interfaces
    public interface IConnect {
        void onSuccess();
        void onFailure(ConnectorFailReason reason);
        void onDisconnected(ConnectorDisconnectReason reason);
    }

    public interface IRegisterLogEventListener {
        void onLog(LogRecord logRecord);
    }

    public interface IRegisterLocalCameraEventListener {
        void onLocalCameraAdded(LocalCamera localCamera);
        void onLocalCameraRemoved(LocalCamera localCamera);
        void onLocalCameraSelected(LocalCamera localCamera);
        void onLocalCameraStateUpdated(LocalCamera localCamera, Device.DeviceState state);
    }

    public interface IRegisterLocalMicrophoneEventListener {
        void onLocalMicrophoneAdded(LocalMicrophone localMicrophone);
        void onLocalMicrophoneRemoved(LocalMicrophone localMicrophone);
        void onLocalMicrophoneSelected(LocalMicrophone localMicrophone);
        void onLocalMicrophoneStateUpdated(LocalMicrophone localMicrophone, Device.DeviceState state);
    }

    public interface IRegisterLocalSpeakerEventListener {
        void onLocalSpeakerAdded(LocalSpeaker localSpeaker);
        void onLocalSpeakerRemoved(LocalSpeaker localSpeaker);
        void onLocalSpeakerSelected(LocalSpeaker localSpeaker);
        void onLocalSpeakerStateUpdated(LocalSpeaker localSpeaker, Device.DeviceState state);
    }

    public interface IRegisterParticipantEventListener {
        void onParticipantJoined(Participant participant);
        void onParticipantLeft(Participant participant);
        void onDynamicParticipantChanged(ArrayList<Participant> participants);
        void onLoudestParticipantChanged(Participant participant, boolean audioOnly);
    }

    public interface IRegisterNetworkInterfaceEventListener {
        void onNetworkInterfaceAdded(NetworkInterface ni);
        void onNetworkInterfaceRemoved(NetworkInterface ni);
        void onNetworkInterfaceSelected(NetworkInterface ni, NetworkInterface.NetworkInterfaceTransportType type);
        void onNetworkInterfaceStateUpdated(NetworkInterface ni, NetworkInterface.NetworkInterfaceState state);
    }

    public interface IRegisterRemoteWindowShareEventListener {
        void onRemoteWindowShareAdded(RemoteWindowShare share, Participant participant);
        void onRemoteWindowShareRemoved(RemoteWindowShare share, Participant participant);
        void onRemoteWindowShareStateUpdated(RemoteWindowShare share, Participant participant, Device.DeviceState state);
    }

    public interface IRegisterMessageEventListener {
        void onChatMessageReceived(Participant participant, ChatMessage chatMessage);
    }

    public interface IRegisterModerationCommandEventListener {
        void onModerationCommandReceived(Device.DeviceType deviceType, Room.RoomModerationType roomModerationType, boolean doMute);
    }

    public interface IRegisterTokenReceivedEventListener {
        void onTokenReceived(ArrayList<ConnectorTokenInfo> tokens);
    }

    // Listeners (one of each, as in the SDK)
    private volatile IRegisterLogEventListener logListener;
    private volatile IRegisterLocalCameraEventListener cameraListener;
    private volatile IRegisterLocalMicrophoneEventListener microphoneListener;
    private volatile IRegisterLocalSpeakerEventListener speakerListener;
    private volatile IRegisterParticipantEventListener participantListener;
    private volatile IRegisterNetworkInterfaceEventListener networkInterfaceListener;
    private volatile IRegisterRemoteWindowShareEventListener windowShareListener;
    private volatile IRegisterMessageEventListener messageListener;
    private volatile IRegisterModerationCommandEventListener moderationListener;
    private volatile IRegisterTokenReceivedEventListener tokenListener;

    // Local devices
    private final List<LocalCamera> cameras = Arrays.asList(
            new LocalCamera("camera-front", "Front Camera", LocalCamera.LocalCameraPosition.MIBEVO_LOCALCAMERAPOSITION_Front),
            new LocalCamera("camera-back", "Back Camera", LocalCamera.LocalCameraPosition.MIBEVO_LOCALCAMERAPOSITION_Back));
    private final LocalMicrophone microphone = new LocalMicrophone("microphone", "Microphone");
    private final LocalSpeaker speaker = new LocalSpeaker("speaker", "Speaker", 100);
    private LocalCamera selectedCamera;
    private LocalMicrophone selectedMicrophone;
    private LocalSpeaker selectedSpeaker;
    private boolean cameraPrivacy;
    private boolean microphonePrivacy;

    // View and settings (no renderer: the view is only remembered)
    private Object view;
    private final int[] viewRect = new int[4];
    private ConnectorMode mode = ConnectorMode.MIBEVO_CONNECTORMODE_Default;
    private final String logFileName;
    private boolean debug;
    private boolean reportLocalParticipant;
    private String certificateAuthorityFile;
    private String advancedOptions;

    // Conference
    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    private volatile String baseUrl;
    private volatile IConnect connectListener;
    private volatile Participant localParticipant;
    private volatile boolean connected;
    private volatile boolean disabled;
    private final Map<String, Participant> remoteParticipants = new LinkedHashMap<>();

    public Connector(Object viewId, ConnectorViewStyle viewStyle, int remoteParticipants, String logFileFilter, String logFileName, long userData) {
        this.view = viewId;
        this.logFileName = logFileName;
        log("info", "Connector created, style " + viewStyle + ", remote participants " + remoteParticipants);
    }

    public String getVersion() {
        return "stand-in 1.0";
    }

    // Settings

    public boolean setMode(ConnectorMode mode) {
        this.mode = mode;
        return true;
    }

    public boolean setCertificateAuthorityFile(String path) {
        // HTTPS trust comes from the JVM's trust store; the file is only remembered.
        certificateAuthorityFile = path;
        return true;
    }

    public boolean setAdvancedOptions(String options) {
        advancedOptions = options;
        return true;
    }

    public void reportLocalParticipantOnJoined(boolean report) {
        reportLocalParticipant = report;
    }

    public boolean enableDebug(long port, String logFilter) {
        debug = true;
        return true;
    }

    public void disableDebug() {
        debug = false;
    }

    public boolean showViewAt(Object viewId, int x, int y, int width, int height) {
        view = viewId;
        viewRect[0] = x;
        viewRect[1] = y;
        viewRect[2] = width;
        viewRect[3] = height;
        return true;
    }

    public boolean hideView(Object viewId) {
        if (view == viewId) {
            view = null;
        }
        return true;
    }

    // Listener registration

    public boolean registerLogEventListener(IRegisterLogEventListener listener, String filter) {
        logListener = listener;
        return true;
    }

    public boolean unregisterLogEventListener() {
        logListener = null;
        return true;
    }

    /** Reports the cameras at once, as the SDK does for devices already present. */
    public boolean registerLocalCameraEventListener(IRegisterLocalCameraEventListener listener) {
        cameraListener = listener;
        for (LocalCamera camera : cameras) {
            listener.onLocalCameraAdded(camera);
        }
        return true;
    }

    public boolean unregisterLocalCameraEventListener() {
        cameraListener = null;
        return true;
    }

    public boolean registerLocalMicrophoneEventListener(IRegisterLocalMicrophoneEventListener listener) {
        microphoneListener = listener;
        listener.onLocalMicrophoneAdded(microphone);
        return true;
    }

    public boolean unregisterLocalMicrophoneEventListener() {
        microphoneListener = null;
        return true;
    }

    public boolean registerLocalSpeakerEventListener(IRegisterLocalSpeakerEventListener listener) {
        speakerListener = listener;
        listener.onLocalSpeakerAdded(speaker);
        return true;
    }

    public boolean unregisterLocalSpeakerEventListener() {
        speakerListener = null;
        return true;
    }

    public boolean registerParticipantEventListener(IRegisterParticipantEventListener listener) {
        participantListener = listener;
        return true;
    }

    public boolean unregisterParticipantEventListener() {
        participantListener = null;
        return true;
    }

    public boolean registerNetworkInterfaceEventListener(IRegisterNetworkInterfaceEventListener listener) {
        networkInterfaceListener = listener;
        return true;
    }

    public boolean unregisterNetworkInterfaceEventListener() {
        networkInterfaceListener = null;
        return true;
    }

    /** No window share reaches the stand-in (it would need the native library). */
    public boolean registerRemoteWindowShareEventListener(IRegisterRemoteWindowShareEventListener listener) {
        windowShareListener = listener;
        return true;
    }

    public boolean unregisterRemoteWindowShareEventListener() {
        windowShareListener = null;
        return true;
    }

    public boolean registerMessageEventListener(IRegisterMessageEventListener listener) {
        messageListener = listener;
        return true;
    }

    public boolean unregisterMessageEventListener() {
        messageListener = null;
        return true;
    }

    public boolean registerModerationCommandEventListener(IRegisterModerationCommandEventListener listener) {
        moderationListener = listener;
        return true;
    }

    public boolean unregisterModerationCommandEventListener() {
        moderationListener = null;
        return true;
    }

    public boolean registerTokenReceivedEventListener(IRegisterTokenReceivedEventListener listener) {
        tokenListener = listener;
        return true;
    }

    public boolean unregisterTokenReceivedEventListener() {
        tokenListener = null;
        return true;
    }

    // Local devices

    public boolean selectLocalCamera(LocalCamera camera) {
        selectedCamera = camera;
        IRegisterLocalCameraEventListener listener = cameraListener;
        if (listener != null) {
            listener.onLocalCameraSelected(camera);
        }
        return true;
    }

    public boolean selectDefaultCamera() {
        return selectLocalCamera(cameras.get(0));
    }

    /** Selects the camera after the selected one, wrapping around. */
    public boolean cycleCamera() {
        int index = cameras.indexOf(selectedCamera);
        return selectLocalCamera(cameras.get((index + 1) % cameras.size()));
    }

    public boolean selectLocalMicrophone(LocalMicrophone localMicrophone) {
        selectedMicrophone = localMicrophone;
        IRegisterLocalMicrophoneEventListener listener = microphoneListener;
        if (listener != null) {
            listener.onLocalMicrophoneSelected(localMicrophone);
        }
        return true;
    }

    public boolean selectLocalSpeaker(LocalSpeaker localSpeaker) {
        selectedSpeaker = localSpeaker;
        IRegisterLocalSpeakerEventListener listener = speakerListener;
        if (listener != null) {
            listener.onLocalSpeakerSelected(localSpeaker);
        }
        return true;
    }

    /** True turns the camera off (paused), false turns it back on. */
    public boolean setCameraPrivacy(boolean privacy) {
        cameraPrivacy = privacy;
        IRegisterLocalCameraEventListener listener = cameraListener;
        if (listener != null && selectedCamera != null) {
            listener.onLocalCameraStateUpdated(selectedCamera, privacy ? Device.DeviceState.MIBEVO_DEVICESTATE_Paused : Device.DeviceState.MIBEVO_DEVICESTATE_Resumed);
        }
        return true;
    }

    /** True mutes the microphone, false unmutes it. */
    public boolean setMicrophonePrivacy(boolean privacy) {
        microphonePrivacy = privacy;
        IRegisterLocalMicrophoneEventListener listener = microphoneListener;
        if (listener != null && selectedMicrophone != null) {
            listener.onLocalMicrophoneStateUpdated(selectedMicrophone, privacy ? Device.DeviceState.MIBEVO_DEVICESTATE_Paused : Device.DeviceState.MIBEVO_DEVICESTATE_Resumed);
        }
        return true;
    }

    // Conference

    /** Joins a room as a signed-in user. The result arrives through the IConnect listener. */
    public boolean connectToRoomWithId(String portal, String userName, String password, String roomId, String roomPin, IConnect listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("room", roomId).put("pin", roomPin).put("username", userName).put("password", password)
                    .put("displayName", userName).put("guest", false);
        } catch (JSONException e) {
            return false;
        }
        return join(portal, body, listener);
    }

    /** Joins a room as a guest by its room key. */
    public boolean connectToRoomAsGuest(String portal, String displayName, String roomKey, String roomPin, IConnect listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("room", roomKey).put("pin", roomPin).put("displayName", displayName).put("guest", true);
        } catch (JSONException e) {
            return false;
        }
        return join(portal, body, listener);
    }

    /** Joins a room (resource) with an access token. */
    public boolean connect(String host, String token, String displayName, String resourceId, IConnect listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("room", resourceId).put("token", token).put("displayName", displayName).put("guest", false);
        } catch (JSONException e) {
            return false;
        }
        return join(host, body, listener);
    }

    public boolean sendChatMessage(String message) {
        final Participant local = localParticipant;
        if (!connected || local == null) {
            return false;
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("participant", local.id).put("body", message);
        } catch (JSONException e) {
            return false;
        }
        requests.execute(() -> {
            try {
                post("/mibevo/chat", body);
            } catch (IOException e) {
                log("warning", "chat message not sent: " + e);
            }
        });
        return true;
    }

    /** Leaves the conference; onDisconnected(Disconnected) follows. */
    public void disconnect() {
        final Participant local = localParticipant;
        if (!connected || local == null) {
            return;
        }
        connected = false;
        requests.execute(() -> {
            try {
                post("/mibevo/leave", new JSONObject().put("participant", local.id));
            } catch (IOException | JSONException e) {
                log("warning", "leave not sent: " + e);
            }
            ended(ConnectorDisconnectReason.MIBEVO_CONNECTORDISCONNECTREASON_Disconnected);
        });
    }

    /** Releases the connector: leaves a conference still running, without further callbacks. */
    public void disable() {
        connectListener = null;
        disconnect();
        disabled = true;
        requests.shutdown();
    }

    private boolean join(String portal, final JSONObject body, IConnect listener) {
        if (connected || disabled || portal == null || portal.isEmpty()) {
            return false;
        }
        baseUrl = (portal.contains("://") ? portal : "https://" + portal).replaceAll("/+$", "");
        connectListener = listener;
        try {
            if (advancedOptions != null) {
                body.put("advancedOptions", advancedOptions);
            }
        } catch (JSONException ignored) {
            // the options are optional
        }
        requests.execute(() -> {
            Response response;
            try {
                response = post("/mibevo/join", body);
            } catch (IOException e) {
                log("error", "join failed: " + e);
                failed(ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_ConnectionFailed);
                return;
            }
            if (response.status != HttpURLConnection.HTTP_OK) {
                failed(failReason(response.status));
                return;
            }
            JSONObject p = response.json.optJSONObject("participant");
            if (p == null) {
                failed(ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_ConnectionFailed);
                return;
            }
            localParticipant = new Participant(p.optString("id"), p.optString("userId"), p.optString("name"), true);
            connected = true;
            log("info", "joined as " + localParticipant.name);
            IConnect connect = connectListener;
            if (connect != null) {
                connect.onSuccess();
            }
            IRegisterParticipantEventListener participants = participantListener;
            if (reportLocalParticipant && participants != null) {
                participants.onParticipantJoined(localParticipant);
            }
            deliverTokens(response.json.optJSONArray("tokens"));
            Thread poller = new Thread(this::poll, "MibevoConnector-events");
            poller.setDaemon(true);
            poller.start();
        });
        return true;
    }

    private static ConnectorFailReason failReason(int status) {
        switch (status) {
            case 401: return ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_InvalidToken;
            case 403: return ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_NotMember;
            case 404: return ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_InvalidResourceId;
            case 409: return ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_ResourceFull;
            case 423: return ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_RoomLocked;
            default: return ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_ConnectionFailed;
        }
    }

    private void failed(ConnectorFailReason reason) {
        log("error", "connect failed: " + reason);
        IConnect connect = connectListener;
        connectListener = null;
        if (connect != null) {
            connect.onFailure(reason);
        }
    }

    /** Reports the end of the conference once. */
    private void ended(ConnectorDisconnectReason reason) {
        IConnect connect;
        synchronized (this) {
            connect = connectListener;
            connectListener = null;
            connected = false;
            remoteParticipants.clear();
        }
        log("info", "disconnected: " + reason);
        if (connect != null) {
            connect.onDisconnected(reason);
        }
    }

    /** Fetches the room's events until the conference ends. */
    private void poll() {
        long since = 0;
        int failures = 0;
        while (connected) {
            Participant local = localParticipant;
            try {
                Response response = get("/mibevo/events?participant=" + URLEncoder.encode(local.id, "UTF-8") + "&since=" + since);
                if (response.status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + response.status);
                }
                failures = 0;
                JSONArray events = response.json.optJSONArray("events");
                for (int i = 0; events != null && i < events.length() && connected; i++) {
                    JSONObject event = events.optJSONObject(i);
                    if (event != null) {
                        since = Math.max(since, event.optLong("seq", since));
                        handleEvent(event, local);
                    }
                }
            } catch (IOException e) {
                if (++failures >= MAX_POLL_FAILURES && connected) {
                    log("error", "connection lost: " + e);
                    ended(ConnectorDisconnectReason.MIBEVO_CONNECTORDISCONNECTREASON_ConnectionLost);
                    return;
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void handleEvent(JSONObject event, Participant local) {
        String type = event.optString("type");
        JSONObject p = event.optJSONObject("participant");
        String id = p != null ? p.optString("id") : "";
        if (id.equals(local.id) && !"booted".equals(type) && !"moderation".equals(type) && !"tokens".equals(type)) {
            return; // the local participant's own joins, leaves and messages
        }
        IRegisterParticipantEventListener participants = participantListener;
        switch (type) {
            case "joined": {
                Participant participant = new Participant(id, p.optString("userId"), p.optString("name"), false);
                ArrayList<Participant> list;
                synchronized (this) {
                    remoteParticipants.put(id, participant);
                    list = new ArrayList<>(remoteParticipants.values());
                }
                if (participants != null) {
                    participants.onParticipantJoined(participant);
                    participants.onDynamicParticipantChanged(list);
                }
                break;
            }
            case "left": {
                Participant participant;
                ArrayList<Participant> list;
                synchronized (this) {
                    participant = remoteParticipants.remove(id);
                    list = new ArrayList<>(remoteParticipants.values());
                }
                if (participant != null && participants != null) {
                    participants.onParticipantLeft(participant);
                    participants.onDynamicParticipantChanged(list);
                }
                break;
            }
            case "chat": {
                Participant participant;
                synchronized (this) {
                    participant = remoteParticipants.get(id);
                }
                if (participant == null && p != null) {
                    participant = new Participant(id, p.optString("userId"), p.optString("name"), false);
                }
                IRegisterMessageEventListener messages = messageListener;
                if (participant != null && messages != null) {
                    messages.onChatMessageReceived(participant, new ChatMessage(event.optString("body", null), event.optLong("timestamp", System.currentTimeMillis())));
                }
                break;
            }
            case "moderation": {
                IRegisterModerationCommandEventListener moderation = moderationListener;
                if (moderation != null) {
                    try {
                        moderation.onModerationCommandReceived(
                                Device.DeviceType.valueOf("MIBEVO_DEVICETYPE_" + event.optString("device")),
                                Room.RoomModerationType.valueOf("MIBEVO_ROOMMODERATIONTYPE_" + event.optString("moderation", "SoftMute")),
                                event.optBoolean("mute", true));
                    } catch (IllegalArgumentException e) {
                        log("warning", "unknown moderation command: " + event);
                    }
                }
                break;
            }
            case "tokens":
                deliverTokens(event.optJSONArray("tokens"));
                break;
            case "booted":
                ended(ConnectorDisconnectReason.MIBEVO_CONNECTORDISCONNECTREASON_Booted);
                break;
            default:
                log("debug", "ignored event " + type);
        }
    }

    private void deliverTokens(JSONArray array) {
        IRegisterTokenReceivedEventListener listener = tokenListener;
        if (array == null || listener == null) {
            return;
        }
        ArrayList<ConnectorTokenInfo> tokens = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject t = array.optJSONObject(i);
            if (t == null) {
                continue;
            }
            try {
                tokens.add(new ConnectorTokenInfo(ConnectorTokenType.valueOf("MIBEVO_CONNECTORTOKENTYPE_" + t.optString("type")), t.optString("token")));
            } catch (IllegalArgumentException e) {
                log("warning", "unknown token type " + t.optString("type"));
            }
        }
        listener.onTokenReceived(tokens);
    }

    // HTTP

    private static final class Response {
        final int status;
        final JSONObject json;

        Response(int status, JSONObject json) {
            this.status = status;
            this.json = json;
        }
    }

    private Response post(String path, JSONObject body) throws IOException {
        return send("POST", path, body);
    }

    private Response get(String path) throws IOException {
        return send("GET", path, null);
    }

    private Response send(String method, String path, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    text = bytes.toString("UTF-8");
                }
            }
            JSONObject json;
            try {
                json = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
            } catch (JSONException e) {
                json = new JSONObject();
            }
            return new Response(status, json);
        } finally {
            connection.disconnect();
        }
    }

    // Log: android.util.Log, the log file given at construction, and the log listener

    private void log(String level, String message) {
        if ("debug".equals(level) && !debug) {
            return;
        }
        long now = System.currentTimeMillis();
        Log.i(TAG, level + ": " + message);
        if (logFileName != null) {
            try (FileWriter writer = new FileWriter(logFileName, true)) {
                writer.write(now + " " + level + " " + message + "\n");
            } catch (IOException ignored) {
                // the log file is best effort
            }
        }
        IRegisterLogEventListener listener = logListener;
        if (listener != null) {
            listener.onLog(new LogRecord(level, message, now));
        }
    }
}
