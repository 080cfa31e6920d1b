/*
 * Stands in for the video vendor's servers of the video visits, on host vendor.example (mapped to
 * 127.0.0.1 by stubs/hosts) of the one HTTPS server of StubServers, plus a secure WebSocket for the
 * closed captions:
 * - the visit link page: the portal's GetExtensibleLink (PortalService, region Video visits) hands out a
 *   one-time address /mibevo/fdi?token=..., whose page holds the "mibevo://join?..." link the app
 *   reads (portal, room key, pin, display name, extData);
 * - the conference signalling the stand-in Connector speaks (stubs/com/mibevo/.../Connector.java):
 *   POST /mibevo/join, GET /mibevo/events, POST /mibevo/chat, POST /mibevo/leave;
 * - the closed captions: GET /mibevo/discovery (the mobile config's mibevoServiceDiscoveryUrl),
 *   GET /mibevo/cc/startClosedCaptioning and /stopClosedCaptioning (the JWT the join handed out as
 *   bearer), and a STOMP-over-WebSocket server (Java-WebSocket, wss on the servers' address,
 *   StubServers.ADDRESS) that streams the provider's speech as caption frames.
 * The rooms come from the visits' "video" entries in orion.json (per patient "visits" by CSN:
 * roomKey, pin, pinAsFlag, capacity, locked, provider, greeting, replies, captions), passed in by
 * the portal when it hands out a link; rooms, participants, messages and captions are kept in
 * memory. The provider is played by the server: it joins a short time after the first patient
 * joins, greets, answers each chat message with the next of its replies, "speaks" its captions, and
 * leaves when the last patient leaves.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class VideoService {

    /** The video vendor's host: the links, the rooms' portal and the caption services. */
    public static final String HOST = "vendor.example";
    private static final String PATH = "/mibevo/";
    /** How long a link of the portal stays good. */
    private static final long LINK_LIFETIME_MS = 10 * 60000L;
    /** A participant who has not asked for events this long has gone away. */
    private static final long STALE_MS = 30000L;
    /** Time between two caption frames. */
    private static final long CAPTION_TICK_MS = 700L;

    private static final Object LOCK = new Object();
    /** Rooms by room key. */
    private static final Map<String, Room> ROOMS = new LinkedHashMap<>();
    /** Links handed out by the portal, by token. */
    private static final Map<String, Link> LINKS = new HashMap<>();
    /** Participants by id (every room). */
    private static final Map<String, Member> MEMBERS = new HashMap<>();
    private static long nextParticipant = 1;

    private static ScheduledExecutorService scheduler;
    private static SSLContext sslContext;
    private static CaptionServer captionServer;

    private VideoService() {
    }

    public static void register(HttpServer server) {
        synchronized (LOCK) {
            if (scheduler == null) {
                scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
                    Thread thread = new Thread(runnable, "stub-video");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            if (sslContext == null) {
                // Made now, as StubServers makes its own, with the security providers of this moment.
                try {
                    sslContext = serverSslContext();
                } catch (IOException | java.security.GeneralSecurityException e) {
                    throw new IllegalStateException("Could not load the key store of the caption server", e);
                }
            }
        }
        server.createContext(PATH, VideoService::handle);
    }

    /** Forgets the rooms, participants and links (for tests). */
    public static void reset() {
        synchronized (LOCK) {
            for (Member member : MEMBERS.values()) {
                member.stopCaptions();
            }
            ROOMS.clear();
            LINKS.clear();
            MEMBERS.clear();
        }
    }

    /**
     * For tests: the state of a room (null when no link to it was handed out): "participants"
     * (names, the provider included), "history" (every event: joined, left, chat) and "captions"
     * (names of participants receiving captions).
     */
    public static JsonObject roomState(String roomKey) {
        synchronized (LOCK) {
            Room room = ROOMS.get(roomKey);
            if (room == null) {
                return null;
            }
            JsonObject state = new JsonObject();
            JsonArray participants = new JsonArray();
            JsonArray captions = new JsonArray();
            for (Member member : room.members.values()) {
                participants.add(member.name);
                if (member.captionStream != null) {
                    captions.add(member.name);
                }
            }
            JsonArray history = new JsonArray();
            room.history.forEach(history::add);
            state.add("participants", participants);
            state.add("captions", captions);
            state.add("history", history.deepCopy());
            return state;
        }
    }

    /**
     * Called by the portal's GetExtensibleLink: opens the visit's room (from its "video" entry)
     * if it is not open yet and hands out a one-time link to it for this display name.
     *
     * @return the address of the link page
     */
    static String link(JsonObject video, String displayName) {
        synchronized (LOCK) {
            String roomKey = video.get("roomKey").getAsString();
            Room room = ROOMS.get(roomKey);
            if (room == null) {
                room = new Room(roomKey, video);
                ROOMS.put(roomKey, room);
            }
            Link link = new Link(room, displayName, token(), System.currentTimeMillis() + LINK_LIFETIME_MS);
            room.extData.add(link.extData);
            String token = token();
            LINKS.put(token, link);
            return "https://" + HOST + PATH + "fdi?token=" + token;
        }
    }

    // region HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PATH.length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            Answer answer;
            synchronized (LOCK) {
                removeStaleMembers();
                if ("GET".equals(method) && "fdi".equals(path)) {
                    answer = linkPage(query.get("token"));
                } else if ("POST".equals(method) && "join".equals(path)) {
                    answer = join(body(exchange));
                } else if ("GET".equals(method) && "events".equals(path)) {
                    answer = events(query.get("participant"), query.get("since"));
                } else if ("POST".equals(method) && "chat".equals(path)) {
                    answer = chat(body(exchange));
                } else if ("POST".equals(method) && "leave".equals(path)) {
                    answer = leave(body(exchange));
                } else if ("GET".equals(method) && "discovery".equals(path)) {
                    answer = discovery();
                } else if ("GET".equals(method) && "cc/startClosedCaptioning".equals(path)) {
                    answer = startCaptions(bearer(exchange));
                } else if ("GET".equals(method) && "cc/stopClosedCaptioning".equals(path)) {
                    answer = stopCaptions(bearer(exchange));
                } else {
                    answer = error(404, "no such service: " + method + " " + path);
                }
            }
            send(exchange, answer.status, answer.contentType, answer.body);
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", error(400, String.valueOf(e)).body);
        } finally {
            exchange.close();
        }
    }

    /** The page of a link: the join link the app looks for (mibevo://join?...) in a plain page. */
    private static Answer linkPage(String token) {
        Link link = token == null ? null : LINKS.remove(token);
        if (link == null || link.expiresAt < System.currentTimeMillis()) {
            return new Answer(404, "text/html", "<html><body>This video visit link is not valid.</body></html>");
        }
        Room room = link.room;
        String join = "mibevo://join?portal=" + enc(HOST) + "&roomKey=" + enc(room.key) + (room.pinAsFlag ? "&pin" : "&pin=" + enc(room.pin.isEmpty() ? "false" : room.pin))
                + "&dispName=" + enc(link.displayName) + "&f=" + enc("guest") + "&extDataType=1&extData=" + enc(link.extData);
        String html = "<html><head><title>Video Visit</title></head><body>"
                + "<p>Your video visit is ready.</p><a id=\"join\" href=\"" + join + "\">Join the visit</a></body></html>";
        return new Answer(200, "text/html; charset=utf-8", html);
    }

    private static Answer join(JsonObject body) {
        Room room = ROOMS.get(string(body, "room"));
        if (room == null) {
            return error(404, "no room " + string(body, "room"));
        }
        if (room.locked) {
            return error(423, "the room is locked");
        }
        if (!room.pin.isEmpty() && !room.pin.equals(string(body, "pin"))) {
            return error(403, "wrong room pin");
        }
        String extData = extData(string(body, "advancedOptions"));
        if (extData == null || !room.extData.remove(extData)) {
            return error(401, "no valid link for this room");
        }
        if (room.patients().size() >= room.capacity) {
            return error(409, "the room is full");
        }
        String name = string(body, "displayName");
        Member member = new Member(room, "participant-" + nextParticipant++, name.isEmpty() ? "Guest" : name, false);
        // The participants already there, as the new one first sees them.
        for (Member present : room.members.values()) {
            member.queue.add(event(room.seq, "joined", present, null));
        }
        room.add(member);
        if (room.provider() == null && !room.providerComing) {
            room.providerComing = true;
            schedule(room.providerJoinDelayMs, () -> providerJoins(room));
        }
        JsonObject answer = new JsonObject();
        answer.add("participant", member.json());
        JsonArray tokens = new JsonArray();
        tokens.add(tokenInfo("JwtToken", member.jwt));
        tokens.add(tokenInfo("RefreshToken", member.refreshToken));
        answer.add("tokens", tokens);
        return json(answer);
    }

    private static Answer events(String participant, String since) {
        Member member = participant == null ? null : MEMBERS.get(participant);
        if (member == null) {
            return error(404, "no participant " + participant);
        }
        member.lastSeen = System.currentTimeMillis();
        long after = since == null || since.isEmpty() ? 0 : Long.parseLong(since);
        JsonArray events = new JsonArray();
        for (Iterator<JsonObject> it = member.queue.iterator(); it.hasNext(); ) {
            JsonObject event = it.next();
            if (event.get("seq").getAsLong() <= after && after > 0) {
                it.remove();
            } else {
                events.add(event);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("events", events);
        return json(answer);
    }

    private static Answer chat(JsonObject body) {
        Member member = MEMBERS.get(string(body, "participant"));
        if (member == null) {
            return error(404, "no participant " + string(body, "participant"));
        }
        String text = string(body, "body");
        if (text.trim().isEmpty()) {
            return error(400, "empty message");
        }
        Room room = member.room;
        room.post("chat", member, text);
        if (!member.provider && room.provider() != null && !room.replies.isEmpty()) {
            String reply = room.replies.get(Math.min(room.repliesSent++, room.replies.size() - 1));
            schedule(1000, () -> providerSays(room, reply));
        }
        return json(new JsonObject());
    }

    private static Answer leave(JsonObject body) {
        Member member = MEMBERS.get(string(body, "participant"));
        if (member == null) {
            return error(404, "no participant " + string(body, "participant"));
        }
        member.room.remove(member);
        return json(new JsonObject());
    }

    private static Answer discovery() {
        JsonObject closedCaption = new JsonObject();
        closedCaption.addProperty("url", "https://" + HOST + PATH + "cc");
        closedCaption.addProperty("isServiceAvailable", true);
        JsonObject answer = new JsonObject();
        answer.add("closedCaption", closedCaption);
        return json(answer);
    }

    private static Answer startCaptions(String jwt) {
        Member member = memberByJwt(jwt);
        if (member == null) {
            return error(401, "not a participant's token");
        }
        int port;
        try {
            port = captionServer();
        } catch (IOException e) {
            return error(503, "caption server not available: " + e);
        }
        member.subscriptionToken = token();
        JsonObject data = new JsonObject();
        data.addProperty("natsServerUrl", "wss://" + HOST + ":" + port + "/stomp");
        data.addProperty("subscriptionToken", member.subscriptionToken);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("version", "1");
        answer.add("data", data);
        return json(answer);
    }

    private static Answer stopCaptions(String jwt) {
        Member member = memberByJwt(jwt);
        if (member == null) {
            return error(401, "not a participant's token");
        }
        member.stopCaptions();
        member.subscriptionToken = null;
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        return json(answer);
    }

    // endregion

    // region Provider

    private static void providerJoins(Room room) {
        synchronized (LOCK) {
            room.providerComing = false;
            if (ROOMS.get(room.key) != room || room.patients().isEmpty() || room.provider() != null) {
                return;
            }
            Member provider = new Member(room, "participant-" + nextParticipant++, room.providerName, true);
            room.add(provider);
            if (!room.greeting.isEmpty()) {
                String name = room.patients().get(0).name;
                String greeting = room.greeting.replace("{name}", name);
                schedule(800, () -> providerSays(room, greeting));
            }
        }
    }

    private static void providerSays(Room room, String text) {
        synchronized (LOCK) {
            Member provider = room.provider();
            if (provider != null) {
                room.post("chat", provider, text);
            }
        }
    }

    private static void schedule(long delayMs, Runnable task) {
        scheduler.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Participants who stopped asking for events have gone away (the app was closed). */
    private static void removeStaleMembers() {
        long now = System.currentTimeMillis();
        for (Member member : new ArrayList<>(MEMBERS.values())) {
            if (!member.provider && now - member.lastSeen > STALE_MS) {
                member.room.remove(member);
            }
        }
        LINKS.values().removeIf(link -> link.expiresAt < now);
    }

    // endregion

    // region Rooms

    private static final class Room {
        final String key;
        final String pin;
        final int capacity;
        final boolean locked;
        /** A room without a pin whose link carries a bare "pin" flag in place of "pin=false". */
        final boolean pinAsFlag;
        final String providerName;
        final long providerJoinDelayMs;
        final String greeting;
        final List<String> replies = new ArrayList<>();
        final List<String> captions = new ArrayList<>();
        /** The extData of the links handed out and not used yet. */
        final List<String> extData = new ArrayList<>();
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<JsonObject> history = new ArrayList<>();
        long seq;
        boolean providerComing;
        int repliesSent;

        Room(String key, JsonObject video) {
            this.key = key;
            pin = string(video, "pin");
            capacity = video.has("capacity") ? video.get("capacity").getAsInt() : 4;
            locked = video.has("locked") && video.get("locked").getAsBoolean();
            pinAsFlag = video.has("pinAsFlag") && video.get("pinAsFlag").getAsBoolean();
            providerName = string(video, "provider").isEmpty() ? "Provider" : string(video, "provider");
            providerJoinDelayMs = video.has("providerJoinDelayMs") ? video.get("providerJoinDelayMs").getAsLong() : 2000;
            greeting = string(video, "greeting");
            strings(video, "replies", replies);
            strings(video, "captions", captions);
        }

        List<Member> patients() {
            List<Member> patients = new ArrayList<>();
            for (Member member : members.values()) {
                if (!member.provider) {
                    patients.add(member);
                }
            }
            return patients;
        }

        Member provider() {
            for (Member member : members.values()) {
                if (member.provider) {
                    return member;
                }
            }
            return null;
        }

        void add(Member member) {
            members.put(member.id, member);
            MEMBERS.put(member.id, member);
            post("joined", member, null);
        }

        void remove(Member member) {
            member.stopCaptions();
            members.remove(member.id);
            MEMBERS.remove(member.id);
            post("left", member, null);
            // The provider ends the visit once no patient is left.
            Member provider = provider();
            if (!member.provider && provider != null && patients().isEmpty()) {
                remove(provider);
            }
        }

        /** An event for everyone in the room (the sender's own copy is ignored by its connector). */
        void post(String type, Member from, String body) {
            JsonObject event = event(++seq, type, from, body);
            history.add(event);
            for (Member member : members.values()) {
                if (!member.provider) {
                    member.queue.add(event);
                }
            }
        }
    }

    private static final class Member {
        final Room room;
        final String id;
        final String userId = UUID.randomUUID().toString();
        final String name;
        final boolean provider;
        final List<JsonObject> queue = new ArrayList<>();
        final String jwt;
        final String refreshToken = token();
        long lastSeen = System.currentTimeMillis();
        String subscriptionToken;
        ScheduledFuture<?> captionStream;

        Member(Room room, String id, String name, boolean provider) {
            this.room = room;
            this.id = id;
            this.name = name;
            this.provider = provider;
            this.jwt = jwt(id, room.key);
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("userId", userId);
            json.addProperty("name", name);
            return json;
        }

        void stopCaptions() {
            if (captionStream != null) {
                captionStream.cancel(false);
                captionStream = null;
            }
        }
    }

    private static final class Link {
        final Room room;
        final String displayName;
        final String extData;
        final long expiresAt;

        Link(Room room, String displayName, String extData, long expiresAt) {
            this.room = room;
            this.displayName = displayName;
            this.extData = extData;
            this.expiresAt = expiresAt;
        }
    }

    private static JsonObject event(long seq, String type, Member member, String body) {
        JsonObject event = new JsonObject();
        event.addProperty("seq", seq);
        event.addProperty("type", type);
        event.add("participant", member.json());
        if (body != null) {
            event.addProperty("body", body);
        }
        event.addProperty("timestamp", System.currentTimeMillis());
        return event;
    }

    private static Member memberByJwt(String jwt) {
        if (jwt == null) {
            return null;
        }
        for (Member member : MEMBERS.values()) {
            if (member.jwt.equals(jwt)) {
                return member;
            }
        }
        return null;
    }

    // endregion

    // region Closed captions (STOMP over a secure WebSocket)

    /**
     * Starts the caption server on a free port of the servers' address (StubServers.ADDRESS, where
     * stubs/hosts maps vendor.example) if it is not running; its port.
     */
    private static int captionServer() throws IOException {
        if (captionServer == null) {
            InetAddress address = InetAddress.getByName(StubServers.ADDRESS);
            int port;
            try (ServerSocket probe = new ServerSocket(0, 1, address)) {
                port = probe.getLocalPort();
            }
            CaptionServer server = new CaptionServer(new InetSocketAddress(address, port));
            server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
            server.setReuseAddr(true);
            server.setDaemon(true);
            server.start();
            captionServer = server;
        }
        return captionServer.getPort();
    }

    private static final class CaptionServer extends WebSocketServer {

        CaptionServer(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String authorization = handshake.getFieldValue("Authorization");
            String jwt = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            synchronized (LOCK) {
                Member member = memberByJwt(jwt);
                if (member == null || member.subscriptionToken == null) {
                    conn.close(1008, "not allowed");
                    return;
                }
                conn.setAttachment(member);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Member member = conn.getAttachment();
            if (member == null) {
                return;
            }
            for (String frame : message.split("\u0000")) {
                String text = frame.replaceFirst("^\\s+", "");
                if (text.isEmpty()) {
                    continue;
                }
                String[] lines = text.split("\n");
                Map<String, String> headers = new HashMap<>();
                for (int i = 1; i < lines.length && !lines[i].isEmpty(); i++) {
                    int colon = lines[i].indexOf(':');
                    if (colon > 0) {
                        headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
                    }
                }
                stomp(conn, member, lines[0].trim(), headers);
            }
        }

        private void stomp(WebSocket conn, Member member, String command, Map<String, String> headers) {
            synchronized (LOCK) {
                switch (command) {
                    case "CONNECT":
                    case "STOMP":
                        conn.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\u0000");
                        break;
                    case "SUBSCRIBE":
                        if (member.subscriptionToken == null || !("/user/token/" + member.subscriptionToken).equals(headers.get("destination"))) {
                            conn.send("ERROR\nmessage:unknown subscription\n\n\u0000");
                            break;
                        }
                        member.stopCaptions();
                        CaptionStream stream = new CaptionStream(conn, member, headers.getOrDefault("id", ""));
                        member.captionStream = scheduler.scheduleAtFixedRate(stream, CAPTION_TICK_MS, CAPTION_TICK_MS, TimeUnit.MILLISECONDS);
                        break;
                    case "UNSUBSCRIBE":
                        member.stopCaptions();
                        break;
                    case "DISCONNECT":
                        member.stopCaptions();
                        conn.send("RECEIPT\nreceipt-id:" + headers.getOrDefault("receipt", "") + "\n\n\u0000");
                        break;
                    default:
                        conn.send("ERROR\nmessage:unknown command " + command + "\n\n\u0000");
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Member member = conn.getAttachment();
            if (member != null) {
                synchronized (LOCK) {
                    member.stopCaptions();
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn != null) {
                onClose(conn, 1006, String.valueOf(ex), false);
            }
        }

        @Override
        public void onStart() {
        }
    }

    /**
     * The provider's speech as caption frames while the provider is in the room: each line of its
     * captions comes first as an update (the first half of its words), then as the final text, then
     * a pause; the lines repeat.
     */
    private static final class CaptionStream implements Runnable {
        final WebSocket conn;
        final Member member;
        final String subscription;
        int line;
        int step;
        long messageId;

        CaptionStream(WebSocket conn, Member member, String subscription) {
            this.conn = conn;
            this.member = member;
            this.subscription = subscription;
        }

        @Override
        public void run() {
            String frame = null;
            synchronized (LOCK) {
                Room room = member.room;
                Member provider = room.provider();
                if (provider == null || room.captions.isEmpty() || !conn.isOpen()) {
                    return;
                }
                String text = room.captions.get(line % room.captions.size());
                String[] words = text.split(" ");
                if (step == 0) {
                    frame = captionFrame("U", provider.name, String.join(" ", java.util.Arrays.copyOf(words, Math.max(1, words.length / 2))));
                } else if (step == 1) {
                    frame = captionFrame("F", provider.name, text);
                }
                step = (step + 1) % 3;
                if (step == 0) {
                    line++;
                }
            }
            if (frame != null) {
                conn.send(ByteBuffer.wrap(frame.getBytes(StandardCharsets.UTF_8)));
            }
        }

        private String captionFrame(String type, String speaker, String text) {
            String body = "[" + room() + ":" + (++messageId) + "] [" + type + "] [" + speaker.replace("]", ")") + "] " + text.replace("]", ")");
            return "MESSAGE\nsubscription:" + subscription + "\nmessage-id:" + messageId + "\ncontent-length:" + (body.length() + 1)
                    + "\n\n" + body + "\n\u0000";
        }

        private String room() {
            return member.room.key;
        }
    }

    // endregion

    // region Helpers

    private static final class Answer {
        final int status;
        final String contentType;
        final String body;

        Answer(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static Answer json(JsonObject body) {
        return new Answer(200, "application/json; charset=utf-8", body.toString());
    }

    private static Answer error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new Answer(status, "application/json; charset=utf-8", body.toString());
    }

    private static JsonObject tokenInfo(String type, String token) {
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("token", token);
        return info;
    }

    /** The extData of the connector's advanced options ({ "extDataType": 1, "extData": "..." }). */
    private static String extData(String advancedOptions) {
        try {
            JsonElement options = JsonParser.parseString(advancedOptions);
            return options.isJsonObject() ? string(options.getAsJsonObject(), "extData") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JWT (unsigned) naming the participant and room, good for one hour. */
    private static String jwt(String participant, String room) {
        Base64.Encoder encoder = Base64.getEncoder().withoutPadding();
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", participant);
        claims.addProperty("room", room);
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + 3600);
        return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "." + token();
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void strings(JsonObject object, String key, List<String> into) {
        if (object.has(key) && object.get(key).isJsonArray()) {
            for (JsonElement element : object.getAsJsonArray(key)) {
                into.add(element.getAsString());
            }
        }
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String text = out.toString("UTF-8").trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static SSLContext serverSslContext() throws IOException, java.security.GeneralSecurityException {
        char[] password = StubServers.KEYSTORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(StubServers.KEYSTORE_PROPERTY, StubServers.DEFAULT_KEYSTORE))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    // endregion
}
