/*
 * Drives one client through a room's life. init stores the activity and builds the signaling,
 * connect opens the socket, and onConnected parses the room metadata on the UI thread before any
 * observer hears of it. Publishing and subscribing take the same path: a request whose ack carries
 * the stream id, a PeerConnection stored under that id, an offer sent as a signaling message, and
 * an answer applied in onReceiveSignalingMessage. The RECONNECT key in eventState marks a
 * reconnection in progress; reconnect sets it, and connected and closeRoom clear it. Breakout and
 * aside rooms are instances of this class, flagged by isBreakoutRoom or isAsideRoom, that leave
 * the shared utility manager alone and report to their own observers.
 */
package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.core.content.PermissionChecker;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.Camera1Enumerator;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import enx_audio_switch.EnxAudioDevice;
import io.socket.client.Ack;

/**
 * One connection to a room: it owns the signaling, the local media and one PeerConnection per
 * published or subscribed stream, and hands every server event to the observer that names it, on
 * the UI thread. Events no observer names go to EnxRoomObserver.onEventInfo.
 */
public class EnxRoom implements EnxSignalingObserver, EnxUtilityManager.AudioManagerEvents {

    /**
     * The states of an outbound call, as dialStateEvents carries them in "state".
     */
    public enum EnxOutBoundCallState {
        /**
         * onDialStateEvents matches "state" against these names without regard to case; a state
         * not listed here still reaches the JSON callback but not the enum one.
         */
        INITIATED, DIALING, RINGING, CONNECTED, FAILED, DISCONNECTED, TIMEOUT
    }

    /**
     * Static, so the "stats" setting of whichever room connected last holds for every room in the
     * process.
     */
    static boolean stasEnable;
    boolean appIsInBackground;
    /**
     * The presence of EnxConstant.RECONNECT here marks a reconnection in progress; the hard-mute
     * handlers also record here who muted the local tracks.
     */
    JSONObject eventState = new JSONObject();
    /**
     * Replaced by the metadata's "sharePermissions" object when the server sends one; it stays
     * empty otherwise.
     */
    JSONObject _sharePermissions = new JSONObject();
    /**
     * These flags must be set before init, which reads them; init, connected and closeRoom use
     * them to leave the shared utility manager alone and to route reports to the breakout or aside
     * observers.
     */
    boolean isBreakoutRoom;
    boolean isAsideRoom;
    /**
     * Set by an "awaited" join ack and cleared by connected.
     */
    boolean isLobby;
    boolean isChatOnly;
    /**
     * Taken from the room settings "audio_only"; while it is true, initLocalStream drops video
     * whatever the stream info asks.
     */
    boolean isAudioOnlyRoom;
    boolean isVideoMute;
    /**
     * Taken from the stream info "videoMuted"; when true, the camera track exists but capture does
     * not start.
     */
    boolean joinAsVideoMuted;
    /**
     * Holds whether each face analysis is on, keyed by the names the enable methods use: Features,
     * ArousalValence, Attention, Age, Pose, Gender, Emotion, Detector and Wish.
     */
    final HashMap<String, Boolean> facialExpressionMap = new HashMap<>();
    /**
     * Set from the settings "player_configuration" on connect and replaced by updateConfiguration.
     */
    JSONObject mPlayerConfiguration;
    JSONObject subscriptionJsonObject;
    /**
     * initLocalStream creates it once and reuses it on later calls; an aside room takes the first
     * audio track of the origin room's media instead.
     */
    org.webrtc.AudioTrack mAudioTrack;
    /**
     * Null until initLocalStream opens a camera, and it stays null in an aside room, so
     * startCapture and stopCapture do nothing there.
     */
    VideoCapturer mVideoCapturer;
    /**
     * Every posted event goes through this activity; while it is null, posted events are dropped.
     */
    Activity mActivity;

    /**
     * Required: connected, closeRoom and many event handlers call it without a null check.
     */
    private final EnxRoomObserver mEnxRoomObserver;
    private final EnxStreamObserver mEnxStreamObserver;
    /**
     * Each observer below may stay null; the handlers that call them test for null first, directly
     * or through post(observer, callback).
     */
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private EnxScreenShotObserver mEnxScreenShotObserver;
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;
    private EnxRemoteStreamMediaObserver mEnxRemoteStreamMediaObserver;
    private EnxAsideRoomObserver mEnxAsideRoomObserver;
    private EnxChairControlObserver mEnxChairControlObserver;
    private EnxSwitchRoleObserver mEnxSwitchRoleObserver;
    private EnxOutBoundCallObserver mEnxOutBoundCallObserver;
    private EnxLiveStreamingObserver mEnxLiveStreamingObserver;
    private EnxLiveRecordingObserver mEnxLiveRecordingObserver;
    private EnxTranscriptionObserver mEnxTranscriptionObserver;
    private EnxCustomDataStorageObserver mEnxCustomDataStorageObserver;
    private EnxPageTalkerOptionsObserver mEnxPageTalkerOptionsObserver;
    private EnxSwitchRoomObserver mEnxSwitchRoomObserver;
    private EnxUpdateLayoutObserver mEnxUpdateLayoutObserver;
    private EnxPermissionObserver mEnxPermissionObserver;
    private EnxActiveTalkerListObserver mEnxActiveTalkerListObserver;
    private EnxActiveTalkerViewObserver mEnxActiveTalkerViewObserver;
    private EnxActiveTalkerLeaderObserver mEnxActiveTalkerLeaderObserver;
    private EnxFacialExpressionObserver mEnxFacialExpressionObserver;
    private EnxRoomMuteUserObserver mEnxRoomMuteUserObserver;
    private EnxTalkerNotificationObserver mEnxTalkerNotificationObserver;

    /**
     * Built in init, so every method that emits needs init to have run first.
     */
    private EnxSignaling mEnxSignaling;
    /**
     * A single process-wide instance shared with breakout and aside rooms, which is why only the
     * main room creates, starts and stops it.
     */
    private final EnxUtilityManager mEnxUtilityManager = EnxUtilityManager.getInstance();
    /**
     * closeRoom destroys it as its last step.
     */
    private EnxRtc mEnxRtc;
    private BreakoutRoomEventHandler mBreakoutRoomEventHandler;
    private EnxMergeRoom mEnxMergeRoom;
    /**
     * Rooms joined from this room, together with mAsideRooms below. closeRoom tells each of them
     * that this room is gone, and destroy clears the breakout rooms first. This class only adds to
     * these lists.
     */
    private final List<EnxBreakoutRoom> mBreakoutRooms = new ArrayList<>();
    private final List<EnxMergeRoom> mAsideRooms = new ArrayList<>();
    /**
     * Read when the join ack arrives, so the latest requestForJoinBreakOutRoom decides what the
     * breakout room publishes.
     */
    private JSONObject mBreakoutStreamInfo;
    /**
     * Set by setUpPublishInfo to the room whose local stream an aside room publishes again;
     * connected takes that room's aside observer from it.
     */
    private EnxRoom mOriginRoom;
    /**
     * Registered in init for lifecycle-aware activities and removed again in closeRoom.
     */
    private final EnxAppLifeCycleObserver mLifeCycleObserver = new EnxAppLifeCycleObserver(this);

    /**
     * True from connected until a reconnect, a socket drop or closeRoom.
     */
    private boolean connected;
    /**
     * Becomes true when the server's answer to the local offer is set; unpublish needs it, and
     * connected publishes again after a reconnection when it is set.
     */
    private boolean publishing;
    /**
     * Set by disconnect and by a server-side disconnect, so onDisconnect and onReconnect do not
     * reconnect; connect clears it.
     */
    private boolean userDisconnect;
    /**
     * The server's own disconnect payload; when present, it is reported in place of a built event.
     */
    private JSONObject mDisconnectInfo;
    /**
     * The token and the advanced options are kept so reconnect can join again with the same
     * values.
     */
    private String mToken;
    private JSONArray mAdvancedOptions;
    private String clientId;
    private String clientName;
    private String roomId;
    /**
     * Holds this default until connected reads the user's role; onUserRoleChanged updates it for
     * this client.
     */
    private String role = "participant";
    private JSONObject mRoomMetadata;

    /**
     * Built lazily by createFactory, or taken from the origin room by setUpPublishInfo so that an
     * aside room shares the same sources.
     */
    private PeerConnectionFactory mFactory;
    private AudioSource mAudioSource;
    private VideoSource mVideoSource;
    private SurfaceTextureHelper mSurfaceTextureHelper;
    private EnxStream mLocalStream;
    /**
     * The capture size defaults to 640 by 480; the stream info's maxWidth and maxHeight replace
     * it.
     */
    private int captureWidth = 640;
    private int captureHeight = 480;
    /**
     * One PeerConnection per stream id, for local and remote streams alike; it is a concurrent map
     * because WebRTC observer callbacks read it from threads other than the UI thread.
     */
    private final Map<String, PeerConnection> mPeerConnections = new ConcurrentHashMap<>();
    /**
     * Remote streams keyed by id; a descriptor with an id already present replaces the earlier
     * stream.
     */
    private final Map<String, EnxStream> mRemoteStreams = new ConcurrentHashMap<>();
    /**
     * Replaced by a new list on each talker update, so a list handed out earlier stops changing.
     */
    private List<EnxStream> mActiveTalkers = new ArrayList<>();
    /**
     * Created once and reused; each talker update gives it a new adapter.
     */
    private RecyclerView mActiveTalkerView;
    /**
     * Non-null only while face analysis runs; mFrameSink skips frames while it is null.
     */
    private WebView mFaceWebView;
    /**
     * The face-analysis page, which the app ships as an asset; it reads frames and reports results
     * through the "Android" interface.
     */
    private static final String FACE_EXPRESSION_URL = "file:///android_asset/facial_expression.html";

    /**
     * Only these two observers are required; the others are set later through the setters.
     */
    public EnxRoom(EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserver) {
        this.mEnxRoomObserver = enxRoomObserver;
        this.mEnxStreamObserver = enxStreamObserver;
    }

    public EnxRoom(EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserver, EnxAdvancedOptionsObserver enxAdvancedOptionsObserver) {
        this(enxRoomObserver, enxStreamObserver);
        this.mEnxAdvancedOptionsObserver = enxAdvancedOptionsObserver;
    }

    /**
     * Keeps the activity, builds the signaling and the utility manager and follows the activity's
     * lifecycle until the room closes, so capture stops in the background.
     */
    void init(Activity activity) {
        mActivity = activity;
        mEnxSignaling = new EnxSignaling(this, activity, this);
        // Only the main room creates the shared utility manager; breakout and aside rooms use the
        // one it made.
        if (!isBreakoutRoom && !isAsideRoom)
            mEnxUtilityManager.create(activity.getApplicationContext(), this);
        // Tells the utility manager whether the app may write to external storage.
        mEnxUtilityManager.setExternalPermission(PermissionChecker.checkSelfPermission(activity.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED);
        // Only lifecycle-aware activities get the observer; closeRoom removes it again.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(mLifeCycleObserver);
        }
    }

    void setRtcObject(EnxRtc enxRtc) {
        mEnxRtc = enxRtc;
    }

    void setScreenShotObserver(EnxScreenShotObserver enxScreenShotObserver) {
        mEnxScreenShotObserver = enxScreenShotObserver;
    }

    /**
     * The options may ask for reconnection: "allow_reconnect" and "number_of_attempts".
     */
    void connect(String token, JSONObject options, JSONArray advancedOptions) {
        mToken = token;
        mAdvancedOptions = advancedOptions;
        // Without options, the signaling keeps its own reconnect settings. allow_reconnect
        // defaults to true and number_of_attempts to the current count, so {"allow_reconnect":
        // false} turns retries off and leaves the count as it was.
        if (options != null) {
            mEnxSignaling.setReconnectAttempt(options.optBoolean("allow_reconnect", true),
                    options.optInt("number_of_attempts", mEnxSignaling.reConnectAttempt));
        }
        // Cleared so that a room connected again after disconnect may reconnect on its own once
        // more.
        userDisconnect = false;
        mEnxSignaling.connectSignaling(token, advancedOptions);
    }

    public void disconnect() {
        // Set before the socket closes, so the onDisconnect that follows ends the room instead of
        // reconnecting; closeRoom then reports onRoomDisConnected unless a reconnection was
        // running.
        userDisconnect = true;
        mEnxSignaling.disconnect();
    }

