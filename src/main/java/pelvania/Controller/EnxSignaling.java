/*
 * Wraps one Socket.IO connection for a room session. connectSignaling decodes a Base64 JSON token,
 * derives the URL and connection options, registers every inbound listener and connects. Inbound
 * listeners and acknowledgement callbacks mostly hand their raw arguments to the single
 * EnxSignalingObserver after a null check, while a few parse the payload and choose among observer
 * methods. Outbound methods check mSocket first, emit one named event with a JSON or primitive
 * payload and, where a reply is expected, an Ack that routes it back to the observer. The decoded
 * token, the mode, and the clientId, roomId, role and name captured on room-connected are shared
 * state that sendTokenToSocket reuses each time it re-sends the token on connect, so
 * connectSignaling must run before any emitter can send anything.
 */
package pelvania.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnxSignaling {
    /**
     * Reconnect limit and switch, 3 and true by default. setReconnectAttempt replaces both
     * together.
     */
    protected int reConnectAttempt = 3;
    protected boolean allowReconnect = true;
    private static final Log log = LogFactory.getLog(EnxSignaling.class);
    /**
     * Monitor taken by disconnect, sendMessageSocket and sendSDPSocket around their use of
     * mSocket.
     */
    private final Object mSocketLock = new Object();
    /**
     * Created in connectSignaling and set back to null by closeSocket. Most emitters return early
     * when it is null, so calls made before connecting or after closing only log or do nothing.
     */
    private  Socket mSocket;
    private Context mContext;
    private  EnxRoom mEnxRoom;
    /**
     * The decoded token JSON text, not the Base64 input, and null after a failed decode.
     * sendTokenToSocket and sendMessageSocket each parse a fresh JSONObject from it, so fields
     * they add never accumulate across calls.
     */
    private String token;
    /**
     * Options array given to connectSignaling. It is sent as "advancedOptions" inside every token
     * payload.
     */
    private  JSONArray advancedOptions;
    private EnxSignalingObserver mEnxSignalingObserver;
    /**
     * The "req" value of the latest pageTalket call. onUpdateSesionLayoutInfo reads it to decide
     * which observer callback gets a layout reply.
     */
    String eventType;
    /**
     * mode is taken from the token in connectSignaling, and enableStats reads it to decide whether
     * stream ids go out as numbers. roomId, clientId, role and name are filled from the
     * room-connected payload and sent back as the previous identity when the token is re-sent
     * during a reconnect.
     */
    protected String mode, currentRoomMode, roomId, clientId, role, name;
    /**
     * Singleton used for debug logging under the log id, for reading the client log file and for
     * structured event logs.
     */
    private EnxUtilityManager mEnxUtilityManager;
    /**
     * Sent as "reconnectAttempt" in a reconnect token, exactly as it stands. The room counts its
     * reconnect attempts in it.
     */
    protected int reConnectCounter;
    /**
     * Written by sendTokenToSocket while it builds the join payload. onConnect reads it straight
     * afterwards to choose between the reconnect and the first-connect success event.
     */
    private boolean isReconnect = false;

    /**
     * Stores the observer, context and room and fetches the utility singleton. No socket exists
     * until connectSignaling runs.
     */
    protected EnxSignaling(EnxSignalingObserver signalingObserver, Context context, EnxRoom room) {
        this.mEnxSignalingObserver = signalingObserver;
        this.mContext = context;
        this.mEnxRoom = room;
        this.mEnxUtilityManager = EnxUtilityManager.getInstance();

    }

    /**
     * Sends the token again on every connect and then logs a success event.
     */
    private final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The server's reply to the token goes through onAcknowledge to onAcknowledgeInRoom.
            // emitEvent's two-argument form also routes there. Sending the token sets isReconnect
            // for this connect.
            sendTokenToSocket("token", onAcknowledge);
            if (isReconnect) {
                reportSuccessEventLogs("0000", "event_reconnect_socket_success", "Socket reconnected successfully");
            } else {
                reportSuccessEventLogs("0000", "event_socket_connect_success", "Socket connected successfully");
            }
        }
    };

    /**
     * Only a non-null first argument, the disconnect reason, is logged and passed to the observer.
     * A disconnect with a null reason is ignored entirely.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args[0] != null) {
                    mEnxUtilityManager.d(EnxConstant.LogId, "Socket DisConnected " + args[0].toString());
                    if (mEnxSignalingObserver != null)
                        mEnxSignalingObserver.onDisconnect(args);
                }
            } catch (Exception e) {
                mEnxUtilityManager.d(EnxConstant.LogId, "Socket DisConnected " + args[0]);
                e.printStackTrace();

            }

        }
    };
    /**
     * Turns the connect error text into {"msg": text, "result": "1161"} and reports it as a room
     * error with code 0. The result is a string here, while connectSignaling reports the same
     * number as an int on a bad token.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args[0] != null) {
                    JSONObject object = new JSONObject();
                    object.put("msg", args[0].toString());
                    object.put("result", "1161");
                    mEnxSignalingObserver.onRoomErrorInRoom(object, 0);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Socket Error: " + args[0].toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * A connect timeout goes to the observer's onReconnect tagged "timeOutError" with the first
     * argument as text. onError reaches the same callback with the tag "onError", so the observer
     * distinguishes the two by the tag.
     */
    private Emitter.Listener onTimeOutError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args[0] != null) {
                    if (mEnxSignalingObserver != null) {
                        mEnxSignalingObserver.onReconnect("timeOutError", args[0].toString());
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "TimeOutError: " + args[0].toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Removed tracks and unpublish_me are only logged. No observer callback exists for them in
     * this class.
     */
    private Emitter.Listener onRemoveTrack = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "RemoveTrack: " + args);
        }
    };
    private Emitter.Listener onUnpublishMe = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Unpublish_me: " + args);
        }
    };
    /**
     * Raw "onBandwidthAlert" events go to onBandWidthAlert with all arguments. The unified
     * "bandwidthEvents" listener further down reaches the same callback but passes only the "msg"
     * array.
     */
    private Emitter.Listener onBandwidthAlert = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onBandWidthAlert(args);
            }
        }
    };
    /**
     * Canvas and share state events are passed through unparsed.
     */
    private Emitter.Listener onCanvasStateEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onCanvasStateEvent(args);
            }
        }
    };
    private Emitter.Listener onShareStateEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onShareStateEvent(args);
            }
        }
    };

    /**
     * Connection failures are only logged here. Socket-level errors and timeouts are the cases
     * that reach the observer's onReconnect.
     */
    private Emitter.Listener onConnectionFailed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Connection_failed: " + args);
        }
    };
    /**
     * Any error with a non-null first argument is handed to onReconnect tagged "onError". The
     * library's own reconnection is switched off in connectSignaling, so reconnect handling rests
     * with the observer.
     */
    private Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args[0] != null) {
                if (mEnxSignalingObserver != null) {
                    mEnxSignalingObserver.onReconnect("onError", args[0].toString());
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onError: " + args[0].toString());
            }
        }
    };
    /**
     * The reconnect progress events from here to onReConnectFailed are only logged. The
     * "reconnect" listener below has an empty body.
     */
    private Emitter.Listener onReconnecting = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Reconnecting: " + args);
        }
    };
    private Emitter.Listener onReconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };
    private Emitter.Listener onReconnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Reconnected: " + args);
        }
    };
    private Emitter.Listener onReconnect_attempt = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Reconnect_attempt: " + args);
        }
    };
    private Emitter.Listener onReconnect_error = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Reconnect_error: " + args);
        }
    };
    private Emitter.Listener onReConnectFailed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "ReConnectFailed: " + args);
        }
    };
    /**
     * User join and leave notices are forwarded with their raw arguments.
     */
    private Emitter.Listener onUserConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onUserConnect(args);
            }
        }
    };
    private Emitter.Listener onUserDisconnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onUserDisConnect(args);
            }
        }
    };
    /**
     * Subscribe, unsubscribe, P2P, peer signaling and publish_me events are only logged. The same
     * P2P listener objects are also registered under the plain "subscribe" and "publish" event
     * names.
     */
    private Emitter.Listener onUserSubscribed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "UserSubscribed: " + args);
        }
    };
    private Emitter.Listener onUserUnsubscribed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "UserUnsubscribed: " + args);
        }
    };
    private Emitter.Listener onSubscribeP2PListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "SubsCribeP2PListener: " + args);
        }
    };

    private Emitter.Listener onPublishP2PListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "PublishP2PListener: " + args);
        }
    };


    private Emitter.Listener onSignalingMessagePeer = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "SignalingMessagePeer: " + args);
        }
    };
    private Emitter.Listener onPublishMe = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "PublishMe: " + args);
        }
    };
    private Emitter.Listener onSignalingMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "SignalingMessage: " + args);
        }
    };
    /**
     * "media_engine_connecting" is the one signaling event that reaches the observer, through
     * onReceiveSignalingMessage. The other signaling events above stop at the log.
     */
    private Emitter.Listener onSignalingMediaConnecting = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onReceiveSignalingMessage(args);
            }
        }
    };

    /**
     * Stream add, data and remove events are forwarded unparsed to the matching observer
     * callbacks.
     */
    private Emitter.Listener onAddStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAddStream(args);
            }
        }
    };
    private Emitter.Listener onDataStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onDataAdded(args);
            }

        }
    };
    private Emitter.Listener onRemoveStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRemoveStream(args);
            }
        }
    };
    /**
     * Room-wide hard mute and unmute notices map one-to-one to onHardMuteRoom and
     * onHardUnMuteRoom.
     */
    private Emitter.Listener onRoomMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onHardMuteRoom(args);
            }
        }
    };
    private Emitter.Listener onRoomUnMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onHardUnMuteRoom(args);
            }
        }
    };
    /**
     * Recording start and stop notices are passed through. The acknowledgements for this client's
     * own start and stop requests arrive separately through onAcknowledgeStartRecording and
     * onAcknowledgeStopRecording.
     */
    private Emitter.Listener roomRecordOn = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRecordingStart(args);
            }
        }
    };
    private Emitter.Listener roomRecordOff = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRecordingStop(args);
            }
        }
    };
    /**
     * Captures clientId, roomId (from "id"), and the user's role and name from the first argument
     * before notifying the observer. sendTokenToSocket later sends these back as the old identity
     * during a reconnect. A missing key stops parsing at that point and leaves the later fields at
     * their previous values, but the observer is still notified with the full arguments.
     */
    private Emitter.Listener roomConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args[0] != null) {
                    JSONObject object = (JSONObject) args[0];
                    clientId = object.getString("clientId");
                    roomId = object.getString("id");
                    role = object.getJSONObject("user").getString("role");
                    name = object.getJSONObject("user").getString("name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onConnected(args);
            }
        }
    };
    /**
     * Active talker updates and screen share start and stop notices are forwarded unparsed.
     */
    private Emitter.Listener activeTalkerList = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onTalkerList(args);
            }
        }
    };
    private Emitter.Listener screenSharedStart = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onScreenSharedStart(args);
            }
        }
    };
    private Emitter.Listener screenSharedStop = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onScreenSharedStop(args);
            }
        }
    };
    /**
     * Video and audio mute notices each come in a soft and a hard variant, and each variant has
     * its own observer callback. The audio ones arrive on user-audio-* and on hardmute- or
     * hardunmute-user-audio.
     */
    private Emitter.Listener userMuteVideo = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userMuteVideoInRoom(args);
            }
        }
    };
    private Emitter.Listener userHardMuteVideo = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userHardMuteVideoInRoom(args);
            }
        }
    };
    private Emitter.Listener onUserAudioMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userMuteAudioInRoom(args);
            }
        }
    };
    private Emitter.Listener onUserAudioUnMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userUnMuteAudioInRoom(args);
            }
        }
    };
    private Emitter.Listener onUserHardAudioMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userHardAudioMutedInRoom(args);
            }
        }
    };
    private Emitter.Listener onUserHardAudioUnMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userHardAudioUnMutedInRoom(args);
            }
        }
    };
    private Emitter.Listener userHardUnMutedVideo = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userHardUnMutedVideoInRoom(args);
            }
        }
    };
    private Emitter.Listener userUnMutedVideo = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userUnMuteVideoInRoom(args);
            }
        }
    };
    /**
     * Codec switch requests and self bandwidth alerts are forwarded as received.
     */
    private Emitter.Listener switchPublishMediaCodec = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onSwitchPublishMediaCodec(args);
            }
        }
    };
    private Emitter.Listener onSelfBandwidthAlert = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onSelfBandwidthAlert(args);
            }
        }
    };
    /**
     * Canvas start and stop and stat subscription events pass straight to the observer.
     */
    private Emitter.Listener onCanvasStarted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onCanvasStarted(args);
            }
        }
    };
    private Emitter.Listener onCanvasStopped = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onCanvasStopped(args);
            }
        }
    };
    private Emitter.Listener onStatSubscription = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onStatSubscription(args);
            }
        }
    };
    /**
     * Generic events reach OnGenericEvents. The reply to setAdvancedOptions is routed to the same
     * callback, so the observer sees both kinds.
     */
    private Emitter.Listener onGenericEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.OnGenericEvents(args);
            }
        }
    };
    /**
     * Role changes and role management events are forwarded unparsed.
     */
    private Emitter.Listener onUserRoleChanged = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onUserRoleChanged(args);
            }
        }
    };
    private Emitter.Listener onUserRoleManagementEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onUserRoleManagementEvents(args);
            }
        }
    };
    /**
     * Answers the server's acknowledgement itself before the observer sees the data. With an
     * observer it replies {"msg":"success","result":"0"} and then forwards all arguments, the Ack
     * included. Without one it replies {"msg":"failed","result":"1169"}. The Ack is taken from the
     * last argument, so a message whose last argument is not an Ack fails the cast, and that
     * failure is rethrown wrapped in a RuntimeException.
     */
    private Emitter.Listener onSendDataStreamToRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Ack ack = (Ack) args[args.length - 1];
                JSONObject json = new JSONObject();
                if (mEnxSignalingObserver != null) {
                    try {
                        json.put("msg", "success");
                        json.put("result", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ack != null) {
                        ack.call(json);
                    }
                    mEnxSignalingObserver.OnSendDataStream(args);
                    // Returning here keeps the success path from falling into the failure reply.
                    return;
                } else {
                    try {
                        json.put("msg", "failed");
                        json.put("result", "1169");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ack != null) {
                        ack.call(json);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * Dial state, room management, room disconnect and floor management events are all passed
     * through unparsed.
     */
    private Emitter.Listener onDialStateEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onDialStateEvents(args);
            }
        }
    };

    private Emitter.Listener onRoomManagementEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRoomManagementEvents(args);
            }
        }
    };

    private Emitter.Listener onRoomDisconnectEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRoomDisconnectEvents(args);
            }
        }
    };

    private Emitter.Listener onFloorManagementEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null)
                mEnxSignalingObserver.onFloorManagementEvents(args);
        }
    };

    /**
     * Takes the notification from the first argument, or from the second when the first is null,
     * then dispatches on "type", ignoring case: streaming-started, streaming-stopped,
     * streaming-failed or streaming-updated. For example {"type":"Streaming-Stopped"} reaches
     * onStreamingStopped. A missing or unknown type is dropped, and a cast or index failure is
     * only printed.
     */
    private Emitter.Listener onStreamingNotification = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                JSONObject notification;
                try {
                    if (args[0] != null) {
                        notification = (JSONObject) args[0];
                    } else {
                        notification = (JSONObject) args[1];
                    }
                    if (notification.has("type")) {
                        String type = notification.optString("type");
                        if (type.equalsIgnoreCase("streaming-started")) {
                            mEnxSignalingObserver.onStreamingStarted(notification);
                        } else if (type.equalsIgnoreCase("streaming-stopped")) {
                            mEnxSignalingObserver.onStreamingStopped(notification);
                        } else if (type.equalsIgnoreCase("streaming-failed")) {
                            mEnxSignalingObserver.onStreamingFailed(notification);
                        } else if (type.equalsIgnoreCase("streaming-updated")) {
                            mEnxSignalingObserver.onStreamingUpdated(notification);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Breakout room invitations, joins, destruction and user disconnects are each forwarded to
     * their own observer callback.
     */
    private Emitter.Listener onInvitedBreakoutRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {

                mEnxSignalingObserver.onGotInvitationForBreakoutRoom(args);
            }
        }
    };
    private Emitter.Listener onUserJoinBreakOutRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {

                mEnxSignalingObserver.onUserJoinedBreakoutRoomEvent(args);
            }
        }
    };
    private Emitter.Listener onBreakoutRoomDestroyed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {

                mEnxSignalingObserver.onBreakoutRoomDestroyedEvent(args);
            }
        }
    };
    private Emitter.Listener onBreakoutRoomUserDisconnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {

                mEnxSignalingObserver.onBreakoutRoomUserDisconnectedEvent(args);
            }
        }
    };
    /**
     * Lobby waiting notices and room mode switches, which arrive on "roomSwitched", pass straight
     * through.
     */
    private Emitter.Listener onUserAwaited = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {

                mEnxSignalingObserver.onUserAwaited(args);
            }
        }
    };
    private Emitter.Listener onRoomModeSwitched = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {

                mEnxSignalingObserver.onRoomModeSwitched(args);
            }
        }
    };
    /**
     * Same dispatch as the streaming notification, but for the room-live-recording-on, -off,
     * -failed and -updated types. The "on" case reaches the same callback as the standalone
     * "room-live-recording-on" event below.
     */
    private Emitter.Listener onLiveRecordingNotification = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                JSONObject notification;
                try {
                    if (args[0] != null) {
                        notification = (JSONObject) args[0];
                    } else {
                        notification = (JSONObject) args[1];
                    }
                    if (notification.has("type")) {
                        String type = notification.optString("type");
                        if (type.equalsIgnoreCase("room-live-recording-on")) {
                            mEnxSignalingObserver.onRoomLiveRecordingOn(notification);
                        } else if (type.equalsIgnoreCase("room-live-recording-off")) {
                            mEnxSignalingObserver.onRoomLiveRecordingOff(notification);
                        } else if (type.equalsIgnoreCase("room-live-recording-failed")) {
                            mEnxSignalingObserver.onRoomLiveRecordingFailed(notification);
                        } else if (type.equalsIgnoreCase("room-live-recording-updated")) {
                            mEnxSignalingObserver.onRoomLiveRecordingUpdate(notification);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Direct "room-live-recording-on" event. Only a non-null first argument is cast to JSONObject
     * and passed on.
     */
    private Emitter.Listener onRoomLiverecordOn = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args[0] != null) {
                    mEnxSignalingObserver.onRoomLiveRecordingOn((JSONObject) args[0]);
                }
            }
        }
    };

    /**
     * Routes the unified "bandwidthEvents" payload by its "id", ignoring case. "bw-alert" sends
     * the "msg" array to onBandWidthAlert, "publisher-bw" and "share-bw" send the "msg" object to
     * onSelfBandwidthAlert, and any other id, including a missing one read as "", sends the "msg"
     * object to onRoomBandWidthAlert. If "msg" has the wrong JSON type a JSONException is thrown
     * and swallowed, so nothing is reported.
     */
    private Emitter.Listener unifideBandWidthAlert = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                try {
                    if (args[0] != null) {
                        JSONObject alert = (JSONObject) args[0];
                        String id = alert.optString("id");
                        if (id.equalsIgnoreCase("bw-alert")) {
                            mEnxSignalingObserver.onBandWidthAlert(alert.getJSONArray("msg"));

                        } else if(id.equalsIgnoreCase("publisher-bw") || id.equalsIgnoreCase("share-bw")){
                            mEnxSignalingObserver.onSelfBandwidthAlert(alert.getJSONObject("msg"));

                        }else {
                            mEnxSignalingObserver.onRoomBandWidthAlert(alert.getJSONObject("msg"));

                        }
                    }
                } catch (JSONException e) {
                }

            }
        }
    };
    /**
     * Stop-all-sharing, share override and layout update notices are forwarded unparsed.
     */
    private Emitter.Listener onStopAllSharing = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onStopAllSharing(args);
            }
        }
    };
    private Emitter.Listener overrideScreenShare = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onScreenSharingOverride(args);

            }
        }
    };
    private Emitter.Listener updateLoyout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onlayoutUpdate(args);
            }
        }
    };
    /**
     * Custom data saved and updated notices pass straight through.
     */
    private Emitter.Listener onCustomDataSaved = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onCustomDataSaved(args);
            }
        }
    };
    private Emitter.Listener onCustomDataUpdated = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onCustomDataUpdated(args);
            }
        }
    };
    /**
     * "paged-layout-updated" goes to onPageTalkerList, which is also the fallback route for layout
     * replies in onUpdateSesionLayoutInfo.
     */
    private Emitter.Listener pageTalker = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onPageTalkerList(args);
            }
        }
    };
    /**
     * Transcription events and their room-level and self on/off variants each map to their own
     * observer callback.
     */
    private Emitter.Listener transcriptionEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onTranscriptionEvents(args);
            }
        }
    };
    private Emitter.Listener roomTranscriptionEventsOn = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRoomTranscriptionOnEvents(args);
            }
        }
    };
    private Emitter.Listener roomTranscriptionEventsOff = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRoomTranscriptionOffEvents(args);
            }
        }
    };
    private Emitter.Listener selfTranscriptionEventsOn = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onSelfTranscriptionOnEvents(args);
            }
        }
    };
    private Emitter.Listener selfTranscriptionEventsOff = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onSelfTranscriptionOffEvents(args);
            }
        }
    };
    /**
     * HLS notifications have separate callbacks for all participants and for the publisher.
     */
    private Emitter.Listener HlsStreamingNotification = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onHLSStreamingNotification(args);
            }
        }
    };
    private Emitter.Listener HlsStreamingNotificationToPublisher = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onHLSStreamingNotificationToPublisher(args);
            }
        }
    };
    private Emitter.Listener onAuxilaryPublishEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAuxilaryPublishEvent(args);
            }
        }
    };
    /**
     * Acknowledgement objects from here on are single instances reused by every call that sends
     * their request. Most pass a reply on only when it has at least one argument, so an empty
     * reply is dropped silently.
     */
    private Ack onAcknowledgeGetTalkerCount = new Ack() {

        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeGetTalkerCount(args);
                }
            }
        }
    };
    /**
     * The reply to subscriber-video-mute is only logged, and only when an observer is set. The
     * same holds for the four self video and audio mute acknowledgements below.
     */
    private Ack onAcknowledgeSubscriberVideoMute = new Ack() {

        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeSubscriberVideoMute: ");

            }
        }
    };

    /**
     * Mute-all and unmute-all replies, and the per-user audio mute replies, are forwarded with
     * their raw arguments.
     */
    private Ack onAcknowledgeMuteAll = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeMuteAll(args);
                }
            }
        }
    };
    private Ack onAcknowledgeUnMuteAll = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeUnMuteAll(args);
                }
            }
        }
    };
    private Ack onAcknowledgeMuteUser = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeMuteUser(args);
                }
            }
        }
    };
    private Ack onAcknowledgeUnMuteUser = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeUnMuteUser(args);
                }
            }
        }
    };
    private Ack onAcknowledgeMuteSelfVideo = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteSelfVideo: ");
            }
        }
    };
    private Ack onAcknowledgeUnMuteSelfVideo = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteSelfVideo: ");
            }
        }
    };
    private Ack onAcknowledgeMuteSelfAudio = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteSelfAudio: ");
            }
        }
    };
    private Ack onAcknowledgeUnMuteSelfAudio = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteSelfAudio: ");
            }
        }
    };
    /**
     * Replies to hard video mute and unmute requests aimed at a single user.
     */
    private Ack onAcknowledgeHardMuteVideo = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeHardMuteVideo(args);
                }
            }

        }
    };
    private Ack onAcknowledgeHardUnMuteVideo = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeHardUnMuteVideo(args);
                }
            }
        }
    };
    /**
     * Reply to the client log upload from postClientLogs. An empty log never reaches the server
     * and is reported through onAcknowledgeFailLogs instead.
     */
    private Ack onAcknowledgeClientLogs = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeLogs(args);
                }
            }
        }
    };
    /**
     * Floor request processing replies are forwarded unparsed.
     */
    private Ack onAcknowledgeProcessFloorRequest = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeProcessFloor(args);
                }
            }
        }
    };

    /**
     * Recording replies go to the observer first and are then logged.
     */
    private Ack onAcknowledgeStartRecording = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeStartRecording(args);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Recording start Acknowledge: " + args);
                }
            }
        }
    };
    private Ack onAcknowledgeStopRecording = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeStopRecording(args);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Recording stop Acknowledge: " + args);
                }
            }
        }
    };
    /**
     * Shared by the token emit on every connect and by the two-argument emitEvent. A non-empty
     * reply is forwarded as it is, with no record of which event it answers.
     */
    private Ack onAcknowledge = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeInRoom(args);
                }
            }
        }
    };
    /**
     * Reply to subscribeStreamStatsForClient from enableStats.
     */
    private Ack onAcknowledgeStats = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeStats(args);
                }
            }
        }
    };
    /**
     * switchUserRole and switchUsersRole share this acknowledgement. The request, cancel, accept
     * and deny acknowledgements below each feed their own callback, although all four requests use
     * the "changeUserRoleOption" event.
     */
    private Ack onAcknowledgeSwitchUserRole = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeSwitchUserRole(args);
                }
            }
        }
    };
    private Ack onAcknowledgeRequestSwitchUserRole = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeRequestSwitchUserRole(args);
                }
            }
        }
    };
    private Ack onAcknowledgeCancelRequestSwitchUserRole = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeCancelRequestSwitchUserRole(args);
                }
            }
        }
    };
    private Ack onAcknowledgeAcceptUserRoleChange = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeAcceptUserRoleChange(args);
                }
            }
        }
    };
    private Ack onAcknowledgeDenyUserRoleChange = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeDenyUserRoleChange(args);
                }
            }
        }
    };
    /**
     * Replies to outbound call, cancel and DTMF requests are forwarded once a non-empty reply
     * arrives.
     */
    private Ack onAcknowledgeMakeOutboundCall = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (mEnxSignalingObserver == null) return;
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeOutboundCall(args);
                }
            }
        }
    };
    private Ack onAcknowledgeCancelOutboundCall = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (mEnxSignalingObserver == null) return;
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeCancelOutboundCall(args);
                }
            }
        }
    };
    private Ack onAcknowledgeSendDTMF = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (mEnxSignalingObserver == null) return;
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeSendDTMF(args);
                }
            }
        }
    };
    /**
     * Reply to setAdvancedOptions, used by both setVideoResolutionChange and setAdvanceOption. It
     * goes to OnGenericEvents rather than to a dedicated callback.
     */
    private Ack onAckSetVideoResolutionChange = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.OnGenericEvents(args);
                    mEnxUtilityManager.d(EnxConstant.LogId, "onAckSetVideoResolutionChange " + args);

                }
            }
        }
    };
    /**
     * Reply to getAdvancedOptions. It carries the current options to OnGetAdvancedOptions.
     */
    private Ack onAckGetVideoResolutionChange = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.OnGetAdvancedOptions(args);
                    mEnxUtilityManager.d(EnxConstant.LogId, "onAckGetVideoResolutionChange " + args);
                }
            }
        }
    };

    /**
     * Reply to the conference extension request, which has no payload.
     */
    private Ack onAcknowledgeExtendConferenceDuration = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeExtendConferenceDuration(args);
                }
            }
        }
    };

    /**
     * Each breakout request has its own acknowledgement and callback. Pause and mute-room send the
     * same "muteRoom" event, and resume and unmute-room the same "unMuteRoom", so only these
     * objects decide which callback a reply reaches.
     */
    private Ack onAckCreateBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeCreateBreakoutRoom(args);
                }
            }
        }
    };
    private Ack onAckCreateAndInviteBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeCreateAndInviteBreakoutRoom(args);
                }
            }
        }
    };
    private Ack onAckJoinBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeJoinBreakoutRoom(args);
                }
            }
        }
    };
    private Ack onAckRejectBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeRejectBreakoutRoom(args);
                }
            }
        }
    };
    private Ack onAckInviteBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeInviteBreakoutRoom(args);
                }
            }
        }
    };

    private Ack onAckPauseBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgePauseBreakoutRoom(args);
                }
            }
        }
    };
    private Ack onAckResumeBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeResumeBreakoutRoom(args);
                }
            }
        }
    };


    private Ack onAckMuteRoomForBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeMuteRoomForBreakoutRoom(args);
                }
            }
        }
    };
    private Ack onAckUnMuteRoomForBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeUnMuteRoomForBreakoutRoom(args);
                }
            }
        }
    };

    /**
     * Replies to approving or denying a user waiting in the lobby.
     */
    private Ack onAckUserAllowed = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeUserAllowed(args);
                }
            }
        }
    };
    private Ack onAckUserDenied = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeUserDenied(args);
                }
            }
        }
    };

    /**
     * Reply to switchRoomMode, delivered as onAcknowledgeRoomSwitched.
     */
    private Ack onAckSwitchedRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAcknowledgeRoomSwitched(args);
                }
            }
        }
    };

    /**
     * Reply to inviteToFloor. It is delivered through the hand-over floor callback.
     */
    private Ack onAcknowledgeInviteFloor = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onACKHandOverFloorRequest(args);
                }
            }
        }
    };

    /**
     * Reply to createToken for a side room.
     */
    private Ack onAckCreateTokenForAsideRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAckCreateTokenForAsideRoom(args);
                }
            }
        }
    };

    /**
     * Replies to stopping all sharing, overriding a screen share and sending layout data.
     */
    private Ack onAcknowledgeStoppedAllShare = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onACKStopAllSharing(args);
                }
            }
        }
    };
    private Ack onAcknowledgeOverrideScreenShare = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onACKOverrideScreenSharing(args);
                }
            }
        }
    };
    private Ack onAcknowledgelayoutUpdate = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onACKlayOutUpdate(args);
                }
            }
        }
    };

    /**
     * Replies to setCustomData and getCustomData. saveCustomData sends no acknowledgement.
     */
    private Ack onAckUpdateCustomDataRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onACKCustomDataUpdated(args);
                }
            }
        }
    };

    private Ack onGetCustomData = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onGetCustomData(args);
                }
            }
        }
    };
    /**
     * Routes a layout reply by eventType, ignoring case: "subscribePagedLayout" goes to
     * onACKSubscribePageVideo, "unsubscribePagedLayout" to onACKUnsubscribePageVideo, and anything
     * else to onPageTalkerList. eventType is overwritten by each pageTalket call, so when two
     * requests are in flight both replies follow the later req.
     */
    private Ack onUpdateSesionLayoutInfo = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    if (eventType.equalsIgnoreCase("subscribePagedLayout")) {
                        mEnxSignalingObserver.onACKSubscribePageVideo(args);
                    } else if (eventType.equalsIgnoreCase("unsubscribePagedLayout")) {
                        mEnxSignalingObserver.onACKUnsubscribePageVideo(args);
                    } else
                        mEnxSignalingObserver.onPageTalkerList(args);
                }
            }
        }
    };
    /**
     * Start and subscribe share the "startLiveTranscription" event. startLiveTranscription chooses
     * between these two acknowledgements by the payload.
     */
    private Ack onStartLiveTranscription = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onACKStartLiveTranscription(args);
                }
            }
        }
    };
    private Ack onSubscribeLiveTranscription = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onACKSubscribeForLiveTranscription(args);
                }
            }
        }
    };

    /**
     * Reply to stopLiveTranscription.
     */
    private Ack onStopLiveTranscription = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onACKStoptLiveTranscription(args);
                }
            }
        }
    };
    /**
     * Reply to auxilaryPublishRequests.
     */
    private Ack onAuxilaryPublishRequests = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (args != null && args.length > 0) {
                    mEnxSignalingObserver.onAuxilaryPublishRequests(args);
                }
            }
        }
    };

    /**
     * Decodes the token, reads the room mode and connection settings from it, builds the socket
     * URL and options, registers every inbound listener and connects. It must run before any
     * emitter, because they all need mSocket, and the token re-send on connect needs token and
     * advancedOptions.
     */
    protected void connectSignaling(String socketToken, JSONArray advancedOptions) {
        // decodeToken returns null on any decode or JSON failure, and the next check turns that
        // into a token validation error.
        token = decodeToken(socketToken);
        this.advancedOptions = advancedOptions;
        try {
            // Reports the failure to the observer and to the event log, then stops before any
            // socket exists, so later emitters only log.
            if (token == null) {
                if (mEnxSignalingObserver != null) {
                    JSONObject object = new JSONObject();
                    object.put("msg", "Token validation failed");
                    object.put("result", 1161);
                    mEnxSignalingObserver.onRoomErrorInRoom(object, 0);
                }
                reportErrorEventLogs("0000", "event_socket_connect_failed", "Token Can't be nil value");
                return;
            }
            // roomMeta and its settings are JSON text stored as string values, so each level is
            // parsed again. Any missing key throws and ends the method in the catch before a
            // socket is built.
            JSONObject jsonObject = new JSONObject(token);
            String roomMeta = jsonObject.getString("roomMeta");
            JSONObject roomMetaJsonObject = new JSONObject(roomMeta);
            String settings = roomMetaJsonObject.getString("settings");
            JSONObject settingsJsonObject = new JSONObject(settings);
            // A currentRoomMode in the token takes precedence. Otherwise only a breakout room
            // takes mode from settings, and any other room keeps the previous mode, null on a
            // first connect, which is still passed to onAcknowledgeMode.
            if(jsonObject.has("currentRoomMode")){
                mode = jsonObject.getString("currentRoomMode");
            }
            else {
                if(mEnxRoom.isBreakoutRoom) {
                    mode = settingsJsonObject.getString("mode");
                }
            }
            if(mEnxSignalingObserver != null){
                mEnxSignalingObserver.onAcknowledgeMode(mode);
            }
            // gateway is optional, and an empty string is treated as absent below.
            String gateway = null;
            if (jsonObject.has("gateway")) {
                gateway = jsonObject.getString("gateway");
            }
            IO.Options options = new IO.Options();
            // "secure" must be present in the token. The connect timeout is 10000 ms, the
            // library's automatic reconnection is off, and WebSocket is the only transport, with
            // no polling fallback.
            options.secure = jsonObject.getBoolean("secure");
            options.timeout = 10000;
            options.reconnection = false;
            options.transports = new String[]{"websocket"};

            String addUrl = jsonObject.getString("host");
            mEnxUtilityManager.d(EnxConstant.LogId, "Connecting socket with host " + addUrl);
            // The raw token host is kept before addUrl is rewritten, so the gateway branch can
            // still send it in the header.
            final String x_forwarded_host = addUrl;
            if (!addUrl.startsWith("http://") || !addUrl.startsWith("https://")) {
                if (gateway != null && gateway.length() > 0) {
                    addUrl = "https://" + gateway;
                    mSocket = IO.socket(addUrl, options);
                    // Through a gateway, the real host travels in the X-Forwarded-Host header
                    mSocket.io().on("transport", new Emitter.Listener() {
                        @Override
                        public void call(Object... objects) {
                            Transport transport = ((Transport) objects[0]);
                            transport.on("requestHeaders", new Emitter.Listener() {
                                @Override
                                public void call(Object... args) {
                                    // The header map is changed in place each time the transport
                                    // builds its request headers, and the one-element list holds
                                    // the original host.
                                    Map<String, List<String>> mHeaders = (Map<String, List<String>>) args[0];
                                    mHeaders.put("X-Forwarded-Host", Arrays.asList(x_forwarded_host));
                                }
                            });
                        }
                    });
                } else {
                    addUrl = "https://" + addUrl;
                    mSocket = IO.socket(addUrl, options);
                }
            }
            // Every listener is attached before connect(), so no event of the first connection is
            // missed.
            mSocket.on("connect", onConnect);
            mSocket.on("disconnect", onDisconnect);
            mSocket.on("connect_error", onConnectError);
            mSocket.on("connect_timeout", onTimeOutError);
            mSocket.on("media_engine_connecting", onSignalingMediaConnecting);
            mSocket.on("signaling_message_peer", onSignalingMessagePeer);
            mSocket.on("publish_me", onPublishMe);
            mSocket.on("onUpdateAttributeStream", onSignalingMessage);
            mSocket.on("onAddStream", onAddStreamListener);
            mSocket.on("onSubscribeP2P", onSubscribeP2PListener);
            mSocket.on("onPublishP2P", onPublishP2PListener);
            mSocket.on("onDataStream", onDataStreamListener);
            mSocket.on("onRemoveStream", onRemoveStreamListener);
            // "subscribe" and "publish" reuse the listener objects registered under onSubscribeP2P
            // and onPublishP2P.
            mSocket.on("subscribe", onSubscribeP2PListener);
            mSocket.on("publish", onPublishP2PListener);
            mSocket.on("onRemoveTrack", onRemoveTrack);
            mSocket.on("unpublish_me", onUnpublishMe);
            mSocket.on("onBandwidthAlert", onBandwidthAlert);
            mSocket.on("canvasStateEvents", onCanvasStateEvent);
            mSocket.on("shareStateEvents", onShareStateEvent);
            mSocket.on("connection_failed", onConnectionFailed);
            mSocket.on("error", onError);
            mSocket.on("reconnecting", onReconnecting);
            mSocket.on("reconnect", onReconnect);
            mSocket.on("reconnected", onReconnected);
            mSocket.on("reconnect_attempt", onReconnect_attempt);
            mSocket.on("reconnect_error", onReconnect_error);
            mSocket.on("reconnect_failed", onReConnectFailed);
            mSocket.on("user-connected", onUserConnected);
            mSocket.on("user-disconnected", onUserDisconnected);
            mSocket.on("user-subscribed", onUserSubscribed);
            mSocket.on("user-unsubscribed", onUserUnsubscribed);
            mSocket.on("room-muted", onRoomMuted);
            mSocket.on("room-unmuted", onRoomUnMuted);
            mSocket.on("user-audio-muted", onUserAudioMuted);
            mSocket.on("user-audio-unmuted", onUserAudioUnMuted);
            mSocket.on("hardmute-user-audio", onUserHardAudioMuted);
            mSocket.on("hardunmute-user-audio", onUserHardAudioUnMuted);
            mSocket.on("room-record-on", roomRecordOn);
            mSocket.on("room-record-off", roomRecordOff);
            // roomConnected must stay registered: it supplies the identity sendTokenToSocket
            // resends on reconnect.
            mSocket.on("room-connected", roomConnected);
            mSocket.on("active-talkers-updated", activeTalkerList);
            mSocket.on("shareStarted", screenSharedStart);
            mSocket.on("shareStopped", screenSharedStop);
            mSocket.on("user-video-muted", userMuteVideo);
            mSocket.on("user-video-unmuted", userUnMutedVideo);
            mSocket.on("hardmute-user-video", userHardMuteVideo);
            mSocket.on("hardunmute-user-video", userHardUnMutedVideo);
            mSocket.on("switch-publish-media-codec", switchPublishMediaCodec);
            mSocket.on("onSelfBandwidthAlert", onSelfBandwidthAlert);
            mSocket.on("canvasStarted", onCanvasStarted);
            mSocket.on("canvasStopped", onCanvasStopped);
            mSocket.on("onStatSubscription", onStatSubscription);
            mSocket.on("onDataStreamToRoom", onSendDataStreamToRoom);
            mSocket.on("genericEvents", onGenericEvents);
            mSocket.on("userRoleChanged", onUserRoleChanged);
            mSocket.on("userRoleManagementEvents", onUserRoleManagementEvents);
            mSocket.on("dialStateEvents", onDialStateEvents);
            mSocket.on("roomManagementEvents", onRoomManagementEvents);
            mSocket.on("room-disconnected", onRoomDisconnectEvents);
            mSocket.on("floorManagementEvents", onFloorManagementEvents);
            mSocket.on("onStreamingNotification", onStreamingNotification);
            mSocket.on("invite-breakout-room", onInvitedBreakoutRoom);
            mSocket.on("user-joined-breakout-room", onUserJoinBreakOutRoom);
            mSocket.on("breakout-room-destroyed", onBreakoutRoomDestroyed);
            mSocket.on("breakout-user-disconnected", onBreakoutRoomUserDisconnected);
            mSocket.on("user-awaited", onUserAwaited);
            mSocket.on("roomSwitched", onRoomModeSwitched);
            mSocket.on("onLiveRecordingNotification", onLiveRecordingNotification);
            mSocket.on("room-live-recording-on", onRoomLiverecordOn);
            mSocket.on("bandwidthEvents", unifideBandWidthAlert);
            mSocket.on("stopSharing", onStopAllSharing);
            mSocket.on("shareOverride", overrideScreenShare);
            mSocket.on("update-layout", updateLoyout);
            mSocket.on("CustomDataSaved", onCustomDataSaved);
            mSocket.on("CustomDataUpdated", onCustomDataUpdated);
            mSocket.on("paged-layout-updated", pageTalker);
            mSocket.on("transcription-events", transcriptionEvents);
            mSocket.on("room-transcription-on", roomTranscriptionEventsOn);
            mSocket.on("room-transcription-off", roomTranscriptionEventsOff);
            mSocket.on("self-transcription-on", selfTranscriptionEventsOn);
            mSocket.on("self-transcription-off", selfTranscriptionEventsOff);
            mSocket.on("onHlsStreamingNotification", HlsStreamingNotification);
            mSocket.on("onHlsStreamingNotificationToPublisher", HlsStreamingNotificationToPublisher);
            mSocket.on("auxilaryPublishEvents", onAuxilaryPublishEvent);
            // The connection is made asynchronously. Success arrives through onConnect, which
            // sends the token.
            mSocket.connect();
        } catch (Exception e) {
            // A malformed token body is only printed here, and the observer receives no room error
            // for it.
            e.printStackTrace();
        }
    }

    /**
     * Disconnects under mSocketLock but keeps the socket object and all its listeners, unlike
     * closeSocket.
     */
    protected void disconnect() {
        synchronized (mSocketLock) {
            if (mSocket != null) {
                this.mSocket.disconnect();
            }
        }
    }

    /**
     * Removes every listener before closing, so no later callback reaches the observer, then drops
     * the reference, after which emitters see null and return. It does not take mSocketLock.
     */
    protected void closeSocket(){
        if(mSocket != null){
            mSocket.off();
            mSocket.close();
            mSocket = null;
        }
    }

    private final String decodeToken(String encodeToken) {
        try {
            String decodeToken = new String(Base64.decode(encodeToken.getBytes(), Base64.DEFAULT), "UTF-8");
            JSONObject jsonObject = new JSONObject(decodeToken);
            EnxConstant.LogId = jsonObject.getString("logId");
            System.out.println("logId" + EnxConstant.LogId);
            mEnxUtilityManager.d(EnxConstant.LogId, "token decoded: " + decodeToken);
            if (jsonObject.has("eventServer")) {
                if (jsonObject.getJSONObject("eventServer").has("url")) {
                    String eventServer = jsonObject.getJSONObject("eventServer").getString("url");
                    String eventServerURL = "https://" + eventServer;
                    mEnxUtilityManager.initLogger(eventServerURL, mContext);
                }
            }
            return decodeToken;
        } catch (Exception ex) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Failed to decode token: " + ex.getMessage());

            return null;

        }
    }

    /**
     * The payload is built as {"to": null}. The org.json put removes a key given a null value, so
     * the server receives an empty object. The reply goes to onAcknowledgeStartRecording.
     */
    protected void startRecording() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during startRecording");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("to", null);
            mSocket.emit("startRecord", json, onAcknowledgeStartRecording);
            mEnxUtilityManager.d(EnxConstant.LogId, "Recording start:");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * As in startRecording, putting a null "id" leaves the payload as an empty object.
     */
    protected void stopRecording() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during stopRecording");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", null);
            mSocket.emit("stopRecord", json, onAcknowledgeStopRecording);
            mEnxUtilityManager.d(EnxConstant.LogId, "Recording stop:");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the log file on AsyncTask's background executor rather than on the caller's thread.
     * mSocket and LogId are checked again there because the socket may have been closed in the
     * meantime. Non-empty content goes out as two arguments, the log id and then the text. Empty
     * content never reaches the server and is reported to the observer with code 5083.
     */
    protected void postClientLogs() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during postClientLogs");
        } else {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String content = mEnxUtilityManager.readLogsFromFile();
                    mEnxUtilityManager.d(EnxConstant.LogId, "posting client logs:");
                    if (!content.isEmpty()) {
                        if (EnxConstant.LogId != null && mSocket != null) {
                            mSocket.emit("clientLogPosted", EnxConstant.LogId, content, onAcknowledgeClientLogs);
                        }
                    } else {
                        mEnxSignalingObserver.onAcknowledgeFailLogs("Posting empty log skipped", 5083, "console log is empty.. Posting request of empty log is skipped");
                    }
                }
            });
        }
    }

    protected void processFloorRequest(String status, String clientId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestFloor");
        } else {
            // On the wire the order is clientId then status, the reverse of the parameter order.
            mSocket.emit("processFloorRequest", clientId, status, onAcknowledgeProcessFloorRequest);
            mEnxUtilityManager.d(EnxConstant.LogId, "processFloorRequest: " + status + " " + clientId);
        }
    }

    /**
     * Sends {"clientId": id}. The reply reaches onACKHandOverFloorRequest.
     */
    protected void inviteToFloorRequest(String clientId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestFloor");
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("clientId", clientId);
            mSocket.emit("inviteToFloor", object, onAcknowledgeInviteFloor);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    protected void muteAll() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during muteAll" + mSocket);
            return;
        }
        // The Ack is the only argument, so the server receives the event name with no payload.
        // unMuteAll does the same.
        mSocket.emit("room-muted", onAcknowledgeMuteAll);
        mEnxUtilityManager.d(EnxConstant.LogId, "muteAll: room-muted");

    }

    protected void unMuteAll() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during unMuteAll" + mSocket);
            return;
        }
        mSocket.emit("room-unmuted", onAcknowledgeUnMuteAll);
        mEnxUtilityManager.d(EnxConstant.LogId, "muteAll: room-unmuted");
    }

    protected void muteUser(String clientId) {
        // A null clientId is handled like a missing socket: nothing is sent and both values are
        // logged. The request uses the same hardmute-user-audio name this class also listens on
        // for notices.
        if (mSocket != null && clientId != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("clientId", clientId);
                mSocket.emit("hardmute-user-audio", obj, onAcknowledgeMuteUser);
                mEnxUtilityManager.d(EnxConstant.LogId, "muteUser: hardmute-user-audio" + obj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during muteUser"+ mSocket + " : clientId: " + clientId);
        }
    }

    protected void unMuteUser(String clientId) {

        // Mirror of muteUser on hardunmute-user-audio, with onAcknowledgeUnMuteUser handling the
        // reply.
        if (mSocket != null && clientId != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("clientId", clientId);
                mSocket.emit("hardunmute-user-audio", obj, onAcknowledgeUnMuteUser);
                mEnxUtilityManager.d(EnxConstant.LogId, "muteUser: hardmute-user-audio" + obj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mEnxUtilityManager.d(EnxConstant.LogId, "mSocket: " + mSocket + " : clientId: " + clientId);

        }
    }

    /**
     * Self mute and unmute emits carry no payload, and their acknowledgements only log.
     */
    protected void muteSelfVideo() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during muteSelfVideo" + mSocket);

        } else {
            mSocket.emit("user-video-muted", onAcknowledgeMuteSelfVideo);
            mEnxUtilityManager.d(EnxConstant.LogId, "muteSelfVideo: user-video-muted");
        }
    }

    protected void unMuteSelfVideo() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during unMuteSelfVideo" + mSocket);
        } else {
            mSocket.emit("user-video-unmuted", onAcknowledgeUnMuteSelfVideo);
            mEnxUtilityManager.d(EnxConstant.LogId, "unMuteSelfVideo: user-video-unmuted");

        }
    }

    protected void muteSelfAudio() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during muteSelfAudio" + mSocket);
        } else {
            mSocket.emit("user-audio-muted", onAcknowledgeMuteSelfAudio);
            mEnxUtilityManager.d(EnxConstant.LogId, "muteSelfAudio: user-audio-muted");

        }
    }

    protected void unMuteSelfAudio() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during unMuteSelfAudio" + mSocket);
        } else {
            mSocket.emit("user-audio-unmuted", onAcknowledgeUnMuteSelfAudio);
            mEnxUtilityManager.d(EnxConstant.LogId, "unMuteSelfAudio: user-audio-unmuted");

        }
    }

    protected void hardMuteVideo(String clientId) {
        // Sends {"clientId": id} to hard-mute that user's video. A null id or socket only logs.
        if (mSocket != null && clientId != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("clientId", clientId);
                mSocket.emit("hardmute-user-video", object, onAcknowledgeHardMuteVideo);
                mEnxUtilityManager.d(EnxConstant.LogId, "hardMuteVideo: hardmute-user-video" + object);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mEnxUtilityManager.d(EnxConstant.LogId, "mSocket: during hardmutevideo" + " : clientId: " + clientId);

        }
    }

    /**
     * Mirror of hardMuteVideo on hardunmute-user-video.
     */
    protected void hardUnMuteVideo(String clientId) {
        if (mSocket != null && clientId != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("clientId", clientId);
                mSocket.emit("hardunmute-user-video", object, onAcknowledgeHardUnMuteVideo);
                mEnxUtilityManager.d(EnxConstant.LogId, "hardUnMuteVideo: hardunmute-user-video" + object);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket: " + mSocket + " : clientId: " + clientId);

        }
    }

    /**
     * Sends the three limits as numTalkers, numAudioTalkers and numVideoTalkers. For example, (6,
     * 4, 2, true) sends {"numTalkers":6,"numAudioTalkers":4,"numVideoTalkers":2}. A null socket
     * returns without a log line.
     */
    protected void setTalkerCount(int maximumTalkerCount, int maximumAudioTalkerCount, int maximumVideoTalkerCount, final boolean talkerObserver) {
        if (mSocket == null)
            return;
        try {
            JSONObject eventInfo = new JSONObject();
            eventInfo.put("numTalkers", maximumTalkerCount);
            eventInfo.put("numAudioTalkers", maximumAudioTalkerCount);
            eventInfo.put("numVideoTalkers", maximumVideoTalkerCount);
            mSocket.emit("setNumberOfTalker", eventInfo, new Ack() {
                @Override
                public void call(Object... args) {
                    if (mEnxSignalingObserver != null) {
                        // A non-null first reply argument is treated as an error object, and
                        // otherwise the second argument is the result. Both are logged, and the
                        // observer receives the raw args plus the captured talkerObserver flag
                        // either way.
                        if (args[0] != null) {
                            JSONObject ackErrorObj = (JSONObject) args[0];
                            android.util.Log.e("setTalkerCount", ackErrorObj.toString());
                        } else {
                            JSONObject ackResultObj = (JSONObject) args[1];
                            android.util.Log.e("setTalkerCount", ackResultObj.toString());
                        }
                        mEnxSignalingObserver.onAcknowledgeSetTalkerCount(talkerObserver, args);
                    }
                }
            });
            mEnxUtilityManager.d(EnxConstant.LogId, "setTalkerCount: setNumberOfTalker" + eventInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void getTalkerCount() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during getTalkerCount" + mSocket);
        } else {
            // No payload. The reply goes to onAcknowledgeGetTalkerCount.
            mSocket.emit("getNumberOfTalker", onAcknowledgeGetTalkerCount);
            mEnxUtilityManager.d(EnxConstant.LogId, "getTalkerCount: getNumberOfTalker");

        }

    }

    /**
     * maxTalkerType is captured in the inline Ack, so the reply returns to the observer together
     * with the type that asked for it.
     */
    protected void getMaxTalkers(final int maxTalkerType) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during getMaxTalkers" + mSocket);
        } else {
            mSocket.emit("getMaxNumberOfTalker", new Ack() {
                @Override
                public void call(Object... args) {
                    if (mEnxSignalingObserver != null) {
                        if (args != null && args.length > 0) {
                            mEnxSignalingObserver.onAcknowledgeMaxTalkerCount(maxTalkerType, args);
                        }
                    }
                }
            });
            mEnxUtilityManager.d(EnxConstant.LogId, "getMaxTalkers: getMaxNumberOfTalker");

        }

    }

    /**
     * streamId must be a decimal int string: "42" goes out as {"streamId":42}. A non-numeric id
     * throws inside the try, is printed, and nothing is sent.
     */
    protected void subscriberVideoMute(String streamId) {
        if (mSocket != null && streamId != null) {
            try {
                JSONObject obj = new JSONObject();
                int id = Integer.parseInt(streamId);
                obj.put("streamId", id);
                mSocket.emit("subscriber-video-mute", obj, onAcknowledgeSubscriberVideoMute);
                mEnxUtilityManager.d(EnxConstant.LogId, "subscriberVideoMute: setNumberOfTalker" + obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket: " + mSocket + " : streamId: " + streamId);

        }

    }

    /**
     * Maps a case-insensitive preset to a frame size: HD 960x720, SD 640x480, LD 320x240, AUTO
     * -1x-1. Any other string leaves 0x0, so only the log line runs. For example ("sd","12") sends
     * {"streamId":12,"msg":{"type":"updatestream","config":{"video":{"width":640,"height":480,"frameRate":30}}}}
     * as signaling_message.
     */
    protected void setVideoQuality(String resolution, String streamId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized  during setVideoQuality" + mSocket);
        } else {
            int width = 0, height = 0;
            if (resolution.equalsIgnoreCase("HD")) {
                height = 720;
                width = 960;

            } else if (resolution.equalsIgnoreCase("SD")) {
                height = 480;
                width = 640;
            } else if (resolution.equalsIgnoreCase("LD")) {
                height = 240;
                width = 320;
            } else if (resolution.equalsIgnoreCase("AUTO")) {
                // -1 passes the non-zero check below, so AUTO is sent as an explicit -1 by -1
                // size.
                height = -1;
                width = -1;
            }
            // A null streamId is treated like an unknown preset, so nothing is sent.
            if (width != 0 && height != 0 && streamId != null) {

                try {
                    JSONObject object = new JSONObject();
                    int id = Integer.parseInt(streamId);
                    object.put("streamId", id);
                    JSONObject msg = new JSONObject();
                    msg.put("type", "updatestream");
                    JSONObject config = new JSONObject();
                    JSONObject configInfo = new JSONObject();
                    configInfo.put("width", width);
                    configInfo.put("height", height);
                    configInfo.put("frameRate", 30);

                    config.put("video", configInfo);
                    msg.put("config", config);
                    object.put("msg", msg);
                    // No reply callback is supplied for this message.
                    mSocket.emit("signaling_message", object, null);
                    mEnxUtilityManager.d(EnxConstant.LogId, "setVideoQuality : " + object.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }else {
                mEnxUtilityManager.d(EnxConstant.LogId, "width: " + width + " height: " + height + " streamId: " + streamId);
            }
        }
    }

    /**
     * In "group" mode the stream id is sent as an int, and in any other mode as the original
     * string. For example "7" becomes {"streamId":7,"statsEnabled":true} in group mode and
     * {"streamId":"7","statsEnabled":true} otherwise. mode must already be set by
     * connectSignaling.
     */
    protected void enableStats(String streamId, boolean status) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized  during enableStats: " + mSocket);
        } else if (streamId == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "StreamId is null  during enableStats: " + mSocket);
        }else {
            try {
                JSONObject object = new JSONObject();
                if (mode.equalsIgnoreCase("group")) {
                    int id = Integer.parseInt(streamId);
                    object.put("streamId", id);
                } else {
                    object.put("streamId", streamId);
                }
                object.put("statsEnabled", status);
                mSocket.emit("subscribeStreamStatsForClient", object, onAcknowledgeStats);
                mEnxUtilityManager.d(EnxConstant.LogId, "enableStats: " + object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds the join payload from a fresh parse of token, adds client identification,
     * advancedOptions and the single-PC and data-channel flags, and emits it with the given
     * acknowledgement.
     */
    private void sendTokenToSocket(String eventName, Ack acknowledgement) {
        if (mSocket == null) {
            return;
        }
        try {
            // Reset first, so a payload built without the reconnect branch reports a first connect
            // to onConnect.
            isReconnect = false;
            String version = "2.3.23";
            int hostVersion = 50;
            JSONObject jsonObject = new JSONObject(token);
            jsonObject.put("version", version);
            jsonObject.put("sdkVersion", version);
            jsonObject.put("hostType", "Android");
            // hostVersion is an int that is sent as a string, so with 50 the payload holds
            // "hostVersion":"50". "version" and "sdkVersion" carry the same string.
            jsonObject.put("hostVersion", String.valueOf(hostVersion));
            // If advancedOptions is null, org.json's put removes the key instead of sending a
            // null.
            jsonObject.put("advancedOptions", advancedOptions);
            jsonObject.put("singlePC", "subs");
            jsonObject.put("dataChannel", true);
            // A reconnect is recognized only when the room's eventState has "reconnect" equal to
            // "reconnect_in_progress", ignoring case. The old clientId, roomId, role and name come
            // from the last room-connected event.
            if (mEnxRoom.eventState != null && mEnxRoom.eventState.has("reconnect") && mEnxRoom.eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")) {
                isReconnect = true;
                // Participants also resend their current screen and canvas share states from the
                // room's _sharePermissions as changedOptions.sharePermissions. Both states must be
                // present, or the throw ends the method and nothing is sent.
                if (role.equalsIgnoreCase("participant")) {
                    JSONObject shareObject = new JSONObject();
                    shareObject.put("screen", mEnxRoom._sharePermissions.getJSONObject("screen").getString("state"));
                    shareObject.put("canvas", mEnxRoom._sharePermissions.getJSONObject("canvas").getString("state"));
                    JSONObject sharePermission = new JSONObject();
                    sharePermission.put("sharePermissions", shareObject);
                    jsonObject.put("changedOptions",sharePermission);
                }
                jsonObject.put("isReconnecting", true);
                // reConnectCounter is sent exactly as it stands. The room counts its attempts in it.
                jsonObject.put("reconnectAttempt", reConnectCounter);
                jsonObject.put("oldClientIdForReconnect", clientId);
                jsonObject.put("room", roomId);
                jsonObject.put("role", role);
                jsonObject.put("name", name);
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "sendTokenToSocket " + jsonObject.toString());
            mSocket.emit(eventName, jsonObject, acknowledgement);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds mSocketLock, so it cannot interleave with disconnect. The payload is the decoded token
     * with "version" set to "1.0".
     */
    protected void sendMessageSocket(String eventName, Object message, Ack acknowledgement) {
        synchronized (mSocketLock) {
            if (mSocket == null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during sendMessageSocket");
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(token);
                jsonObject.put("version", "1.0");
                mSocket.emit(eventName, jsonObject, acknowledgement);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The stream id is sent as a long. A non-numeric id throws, is printed, and nothing is sent.
     */
    protected void unpublishStream(String eventName, String streamID, Ack acknowledgement) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at unpublishStream");
            return;
        }
        try {
            if (mSocket != null) {
                mSocket.emit(eventName, Long.parseLong(streamID), acknowledgement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a single client id. switchUsersRole uses the same event with an array of ids and the
     * same acknowledgement.
     */
    protected void switchUserRole(String clientId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at switchUserRole");
            return;
        }
        if (mSocket != null) {
            mSocket.emit("switchUserRole", clientId, onAcknowledgeSwitchUserRole);
        }
    }

    protected void switchUsersRole(JSONArray clientIds) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at switchUserRole");
            return;
        }
        if (mSocket != null) {
            mSocket.emit("switchUserRole", clientIds, onAcknowledgeSwitchUserRole);
        }
    }

    /**
     * Request, accept and deny all send the user object and eventId on "changeUserRoleOption", so
     * the three requests look alike on the wire and only the local reply callback differs.
     */
    protected void requestUserRoleChange(JSONObject user, String eventId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at switchUserRole");
            return;
        }
        if (mSocket != null) {
            mSocket.emit("changeUserRoleOption", user, eventId, onAcknowledgeRequestSwitchUserRole);
        }
    }

    /**
     * The cancel form sends only the eventId, with its own acknowledgement.
     */
    protected void cancelUserRoleChangeRequest(String eventId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at switchUserRole");
            return;
        }
        if (mSocket != null) {
            mSocket.emit("changeUserRoleOption", eventId, onAcknowledgeCancelRequestSwitchUserRole);
        }
    }

    protected void acceptUserRoleChange(JSONObject user, String eventId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at switchUserRole");
            return;
        }
        if (mSocket != null) {
            mSocket.emit("changeUserRoleOption", user, eventId, onAcknowledgeAcceptUserRoleChange);
        }
    }

    protected void denyUserRoleChange(JSONObject user, String eventId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at switchUserRole");
            return;
        }
        if (mSocket != null) {
            mSocket.emit("changeUserRoleOption", user, eventId, onAcknowledgeDenyUserRoleChange);
        }
    }

    /**
     * Sends {"number","caller_id","options"}. The JSON key is caller_id although the parameter is
     * callerId.
     */
    protected void makeOutboundCall(String number, String callerId, JSONObject options) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at makeOutboundCall");
            return;
        }
        if (mSocket != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("number", number);
                object.put("caller_id", callerId);
                object.put("options", options);
                mSocket.emit("makeOutboundCall", object, onAcknowledgeMakeOutboundCall);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels by number alone, as {"number": number}.
     */
    protected void cancelMakeoutBondCall(String number) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at makeOutboundCall");
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("number", number);
            mSocket.emit("cancelOutboundCall", object, onAcknowledgeCancelOutboundCall);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the number and the digits string together. The digits are passed as given, without
     * validation.
     */
    protected void sendDTMF(String number, String digits) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at send DTMF");
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("number", number);
            object.put("digits", digits);
            mSocket.emit("sendDTMF", object, onAcknowledgeSendDTMF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extension request has no payload, only the acknowledgement.
     */
    protected void extendConferenceDuration() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at extendConferenceDuration");
            return;
        } else {
            if (mSocket != null) {
                try {
                    mSocket.emit("extendConferenceDuration", onAcknowledgeExtendConferenceDuration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void lockRoom(final boolean lock) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at lockRoom");
            return;
        }
        if (mSocket != null) {
            try {
                // Lock and unlock use the same event and differ only in the boolean. The captured
                // lock decides which observer callback gets the reply.
                if (lock) {
                    mSocket.emit("lockRoom", lock, new Ack() {
                        @Override
                        public void call(Object... args) {
                            if (mEnxSignalingObserver != null) {
                                if (args != null && args.length > 0) {
                                    mEnxSignalingObserver.onAcknowledgeLockRoom(args);
                                }
                            }
                        }
                    });
                } else {
                    mSocket.emit("lockRoom", lock, new Ack() {
                        @Override
                        public void call(Object... args) {
                            if (mEnxSignalingObserver != null) {
                                if (args != null && args.length > 0) {
                                    mEnxSignalingObserver.onAcknowledgeUnLockRoom(args);
                                }
                            }
                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The user object is sent unchanged as the "drop" payload, and a non-empty reply goes to
     * onAcknowledgeDropUser.
     */
    protected void dropUser(JSONObject user) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at dropUser");
            return;
        }
        if (mSocket != null) {
            try {
                mSocket.emit("drop", user, new Ack() {
                    @Override
                    public void call(Object... args) {
                        if (mEnxSignalingObserver != null) {
                            if (args != null && args.length > 0) {
                                mEnxSignalingObserver.onAcknowledgeDropUser(args);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start and stop streaming send the caller's object unchanged. Each uses its own inline Ack
     * for the observer reply.
     */
    protected void startStreaming(JSONObject obj) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at startStreaming");
            return;
        }
        if (mSocket != null) {
            try {
                mSocket.emit("startStreaming", obj,
                        new Ack() {
                            @Override
                            public void call(Object... args) {
                                if (mEnxSignalingObserver != null) {
                                    if (args != null && args.length > 0) {
                                        mEnxSignalingObserver.onAcknowledgeStreamingStart(args);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopStreaming(JSONObject obj) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at stopStreaming");
            return;
        }
        if (mSocket != null) {
            try {
                mSocket.emit("stopStreaming", obj,
                        new Ack() {
                            @Override
                            public void call(Object... args) {
                                if (mEnxSignalingObserver != null) {
                                    if (args != null && args.length > 0) {
                                        mEnxSignalingObserver.onAcknowledgeStreamingStop(args);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the caller's options as given. stopLiveRecording below always sends an empty object.
     */
    protected void startLiveRecording(JSONObject obj) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at startLiveRecording");
            return;
        }
        if (mSocket != null) {
            try {
                mSocket.emit("startLiveRecording", obj,
                        new Ack() {
                            @Override
                            public void call(Object... args) {
                                if (mEnxSignalingObserver != null) {
                                    if (args != null && args.length > 0) {
                                        mEnxSignalingObserver.onAcknowledgeLiveRecordingStart(args);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopLiveRecording() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at stopLiveRecording");
            return;
        }
        if (mSocket != null) {
            try {
                JSONObject obj = new JSONObject();
                mSocket.emit("stopLiveRecording", obj,
                        new Ack() {
                            @Override
                            public void call(Object... args) {
                                if (mEnxSignalingObserver != null) {
                                    if (args != null && args.length > 0) {
                                        mEnxSignalingObserver.onAcknowledgeLiveRecordingStop(args);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pingBack has no payload. A non-empty reply goes to onAcknowledgePingBack.
     */
    protected void pingBack() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at pingBack");
            return;
        }
        if (mSocket != null) {
            try {
                mSocket.emit("pingBack",
                        new Ack() {
                            @Override
                            public void call(Object... args) {
                                if (mEnxSignalingObserver != null) {
                                    if (args != null && args.length > 0) {
                                        mEnxSignalingObserver.onAcknowledgePingBack(args);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Client usage start and stop send the caller's object as given, with separate reply
     * callbacks.
     */
    protected void startClientUsage(JSONObject obj) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at startClientUsage");
            return;
        }
        if (mSocket != null) {
            try {
                mSocket.emit("startClientUsage", obj,
                        new Ack() {
                            @Override
                            public void call(Object... args) {
                                if (mEnxSignalingObserver != null) {
                                    if (args != null && args.length > 0) {
                                        mEnxSignalingObserver.onAcknowledgeStartClientUsage(args);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopClientUsage(JSONObject obj) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at stopClientUsage");
            return;
        }
        if (mSocket != null) {
            try {
                mSocket.emit("stopClientUsage", obj,
                        new Ack() {
                            @Override
                            public void call(Object... args) {
                                if (mEnxSignalingObserver != null) {
                                    if (args != null && args.length > 0) {
                                        mEnxSignalingObserver.onAcknowledgeStopClientUsage(args);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns silently when there is no socket, without the log line other emitters write. The
     * three-argument form below lets the caller supply its own Ack.
     */
    protected void emitEvent(String event, JSONObject jsonObject) {
        if (mSocket == null) return;
        mSocket.emit(event, jsonObject, onAcknowledge);

    }
    protected void emitEvent(String event, JSONObject jsonObject, Ack ack) {
        if (mSocket == null) return;
        mSocket.emit(event, jsonObject, ack);

    }

    /**
     * Fire and forget: the caller's data is sent with no reply callback.
     */
    protected void sendMessage(String eventName, JSONObject data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during sendMessage");
            return;
        }
        mSocket.emit(eventName, data, null);
    }
    /**
     * Sends on "sendDataStreamToRoom". A null first reply argument counts as failure and is
     * event-logged as a failed chat or data send depending on the payload's "type", "chat" or
     * "user_data" ignoring case. Any other type logs no failure event. The observer receives every
     * reply either way.
     */
    protected void sendPrivateMessage(JSONObject data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during sendPrivateMessage");
            return;
        }

        mSocket.emit("sendDataStreamToRoom", data, (Ack) args -> {
            try {
                android.util.Log.i("pollStop", String.valueOf(args[0]));
                if (args[0] == null) {
                    if (data.optString("type").equalsIgnoreCase("chat")) {
                        reportErrorEventLogs("0000", "event_send_message_failed", "Send message failed");
                    } else if (data.optString("type").equalsIgnoreCase("user_data")) {
                        reportErrorEventLogs("0000", "event_send_data_failed", "Send data over signaling failed");
                    }
                }
                if (mEnxSignalingObserver != null) {
                    mEnxSignalingObserver.onAcknowledgeSendMessage(args);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Under mSocketLock it emits the message and a null as the two payload arguments, with
     * acknowledge as the reply callback.
     */
    protected void sendSDPSocket(String eventName, JSONObject message, Ack acknowledge, String peerId) {
        synchronized (mSocketLock) {
            if (mSocket == null) {
                return;
            }
            mSocket.emit(eventName, message, null,
                    acknowledge);

        }

    }

    /**
     * The reply is logged from its first argument under a fixed tag rather than under the log id.
     */
    protected void socketEnxLogEmit(JSONObject json) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during socketEnxLogEmit");

        }else {
            mSocket.emit("logClientEvents", json, new Ack() {
                @Override
                public void call(Object... args) {
                    mEnxUtilityManager.d("responselogClientEvents", args[0].toString());
                }
            });
            mEnxUtilityManager.d(EnxConstant.LogId, json.toString());
        }

    }
    /**
     * Stores both reconnect settings together, overwriting the defaults of true and 3.
     */
    protected void setReconnectAttempt(boolean allowReconnect, int maxReconnectAttempt) {
        this.allowReconnect = allowReconnect;
        this.reConnectAttempt = maxReconnectAttempt;
    }

    /**
     * Sends [{"id":"notify-video-resolution-change","enable":value}] to setAdvancedOptions.
     * setAdvanceOption uses the same array form, so both replies reach OnGenericEvents.
     */
    protected void setVideoResolutionChange(boolean value) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during startRecording");
            return;
        }
        try {
            JSONArray json = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("id", "notify-video-resolution-change");
            object.put("enable", value);
            json.put(object);
            mSocket.emit("setAdvancedOptions", json, onAckSetVideoResolutionChange);
            mEnxUtilityManager.d(EnxConstant.LogId, "setVideoResolutionChange:");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the single option object in a one-element array before sending it to
     * setAdvancedOptions.
     */
    protected void setAdvanceOption(JSONObject object) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during setAdvanceOption");
        } else {
            try {
                JSONArray json = new JSONArray();
                json.put(object);
                mSocket.emit("setAdvancedOptions", json, onAckSetVideoResolutionChange);
                mEnxUtilityManager.d(EnxConstant.LogId, "setAdvanceOptionChange:");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * No payload. The reply carries the current advanced options to OnGetAdvancedOptions.
     */
    protected void getVideoResolutionChange() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during startRecording");
            return;
        }
        mSocket.emit("getAdvancedOptions", onAckGetVideoResolutionChange);
        mEnxUtilityManager.d(EnxConstant.LogId, "getVideoResolutionChange:");
    }


    /**
     * Create and create-and-invite send the caller's data to separate events, each with its own
     * acknowledgement.
     */
    protected void requestForCreateBreakOutRoom(JSONObject data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }
        mSocket.emit("create-breakout-room", data, onAckCreateBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }

    protected void requestForCreateAndInviteBreakOutRoom(JSONObject data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }
        mSocket.emit("create-invite-breakout-room", data, onAckCreateAndInviteBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }

    /**
     * Only data is sent on "join-breakout-room". The reply goes to onAcknowledgeJoinBreakoutRoom.
     */
    protected void requestForJoinBreakOutRoom(JSONObject data, JSONObject streamInfo) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("join-breakout-room", data, onAckJoinBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }
    /**
     * The reject payload is a plain string rather than an object.
     */
    protected void requestRejectBreakOutRoom(String data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }
        mSocket.emit("reject-breakout-room", data, onAckRejectBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForRejectBreakOutRoom:");
    }
    protected void requestForinviteToBreakOutRoom(JSONObject data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("invite-breakout-room", data, onAckInviteBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }

    /**
     * Pause and requestForMuteRoom both emit "muteRoom" with the caller's data. The
     * acknowledgement chosen here sends the reply to onAcknowledgePauseBreakoutRoom.
     */
    protected void requestForPause(JSONObject data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("muteRoom", data, onAckPauseBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }
    /**
     * Resume and requestForUnMuteRoom both emit "unMuteRoom", and they differ only in the
     * acknowledgement.
     */
    protected void requestForResume(JSONObject data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }
        mSocket.emit("unMuteRoom", data, onAckResumeBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }
    protected void requestForMuteRoom(JSONObject data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }
        mSocket.emit("muteRoom", data, onAckMuteRoomForBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }
    protected void requestForUnMuteRoom(JSONObject data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }
        mSocket.emit("unMuteRoom", data, onAckUnMuteRoomForBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }
    /**
     * Approve and deny send the waiting user's clientId as a plain string on "user-allowed" or
     * "user-denied".
     */
    protected void approveAwaitedUser(String clientId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("user-allowed", clientId, onAckUserAllowed);
        mEnxUtilityManager.d(EnxConstant.LogId, "approveAwaitedUser:");
    }
    protected void denyAwaitedUser(String clientId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("user-denied", clientId, onAckUserDenied);
        mEnxUtilityManager.d(EnxConstant.LogId, "denyAwaitedUser:");
    }
    /**
     * The breakout id goes out as a plain string on "createToken", and the reply reaches
     * onAckCreateTokenForAsideRoom.
     */
    protected void createTokenForAsideRoom(String breakoutId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("createToken", breakoutId, onAckCreateTokenForAsideRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "onAckCreateTokenForAsideRoom:");
    }
    /**
     * The new mode is sent as a plain string. This method does not change the local mode field.
     */
    protected void switchRoomMode(String mode) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("switchRoomMode", mode, onAckSwitchedRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "switchRoom:");
    }
    /**
     * "cameraSwitched" carries neither a payload nor an acknowledgement.
     */
    protected void switchCamera() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at lockRoom");
            return;
        }
        mSocket.emit("cameraSwitched");
        mEnxUtilityManager.d(EnxConstant.LogId, "switchedCamera:");
    }

    /**
     * Builds metadata through EnxUtils.getEventMeta and files it at ERROR level under the
     * "socket-event" category with the custom event name. Any extra descriptions are passed
     * through as varargs.
     */
    private void reportErrorEventLogs(String errorCode, String customEventName, String errorMessage,
                                      Object... errorDescription) {
        JSONObject metaData = EnxUtils.getEventMeta(errorCode, errorMessage,
                errorDescription);
        mEnxUtilityManager.eventLogging("socket-event",
                EnxUtilityManager.LogsLavel.ERROR, customEventName, metaData);
    }

    /**
     * Success counterpart of reportErrorEventLogs, using getSuccessEventMeta and the SUCCESS
     * level.
     */
    private void reportSuccessEventLogs(String errorCode, String customEventName, String errorMessage,
                                        Object... errorDescription) {
        JSONObject metaData = EnxUtils.getSuccessEventMeta(errorCode, errorMessage,
                errorDescription);
        mEnxUtilityManager.eventLogging("socket-event",
                EnxUtilityManager.LogsLavel.SUCCESS, customEventName, metaData);
    }

    /**
     * Sends the target clientId as a plain string. The reply goes to onACKStopAllSharing.
     */
    protected void stopAllSharing(String clientId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("stopAllSharing", clientId,onAcknowledgeStoppedAllShare);
        mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeStoppedAllShare");
    }
    /**
     * Sends the clientId on "screenShareOverRide". The reply goes to onACKOverrideScreenSharing.
     */
    protected void overrideScreenSharing(String clientId) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("screenShareOverRide", clientId,onAcknowledgeOverrideScreenShare);
        mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeOverrideScreenShare");
    }
    /**
     * The layout object is sent unchanged on "sendLayoutData".
     */
    protected void sendUpdateLoyout(JSONObject layoutInfo) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during sendUpdateLoyout");
            return;
        }
        mSocket.emit("sendLayoutData", layoutInfo , onAcknowledgelayoutUpdate);
        mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgelayoutUpdate");
    }
    protected void saveCustomData(JSONObject customDataSave, JSONObject customData) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during saveCustomData");
        }
        try {
            // Puts customData under "data" inside customDataSave, which changes the caller's
            // object, and sends it with no reply callback. Any exception is ignored without a log.
            customDataSave.put("data",customData);
            mSocket.emit("saveCustomData", customDataSave);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAckSaveCustomDataRoom:");
        } catch (Exception exception) {

        }

    }

    protected void setCustomData(JSONObject customData) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during setCustomData");
        }
        try {
            // The reply goes to onACKCustomDataUpdated, and exceptions are ignored silently.
            mSocket.emit("setCustomData", customData, onAckUpdateCustomDataRoom);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAckUpdateCustomDataRoom:");
        } catch (Exception exception) {
        }
    }

    protected void getCustomData(JSONObject customData) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during getCustomData");
        }
        try {
            // The query object is sent as given, and the stored data comes back through
            // onGetCustomData.
            mSocket.emit("getCustomData", customData, onGetCustomData);
            mEnxUtilityManager.d(EnxConstant.LogId, "onGetCustomData:");
        } catch (Exception exception) {

        }


    }
    protected void pageTalket(JSONObject data) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized");
        } else {
            try {
                // Records the request's "req" before emitting, so onUpdateSesionLayoutInfo can
                // route the reply. A data object without "req" throws before anything is sent, and
                // the error is swallowed.
                eventType = data.getString("req");
                mSocket.emit("updateSesionLayoutInfo", data, onUpdateSesionLayoutInfo);
                mEnxUtilityManager.d(EnxConstant.LogId, "onUpdateSesionLayoutInfo:");
            }catch (Exception exception){
            }
        }

    }
    protected void startLiveTranscription(JSONObject obj) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized");
        } else {
            try {
                // An "enable" key, whatever its value, marks a subscription to live transcription,
                // answered through onSubscribeLiveTranscription. Without it the same event starts
                // transcription and replies through onStartLiveTranscription.
                Ack ack = obj.has("enable") ? onSubscribeLiveTranscription : onStartLiveTranscription;
                String logText = obj.has("enable") ? "onSubscribeLiveTranscription:" : "onStartLiveTranscription:";
                mSocket.emit("startLiveTranscription", obj, ack);
                mEnxUtilityManager.d(EnxConstant.LogId, logText);
            }catch (Exception exception){
            }
        }

    }

    protected void stopLiveTranscription() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized");
        } else {
            try {
                JSONObject obj = new JSONObject();
                // The payload is always {"room":true}, so this stops room-level transcription.
                obj.put("room" ,true);
                mSocket.emit("stopLiveTranscription", obj, onStopLiveTranscription);
                mEnxUtilityManager.d(EnxConstant.LogId, "onStopLiveTranscription:");
            }catch (Exception exception){
            }
        }

    }
    protected void auxilaryPublishRequests(JSONObject obj) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized");
        } else {
            try {
                // The caller's request object is sent unchanged, and exceptions are ignored
                // silently.
                mSocket.emit("auxilaryPublishRequests", obj, onAuxilaryPublishRequests);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAuxilaryPublishRequests:");
            }catch (Exception exception){
            }
        }

    }
}
