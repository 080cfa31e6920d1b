/*
 * Runs one closed-caption session in three steps: find the caption gateway over HTTP, ask the
 * gateway to start captioning, then open a websocket and speak STOMP on it to receive caption
 * frames. Calls must come in that order, because fetchClosedCaptionServiceUrl stores the gateway
 * URL that the start and stop requests build on. The listener given to startClosedCaption then
 * receives every later event from the socket callbacks on the main thread: status strings, parsed
 * caption frames and error codes. The socket thread and the caller share mStompState and
 * mWebSocketDisconnectRequested. disconnect sends the STOMP teardown frames and then calls the
 * gateway's stop endpoint.
 */
package epic.mychart.telemedicine.mibevo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import epic.mychart.telemedicine.mibevo.model.DiscoveryServiceModel;
import epic.mychart.telemedicine.mibevo.model.StartClosedCaptioningModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.utilities.SHCHttpUtil;
import org.taltara.myhealth.orionapi.SHCLog;

/**
 * Mibevo Closed Caption Client
 */
public class MibevoClosedCaptionClient {

    private static final String TAG = MibevoClosedCaptionClient.class.getSimpleName();

    /**
     * Sent as the bearer token on every gateway request and in the websocket handshake headers.
     */
    private final ClosedCaptionToken mJwtToken;
    /**
     * Stays null when the constructor gets a null or empty refresh token.
     */
    private ClosedCaptionToken mRefreshToken;
    private WebSocketClient mWebSocketClient;
    /**
     * Created anew for each connection, so the UNSUBSCRIBE frame names the same id as this
     * connection's SUBSCRIBE frame.
     */
    private String mSubscriptionId;
    /**
     * Comes from the start response and forms the SUBSCRIBE and UNSUBSCRIBE destination.
     */
    private String mSubscriptionToken;
    /**
     * Null until a discovery call succeeds.
     */
    private String mCloseCaptionGatewayUrl;
    /**
     * Tracks how far the STOMP handshake has got; disconnectWebSocket reads it to choose which
     * teardown frames to send.
     */
    private StompConnectionState mStompState = StompConnectionState.DISCONNECTED;
    /**
     * Set when disconnectWebSocket runs, so a socket that opens afterwards is closed at once.
     */
    private volatile boolean mWebSocketDisconnectRequested;

    private enum StompConnectionState {
        CONNECTING,
        SUBSCRIBING,
        SUBSCRIBED,
        DISCONNECTED
    }

    public MibevoClosedCaptionClient(String jwtToken, String refreshToken) {
        mJwtToken = new ClosedCaptionToken(jwtToken);
        if (!TextUtils.isEmpty(refreshToken)) {
            mRefreshToken = new ClosedCaptionToken(refreshToken);
        }
    }

    public void fetchClosedCaptionServiceUrl(SHCHttpUtil.CompletionListener listener) {
        String url = SHCVersionUtil.getInstance().getMobileConfig().getMibevoServiceDiscoveryUrl();
        // Cleared first, so a failed or unavailable discovery leaves no URL from an earlier call
        // and the empty check below reports failure.
        mCloseCaptionGatewayUrl = null;
        SHCHttpUtil.connect(url, "GET", null, null, new SHCHttpUtil.CompletionListener() {
            @Override
            public void onSuccess(String body) {
                Gson gson = new GsonBuilder().create();
                DiscoveryServiceModel model = gson.fromJson(body, DiscoveryServiceModel.class);

                if (model.getClosedCaption().isServiceAvailable()) {
                    mCloseCaptionGatewayUrl = model.getClosedCaption().getUrl();
                    SHCLog.i(TAG, "CC gateway url: " + mCloseCaptionGatewayUrl);
                }
                if (!TextUtils.isEmpty(mCloseCaptionGatewayUrl)) {
                    // Success carries an empty body; callers read the URL from the field, not from
                    // the callback.
                    listener.onSuccess("");
                } else {
                    listener.onFailure("gatewayDiscoveryError");
                }
            }

            @Override
            public void onFailure() {
                listener.onFailure("gatewayDiscoveryError");
            }
        });
    }