    /**
     * Ends the room for everyone, and the breakout rooms joined from it; only a moderator may.
     */
    public void destroy() {
        // The breakout rooms are cleared before the destroy request goes out.
        for (EnxBreakoutRoom breakoutRoom : mBreakoutRooms) {
            breakoutRoom.clearAllBOR();
        }
        // The ack goes to onAckDestroy whatever its result.
        mEnxSignaling.emitEvent("destroy", new JSONObject(), args -> post(() -> mEnxRoomObserver.onAckDestroy(json(args))));
    }

    boolean isConnected() {
        return connected;
    }

    boolean isPublishing() {
        return publishing;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRole() {
        return role;
    }

    public JSONObject getRoomMetadata() {
        return mRoomMetadata;
    }

    /**
     * Set by initLocalStream, setUpPublishInfo or publish; null before any of them.
     */
    public EnxStream getLocalStream() {
        return mLocalStream;
    }

    String getLocalStreamID() {
        return mLocalStream == null ? null : mLocalStream.getId();
    }

    /**
     * Returns the live list; the next talker update replaces it instead of changing it.
     */
    public List<EnxStream> getActiveTalkers() {
        return mActiveTalkers;
    }

    //******************************* Observers ************************************//

    public void setBreakoutRoomObserver(EnxBreakoutRoomObserver observer) {
        mEnxBreakoutRoomObserver = observer;
    }

    public void setRemoteStreamMediaObserver(EnxRemoteStreamMediaObserver observer) {
        mEnxRemoteStreamMediaObserver = observer;
    }

    public void setAsideRoomObserver(EnxAsideRoomObserver observer) {
        mEnxAsideRoomObserver = observer;
    }

    public void setChairControlObserver(EnxChairControlObserver observer) {
        mEnxChairControlObserver = observer;
    }

    public void setSwitchRoleObserver(EnxSwitchRoleObserver observer) {
        mEnxSwitchRoleObserver = observer;
    }

    public void setOutBoundCallObserver(EnxOutBoundCallObserver observer) {
        mEnxOutBoundCallObserver = observer;
    }

    public void setLiveStreamingObserver(EnxLiveStreamingObserver observer) {
        mEnxLiveStreamingObserver = observer;
    }

    public void setLiveRecordingObserver(EnxLiveRecordingObserver observer) {
        mEnxLiveRecordingObserver = observer;
    }

    public void setTranscriptionObserver(EnxTranscriptionObserver observer) {
        mEnxTranscriptionObserver = observer;
    }

    public void setCustomDataStorageObserver(EnxCustomDataStorageObserver observer) {
        mEnxCustomDataStorageObserver = observer;
    }

    public void setPageTalkerOptionsObserver(EnxPageTalkerOptionsObserver observer) {
        mEnxPageTalkerOptionsObserver = observer;
    }

    public void setSwitchRoomObserver(EnxSwitchRoomObserver observer) {
        mEnxSwitchRoomObserver = observer;
    }

    public void setUpdateLayoutObserver(EnxUpdateLayoutObserver observer) {
        mEnxUpdateLayoutObserver = observer;
    }

    public void setPermissionObserver(EnxPermissionObserver observer) {
        mEnxPermissionObserver = observer;
    }

    public void setActiveTalkerListObserver(EnxActiveTalkerListObserver observer) {
        mEnxActiveTalkerListObserver = observer;
    }

    public void setActiveTalkerViewObserver(EnxActiveTalkerViewObserver observer) {
        mEnxActiveTalkerViewObserver = observer;
    }

    public void setActiveTalkerLeaderObserver(EnxActiveTalkerLeaderObserver observer) {
        mEnxActiveTalkerLeaderObserver = observer;
    }

    public void setRoomMuteUserObserver(EnxRoomMuteUserObserver observer) {
        mEnxRoomMuteUserObserver = observer;
    }

    public void setTalkerNotificationObserver(EnxTalkerNotificationObserver observer) {
        mEnxTalkerNotificationObserver = observer;
    }

    /**
     * connected and closeRoom report to this handler only when isBreakoutRoom is set.
     */
    void setBreakoutRoomEventHandler(BreakoutRoomEventHandler handler) {
        mBreakoutRoomEventHandler = handler;
    }

    /**
     * connected reports the aside join to this room when isAsideRoom is set.
     */
    void setAsideRoom(EnxMergeRoom enxMergeRoom) {
        mEnxMergeRoom = enxMergeRoom;
    }

    //******************************* Events to the app ************************************//

    void setEnxStreamEventError(String msg, int code, String desc) {
        // The event is built now and reaches the room observer later, on the UI thread.
        post(() -> mEnxRoomObserver.onEventError(event(msg, code, desc)));
    }

    void setEnxStreamEventInfo(String msg, int code, String desc) {
        post(() -> mEnxRoomObserver.onEventInfo(event(msg, code, desc)));
    }

    /**
     * Every event that this class builds itself has this shape, e.g. event("Reconnect failed",
     * 1163, errMsg) gives {"msg":"Reconnect failed","result":1163,"desc":errMsg}.
     */
    private static JSONObject event(String msg, int code, String desc) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("result", code);
            jsonObject.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Events that arrive while no activity is set are dropped without notice.
     */
    private void post(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    private interface Callback<T> {
        void on(T observer);
    }

    /**
     * Calls an app observer that may not be set, on the UI thread.
     */
    private <T> void post(T observer, Callback<T> callback) {
        // The observer is read when the event is posted, not when it runs, so an observer replaced
        // in between still gets the event.
        if (observer != null) {
            post(() -> callback.on(observer));
        }
    }

    /**
     * The payload of a server event or ack: args[0] (args[1] when args[0] is null) as an object;
     * an array comes under "data" and any other value under "msg".
     */
    private static JSONObject json(Object... args) {
        // The first non-null of the first two arguments is taken, e.g. args [null, {"id":"5"}]
        // yields that object, while [{"id":"5"}, x] yields the first.
        Object value = args == null || args.length == 0 ? null : args[0] != null ? args[0] : args.length > 1 ? args[1] : null;
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // E.g. ["hello"] gives {"msg":"hello"}, [[1,2]] gives {"data":[1,2]}, and no args, or
            // only nulls, give {}.
            if (value instanceof JSONArray) {
                jsonObject.put("data", value);
            } else if (value != null) {
                jsonObject.put("msg", value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * An event no observer names goes to onEventInfo, its name under "event".
     */
    private void info(String name, Object... args) {
        // When the payload is already a JSONObject, the "event" key is written into that same
        // object.
        JSONObject jsonObject = json(args);
        try {
            jsonObject.put("event", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(() -> mEnxRoomObserver.onEventInfo(jsonObject));
    }

    //******************************* Connection ************************************//

    @Override
    public void onAcknowledgeInRoom(Object... args) {
        // A missing "result" counts as success here; a non-zero one closes the room as an error.
        JSONObject ack = json(args);
        if (ack.optInt("result", 0) != 0) {
            post(() -> closeRoom(ack, true));
        } else if (ack.optBoolean("awaited")) {
            // The client waits in the lobby until onConnected clears the flag.
            isLobby = true;
            post(() -> mEnxRoomObserver.onRoomAwaited(this, ack));
        }
    }

    @Override
    public void onConnected(Object... args) {
        // The metadata is parsed on the UI thread, so clientId and the other fields are set only
        // once connected runs.
        JSONObject roomMeta = json(args);
        post(() -> connected(roomMeta));
    }

    private void connected(JSONObject roomMeta) {
        // Read before the marker is cleared below; it chooses the reconnect branch further on.
        boolean reconnected = eventState.has(EnxConstant.RECONNECT);
        // getString and getJSONObject throw on a missing key, which ends the parsing early: later
        // fields keep their old values, yet the room is still marked connected.
        try {
            mRoomMetadata = roomMeta;
            clientId = roomMeta.getString("clientId");
            roomId = roomMeta.getString("id");
            JSONObject user = roomMeta.getJSONObject("user");
            role = user.getString("role");
            clientName = user.getString("name");
            if (roomMeta.has("sharePermissions")) {
                _sharePermissions = roomMeta.getJSONObject("sharePermissions");
            }
            JSONObject settings = roomMeta.getJSONObject("room").getJSONObject("settings");
            isAudioOnlyRoom = settings.optBoolean("audio_only");
            isChatOnly = settings.optBoolean("chat_only");
            stasEnable = settings.optBoolean("stats");
            subscriptionJsonObject = settings.optJSONObject("subscription");
            mPlayerConfiguration = settings.optJSONObject("player_configuration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connected = true;
        isLobby = false;
        // A local stream made before the join had no client id yet.
        if (mLocalStream != null)
            mLocalStream.mClientId = clientId;
        // A successful connection restores the full reconnect budget.
        mEnxSignaling.reConnectCounter = 0;
        eventState.remove(EnxConstant.RECONNECT);
        // Only the main room starts the shared utility manager.
        if (!isBreakoutRoom && !isAsideRoom) {
            mEnxUtilityManager.start(this);
            mEnxUtilityManager.setClientId(clientId);
        }
        // Once the logger token is set, sendAllBufferLogs runs.
        if (roomMeta.has("eventLoggerToken")) {
            mEnxUtilityManager.setEventLoggerToken(roomMeta.optString("eventLoggerToken"));
            mEnxUtilityManager.sendAllBufferLogs();
        }
        mEnxSignaling.socketEnxLogEmit(EnxLogParser.clientConnSuccess(this, "connect"));
        if (isAudioOnlyRoom && mLocalStream != null && mVideoCapturer != null)
            mLocalStream.muteSelfVideoForAudioOnly(false);
        // Reconciles the server's stream list with what is already known. E.g. if streams 1 and 2
        // are known and the metadata lists 2 and 3, then 3 is registered and announced, and 1 is
        // removed and reported as unsubscribed.
        Map<String, EnxStream> gone = new HashMap<>(mRemoteStreams);
        List<EnxStream> streams = new ArrayList<>();
        JSONArray descriptors = roomMeta.optJSONArray("streams");
        for (int i = 0; descriptors != null && i < descriptors.length(); i++) {
            if (gone.remove(descriptors.optJSONObject(i).optString("id")) == null)
                streams.add(addRemoteStream(descriptors.optJSONObject(i)));
        }
        for (EnxStream stream : gone.values()) {
            removeRemoteStream(stream);
        }
        // After a reconnection the app gets an info event instead of a connect callback. A
        // published stream is published again, because reconnect closed its PeerConnection;
        // publishing is cleared so that it turns true only when the new answer is set.
        if (reconnected) {
            setEnxStreamEventInfo("Reconnect Success", 0, "The room is connected again.");
            if (publishing) {
                publishing = false;
                publish(mLocalStream);
            }
        } else if (isBreakoutRoom && mBreakoutRoomEventHandler != null) {
            // The breakout handler hears first, then the breakout observer in a second post.
            mBreakoutRoomEventHandler.onBreakoutRoomConnected(this, roomMeta);
            post(() -> {
                if (mEnxBreakoutRoomObserver != null)
                    mEnxBreakoutRoomObserver.onConnectedBreakoutRoom(this, roomMeta);
            });
        } else if (isAsideRoom && mEnxMergeRoom != null) {
            // The aside observer is copied from the origin room on each connection; without an
            // origin room it becomes null and nobody is told.
            mEnxMergeRoom.onAsideRoomConnected(roomMeta);
            mEnxAsideRoomObserver = mOriginRoom != null ? mOriginRoom.mEnxAsideRoomObserver : null;
            if (mEnxAsideRoomObserver != null)
                mEnxAsideRoomObserver.onJoinedAsideRoom(this, roomMeta);
        } else {
            // A first join that is neither a handled breakout join nor an aside join reports
            // onRoomConnected.
            mEnxRoomObserver.onRoomConnected(this, roomMeta);
        }
        // New streams are announced after the branch above, in every case, so the app already has
        // the room when they arrive.
        for (EnxStream stream : streams) {
            mEnxRoomObserver.onStreamAdded(stream);
        }
    }

    @Override
    public void onRoomErrorInRoom(JSONObject error, int errorCode) {
        // An error during a reconnection counts as a failed attempt, which may lead to another
        // one.
        if (eventState.has(EnxConstant.RECONNECT)) {
            onReconnect("connect_error", error.optString("msg"));
            return;
        }
        mEnxSignaling.socketEnxLogEmit(EnxLogParser.clientConnFailed(this, "connect"));
        // Otherwise the join itself failed, and the room closes as an error.
        post(() -> closeRoom(error, true));
    }

    @Override
    public void onRoomDisconnectEvents(Object... args) {
        // The server ended the session: its payload is kept for the report, and userDisconnect
        // keeps onDisconnect from reconnecting.
        mDisconnectInfo = json(args);
        userDisconnect = true;
        mEnxSignaling.disconnect();
    }

    /**
     * The socket is gone. Unless the app or the server ended the room, the room connects again
     * with the reconnect token while attempts are left.
     */
    @Override
    public void onDisconnect(Object... args) {
        connected = false;
        // E.g. with reConnectAttempt 3, the socket is reopened after the first three drops counted
        // since the last successful connect; the fourth finds the counter at 3 and closes the
        // room.
        if (!userDisconnect && mEnxSignaling.allowReconnect && mEnxSignaling.reConnectCounter < mEnxSignaling.reConnectAttempt) {
            reconnect(args[0].toString());
            return;
        }
        // failed is true when the drop ended a reconnection, so the app sees onRoomError instead
        // of onRoomDisConnected.
        JSONObject disconnectInfo = mDisconnectInfo != null ? mDisconnectInfo : event("Room disconnected", 0, args[0].toString());
        post(() -> closeRoom(disconnectInfo, eventState.has(EnxConstant.RECONNECT)));
    }

    /**
     * A connect timeout comes right after the connect_error of the same attempt, which has been
     * handled already.
     */
    @Override
    public void onReconnect(String msg, String errMsg) {
        if ("timeOutError".equals(msg)) {
            return;
        }
        // clientId is set only after a successful connect, so a join that never connected is not
        // retried here.
        if (clientId != null && !userDisconnect && mEnxSignaling.allowReconnect && mEnxSignaling.reConnectCounter < mEnxSignaling.reConnectAttempt) {
            reconnect(msg + ": " + errMsg);
        } else if (eventState.has(EnxConstant.RECONNECT)) {
            // When a reconnection has used up its attempts, the room closes with error 1163.
            post(() -> closeRoom(event("Reconnect failed", 1163, errMsg), true));
        } else if (!connected) {
            // A first join that fails closes with 1161; an error on a live connection with no
            // retry left does nothing here.
            post(() -> closeRoom(event(msg, 1161, errMsg), true));
        }
    }

    private void reconnect(String reason) {
        // The counter rises before each attempt; connected resets it to zero once one succeeds.
        connected = false;
        mEnxSignaling.reConnectCounter++;
        try {
            // The marker sends the next connected down its reconnect branch and makes a later
            // failure count as an error.
            eventState.put(EnxConstant.RECONNECT, EnxConstant.RECONNECT_IN_PROGRESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setEnxStreamEventInfo("Reconnecting", 0, reason);
        // Every PeerConnection is closed before the socket, and connected publishes the local
        // stream again on a new one.
        for (PeerConnection pc : mPeerConnections.values()) {
            pc.close();
        }
        mPeerConnections.clear();
        // The old socket is closed before connectSignaling opens a new one with the kept token and
        // options.
        mEnxSignaling.closeSocket();
        mEnxSignaling.connectSignaling(mToken, mAdvancedOptions);
    }

    /**
     * Releases what the room holds and tells the app: as an error when joining or reconnecting
     * failed.
     */
    private void closeRoom(JSONObject disconnectInfo, boolean failed) {
        // Order matters: connections, capture and the shared managers stop first, then child rooms
        // are told, then the app, and the EnxRtc is destroyed last.
        eventState.remove(EnxConstant.RECONNECT);
        connected = false;
        for (PeerConnection pc : mPeerConnections.values()) {
            pc.close();
        }
        mPeerConnections.clear();
        publishing = false;
        stopCapture();
        if (mActivity instanceof LifecycleOwner)
            ((LifecycleOwner) mActivity).getLifecycle().removeObserver(mLifeCycleObserver);
        // Only the main room stops the shared utility manager.
        if (!isBreakoutRoom && !isAsideRoom)
            mEnxUtilityManager.stop();
        mEnxSignaling.closeSocket();
        stopFacialExpression();
        // Child rooms hear before the app that this room is gone.
        for (EnxBreakoutRoom breakoutRoom : mBreakoutRooms) {
            breakoutRoom.parentsRoomDisconnected();
        }
        for (EnxMergeRoom asideRoom : mAsideRooms) {
            asideRoom.originRoomDisconnect();
        }
        // A breakout room reports to its handler and its breakout observer, never to the main room
        // observer.
        if (isBreakoutRoom && mBreakoutRoomEventHandler != null) {
            mBreakoutRoomEventHandler.onBreakoutRoomDisconnected(this);
            if (mEnxBreakoutRoomObserver != null)
                mEnxBreakoutRoomObserver.onDisconnectedBreakoutRoom(disconnectInfo);
        } else if (isAsideRoom) {
            if (mEnxAsideRoomObserver != null)
                mEnxAsideRoomObserver.onDisconnectedAsideRoom(disconnectInfo);
        } else if (failed) {
            // failed marks a failed join or reconnection; a deliberate or server-side end goes to
            // onRoomDisConnected instead.
            mEnxRoomObserver.onRoomError(disconnectInfo);
        } else {
            mEnxRoomObserver.onRoomDisConnected(disconnectInfo);
        }
        // The RTC object is destroyed only after every observer has been told.
        if (mEnxRtc != null) {
            mEnxRtc.destroy();
        }
    }

    @Override
    public void onAcknowledgeMode(String mode) {
    }

    @Override
    public void onNetworkConnectionChanged(String currentNetwork) {
        post(() -> mEnxRoomObserver.onNotifyDeviceUpdate(currentNetwork));
    }

    @Override
    public void onAudioDeviceChanged(EnxAudioDevice audioDevice, Set<EnxAudioDevice> availableAudioDevices) {
        // The app gets the device as its enum name, e.g. "SPEAKER_PHONE"; the set of available
        // devices is not passed on.
        post(() -> mEnxRoomObserver.onNotifyDeviceUpdate(String.valueOf(audioDevice)));
    }

    @Override
    public void onAddOrRemoveDevice(int state) {
    }

    //******************************* Local media ************************************//

    /**
     * Builds the local stream from the app's stream info ("audio", "video", "data", "name",
     * "audioMuted", "videoMuted", "maxWidth", "maxHeight"). The microphone and camera it asks for
     * must be permitted; otherwise onEventError and no stream.
     */
    EnxStream initLocalStream(JSONObject streamInfo) {
        boolean audio = streamInfo.optBoolean("audio", true);
        // An audio-only room drops video, whatever the stream info asks.
        boolean video = streamInfo.optBoolean("video", true) && !isAudioOnlyRoom;
        // Permission is checked only for the media asked for; a denial reports 5019 or 5020 and
        // returns null, so callers must handle a null stream.
        if (audio && PermissionChecker.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
            setEnxStreamEventError("Microphone  Access denied", 5019, "Failed to get Microphone Access. Session may not conitnue");
            return null;
        }
        if (video && PermissionChecker.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            setEnxStreamEventError("Camera Access denied", 5020, "Failed to get Camera Access. Session may not conitnue");
            return null;
        }
        // The factory must exist before any source or track is made.
        createFactory();
        MediaStream media = mFactory.createLocalMediaStream("ARDAMS");
        VideoTrack videoTrack = null;
        if (audio) {
            // The audio source and track are made once per room and shared by later local streams.
            if (mAudioTrack == null) {
                mAudioSource = mFactory.createAudioSource(new MediaConstraints());
                mAudioTrack = mFactory.createAudioTrack("ARDAMSa0", mAudioSource);
            }
            media.addTrack(mAudioTrack);
        }
        if (video) {
            // E.g. {"maxWidth":1280} gives a 1280 by 480 capture with the default height; a value
            // that is not given keeps the previous one.
            captureWidth = streamInfo.optInt("maxWidth", captureWidth);
            captureHeight = streamInfo.optInt("maxHeight", captureHeight);
            // The first camera is the starting choice, and the last front-facing one replaces it,
            // e.g. a back camera "0" and a front "1" give "1".
            Camera1Enumerator enumerator = new Camera1Enumerator(false);
            String camera = enumerator.getDeviceNames()[0];
            for (String name : enumerator.getDeviceNames()) {
                if (enumerator.isFrontFacing(name)) {
                    camera = name;
                }
            }
            mVideoCapturer = enumerator.createCapturer(camera, null);
            mVideoSource = mFactory.createVideoSource(false);
            // Frames arrive on a thread named CaptureThread that uses the process-wide EGL
            // context.
            mSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", EnxEglBased.getInstance().getEglBaseContext());
            mVideoCapturer.initialize(mSurfaceTextureHelper, mActivity.getApplicationContext(), mVideoSource.getCapturerObserver());
            videoTrack = mFactory.createVideoTrack("ARDAMSv0", mVideoSource);
            // Every camera frame also reaches mFrameSink, which converts it only while face
            // analysis runs.
            videoTrack.addSink(mFrameSink);
            media.addTrack(videoTrack);
            // A stream that joins video-muted keeps its track but starts no capture; startCapture
            // may start it later.
            joinAsVideoMuted = streamInfo.optBoolean("videoMuted");
            if (!joinAsVideoMuted) {
                startCapture();
            }
        }
        EnxStream stream = new EnxStream(null, streamInfo.optBoolean("data"), video, audio, false, false, "", null,
                0, 0, captureWidth, captureHeight, streamInfo.optBoolean("audioMuted"), joinAsVideoMuted,
                streamInfo.optJSONObject("attributes"), mEnxSignaling, mEnxStreamObserver);
        stream.setLocal(true);
        stream.setMedia(media);
        stream.setTrack(videoTrack);
        // The name defaults to clientName, which is null before the room has connected.
        stream.setName(streamInfo.optString("name", clientName));
        stream.enxRoom = this;
        stream.mClientId = clientId;
        mLocalStream = stream;
        return stream;
    }

    /**
     * Initializes WebRTC and builds the factory once per room; later calls reuse it.
     */
    private void createFactory() {
        if (mFactory == null) {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(mActivity.getApplicationContext()).createInitializationOptions());
            mFactory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        }
    }

    /**
     * A stream for the aside room on the origin room's media and sources, without a capture of
     * its own.
     */
    EnxStream setUpPublishInfo(JSONObject publishInfo, EnxStream publisherStream, MediaStream mediaStream,
                               PeerConnectionFactory peerConnectionFactory, AudioSource audioSource, VideoSource videoSource) {
        // The publisher stream must belong to a room, since its room becomes the origin.
        mOriginRoom = publisherStream.enxRoom;
        mFactory = peerConnectionFactory;
        mAudioSource = audioSource;
        mVideoSource = videoSource;
        // There is no audio track when the origin media has none.
        mAudioTrack = mediaStream.audioTracks.isEmpty() ? null : mediaStream.audioTracks.get(0);
        // Video and audio follow the origin stream; its mute state is not carried over, both flags
        // start false.
        EnxStream stream = new EnxStream(null, publishInfo.optBoolean("data"), publisherStream.hasVideo(), publisherStream.hasAudio(),
                false, false, "", null, 0, 0, captureWidth, captureHeight, false, false, null, mEnxSignaling, mEnxStreamObserver);
        stream.setLocal(true);
        stream.setMedia(mediaStream);
        stream.setTrack(publisherStream.getVideoTrack());
        stream.setName(clientName);
        stream.enxRoom = this;
        stream.mClientId = clientId;
        mLocalStream = stream;
        return stream;
    }

    /**
     * Captures at the current capture size and 30 frames per second; before a camera exists it
     * does nothing.
     */
    void startCapture() {
        if (mVideoCapturer != null) {
            mVideoCapturer.startCapture(captureWidth, captureHeight, 30);
        }
    }

    void stopCapture() {
        if (mVideoCapturer != null) {
            try {
                // stopCapture can block; an interrupt during the wait is restored on the thread
                // instead of being swallowed.
                mVideoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The stored configuration is replaced, and only streams that have a player view get the new
     * options now.
     */
    void updateConfiguration(JSONObject jsonObject) {
        mPlayerConfiguration = jsonObject;
        for (EnxStream stream : allStreams()) {
            if (stream.mEnxPlayerView != null)
                stream.mEnxPlayerView.setPlayerViewOptions(jsonObject);
        }
    }

    //******************************* Publish and subscribe ************************************//

    /**
     * The server gives the stream its id first; the offer then goes out as a signaling message
     * and the answer comes back through media_engine_connecting.
     */
    public void publish(EnxStream stream) {
        // A null stream, e.g. from a denied permission, publishes nothing.
        if (stream == null) {
            return;
        }
        // The stream becomes the room's local stream before the server answers.
        mLocalStream = stream;
        mEnxSignaling.emitEvent(EnxConstant.kEventOnPublish, stream.toJsonOffer(EnxConstant.PUBLISH), args -> {
            JSONObject ack = json(args);
            // A missing "result" counts as failure here, unlike in the join ack.
            if (ack.optInt("result", -1) != 0) {
                mEnxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamPublishFailed(this, ack, "", "", "publish"));
                post(() -> mEnxRoomObserver.onEventError(ack));
                return;
            }
            // The id must be set before createPeerConnection, which stores the connection under
            // it, and before any SDP callback looks it up.
            stream.setId(ack.optString("id"));
            PeerConnection pc = createPeerConnection(stream);
            pc.addStream(stream.getMedia());
            // initLocal starts the offer on the new connection; StreamSdpObserver sends it once it
            // is created.
            stream.initLocal(pc, new StreamSdpObserver(stream), !stream.hasVideo());
        });
    }

    public void unpublish() {
        EnxStream stream = mLocalStream;
        // Nothing happens while no publish has completed.
        if (stream == null || !publishing) {
            return;
        }
        // Any ack, successful or not, clears publishing, closes the local connection and tells the
        // app.
        mEnxSignaling.unpublishStream("unpublish", stream.getId(), args -> {
            publishing = false;
            closePeerConnection(stream.getId());
            post(() -> mEnxRoomObserver.onUnPublishedStream(stream));
        });
    }

    public void subscribe(EnxStream stream) {
        mEnxSignaling.emitEvent(EnxConstant.kEventOnSubscribe, stream.toJsonOffer(null), args -> {
            JSONObject ack = json(args);
            // As with publish, a missing "result" counts as failure.
            if (ack.optInt("result", -1) != 0) {
                mEnxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamSusbscribeFailed(this, ack, stream.getId(), "", "", "subscribe"));
                post(() -> mEnxRoomObserver.onEventError(ack));
                return;
            }
            // The connection is stored under the remote stream's existing id.
            stream.initRemote(createPeerConnection(stream), new StreamSdpObserver(stream), true);
        });
    }

    public void unsubscribe(EnxStream stream) {
        JSONObject request = new JSONObject();
        try {
            // The id goes out as a number, so it must parse as an integer.
            request.put("streamId", Integer.parseInt(stream.getId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mEnxSignaling.emitEvent(EnxConstant.kEventOnUnSubscribe, request, args -> {
            // onClosing marks the stream, so a later removeRemoteStream does not report the
            // unsubscribe a second time.
            closePeerConnection(stream.getId());
            stream.onClosing();
            post(() -> mEnxRoomObserver.onUnSubscribedStream(stream));
        });
    }

    private PeerConnection createPeerConnection(EnxStream stream) {
        createFactory();
        // No ICE servers are configured, so only the device's own candidates are gathered.
        PeerConnection pc = mFactory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), new PeerConnection.Observer() {
            @Override
            public void onIceCandidate(IceCandidate candidate) {
                // Each local candidate goes to the server as a "candidate" signaling message as
                // soon as it is found.
                JSONObject message = new JSONObject();
                try {
                    message.put("type", "candidate");
                    message.put("sdpMLineIndex", candidate.sdpMLineIndex);
                    message.put("sdpMid", candidate.sdpMid);
                    message.put("candidate", candidate.sdp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendSignalingMessage(stream, message);
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            }

            @Override
            public void onAddStream(MediaStream mediaStream) {
                if (stream.isLocal())
                    return; // a publisher keeps its own media; the server's answer may echo audio
                // A remote stream takes the media from the connection, and its first video track
                // when there is one.
                stream.setMedia(mediaStream);
                if (mediaStream.videoTracks.size() > 0)
                    stream.setTrack(mediaStream.videoTracks.get(0));
            }

            @Override
            public void onRemoveStream(MediaStream mediaStream) {
            }
        });
        // A later connection for the same id replaces this entry in the map.
        mPeerConnections.put(stream.getId(), pc);
        return pc;
    }

    private void closePeerConnection(String streamId) {
        // Removing first makes a second call for the same id do nothing.
        PeerConnection pc = mPeerConnections.remove(streamId);
        if (pc != null) {
            pc.close();
        }
    }

    private void sendSignalingMessage(EnxStream stream, JSONObject message) {
        JSONObject data = new JSONObject();
        try {
            // The message is wrapped as {"streamId": number, "msg": message}.
            data.put("streamId", Integer.parseInt(stream.getId()));
            data.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mEnxSignaling.sendSDPSocket(EnxConstant.kEventSignalingMessage, data, null, clientId);
    }

    /**
     * Sends the stream's offer and, once the server's answer is set, reports the stream published
     * or subscribed.
     */
    private class StreamSdpObserver implements SdpObserver {
        private final EnxStream stream;

        StreamSdpObserver(EnxStream stream) {
            this.stream = stream;
        }

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            // A connection closed in the meantime, e.g. by reconnect, stops the offer from going
            // out.
            PeerConnection pc = mPeerConnections.get(stream.getId());
            if (pc == null) {
                return;
            }
            // This same observer hears the result of setLocalDescription; onSetSuccess ignores it
            // because no remote description is set yet.
            pc.setLocalDescription(this, sessionDescription);
            JSONObject message = new JSONObject();
            try {
                message.put("type", sessionDescription.type.canonicalForm());
                message.put("sdp", sessionDescription.description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendSignalingMessage(stream, message);
        }

        @Override
        public void onSetSuccess() {
            PeerConnection pc = mPeerConnections.get(stream.getId());
            // The remote description is set only when the server's answer is in, so the stream is
            // reported once, after the answer.
            if (pc == null || pc.getRemoteDescription() == null) {
                return;
            }
            if (stream.isLocal()) {
                // Set here, after the answer, so that unpublish and republish see a stream that
                // really is flowing.
                publishing = true;
                mEnxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamPublishSuccess(EnxRoom.this, new JSONObject(), "host", "host", "publish"));
                post(() -> mEnxRoomObserver.onPublishedStream(stream));
            } else {
                mEnxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamSubscribeSuccess(EnxRoom.this, stream.getId(), new JSONObject(), "host", "host", "subscribe"));
                post(() -> {
                    // a talker's view made before the subscription gets its media now
                    if (stream.mEnxPlayerView != null)
                        stream.attachRenderer(stream.mEnxPlayerView);
                    mEnxRoomObserver.onSubscribedStream(stream);
                });
            }
        }

        @Override
        public void onCreateFailure(String error) {
            // Failures to create or set a description both report code 1178 to onEventError.
            setEnxStreamEventError("Offer failed", 1178, error);
        }

        @Override
        public void onSetFailure(String error) {
            setEnxStreamEventError("Session description failed", 1178, error);
        }
    }

    @Override
    public void onReceiveSignalingMessage(Object... args) {
        JSONObject data = json(args);
        JSONObject message = data.optJSONObject("msg");
        String streamId = data.optString("streamId");
        PeerConnection pc = mPeerConnections.get(streamId);
        // The local stream is matched first, then the remote streams by id.
        EnxStream stream = mLocalStream != null && streamId.equals(mLocalStream.getId()) ? mLocalStream : mRemoteStreams.get(streamId);
        // Only answers are applied; other message types and messages for unknown streams or
        // connections are dropped.
        if (pc == null || message == null || stream == null || !"answer".equals(message.optString("type"))) {
            return;
        }
        // A new observer works as well as the first one, since it finds the connection by stream
        // id.
        pc.setRemoteDescription(new StreamSdpObserver(stream), new SessionDescription(SessionDescription.Type.ANSWER, message.optString("sdp")));
    }

    @Override
    public void onAddStream(Object... args) {
        // The stream is parsed and registered on the UI thread, then announced.
        post(() -> mEnxRoomObserver.onStreamAdded(addRemoteStream(json(args))));
    }

    private EnxStream addRemoteStream(JSONObject descriptor) {
        // The room, client id and name are set on the stream before it is stored and announced.
        EnxStream stream = EnxStream.parseJson(descriptor, mEnxSignaling, mEnxStreamObserver);
        stream.enxRoom = this;
        stream.mClientId = descriptor.optString("clientId");
        stream.setName(descriptor.optString("name"));
        try {
            // The stream keeps a copy made through its text, so later changes to the descriptor do
            // not reach it.
            stream.setRemoteStreamJsonObject(new JSONObject(descriptor.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registered under its id, so its PeerConnection and later events find it.
        mRemoteStreams.put(stream.getId(), stream);
        return stream;
    }

    @Override
    public void onRemoveStream(Object... args) {
        // The id is read now; unknown ids are ignored on the UI thread.
        String streamId = json(args).optString("id");
        post(() -> {
            if (mRemoteStreams.containsKey(streamId))
                removeRemoteStream(mRemoteStreams.get(streamId));
        });
    }

    private void removeRemoteStream(EnxStream stream) {
        // The stream leaves the map and the talker list and loses its connection before it is
        // destroyed.
        mRemoteStreams.remove(stream.getId());
        closePeerConnection(stream.getId());
        mActiveTalkers.remove(stream);
        // The closing flag is read before onDestroyed, so a stream the app unsubscribed itself is
        // not reported twice.
        boolean unsubscribed = stream.isClosing();
        stream.onDestroyed();
        if (!unsubscribed)
            mEnxRoomObserver.onUnSubscribedStream(stream);
    }

    private List<EnxStream> allStreams() {
        // A snapshot, so callers can loop over it while streams come and go.
        List<EnxStream> streams = new ArrayList<>(mRemoteStreams.values());
        if (mLocalStream != null) {
            streams.add(mLocalStream);
        }
        return streams;
    }

    /**
     * The stream an event names by "streamId" or "clientId"; the local stream when none matches,
     * which may be null.
     */
    private EnxStream streamOf(JSONObject jsonObject) {
        // E.g. {"clientId":"c7"} with no "streamId" takes the first remote stream of client c7 in
        // map order; this client's own id matches no remote stream and yields the local stream.
        EnxStream stream = mRemoteStreams.get(jsonObject.optString("streamId"));
        for (EnxStream remote : mRemoteStreams.values()) {
            if (stream == null && remote.getClientId() != null && remote.getClientId().equals(jsonObject.optString("clientId"))) {
                stream = remote;
            }
        }
        return stream != null ? stream : mLocalStream;
    }

    //******************************* Active talkers ************************************//

    @Override
    public void onTalkerList(Object... args) {
        // The list is read now; the rest runs on the UI thread because it builds views.
        JSONArray list = json(args).optJSONArray("activeList");
        post(() -> {
            List<EnxStream> talkers = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject talker = list.optJSONObject(i);
                // Talkers without a known remote stream are skipped.
                EnxStream stream = mRemoteStreams.get(talker.optString("streamId"));
                if (stream == null) {
                    continue;
                }
                // The talker's name wins when the list gives one; otherwise the stream keeps its
                // current name.
                stream.setName(talker.optString("name", stream.getName()));
                stream.setMediaType(talker.optString("mediatype"));
                stream.setVideoAspectRatio(talker.optString("videoaspectratio"));
                stream.setPinned(talker.optBoolean("pinned"));
                // Each stream gets its view once; later updates reuse it.
                if (stream.mEnxPlayerView == null) {
                    stream.attachRenderer(new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_BALANCED, true));
                }
                // The screenshot observer may be null; the view is handed whatever is set.
                stream.mEnxPlayerView.setScreenShotObserver(mEnxScreenShotObserver);
                stream.mEnxPlayerView.createScreenShotOverlayIcons();
                // Pinned icons follow the talker entry on every update, so a stream that is no
                // longer pinned loses them.
                if (talker.optBoolean("pinned"))
                    stream.mEnxPlayerView.createPinnedOverlayIcons();
                else
                    stream.mEnxPlayerView.removePinnedOverlayIcons();
                talkers.add(stream);
            }
            // The list is replaced, not changed in place.
            mActiveTalkers = talkers;
            if (mEnxActiveTalkerListObserver != null) {
                mEnxActiveTalkerListObserver.onActiveTalkerList(talkers, this);
            }
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            // Before layout the content view measures 0, so the screen size is used instead, e.g.
            // 1080 by 1920.
            int width = content != null && content.getWidth() > 0 ? content.getWidth() : mActivity.getResources().getDisplayMetrics().widthPixels;
            int height = content != null && content.getHeight() > 0 ? content.getHeight() : mActivity.getResources().getDisplayMetrics().heightPixels;
            if (mEnxActiveTalkerViewObserver != null) {
                // The list view is created only once an active-talker-view observer is set.
                if (mActiveTalkerView == null) {
                    mActiveTalkerView = new RecyclerView(mActivity);
                    mActiveTalkerView.setLayoutManager(new LinearLayoutManager(mActivity));
                }
                // A new adapter on each update shows the current talkers.
                mActiveTalkerView.setAdapter(new EnxRecyclerViewAdapter(mActivity, talkers, height, width, null, null, false, false));
                mEnxActiveTalkerViewObserver.onActiveTalkerView(mActiveTalkerView, this);
                // The observer also gets the talker count, e.g. 3.
                mEnxActiveTalkerViewObserver.onAvailable(talkers.size());
            }
            if (mEnxActiveTalkerLeaderObserver != null) {
                // A new horizontal list is built for each update.
                RecyclerView leaderView = new RecyclerView(mActivity);
                leaderView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
                EnxRecyclerViewAdapter adapter = new EnxRecyclerViewAdapter(mActivity, talkers, height, width, true, null, null, null, false, false);
                // E.g. a 1080-pixel width and 3 talkers give 360-pixel items; with no talkers, max
                // keeps the divisor at 1.
                adapter.setListItemWidth(width / Math.max(1, talkers.size()));
                // Items are a quarter of the height, e.g. 480 for 1920.
                adapter.setListItemHeight(height / 4);
                leaderView.setAdapter(adapter);
                RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                relativeLayout.addView(leaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                mEnxActiveTalkerLeaderObserver.onActiveTalkerList(relativeLayout);
                mEnxActiveTalkerLeaderObserver.onAvailable(talkers.size());
            }
        });
    }

    //******************************* Users ************************************//

    @Override
    public void onUserConnect(Object... args) {
        post(() -> mEnxRoomObserver.onUserConnected(json(args)));
    }

    @Override
    public void onUserDisConnect(Object... args) {
        post(() -> mEnxRoomObserver.onUserDisConnected(json(args)));
    }

    @Override
    public void onUserAwaited(Object... args) {
        post(() -> mEnxRoomObserver.onUserAwaited(json(args)));
    }

    @Override
    public void onAcknowledgeUserAllowed(Object... args) {
        post(() -> mEnxRoomObserver.onAckForApproveAwaitedUser(json(args)));
    }

    @Override
    public void onAcknowledgeUserDenied(Object... args) {
        post(() -> mEnxRoomObserver.onAckForDenyAwaitedUser(json(args)));
    }

    public void approveAwaitedUser(String clientId) {
        mEnxSignaling.approveAwaitedUser(clientId);
    }

    public void denyAwaitedUser(String clientId) {
        mEnxSignaling.denyAwaitedUser(clientId);
    }

    //******************************* Mute ************************************//

    @Override
    public void userMuteAudioInRoom(Object... args) {
        JSONObject jsonObject = json(args);
        // When the event names no known remote stream, streamOf falls back to the local stream.
        EnxStream stream = streamOf(jsonObject);
        overlay(stream, true, true);
        if (stream != null)
            stream.participantMutedAudio(jsonObject);
    }

    @Override
    public void userUnMuteAudioInRoom(Object... args) {
        JSONObject jsonObject = json(args);
        EnxStream stream = streamOf(jsonObject);
        overlay(stream, true, false);
        if (stream != null)
            stream.participantUnMutedAudio(jsonObject);
    }

    @Override
    public void userMuteVideoInRoom(Object... args) {
        JSONObject jsonObject = json(args);
        EnxStream stream = streamOf(jsonObject);
        overlay(stream, false, true);
        if (stream != null)
            stream.participantMutedVideo(jsonObject);
    }

    @Override
    public void userUnMuteVideoInRoom(Object... args) {
        JSONObject jsonObject = json(args);
        EnxStream stream = streamOf(jsonObject);
        overlay(stream, false, false);
        if (stream != null)
            stream.participantUnMutedVideo(jsonObject);
    }

    /**
     * The mute icons of a remote stream's player view follow its mute state; they are posted
     * before the app hears of the change.
     */
    private void overlay(EnxStream stream, boolean audio, boolean muted) {
        // Local streams and streams without a view get no icons.
        EnxPlayerView playerView = stream == null || stream.isLocal() ? null : stream.mEnxPlayerView;
        if (playerView == null) {
            return;
        }
        post(() -> {
            // audio and muted pick one of four icon changes, e.g. (false, true) adds the video
            // icon.
            if (audio && muted)
                playerView.createAudioOverlayIcons();
            else if (audio)
                playerView.removeAudioOverlayIcons();
            else if (muted)
                playerView.createVideoOverlayIcons();
            else
                playerView.removeVideoOverlayIcons();
        });
    }

    @Override
    public void onAcknowledgeMuteUser(Object... args) {
        // The local stream hears before the mute observer, which gets its own call of json on the
        // same args.
        if (mLocalStream != null)
            mLocalStream.hardMutedAudio(json(args));
        post(mEnxRoomMuteUserObserver, observer -> observer.onAckHardMuteUserAudio(json(args)));
    }

    @Override
    public void onAcknowledgeUnMuteUser(Object... args) {
        if (mLocalStream != null)
            mLocalStream.hardUnMutedAudio(json(args));
        post(mEnxRoomMuteUserObserver, observer -> observer.onAckHardunMuteUserAudio(json(args)));
    }

    @Override
    public void onAcknowledgeHardMuteVideo(Object... args) {
        if (mLocalStream != null)
            mLocalStream.hardMutedVideo(json(args));
        post(mEnxRoomMuteUserObserver, observer -> observer.onAckHardMuteUserVideo(json(args)));
    }

    @Override
    public void onAcknowledgeHardUnMuteVideo(Object... args) {
        if (mLocalStream != null)
            mLocalStream.hardUnMutedVideo(json(args));
        post(mEnxRoomMuteUserObserver, observer -> observer.onAckHardUnMuteUserVideo(json(args)));
    }

    /**
     * The moderator muted this client: its tracks go off and the state says who muted it, unless
     * the user had muted itself (that state stays, so it can unmute after the moderator's unmute).
     */
    @Override
    public void userHardAudioMutedInRoom(Object... args) {
        if (mLocalStream == null) {
            return;
        }
        try {
            if (mLocalStream.hardMuteAudioRemotely(false, json(args), "userHardMute"))
                eventState.put("self_mute_audio", EnxConstant.HARD_MUTE_AUDIO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void userHardAudioUnMutedInRoom(Object... args) {
        if (mLocalStream == null) {
            return;
        }
        try {
            mLocalStream.hardMuteAudioRemotely(true, json(args), "userHardMute");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void userHardMuteVideoInRoom(Object... args) {
        if (mLocalStream == null) {
            return;
        }
        mLocalStream.hardMuteVideoRemotely(false, json(args), "userHardMute");
        try {
            // Recorded as a hard mute only when the user had not already muted the video.
            if (!mLocalStream.muteSelfVideo)
                eventState.put(EnxConstant.SELF_MUTE_VIDEO, EnxConstant.SINGLE_HARD_MUTE_VIDEO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void userHardUnMutedVideoInRoom(Object... args) {
        if (mLocalStream != null)
            mLocalStream.hardMuteVideoRemotely(true, json(args), "userHardMute");
    }

    public void muteAll() {
        mEnxSignaling.muteAll();
    }

    public void unMuteAll() {
        mEnxSignaling.unMuteAll();
    }

    @Override
    public void onAcknowledgeMuteAll(Object... args) {
        // Reported through onEventInfo with "event" set to "muteAll".
        info("muteAll", args);
    }

    @Override
    public void onAcknowledgeUnMuteAll(Object... args) {
        info("unMuteAll", args);
    }

    @Override
    public void onHardMuteRoom(Object... args) {
        // The local audio is muted before the app is told.
        if (mLocalStream != null)
            mLocalStream.muteAudioForModerator(true);
        info(EnxConstant.kEventOnRoomMuted, args);
    }

    @Override
    public void onHardUnMuteRoom(Object... args) {
        // A room unmute leaves the audio muted while this client is still hard muted on its own.
        if (mLocalStream != null && !mLocalStream.hardMuteAudio)
            mLocalStream.muteAudioForModerator(false);
        info(EnxConstant.kEventOnRoomUnMuted, args);
    }

    //******************************* Data and chat ************************************//

    @Override
    public void onDataAdded(Object... args) {
        JSONObject jsonObject = json(args);
        // A stream with the payload's "id" wins; otherwise streamId, then clientId, then the local
        // stream.
        EnxStream stream = mRemoteStreams.containsKey(jsonObject.optString("id")) ? mRemoteStreams.get(jsonObject.optString("id")) : streamOf(jsonObject);
        if (stream != null)
            stream.receivedData(jsonObject);
    }

    public void sendPrivateMessage(JSONObject data) {
        mEnxSignaling.sendPrivateMessage(data);
    }

    @Override
    public void onAcknowledgeSendMessage(Object... args) {
        post(() -> mEnxRoomObserver.onAcknowledgedSendData(json(args)));
    }

    /**
     * By its "type": a chat message, user data, or typing.
     */
    @Override
    public void OnSendDataStream(Object... args) {
        JSONObject message = json(args);
        String type = message.optString("type");
        post(() -> {
            // Types match without case; a missing type counts as user data, and "typing" with no
            // flag counts as having started typing.
            if (type.equalsIgnoreCase("chat"))
                mEnxRoomObserver.onMessageReceived(message);
            else if (type.equalsIgnoreCase("typing"))
                mEnxRoomObserver.onUserStartTyping(message.optBoolean("typing", true));
            else
                mEnxRoomObserver.onUserDataReceived(message);
        });
    }

    //******************************* Recording ************************************//

    public void startRecording() {
        mEnxSignaling.startRecording();
    }

    public void stopRecording() {
        mEnxSignaling.stopRecording();
    }

    @Override
    public void onAcknowledgeStartRecording(Object... args) {
        // Recording acks and notices reach onEventInfo tagged with their event name.
        info(EnxConstant.kEventOnStartRecord, args);
    }

    @Override
    public void onAcknowledgeStopRecording(Object... args) {
        info(EnxConstant.kEventOnStopRecord, args);
    }

    @Override
    public void onRecordingStart(Object... args) {
        info(EnxConstant.kEventOnRoomrecordOn, args);
    }

    @Override
    public void onRecordingStop(Object... args) {
        info(EnxConstant.kEventOnRoomrecordOff, args);
    }

    //******************************* Floor ************************************//

    public void processFloorRequest(String status, String clientId) {
        mEnxSignaling.processFloorRequest(status, clientId);
    }

    public void inviteToFloorRequest(String clientId) {
        mEnxSignaling.inviteToFloorRequest(clientId);
    }

    /**
     * The ack of a floor request goes to the callback of the request it answers.
     */
    @Override
    public void onAcknowledgeProcessFloor(Object... args) {
        JSONObject jsonObject = json(args);
        String request = jsonObject.optString("request");
        post(() -> {
            if (mEnxChairControlObserver == null)
                return;
            // Matched without case; any other request goes to onProcessFloorRequested.
            if (request.equalsIgnoreCase(EnxConstant.kEventOnRequestFloor))
                mEnxChairControlObserver.onFloorRequested(jsonObject);
            else if (request.equalsIgnoreCase("cancelFloor"))
                mEnxChairControlObserver.onCancelledFloorRequest(jsonObject);
            else if (request.equalsIgnoreCase("finishFloor"))
                mEnxChairControlObserver.onFinishedFloorRequest(jsonObject);
            else
                mEnxChairControlObserver.onProcessFloorRequested(jsonObject);
        });
    }

    @Override
    public void onACKHandOverFloorRequest(Object... args) {
        post(mEnxChairControlObserver, observer -> observer.onACKInviteToFloorRequested(json(args)));
    }

    @Override
    public void onFloorManagementEvents(Object... args) {
        JSONObject jsonObject = json(args);
        String type = jsonObject.optString("type");
        post(() -> {
            if (mEnxChairControlObserver == null)
                return;
            // Each type is accepted under its short name or its EnxConstant name; an unmatched
            // type goes to onInviteToFloorRequested.
            if (type.equalsIgnoreCase(EnxConstant.kEventOnRequestFloor) || type.equalsIgnoreCase(EnxConstant.kEventOnfloorRequested))
                mEnxChairControlObserver.onFloorRequestReceived(jsonObject);
            else if (type.equalsIgnoreCase("grantFloor") || type.equalsIgnoreCase(EnxConstant.kEventOnfloorGranted))
                mEnxChairControlObserver.onGrantedFloorRequest(jsonObject);
            else if (type.equalsIgnoreCase("denyFloor") || type.equalsIgnoreCase(EnxConstant.kEventOnfloorDenied))
                mEnxChairControlObserver.onDeniedFloorRequest(jsonObject);
            else if (type.equalsIgnoreCase("releaseFloor") || type.equalsIgnoreCase(EnxConstant.kEventOnfloorReleased))
                mEnxChairControlObserver.onReleasedFloorRequest(jsonObject);
            else if (type.equalsIgnoreCase("cancelFloor"))
                mEnxChairControlObserver.onFloorCancelled(jsonObject);
            else if (type.equalsIgnoreCase("finishFloor"))
                mEnxChairControlObserver.onFloorFinished(jsonObject);
            else if (type.equalsIgnoreCase(EnxConstant.kEventOninviteToFloor))
                mEnxChairControlObserver.onInvitedForFloorAccess(jsonObject);
            else if (type.equalsIgnoreCase("cancelFloorInvite"))
                mEnxChairControlObserver.onCanceledFloorInvite(jsonObject);
            else if (type.equalsIgnoreCase("rejectInviteFloor"))
                mEnxChairControlObserver.onRejectedInviteFloor(jsonObject);
            else if (type.equalsIgnoreCase("acceptInviteFloor"))
                mEnxChairControlObserver.onAcceptedFloorInvite(jsonObject);
            else
                mEnxChairControlObserver.onInviteToFloorRequested(jsonObject);
        });
    }

    //******************************* Roles ************************************//

    public void switchUserRole(String clientId) {
        mEnxSignaling.switchUserRole(clientId);
    }

    public void switchUsersRole(JSONArray clientIds) {
        mEnxSignaling.switchUsersRole(clientIds);
    }

    public void requestUserRoleChange(JSONObject user, String eventId) {
        mEnxSignaling.requestUserRoleChange(user, eventId);
    }

    public void cancelUserRoleChangeRequest(String eventId) {
        mEnxSignaling.cancelUserRoleChangeRequest(eventId);
    }

    public void acceptUserRoleChange(JSONObject user, String eventId) {
        mEnxSignaling.acceptUserRoleChange(user, eventId);
    }

    public void denyUserRoleChange(JSONObject user, String eventId) {
        mEnxSignaling.denyUserRoleChange(user, eventId);
    }

    @Override
    public void onUserRoleChanged(Object... args) {
        JSONObject jsonObject = json(args);
        // Only a change for this client updates role, here and in the signaling, before the
        // observer hears; a payload without "role" leaves it as it was.
        if (jsonObject.optString("clientId").equals(clientId) && jsonObject.has("role")) {
            role = jsonObject.optString("role");
            mEnxSignaling.role = role;
        }
        post(mEnxSwitchRoleObserver, observer -> observer.onUserRoleChanged(jsonObject));
    }

    @Override
    public void onAcknowledgeSwitchUserRole(Object... args) {
        post(mEnxSwitchRoleObserver, observer -> observer.onSwitchedUserRole(json(args)));
    }

    @Override
    public void onAcknowledgeRequestSwitchUserRole(Object... args) {
        post(mEnxSwitchRoleObserver, observer -> observer.onAckUserRoleChangeRequest(json(args)));
    }

    @Override
    public void onAcknowledgeCancelRequestSwitchUserRole(Object... args) {
        post(mEnxSwitchRoleObserver, observer -> observer.onAckUserRoleChangeCanceRequest(json(args)));
    }

    @Override
    public void onAcknowledgeAcceptUserRoleChange(Object... args) {
        post(mEnxSwitchRoleObserver, observer -> observer.onAckAcceptUserRoleChange(json(args)));
    }

    @Override
    public void onAcknowledgeDenyUserRoleChange(Object... args) {
        post(mEnxSwitchRoleObserver, observer -> observer.onAckDenyUserRoleChange(json(args)));
    }

    @Override
    public void onUserRoleManagementEvents(Object... args) {
        JSONObject jsonObject = json(args);
        String type = jsonObject.optString("type");
        post(() -> {
            if (mEnxSwitchRoleObserver == null)
                return;
            // Types match without case; an unknown type reaches onEventInfo through info, which
            // posts once more.
            if (type.equalsIgnoreCase("request"))
                mEnxSwitchRoleObserver.onUserRoleChangeRequest(jsonObject);
            else if (type.equalsIgnoreCase("cancel"))
                mEnxSwitchRoleObserver.onUserRoleChangeCancel(jsonObject);
            else if (type.equalsIgnoreCase("accept"))
                mEnxSwitchRoleObserver.onUserRoleChangeAccepted(jsonObject);
            else if (type.equalsIgnoreCase("deny"))
                mEnxSwitchRoleObserver.onUserRoleChangeDenied(jsonObject);
            else
                info(EnxConstant.kEventOnuserRoleManagementEvents, jsonObject);
        });
    }

    //******************************* Room management ************************************//

    public void lockRoom(boolean lock) {
        mEnxSignaling.lockRoom(lock);
    }

    public void dropUser(JSONObject user) {
        mEnxSignaling.dropUser(user);
    }

    public void extendConferenceDuration() {
        mEnxSignaling.extendConferenceDuration();
    }

    @Override
    public void onAcknowledgeLockRoom(Object... args) {
        info(EnxConstant.kEventLock, args);
    }

    @Override
    public void onAcknowledgeUnLockRoom(Object... args) {
        info("unlockRoom", args);
    }

    @Override
    public void onAcknowledgeDropUser(Object... args) {
        post(() -> mEnxRoomObserver.onAckDropUser(json(args)));
    }

    @Override
    public void onAcknowledgeExtendConferenceDuration(Object... args) {
        post(() -> mEnxRoomObserver.onConferencessExtended(json(args)));
    }

    @Override
    public void onRoomManagementEvents(Object... args) {
        JSONObject jsonObject = json(args);
        String type = jsonObject.optString("type");
        // Only the two duration types have their own callbacks; other types reach onEventInfo.
        if (type.equalsIgnoreCase("conference-remaining-duration"))
            post(() -> mEnxRoomObserver.onConferenceRemainingDuration(jsonObject));
        else if (type.equalsIgnoreCase("conference-extended"))
            post(() -> mEnxRoomObserver.onConferencessExtended(jsonObject));
        else
            info(EnxConstant.kEventOnRoomManagementEvents, jsonObject);
    }

    @Override
    public void onRoomBandWidthAlert(Object... args) {
        post(() -> mEnxRoomObserver.onRoomBandwidthAlert(json(args)));
    }

    @Override
    public void onBandWidthAlert(Object... args) {
        info(EnxConstant.kEventOnBandwidthAlert, args);
    }

    @Override
    public void onSelfBandwidthAlert(Object... args) {
        info(EnxConstant.kEventonSelfBandwidthAlert, args);
    }

    //******************************* Dial out ************************************//

    public void makeOutboundCall(String number, String callerId, JSONObject options) {
        mEnxSignaling.makeOutboundCall(number, callerId, options);
    }

    public void cancelMakeoutBondCall(String number) {
        mEnxSignaling.cancelMakeoutBondCall(number);
    }

    public void sendDTMF(String number, String digits) {
        mEnxSignaling.sendDTMF(number, digits);
    }

    @Override
    public void onAcknowledgeOutboundCall(Object... args) {
        post(mEnxOutBoundCallObserver, observer -> observer.onOutBoundCallInitiated(json(args)));
    }

    @Override
    public void onAcknowledgeCancelOutboundCall(Object... args) {
        post(mEnxOutBoundCallObserver, observer -> observer.onOutBoundCallCancel(json(args)));
    }

    @Override
    public void onAcknowledgeSendDTMF(Object... args) {
        post(mEnxOutBoundCallObserver, observer -> observer.onOutBoundCallSendDtmf(json(args)));
    }

    @Override
    public void onDialStateEvents(Object... args) {
        JSONObject jsonObject = json(args);
        post(() -> {
            if (mEnxOutBoundCallObserver == null)
                return;
            // The raw payload goes first, then the matching enum state, e.g. "ringing" gives
            // RINGING.
            mEnxOutBoundCallObserver.onDialStateEvents(jsonObject);
            for (EnxOutBoundCallState state : EnxOutBoundCallState.values()) {
                if (state.name().equalsIgnoreCase(jsonObject.optString("state")))
                    mEnxOutBoundCallObserver.onDialStateEvents(state);
            }
            // Collected DTMF digits come as a third callback when the payload has "digits".
            if (jsonObject.has("digits"))
                mEnxOutBoundCallObserver.onDTMFCollected(jsonObject.optString("digits"));
        });
    }

    //******************************* Talker count ************************************//

    public void setTalkerCount(int maximumTalkerCount, int maximumAudioTalkerCount, int maximumVideoTalkerCount, boolean talkerObserver) {
        mEnxSignaling.setTalkerCount(maximumTalkerCount, maximumAudioTalkerCount, maximumVideoTalkerCount, talkerObserver);
    }

    public void getTalkerCount() {
        mEnxSignaling.getTalkerCount();
    }

    public void getMaxTalkers(int maxTalkerType) {
        mEnxSignaling.getMaxTalkers(maxTalkerType);
    }

    @Override
    public void onAcknowledgeSetTalkerCount(boolean isStart, Object... args) {
        // Only the payload reaches onEventInfo; the flag and the value are not passed on.
        info(EnxConstant.kEventsetNumberOfTalker, args);
    }

    @Override
    public void onAcknowledgeGetTalkerCount(Object... args) {
        info(EnxConstant.kEventgetNumberOfTalker, args);
    }

    @Override
    public void onAcknowledgeMaxTalkerCount(int value, Object... args) {
        info(EnxConstant.kEventgetMaxNumberOfTalker, args);
    }

    //******************************* Live streaming and recording ************************************//

    public void startStreaming(JSONObject obj) {
        mEnxSignaling.startStreaming(obj);
    }

    public void stopStreaming(JSONObject obj) {
        mEnxSignaling.stopStreaming(obj);
    }

    @Override
    public void onAcknowledgeStreamingStart(Object... args) {
        post(mEnxLiveStreamingObserver, observer -> observer.onAckStartStreaming(json(args)));
    }

    @Override
    public void onAcknowledgeStreamingStop(Object... args) {
        post(mEnxLiveStreamingObserver, observer -> observer.onAckStopStreaming(json(args)));
    }

    @Override
    public void onStreamingStarted(JSONObject streamingInfo) {
        // Streaming notices arrive already parsed and are passed on unchanged.
        post(mEnxLiveStreamingObserver, observer -> observer.onStreamingStarted(streamingInfo));
    }

    @Override
    public void onStreamingStopped(JSONObject streamingInfo) {
        post(mEnxLiveStreamingObserver, observer -> observer.onStreamingStopped(streamingInfo));
    }

    @Override
    public void onStreamingFailed(JSONObject streamingInfo) {
        post(mEnxLiveStreamingObserver, observer -> observer.onStreamingFailed(streamingInfo));
    }

    @Override
    public void onStreamingUpdated(JSONObject streamingInfo) {
        post(mEnxLiveStreamingObserver, observer -> observer.onStreamingUpdated(streamingInfo));
    }

    @Override
    public void onHLSStreamingNotification(Object... args) {
        // HLS notices have no observer of their own and reach onEventInfo.
        info(EnxConstant.KEvent_HLS_STREAMING_NOTIFICATION, args);
    }

    @Override
    public void onHLSStreamingNotificationToPublisher(Object... args) {
        info(EnxConstant.KEvent_HLS_STREAMING_NOTIFICATION_TO_PUBLISHER, args);
    }

    public void startLiveRecording(JSONObject obj) {
        mEnxSignaling.startLiveRecording(obj);
    }

    public void stopLiveRecording() {
        mEnxSignaling.stopLiveRecording();
    }

    @Override
    public void onAcknowledgeLiveRecordingStart(Object... args) {
        post(mEnxLiveRecordingObserver, observer -> observer.onACKStartLiveRecording(json(args)));
    }

    @Override
    public void onAcknowledgeLiveRecordingStop(Object... args) {
        post(mEnxLiveRecordingObserver, observer -> observer.onACKStopLiveRecording(json(args)));
    }

    @Override
    public void onRoomLiveRecordingOn(JSONObject eRoomLiveRecordingOn) {
        post(mEnxLiveRecordingObserver, observer -> observer.onRoomLiveRecordingOn(eRoomLiveRecordingOn));
    }

    @Override
    public void onRoomLiveRecordingOff(JSONObject eRoomLiveRecordingOff) {
        post(mEnxLiveRecordingObserver, observer -> observer.onRoomLiveRecordingOff(eRoomLiveRecordingOff));
    }

    @Override
    public void onRoomLiveRecordingFailed(JSONObject eRoomLiveRecordingFailed) {
        post(mEnxLiveRecordingObserver, observer -> observer.onRoomLiveRecordingFailed(eRoomLiveRecordingFailed));
    }

    @Override
    public void onRoomLiveRecordingUpdate(JSONObject eRoomLiveRecordingUpdated) {
        post(mEnxLiveRecordingObserver, observer -> observer.onRoomLiveRecordingUpdate(eRoomLiveRecordingUpdated));
    }

    //******************************* Transcription ************************************//

    public void startLiveTranscription(JSONObject obj) {
        mEnxSignaling.startLiveTranscription(obj);
    }

    public void stopLiveTranscription() {
        mEnxSignaling.stopLiveTranscription();
    }

    @Override
    public void onACKStartLiveTranscription(Object... args) {
        post(mEnxTranscriptionObserver, observer -> observer.onACKStartLiveTranscription(json(args)));
    }

    @Override
    public void onACKStoptLiveTranscription(Object... args) {
        post(mEnxTranscriptionObserver, observer -> observer.onACKStopLiveTranscription(json(args)));
    }

    @Override
    public void onACKSubscribeForLiveTranscription(Object... args) {
        post(mEnxTranscriptionObserver, observer -> observer.onACKSubscribeForLiveTranscription(json(args)));
    }

    @Override
    public void onTranscriptionEvents(Object... args) {
        post(mEnxTranscriptionObserver, observer -> observer.onTranscriptionEvents(json(args)));
    }

    @Override
    public void onRoomTranscriptionOnEvents(Object... args) {
        post(mEnxTranscriptionObserver, observer -> observer.onRoomTranscriptionOn(json(args)));
    }

    @Override
    public void onRoomTranscriptionOffEvents(Object... args) {
        post(mEnxTranscriptionObserver, observer -> observer.onRoomTranscriptionOff(json(args)));
    }

    @Override
    public void onSelfTranscriptionOnEvents(Object... args) {
        post(mEnxTranscriptionObserver, observer -> observer.onSelfTranscriptionOn(json(args)));
    }

    @Override
    public void onSelfTranscriptionOffEvents(Object... args) {
        post(mEnxTranscriptionObserver, observer -> observer.onSelfTranscriptionOff(json(args)));
    }

    //******************************* Custom data ************************************//

    public void saveCustomData(JSONObject customDataSave, JSONObject customData) {
        mEnxSignaling.saveCustomData(customDataSave, customData);
    }

    public void setCustomData(JSONObject customData) {
        mEnxSignaling.setCustomData(customData);
    }

    public void getCustomData(JSONObject customData) {
        mEnxSignaling.getCustomData(customData);
    }

    @Override
    public void onCustomDataSaved(Object... args) {
        post(mEnxCustomDataStorageObserver, observer -> observer.onCustomDataSaved(json(args)));
    }

    @Override
    public void onCustomDataUpdated(Object... args) {
        post(mEnxCustomDataStorageObserver, observer -> observer.onCustomDataUpdated(json(args)));
    }

    @Override
    public void onACKCustomDataUpdated(Object... args) {
        post(mEnxCustomDataStorageObserver, observer -> observer.onACKCustomDataUpdated(json(args)));
    }

    @Override
    public void onGetCustomData(Object... args) {
        post(mEnxCustomDataStorageObserver, observer -> observer.onGetCustomData(json(args)));
    }

    //******************************* Paged video ************************************//

    public void pageTalket(JSONObject data) {
        mEnxSignaling.pageTalket(data);
    }

    @Override
    public void onACKSubscribePageVideo(Object... args) {
        post(mEnxPageTalkerOptionsObserver, observer -> observer.onACKSubscribePageVideo(json(args)));
    }

    @Override
    public void onACKUnsubscribePageVideo(Object... args) {
        // Layouts are cleared in one post and the observer is told in the next; both run in order
        // on the UI thread.
        post(() -> {
            for (EnxStream stream : mRemoteStreams.values())
                stream.mStreamLayout = null;
        });
        post(mEnxPageTalkerOptionsObserver, observer -> observer.onACKUnsubscribePageVideo(json(args)));
    }

    @Override
    public void onACKGetPageVideo(Object... args) {
        post(mEnxPageTalkerOptionsObserver, observer -> observer.onACKGetPageVideo(json(args)));
    }

    /**
     * The streams the payload names, each marked as paged.
     */
    @Override
    public void onPageTalkerList(Object... args) {
        JSONArray list = json(args).optJSONArray("streams");
        post(() -> {
            List<EnxStream> streams = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                // Unknown stream ids are skipped; a listed stream stays marked PAGED until the
                // paged video is unsubscribed.
                EnxStream stream = mRemoteStreams.get(list.optJSONObject(i).optString("streamId"));
                if (stream != null) {
                    stream.mStreamLayout = "PAGED";
                    streams.add(stream);
                }
            }
            if (mEnxPageTalkerOptionsObserver != null)
                mEnxPageTalkerOptionsObserver.onPageTalkerList(streams);
        });
    }

    //******************************* Room mode and layout ************************************//

    public void switchRoomMode(String mode) {
        mEnxSignaling.switchRoomMode(mode);
    }

    @Override
    public void onAcknowledgeRoomSwitched(Object... args) {
        post(mEnxSwitchRoomObserver, observer -> observer.onAckSwitchedRoom(json(args)));
    }

    @Override
    public void onRoomModeSwitched(Object... args) {
        // The signaling mode changes before the app hears; a payload without "mode" keeps the old
        // one.
        mEnxSignaling.mode = json(args).optString("mode", mEnxSignaling.mode);
        post(mEnxSwitchRoomObserver, observer -> observer.onRoomModeSwitched(json(args)));
    }

    public void sendUpdateLoyout(JSONObject layoutInfo) {
        mEnxSignaling.sendUpdateLoyout(layoutInfo);
    }

    @Override
    public void onACKlayOutUpdate(Object... args) {
        post(mEnxUpdateLayoutObserver, observer -> observer.onACKUpdateLayout(json(args)));
    }

    @Override
    public void onlayoutUpdate(Object... args) {
        post(mEnxUpdateLayoutObserver, observer -> observer.onLayoutupdated(json(args)));
    }

    //******************************* Advanced options ************************************//

    public void setAdvanceOption(JSONObject object) {
        mEnxSignaling.setAdvanceOption(object);
    }

    public void setVideoResolutionChange(boolean value) {
        mEnxSignaling.setVideoResolutionChange(value);
    }

    public void getVideoResolutionChange() {
        mEnxSignaling.getVideoResolutionChange();
    }

    @Override
    public void OnGenericEvents(Object... args) {
        post(mEnxAdvancedOptionsObserver, observer -> observer.onAdvancedOptionsUpdate(json(args)));
    }

    @Override
    public void OnGetAdvancedOptions(Object... args) {
        post(mEnxAdvancedOptionsObserver, observer -> observer.onGetAdvancedOptions(json(args)));
    }

    //******************************* Sharing ************************************//

    public void stopAllSharing(String clientId) {
        mEnxSignaling.stopAllSharing(clientId);
    }

    public void overrideScreenSharing(String clientId) {
        mEnxSignaling.overrideScreenSharing(clientId);
    }

    @Override
    public void onACKStopAllSharing(Object... args) {
        post(() -> mEnxRoomObserver.onStopAllSharingACK(json(args)));
    }

    @Override
    public void onACKOverrideScreenSharing(Object... args) {
        info(EnxConstant.kEventOverrideScreenShare, args);
    }

    @Override
    public void onStopAllSharing(Object... args) {
        info(EnxConstant.kEventStopSharing, args);
    }

    @Override
    public void onScreenSharingOverride(Object... args) {
        info(EnxConstant.kEventShareOverride, args);
    }

    @Override
    public void onScreenSharedStart(Object... args) {
        info(EnxConstant.kEventshareStarted, args);
    }

    @Override
    public void onScreenSharedStop(Object... args) {
        info(EnxConstant.kEventshareStopped, args);
    }

    @Override
    public void onCanvasStarted(Object... args) {
        info(EnxConstant.kEventOnCanvasStarted, args);
    }

    @Override
    public void onCanvasStopped(Object... args) {
        info(EnxConstant.kEventOnCanvasStopped, args);
    }

    @Override
    public void onCanvasStateEvent(Object... args) {
        info(EnxConstant.kEventCanvasStateEvent, args);
    }

    /**
     * Share permission events by their "type".
     */
    @Override
    public void onShareStateEvent(Object... args) {
        JSONObject jsonObject = json(args);
        String type = jsonObject.optString("type");
        // Types match without case; an unmatched type reaches onEventInfo.
        if (type.equalsIgnoreCase(EnxConstant.kEvent_SET_PERMISSION_MODE))
            post(mEnxPermissionObserver, observer -> observer.onSharePermissionsModeChanged(jsonObject));
        else if (type.equalsIgnoreCase(EnxConstant.kEvent_REQ_PERMISSION))
            post(mEnxPermissionObserver, observer -> observer.onSharePermissionRequested(jsonObject));
        else if (type.equalsIgnoreCase(EnxConstant.kEvent_GRANT_PEMISSION))
            post(mEnxPermissionObserver, observer -> observer.onSharePermissionGranted(jsonObject));
        else if (type.equalsIgnoreCase(EnxConstant.kEvent_DENY_PERMISSION))
            post(mEnxPermissionObserver, observer -> observer.onSharePermissionDeny(jsonObject));
        else if (type.equalsIgnoreCase(EnxConstant.kEvent_RELEASE_PERMISSION))
            post(mEnxPermissionObserver, observer -> observer.onSharePermissionReleased(jsonObject));
        else if (type.equalsIgnoreCase(EnxConstant.kEvent_CANCEL_PERMISSION))
            post(mEnxPermissionObserver, observer -> observer.onSharePermissionCanceled(jsonObject));
        else
            info(EnxConstant.kEventShareStateEvent, jsonObject);
    }

    //******************************* Breakout and aside rooms ************************************//

    public void requestForCreateBreakOutRoom(JSONObject data) {
        mEnxSignaling.requestForCreateBreakOutRoom(data);
    }

    public void requestForCreateAndInviteBreakOutRoom(JSONObject data) {
        mEnxSignaling.requestForCreateAndInviteBreakOutRoom(data);
    }

    /**
     * The stream info is kept for the breakout room, which publishes it once it is joined.
     */
    public void requestForJoinBreakOutRoom(JSONObject data, JSONObject streamInfo) {
        mBreakoutStreamInfo = streamInfo;
        mEnxSignaling.requestForJoinBreakOutRoom(data, streamInfo);
    }

    public void requestRejectBreakOutRoom(String data) {
        mEnxSignaling.requestRejectBreakOutRoom(data);
    }

    public void requestForinviteToBreakOutRoom(JSONObject data) {
        mEnxSignaling.requestForinviteToBreakOutRoom(data);
    }

    public void requestForPause(JSONObject data) {
        mEnxSignaling.requestForPause(data);
    }

    public void requestForResume(JSONObject data) {
        mEnxSignaling.requestForResume(data);
    }

    public void requestForMuteRoom(JSONObject data) {
        mEnxSignaling.requestForMuteRoom(data);
    }

    public void requestForUnMuteRoom(JSONObject data) {
        mEnxSignaling.requestForUnMuteRoom(data);
    }

    @Override
    public void onAcknowledgeCreateBreakoutRoom(Object... args) {
        post(mEnxBreakoutRoomObserver, observer -> observer.onAckCreateBreakOutRoom(json(args)));
    }

    @Override
    public void onAcknowledgeCreateAndInviteBreakoutRoom(Object... args) {
        post(mEnxBreakoutRoomObserver, observer -> observer.onAckCreateAndInviteBreakOutRoom(json(args)));
    }

    /**
     * The ack carries the breakout room's token; the breakout room joins it and publishes the
     * stream info given to the join.
     */
    @Override
    public void onAcknowledgeJoinBreakoutRoom(Object... args) {
        JSONObject ack = json(args);
        post(() -> {
            // Both a zero result and a token are needed; otherwise onFailedJoinBreakOutRoom gets
            // the ack.
            if (ack.optInt("result", -1) != 0 || !ack.has("token")) {
                if (mEnxBreakoutRoomObserver != null)
                    mEnxBreakoutRoomObserver.onFailedJoinBreakOutRoom(ack);
                return;
            }
            // The breakout room joins with this room's observers and is kept so destroy and
            // closeRoom can reach it.
            EnxBreakoutRoom breakoutRoom = new EnxBreakoutRoom(mBreakoutStreamInfo);
            mBreakoutRooms.add(breakoutRoom);
            breakoutRoom.joinBreakOutRoom(mActivity, ack.optString("token"), mBreakoutStreamInfo, mEnxRoomObserver, mEnxStreamObserver);
            breakoutRoom.setBreakoutRoomObserver(mEnxBreakoutRoomObserver);
        });
    }

    @Override
    public void onAcknowledgeRejectBreakoutRoom(Object... args) {
        post(mEnxBreakoutRoomObserver, observer -> observer.onAckRejectBreakOutRoom(json(args)));
    }

    @Override
    public void onAcknowledgeInviteBreakoutRoom(Object... args) {
        post(mEnxBreakoutRoomObserver, observer -> observer.onAckInviteBreakOutRoom(json(args)));
    }

    @Override
    public void onAcknowledgePauseBreakoutRoom(Object... args) {
        post(mEnxRemoteStreamMediaObserver, observer -> observer.onAckPause(json(args)));
    }

    @Override
    public void onAcknowledgeResumeBreakoutRoom(Object... args) {
        post(mEnxRemoteStreamMediaObserver, observer -> observer.onAckResume(json(args)));
    }

    @Override
    public void onAcknowledgeMuteRoomForBreakoutRoom(Object... args) {
        post(mEnxRemoteStreamMediaObserver, observer -> observer.onAckMuteRoom(json(args)));
    }

    @Override
    public void onAcknowledgeUnMuteRoomForBreakoutRoom(Object... args) {
        post(mEnxRemoteStreamMediaObserver, observer -> observer.onAckUnmuteRoom(json(args)));
    }

    @Override
    public void onUserJoinedBreakoutRoomEvent(Object... args) {
        post(mEnxBreakoutRoomObserver, observer -> observer.onUserJoinedBreakoutRoom(this, json(args)));
    }

    @Override
    public void onGotInvitationForBreakoutRoom(Object... args) {
        post(mEnxBreakoutRoomObserver, observer -> observer.onInvitationForBreakoutRoom(json(args)));
    }

    @Override
    public void onBreakoutRoomDestroyedEvent(Object... args) {
        post(mEnxBreakoutRoomObserver, observer -> observer.onDestroyedBreakoutRoom(json(args)));
    }

    @Override
    public void onBreakoutRoomUserDisconnectedEvent(Object... args) {
        post(mEnxBreakoutRoomObserver, observer -> observer.onUserDisconnectedFromBreakoutRoom(this, json(args)));
    }

    public void createTokenForAsideRoom(String breakoutId) {
        mEnxSignaling.createTokenForAsideRoom(breakoutId);
    }

    /**
     * The ack carries the aside room's token; the aside room publishes this room's media.
     */
    @Override
    public void onAckCreateTokenForAsideRoom(Object... args) {
        JSONObject ack = json(args);
        post(() -> {
            // E.g. a successful ack while there is no local stream gives the app event 5084
            // instead of the ack.
            if (ack.optInt("result", -1) != 0 || !ack.has("token") || mLocalStream == null) {
                if (mEnxAsideRoomObserver != null)
                    mEnxAsideRoomObserver.onFailedAsideRoom(ack.optInt("result", -1) == 0 && mLocalStream == null
                            ? event("No local stream", 5084, "The aside room publishes this room's local stream; publish one first.") : ack);
                return;
            }
            // The aside room gets this room's factory, sources and media, so it sends the same
            // capture without opening the camera again.
            EnxMergeRoom asideRoom = new EnxMergeRoom(new JSONObject(), mLocalStream, mLocalStream.getMedia(), mFactory, mAudioSource, mVideoSource);
            mAsideRooms.add(asideRoom);
            // The aside room receives this room's metadata along with its token.
            asideRoom.joinAsideRoom(mActivity, ack.optString("token"), mRoomMetadata, mEnxRoomObserver, mEnxStreamObserver);
        });
    }

    //******************************* Logs, stats and others ************************************//

    public void postClientLogs() {
        mEnxSignaling.postClientLogs();
    }

    @Override
    public void onAcknowledgeLogs(Object... args) {
        info(EnxConstant.kEventOnClientLogPosted, args);
    }

    @Override
    public void onAcknowledgeFailLogs(String logType, int statusCode, String errorDescription) {
        // A failed log upload reaches onEventError with the given type, code and description.
        setEnxStreamEventError(logType, statusCode, errorDescription);
    }

    public void enableStats(String streamId, boolean status) {
        mEnxSignaling.enableStats(streamId, status);
    }

    @Override
    public void onAcknowledgeStats(Object... args) {
        info(EnxConstant.kEventSubscribeStreamStatsForClient, args);
    }

    /**
     * Stats of a stream go to its player view, which hands them to its stats observer.
     */
    @Override
    public void onStatSubscription(Object... args) {
        JSONObject jsonObject = json(args);
        // A payload that names no stream falls back to the local stream; without a view, the stats
        // are dropped.
        EnxStream stream = streamOf(jsonObject);
        if (stream != null && stream.mEnxPlayerView != null)
            stream.mEnxPlayerView.setPlayerViewStats(jsonObject);
    }

    public void subscriberVideoMute(String streamId) {
        mEnxSignaling.subscriberVideoMute(streamId);
    }

    public void setVideoQuality(String resolution, String streamId) {
        mEnxSignaling.setVideoQuality(resolution, streamId);
    }

    public void pingBack() {
        mEnxSignaling.pingBack();
    }

    public void startClientUsage(JSONObject obj) {
        mEnxSignaling.startClientUsage(obj);
    }

    public void stopClientUsage(JSONObject obj) {
        mEnxSignaling.stopClientUsage(obj);
    }

    public void switchCamera() {
        mEnxSignaling.switchCamera();
    }

    public void auxilaryPublishRequests(JSONObject obj) {
        mEnxSignaling.auxilaryPublishRequests(obj);
    }

    @Override
    public void onAcknowledgePingBack(Object... args) {
        info(EnxConstant.kEventPingBack, args);
    }

    @Override
    public void onAcknowledgeStartClientUsage(Object... args) {
        info(EnxConstant.kEventStartClientUsage, args);
    }

    @Override
    public void onAcknowledgeStopClientUsage(Object... args) {
        info(EnxConstant.kEventStopClientUsage, args);
    }

    @Override
    public void onAuxilaryPublishRequests(Object... args) {
        info(EnxConstant.KEvent_Auxilary_Publish_Requests, args);
    }

    @Override
    public void onAuxilaryPublishEvent(Object... args) {
        info(EnxConstant.KEvent_AUXILARY_PUBLISH_EVENTS, args);
    }

    @Override
    public void onSwitchPublishMediaCodec(Object... args) {
        info(EnxConstant.kEventMediaCodecChange, args);
    }

    @Override
    public void onAckSubscribeTalkerNotification(JSONObject ackSubscribeTalkeNotification) {
        post(mEnxTalkerNotificationObserver, observer -> observer.onAckSubscribeTalkerNotification(ackSubscribeTalkeNotification));
    }

    @Override
    public void onAckUnsubscribeTalkerNotification(JSONObject ackUnsubscribeTalkerNotification) {
        post(mEnxTalkerNotificationObserver, observer -> observer.onAckUnsubscribeTalkerNotification(ackUnsubscribeTalkerNotification));
    }

    //******************************* Annotations ************************************//

    public void startAnnotation(EnxStream stream) {
        // A stream without a player view gets no annotation view.
        if (stream.mEnxPlayerView != null)
            post(() -> stream.mEnxPlayerView.initAnnotationView());
    }

    public void stopAnnotation(EnxStream stream) {
        if (stream.mEnxPlayerView != null)
            post(() -> stream.mEnxPlayerView.removeAnnotationView());
    }

    //******************************* Facial expressions ************************************//

    void setEnxFacialExpressionObserver(EnxFacialExpressionObserver enxFacialExpressionObserver, Activity activity) {
        // A given activity replaces the room's own, and every later post uses it.
        mEnxFacialExpressionObserver = enxFacialExpressionObserver;
        if (activity != null) {
            mActivity = activity;
        }
    }

    /**
     * Opens the face-analysis page in a WebView that reads the camera frames through
     * EnxWebAppInterface.
     */
    void startFacialExpression() {
        // Runs once: a page that is already open is left as it is.
        post(() -> {
            if (mFaceWebView != null)
                return;
            mFaceWebView = new WebView(mActivity);
            mFaceWebView.getSettings().setJavaScriptEnabled(true);
            // The page reaches EnxWebAppInterface under the name "Android"; stopFacialExpression
            // removes that name again.
            mFaceWebView.addJavascriptInterface(new EnxWebAppInterface(mActivity, mEnxFacialExpressionObserver, this), "Android");
            mFaceWebView.loadUrl(FACE_EXPRESSION_URL);
        });
    }

    void stopFacialExpression() {
        post(() -> {
            if (mFaceWebView != null) {
                mFaceWebView.removeJavascriptInterface("Android");
                mFaceWebView.destroy();
                mFaceWebView = null;
            }
            // The shared frame is cleared even when no page was open.
            EnxConstant.g_data = null;
        });
    }

    public WebView getFacialExpressionView() {
        return mFaceWebView;
    }

    /**
     * Records the choice under "Features"; the other enable methods do the same under their own
     * names.
     */
    void enableFeatures(boolean enable) {
        facialExpressionMap.put("Features", enable);
    }

    void enableArousalValence(boolean enable) {
        facialExpressionMap.put("ArousalValence", enable);
    }

    void enableAttention(boolean enable) {
        facialExpressionMap.put("Attention", enable);
    }

    void enableAge(boolean enable) {
        facialExpressionMap.put("Age", enable);
    }

    void enablePose(boolean enable) {
        facialExpressionMap.put("Pose", enable);
    }

    void enableGender(boolean enable) {
        facialExpressionMap.put("Gender", enable);
    }

    void enableEmotion(boolean enable) {
        facialExpressionMap.put("Emotion", enable);
    }

    void enableDetector(boolean enable) {
        facialExpressionMap.put("Detector", enable);
    }

    void enableWish(boolean enable) {
        facialExpressionMap.put("Wish", enable);
    }

    /**
     * While the face-analysis page runs, the latest camera frame is kept as a JPEG for it.
     */
    private final VideoSink mFrameSink = new VideoSink() {
        @Override
        public void onFrame(VideoFrame frame) {
            // Only I420 buffers held in Java arrays are converted; other buffers, and every frame
            // while no page runs, are skipped.
            if (mFaceWebView == null || !(frame.getBuffer() instanceof org.webrtc.JavaI420Buffer)) {
                return;
            }
            org.webrtc.JavaI420Buffer buffer = (org.webrtc.JavaI420Buffer) frame.getBuffer();
            int width = buffer.getWidth();
            int height = buffer.getHeight();
            // NV21 needs a full Y plane plus half as many bytes again for chroma, e.g. 640 by 480
            // gives 307200 + 153600 = 460800 bytes.
            byte[] nv21 = new byte[width * height * 3 / 2];
            System.arraycopy(buffer.getDataY(), 0, nv21, 0, width * height);
            byte[] u = buffer.getDataU();
            byte[] v = buffer.getDataV();
            // NV21 interleaves chroma as V then U: V sample i fills byte 2i and U sample i fills
            // byte 2i+1 after the Y plane, e.g. 76800 pairs for 640 by 480.
            for (int i = 0; i < u.length; i++) {
                nv21[width * height + 2 * i] = v[i];
                nv21[width * height + 2 * i + 1] = u[i];
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The whole frame is compressed at JPEG quality 80.
            new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 80, jpeg);
            // The rotation is kept next to the image, which itself is not rotated.
            EnxConstant.g_rotation = frame.getRotation();
            // Each frame replaces the previous one; stopFacialExpression clears it.
            EnxConstant.g_data = jpeg.toByteArray();
        }
    };
}