    public void startClosedCaption(@NonNull SHCHttpUtil.CompletionListener listener) {
        // Needs a successful fetchClosedCaptionServiceUrl first, since the gateway URL comes from
        // that field.
        String url = mCloseCaptionGatewayUrl + "/startClosedCaptioning";

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("Authorization", "Bearer " + mJwtToken.getToken());

        SHCHttpUtil.connect(url, "GET", null, header, new SHCHttpUtil.CompletionListener() {
            @Override
            public void onSuccess(String body) {
                Gson gson = new GsonBuilder().create();
                StartClosedCaptioningModel model = gson.fromJson(body, StartClosedCaptioningModel.class);
                String websocketUrl = model.getData().getNatsServerUrl();
                mSubscriptionToken = model.getData().getSubscriptionToken();
                // Both values are required: the URL opens the socket and the token forms the
                // subscribe destination.
                if (TextUtils.isEmpty(websocketUrl) || TextUtils.isEmpty(mSubscriptionToken)) {
                    Log.e(TAG, "startClosedCaption(), missing websocket url or subscription token!");
                    listener.onFailure("captionStartError");
                    return;
                }
                // The same listener is reused for every later socket event.
                connectWebSocket(websocketUrl, listener);
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "startClosedCaption() failed!");
                listener.onFailure("captionStartError");
            }
        });
    }

    /**
     * Disconnect websocket and stop receiving captions
     */
    public void disconnect(SHCHttpUtil.CompletionListener listener) {
        // The listener only hears of a stop failure; a successful stop is just logged.
        disconnectWebSocket();
        stopClosedCaption(listener);
    }

    /**
     * Stop receiving closed captions
     */
    private void stopClosedCaption(@Nullable SHCHttpUtil.CompletionListener listener) {
        String url =  mCloseCaptionGatewayUrl + "/stopClosedCaptioning";

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("Authorization", "Bearer " + mJwtToken.getToken());

        SHCHttpUtil.connect(url, "GET", null, header, new SHCHttpUtil.CompletionListener() {
            @Override
            public void onSuccess(String body) {
                Log.d(TAG, "stopClosedCaption() successful, " + body);
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "stopClosedCaption() failed!");
                if (listener != null) {
                    listener.onFailure("captionStopError");
                }
            }
        });
    }

    /**
     * Open websocket connection and subscribe to closed captions
     */
    private void connectWebSocket(@NonNull String url, final @NonNull SHCHttpUtil.CompletionListener listener) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            // The gateway has already started captioning, so it is told to stop, with no listener,
            // before the start failure is reported.
            stopClosedCaption(null);
            listener.onFailure("captionStartError");
            return;
        }

        mSubscriptionId = String.valueOf(UUID.randomUUID());
        // Reset so that a disconnect from an earlier session does not close this new socket when
        // it opens.
        mWebSocketDisconnectRequested = false;

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "Bearer " + mJwtToken.getToken());
        // Offers STOMP 1.2, 1.1 and 1.0 as subprotocols and also carries the JWT in that protocol
        // list.
        header.put("Sec-WebSocket-Protocol", "v12.stomp,v11.stomp,v10.stomp,Bearer." + mJwtToken.getToken());

        mWebSocketClient = new WebSocketClient(uri, header) {
            // Posts listener calls to the main looper, so they run on the UI thread rather than
            // the socket thread.
            private final Handler mMainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onOpen(ServerHandshake handshakeData) {
                Log.d(TAG, "WebSocket::onOpen()");

                // disconnectWebSocket ran while the socket was still connecting.
                if (mWebSocketDisconnectRequested) {
                    // Closes with the normal close code, so onClose reports no error.
                    close();
                    return;
                }

                // STOMP: send connect frame
                mStompState = StompConnectionState.CONNECTING;
                String frame = MibevoStompUtil.getConnectFrameMsg();
                // The server replies with a CONNECTED text frame, which onMessage handles.
                mWebSocketClient.send(frame);
            }

            @Override
            public void onMessage(String message) {
                Log.d(TAG, "WebSocket::onMessage(), " + message);

                // The STOMP command is the frame's first line; for example
                // "CONNECTED\nversion:1.2\n..." yields "CONNECTED". Other commands are ignored.
                String command = message.substring(0, message.indexOf('\n'));
                switch (command) {
                    case "CONNECTED":
                        // STOMP: subscribing
                        mStompState = StompConnectionState.SUBSCRIBING;
                        String frame = MibevoStompUtil.getSubscribeFrameMsg(mSubscriptionId, mSubscriptionToken);
                        mWebSocketClient.send(frame);
                        // The listener gets the raw string "CONNECTED" through onSuccess, apart
                        // from the caption frames.
                        sendStatusToListener(command);
                        break;
                    case "ERROR":
                        // STOMP: stomp connection has error
                        sendStatusToListener(command);
                        break;
                }
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Caption frames arrive as binary; each is decoded as UTF-8 and parsed into a
                // StompFrameCC.
                String message = StandardCharsets.UTF_8.decode(bytes).toString();
                Log.d(TAG, "WebSocket::onMessage(), byte buffer:" + message);

                // STOMP: subscribed
                mStompState = StompConnectionState.SUBSCRIBED;
                sendResultToListener(true, new MibevoStompUtil.StompFrameCC(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "WebSocket::onClose()");

                // STOMP: disconnected
                mStompState = StompConnectionState.DISCONNECTED;

                // Only abnormal close codes are reported; closes with the normal code, such as the
                // one in onOpen or in disconnectWebSocket, stay silent.
                if (code != CloseFrame.NORMAL) {
                    Log.e(TAG, "WebSocket::onClose(), error code: " + code + ", " + reason);
                    // Tells the gateway to stop, since the caption stream is gone.
                    stopClosedCaption(null);
                    sendResultToListener(false, "captionConnectionError");
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "WebSocket::onError(), " + e.getMessage());

                // STOMP: disconnected
                mStompState = StompConnectionState.DISCONNECTED;
                stopClosedCaption(null);

                sendResultToListener(false, "captionConnectionError");
            }

            private void sendResultToListener(boolean success, @NonNull Object result) {
                if (listener != null) {
                    mMainHandler.post(() -> {
                        if (success) {
                            listener.onSuccess(result);
                        } else {
                            // Every failure call in this class passes a String, so the cast holds.
                            listener.onFailure((String)result);
                        }
                    });
                }
            }

            private void sendStatusToListener(String message) {
                if (listener != null) {
                    mMainHandler.post(() -> listener.onSuccess(message));
                }
            }
        };

        // Returns at once; the callbacks above fire later on the socket's own thread.
        mWebSocketClient.connect();
    }

    /**
     * Unsubscribe to closed captions and close connection to websocket
     */
    private void disconnectWebSocket() {
        // Nothing to tear down before a connection has been attempted.
        if (mWebSocketClient == null) {
            return;
        }
        // Set before the isOpen check, so a socket that is still connecting closes itself in
        // onOpen.
        mWebSocketDisconnectRequested = true;

        if (mWebSocketClient.isOpen()) {
            // STOMP: send unsubscribe frame
            if (StompConnectionState.SUBSCRIBING == mStompState || StompConnectionState.SUBSCRIBED == mStompState) {
                String frame = MibevoStompUtil.getUnsubscribeFrameMsg(mSubscriptionId, mSubscriptionToken);
                mWebSocketClient.send(frame);
            }

            // STOMP: send disconnect frame to server
            if (StompConnectionState.DISCONNECTED != mStompState) {
                String frame = MibevoStompUtil.getDisconnectFrameMsg("77");
                mWebSocketClient.send(frame);
            }

            mWebSocketClient.close();
        }

        // Reset even when the socket was not open, so a later disconnect sends no STOMP frames.
        mStompState = StompConnectionState.DISCONNECTED;
    }
}
