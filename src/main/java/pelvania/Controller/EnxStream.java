/*
 * Represents one audio/video stream in a room, local or remote, and drives its media, rendering
 * and mute state. A stream is built from the server's stream JSON by parseJson. It is then given a
 * PeerConnection by initLocal, initRemote or initDataChannel, which set SDP constraints and
 * request an offer, and later a MediaStream or VideoTrack through setMedia and setTrack. Video
 * reaches the screen through one fixed ProxyVideoSink, whose target attachRenderer and
 * detachRenderer swap. Self mute requests pass guard checks, read a progress marker kept in
 * enxRoom.eventState, change the track or camera capture, notify signaling and post observer
 * callbacks to the activity's UI thread; moderator hard mutes, remote participant events and
 * facial analysis switches go through the same room object.
 */
package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.PermissionChecker;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * Holds two kinds of state: description fields copied from the server or the constructor, and live
 * WebRTC handles (pc, mMediaStream, mVideoTrack) that are set after construction. enxRoom is
 * assigned from outside this class. Most public methods return early or report an error when it is
 * null or the room is not connected, but several protected ones dereference it directly.
 */
public class EnxStream {
    /**
     * Stream carries audio per its description. muteSelfAudio refuses with error 5019 unless this
     * is true and the record-audio permission is granted; toJsonOffer sends it as audio.
     */
    private boolean mAudio;
    /**
     * Stream carries video per its description. muteSelfVideo, switchCamera and
     * switchCameraPreview require it true together with the camera permission.
     */
    private boolean mVideo;
    private boolean mData;
    private boolean mScreen;
    private boolean mCanvas;
    /**
     * Sent as canvasType in toJsonOffer; streams built by parseJson get an empty string here.
     */
    private String mCanvasType;
    /**
     * Gates setId and the enable branch of every enableFace* method; false until setLocal(true) is
     * called.
     */
    private boolean mLocal;
    private String mStreamId;
    /**
     * Lifecycle label, written only by this class: UNKNOWN after construction, LOCAL or OPENING
     * after an init method, ACTIVE once attachRenderer finds a track, then CLOSING, DESTROYED or
     * BLOCKED.
     */
    private String mState;
    /**
     * Never null: the constructor starts with an empty object, and toJsonOffer re-creates it if
     * needed before adding type public to it.
     */
    private JSONObject mAttributes;

    private EnxSignaling mEnxSignaling;
    private EnxStreamObserver mEnxStreamObserver;
    /**
     * Receives the hard mute callbacks. Each callback reads this field when its UI task runs, so a
     * null observer at that moment drops the event.
     */
    private EnxMuteAudioStreamObserver mEnxMuteAudioStreamObserver;
    private EnxMuteVideoStreamObserver mEnxMuteVideoStreamObserver;
    /**
     * Rebuilt from scratch by each init method, so constraints from an earlier init call do not
     * carry over.
     */
    private MediaConstraints mSdpConstraints;
    /**
     * Volatile because the synchronized renderer methods read it while mute paths and lifecycle
     * callbacks write it, possibly on other threads; volatile makes each write visible to the next
     * read.
     */
    private volatile MediaStream mMediaStream;
    private volatile VideoTrack mVideoTrack;
    /**
     * Set by every init method, even to null, and handed to the player view in attachRenderer.
     */
    protected PeerConnection pc = null;
    /**
     * True means muted. The constructor always overwrites this initializer with its audioMuted
     * argument; afterwards the audio mute paths change it and toJsonOffer sends it.
     */
    protected boolean mAudioMuted = true;
    /**
     * Same sense as mAudioMuted: the video mute paths set it true while video is stopped, and it
     * is sent as videoMuted.
     */
    protected boolean mVideoMuted = true;
    /**
     * These four sizes come from parseJson and are sent together as the videoSize object in
     * toJsonOffer.
     */
    protected int mMinWidth;
    protected int mMinHeight;
    protected int mMaxWidth;
    protected int mMaxHeight;
    /**
     * Set by muteVideo to match the last self video request. While true, hardMuteVideoRemotely
     * returns before touching capture, and both camera switch methods refuse with an info event.
     */
    protected boolean muteSelfVideo;
    /**
     * Set by muteAudio. While true, hardMuteAudioRemotely records the hard mute flag but returns
     * false without changing tracks.
     */
    private boolean muteSelfAudio;
    private String mScheme;
    protected String mClientId;
    private String mMediaType;
    private String mName;
    private String mReasonForMuteVideo;
    private String mVideoAspectRatio;
    private boolean isAudioOnlyStream;
    private boolean isPinned;
    protected String mLayout;
    /**
     * When it equals PAGED, ignoring case, initRemote asks not to receive audio.
     */
    protected String mStreamLayout;

    /**
     * A single final proxy per stream, so the sink added to a track in attachRenderer is the same
     * object detachRenderer later removes; only its target changes.
     */
    private final ProxyVideoSink mRenderer = new ProxyVideoSink();
    protected EnxRoom enxRoom;
    private EnxUtilityManager mEnxUtilityManager;
    private JSONObject mStreamJsonObject;
    /**
     * Set by attachRenderer. participantMutedAudio reads this field on other streams to clear
     * their audio overlay icons.
     */
    public EnxPlayerView mEnxPlayerView;
    /**
     * Created on first use in callSelfVideo and bound to the main looper, so the delayed video
     * toggles run on the main thread. onDestroyed sets it back to null.
     */
    Handler handler;
    /**
     * Mirrors the last remote hard mute: true after hardMuteAudioRemotely(false). While set,
     * muteSelfAudio refuses with error 5062.
     */
    protected boolean hardMuteAudio;
    /**
     * Video counterpart of hardMuteAudio; while set, muteSelfVideo refuses with error 5066.
     */
    private boolean hardMuteVideo;
    /**
     * True only while this stream has started the room's facial analysis through
     * startFacialExpression. The disable branches stop analysis only when this is set.
     */
    private boolean isFacialExpression;

    /**
     * Every key is optional, and a missing key keeps its default of false, 0 or null. If a present
     * key has the wrong type, the exception is only printed, and the stream is still built from
     * the keys read before it. For example, {"id":"7","video":true} yields id "7", video true,
     * every other flag false, sizes 0 and scheme null. The server's audioMuted and videoMuted fill
     * mAudioMuted and mVideoMuted, and the canvas type is always empty.
     */
    protected static EnxStream parseJson(JSONObject arg, EnxSignaling mEnxSignaling, EnxStreamObserver enxStreamObserver) {

        // Defaults that survive when a key is absent or when the exception path skips the
        // remaining keys.
        boolean audio = false;
        boolean video = false;
        boolean data = false;
        boolean screen = false;
        boolean canvas = false;
        boolean audioMuted = false;
        boolean videoMuted = false;
        String id = null;
        JSONObject attr = null;
        int mMinWidth = 0;
        int mMinHeight = 0;
        int mMaxWidth = 0;
        int mMaxHeight = 0;
        int mMinVideoBW = 0;
        int mMaxVideoBW = 0;
        String mScheme = null;
        try {

            if (arg.has("id")) {
                id = arg.getString("id");
            }
            if (arg.has("data")) {
                data = arg.getBoolean("data");
            }
            if (arg.has("video")) {
                video = arg.getBoolean("video");
            }
            if (arg.has("audio")) {
                audio = arg.getBoolean("audio");
            }
            if (arg.has("screen")) {
                screen = arg.getBoolean("screen");
            }
            if (arg.has("canvas")) {
                canvas = arg.getBoolean("canvas");
            }
            if (arg.has("minVideoBW")) {
                mMinVideoBW = arg.getInt("minVideoBW");
            }
            if (arg.has("maxVideoBW")) {
                mMaxVideoBW = arg.getInt("maxVideoBW");
            }
            if (arg.has("scheme")) {
                mScheme = arg.getString("scheme");
            }
            if (arg.has("minWidth")) {
                mMinWidth = arg.getInt("minWidth");
            }
            if (arg.has("minHeight")) {
                mMinHeight = arg.getInt("minHeight");
            }
            if (arg.has("maxWidth")) {
                mMaxWidth = arg.getInt("maxWidth");
            }
            if (arg.has("maxHeight")) {
                mMaxHeight = arg.getInt("maxHeight");
            }
            // The attributes value must be a JSON object; any other type throws here and leaves
            // attr and the two mute flags at their defaults.
            if (arg.has("attributes")) {
                attr = arg.getJSONObject("attributes");
            }
            if (arg.has("audioMuted")) {
                audioMuted = arg.getBoolean("audioMuted");
            }
            if (arg.has("videoMuted")) {
                videoMuted = arg.getBoolean("videoMuted");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The new stream has no room, media, connection or observers beyond the stream observer.
        // mLocal is false, so setId throws until the caller marks it local.
        return new EnxStream(id, data, video, audio, screen, canvas, "", mScheme, mMinWidth, mMinHeight, mMaxWidth, mMaxHeight, audioMuted, videoMuted, attr, mEnxSignaling, enxStreamObserver);

    }


    /**
     * Stores the description fields as given and starts in state UNKNOWN. The utility manager is a
     * shared instance from getInstance, not one created per stream.
     */
    protected EnxStream(String id, boolean data, boolean video, boolean audio, boolean screen, boolean canvas, String canvaTtype,
                        String scheme, int minWidth,
                        int minHeight, int maxWidth,
                        int maxHeight, boolean audioMuted, boolean videoMuted,
                        JSONObject attr, EnxSignaling signaling, EnxStreamObserver enxStreamObserver) {
        // Default attributes object, kept when attr is null so getAttributes never returns null.
        mAttributes = new JSONObject();

        mStreamId = id;
        mData = data;
        mVideo = video;
        mAudio = audio;
        mAudioMuted = audioMuted;
        mVideoMuted = videoMuted;
        mScreen = screen;
        mCanvas = canvas;
        mCanvasType = canvaTtype;
        mScheme = scheme;
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mEnxSignaling = signaling;
        if (attr != null)
            mAttributes = attr;
        mEnxStreamObserver = enxStreamObserver;
        mState = "UNKNOWN";
        mEnxUtilityManager = EnxUtilityManager.getInstance();

    }


    /**
     * Null when the server JSON had no id.
     */
    public String getId() {
        return mStreamId;
    }


    /**
     * Only local streams may change id, for example after the server assigns one. On a remote
     * stream this throws UnsupportedOperationException and the id stays as it was.
     */
    protected void setId(String id) {
        if (mLocal) {
            this.mStreamId = id;
        } else {
            throw new UnsupportedOperationException(
                    "May not change id of a non-local stream!");
        }
    }


    protected void setLocal(boolean local) {
        mLocal = local;
    }


    public boolean isLocal() {
        return mLocal;
    }


    /**
     * The observer receives the hard mute and hard unmute audio callbacks, always on the UI
     * thread.
     */
    public void setMuteAudioStreamObserver(EnxMuteAudioStreamObserver enxMuteAudioStreamObserver) {
        this.mEnxMuteAudioStreamObserver = enxMuteAudioStreamObserver;
    }

    public void setMuteVideoStreamObserver(EnxMuteVideoStreamObserver enxMuteVideoStreamObserver) {
        this.mEnxMuteVideoStreamObserver = enxMuteVideoStreamObserver;
    }

    /**
     * Removes attributes from the caller's object itself and then keeps that same reference, not a
     * copy. toJsonOffer(null) later adds streamId and muteStream to this object.
     */
    protected void setRemoteStreamJsonObject(JSONObject remoteStreamObj) {
        remoteStreamObj.remove("attributes");
        this.mStreamJsonObject = remoteStreamObj;
    }

    /**
     * Builds one of two payloads. A non-null status yields a fresh offer describing this stream. A
     * null status returns the stored remote JSON with a mute request added, and that path needs
     * setRemoteStreamJsonObject to have been called and getId() to hold a decimal int. Null is
     * returned only when a JSONException is caught.
     */
    protected JSONObject toJsonOffer(String status) {

        try {
            if (status != null) {
                JSONObject json = new JSONObject();
                json.put("state", status);
                json.put("data", mData);
                if (mAttributes == null) {
                    mAttributes = new JSONObject();
                }
                // This writes into the stream's own attributes object, so getAttributes shows type
                // public after the first offer.
                mAttributes.put("type", "public");

                // Example: sizes 320, 180, 1280 and 720 become videoSize
                // {"minWidth":320,"minHeight":180,"maxWidth":1280,"maxHeight":720}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("minWidth", mMinWidth);
                jsonObject.put("minHeight", mMinHeight);
                jsonObject.put("maxWidth", mMaxWidth);
                jsonObject.put("maxHeight", mMaxHeight);

                json.put("audio", mAudio);
                json.put("video", mVideo);
                json.put("videoSize", jsonObject);
                json.put("screen", mScreen);
                json.put("canvas", mCanvas);
                json.put("canvasType", mCanvasType);
                json.put("scheme", mScheme);
                json.put("audioMuted", mAudioMuted);
                json.put("videoMuted", mVideoMuted);
                json.put("attributes", mAttributes);
                return json;
            } else {
                // Both media kinds are set to false in the muteStream object.
                JSONObject jsonObjectMuteStream = new JSONObject();
                jsonObjectMuteStream.put("audio", false);
                jsonObjectMuteStream.put("video", false);
                // The id is sent as a number, for example "42" becomes streamId 42. A non-numeric
                // id throws NumberFormatException, which the JSONException handler does not catch.
                mStreamJsonObject.put("streamId", Integer.parseInt(getId()));
                mStreamJsonObject.put("muteStream", jsonObjectMuteStream);
                return mStreamJsonObject;
            }
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return null;
    }

    public JSONObject getAttributes() {
        return mAttributes;
    }


    /**
     * Null until one of the init methods has run.
     */
    protected MediaConstraints sdpConstraints() {
        return mSdpConstraints;
    }

    /**
     * Always offers to receive audio, and video reception follows offerToReceiveVideo. The state
     * and constraints are set even when the connection is null or closed; in that case no offer is
     * created and the observer is never called.
     */
    protected void initLocal(PeerConnection peerConnection, SdpObserver sdpObserver, boolean offerToReceiveVideo) {
        mState = "LOCAL";
        pc = peerConnection;
        mSdpConstraints = new MediaConstraints();

        // Audio reception is requested here without any condition, unlike initRemote.
        mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));

        if (offerToReceiveVideo) {
            mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        } else {
            mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        }

        if (pc != null && pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
            peerConnection.createOffer(sdpObserver, mSdpConstraints);
            mEnxUtilityManager.d(EnxConstant.LogId, "Creating Offer for Local Stream");
        }
    }


    /**
     * Same flow as initLocal, but state becomes OPENING and audio reception depends on
     * mStreamLayout. Example: layout "paged" gives OfferToReceiveAudio false, while a null layout
     * gives true. With a null or closed connection only the state and constraints change.
     */
    protected void initRemote(PeerConnection peerConnection, SdpObserver sdpObserver, boolean offerToReceiveVideo) {
        mState = "OPENING";
        pc = peerConnection;
        mSdpConstraints = new MediaConstraints();
        String OfferToReceiveAudio = "true";
        // The null check comes first, so a stream without a layout keeps audio reception on.
        if (mStreamLayout != null && mStreamLayout.equalsIgnoreCase("PAGED")) {
            OfferToReceiveAudio = "false";
        }


        mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", OfferToReceiveAudio));
        if (offerToReceiveVideo) {
            mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        } else {
            mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        }
        if (pc != null && pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
            peerConnection.createOffer(sdpObserver, mSdpConstraints);
            mEnxUtilityManager.d(EnxConstant.LogId, "Creating Offer for Remote Stream");
        }
    }

    /**
     * Sets no receive constraints. The optional IceRestart entry is added only when an offer is
     * actually created, so with a null or closed connection the constraints stay empty.
     */
    protected void initDataChannel(PeerConnection peerConnection, SdpObserver sdpObserver) {
        mState = "OPENING";
        pc = peerConnection;
        mSdpConstraints = new MediaConstraints();
        if (pc != null && pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
            mSdpConstraints.optional.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
            peerConnection.createOffer(sdpObserver, mSdpConstraints);
            mEnxUtilityManager.d(EnxConstant.LogId, "Creating Offer for Remote Stream");
        }
    }

    /**
     * attachRenderer, detachRenderer, the mute paths and hasAudio/hasVideo read this; onDestroyed
     * and onDisable clear it.
     */
    protected void setMedia(MediaStream stream) {
        this.mMediaStream = stream;
    }

    public MediaStream getMedia() {
        return mMediaStream;
    }

    /**
     * Used by the renderer methods when mMediaStream does not hold exactly one video track.
     */
    protected void setTrack(VideoTrack videoTrack) {
        this.mVideoTrack = videoTrack;
    }

    protected VideoTrack getVideoTrack() {
        return mVideoTrack;
    }

    /**
     * Passes the JSON straight to the room; enxRoom must already be set.
     */
    public void updateConfiguration(JSONObject jsonObject) {
        enxRoom.updateConfiguration(jsonObject);
    }

    /**
     * Synchronized with detachRenderer, so attach and detach on one stream never interleave. If
     * the view has no SurfaceViewRenderer child nothing happens; any exception, such as a null
     * enxRoom, is caught and the view may be left partly configured.
     */
    public synchronized void attachRenderer(EnxPlayerView view) {
        try {
            SurfaceViewRenderer surfaceViewRenderer = null;
            // The loop does not stop at the first match, so the last SurfaceViewRenderer child
            // wins.
            for (int i = 0; i < view.getChildCount(); i++) {
                if (view.getChildAt(i) instanceof SurfaceViewRenderer)
                    surfaceViewRenderer = (SurfaceViewRenderer) view.getChildAt(i);
            }
            if (surfaceViewRenderer != null) {
                // The target is set before the sink is added, so the first frame already has a
                // destination.
                mRenderer.setTarget(surfaceViewRenderer);
                mEnxPlayerView = view;
                // The media stream's track is used only when there is exactly one video track; for
                // example, with two tracks or with no stream the code falls back to mVideoTrack.
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    mState = "ACTIVE";
                    if (mRenderer != null) {
                        mMediaStream.videoTracks.get(0).addSink(mRenderer);
                    }
                } else if (mVideoTrack != null) {
                    mState = "ACTIVE";
                    if (mRenderer != null) {
                        mVideoTrack.addSink(mRenderer);
                    }
                }
                // The view is configured even when no track was found; in that case the state
                // stays unchanged and no frames arrive.
                mEnxPlayerView.setPlayerId(mStreamId);
                mEnxPlayerView.setPeerConnection(pc);
                mEnxPlayerView.setPlayerViewOptions(enxRoom.mPlayerConfiguration);
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "attach rendering failed for stream " + mStreamId);
        }


    }

    /**
     * Indirection between a track and the screen. The track keeps one sink for its whole life
     * while the visible target is swapped or cleared. Both methods are synchronized, so once
     * setTarget(null) returns no frame can still reach the old target.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            // Frames arriving with no target are dropped.
            if (target == null) {
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }

    /**
     * Removes the sink from a track picked the same way attachRenderer picks one: the media
     * stream's only video track, otherwise mVideoTrack. It does so only when a target is set, then
     * clears the target. Exceptions are caught.
     */
    public synchronized void detachRenderer() {

        try {
            if (mRenderer != null) {
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    if (mRenderer.target != null) {
                        mMediaStream.videoTracks.get(0).removeSink(mRenderer);
                    }
                } else if (mVideoTrack != null) {
                    if (mRenderer.target != null) {
                        mVideoTrack.removeSink(mRenderer);
                    }
                }
                // The target is cleared even when no track was found, so later frames are dropped.
                mRenderer.setTarget(null);

            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "detachRenderer: " + e.getMessage());
        }

    }

    /**
     * Clears the target without removing the sink from its track; frames still arrive at the proxy
     * and are dropped there.
     */
    void clearProxySink() {
        if (mRenderer != null) {
            mRenderer.setTarget(null);
        }
    }

    protected void onClosing() {
        mState = "CLOSING";
    }

    /**
     * Only drops the references to the media stream, handler and video track; nothing is stopped
     * or disposed here. hasAudio and hasVideo need mMediaStream, so they cannot be used after
     * this.
     */
    protected void onDestroyed() {
        mState = "DESTROYED";

        if (mMediaStream != null) {
            mMediaStream = null;
        }
        if (handler != null) {
            handler = null;
        }
        if (mVideoTrack != null) {
            mVideoTrack = null;
        }
    }

    /**
     * Same as onDestroyed except that state becomes BLOCKED and the handler is kept.
     */
    protected void onDisable() {
        mState = "BLOCKED";

        if (mMediaStream != null) {
            mMediaStream = null;
        }
        if (mVideoTrack != null) {
            mVideoTrack = null;
        }
    }

    public String getState() {
        return mState;
    }

    /**
     * Applies a moderator's audio decision to this local stream. The hard mute flag is recorded
     * before any check, so a later self unmute is refused even if this call changes nothing.
     * Returns false while the user has self-muted, or when muting without exactly one audio track;
     * otherwise true. mMediaStream must be set and isByUser must be non-null. mAudioMuted is not
     * changed here.
     */
    protected boolean hardMuteAudioRemotely(boolean audio, JSONObject jsonObject, String isByUser) throws JSONException {
        hardMuteAudio = !audio;

        if (muteSelfAudio) {

            return false;
        }

        if (audio) {
            // The unmute path adds the room's audio track without checking how many audio tracks
            // the stream already has.
            mMediaStream.addTrack(enxRoom.mAudioTrack);
            if (enxRoom.eventState != null)
                try {
                    // This value matches none of the states muteSelfAudio checks, so a later self
                    // mute or unmute goes straight on to muteAudio.
                    enxRoom.eventState.put("self_mute_audio", "self_mute_audio");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            if (mEnxSignaling != null) {
                mEnxSignaling.unMuteSelfAudio();
            }

            // The observer is notified only for the userHardMute kind, compared ignoring case;
            // other kinds change the track and signaling silently.
            if (isByUser.equalsIgnoreCase("userHardMute") && enxRoom != null && enxRoom.mActivity != null) {

                enxRoom.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEnxMuteAudioStreamObserver != null)
                            mEnxMuteAudioStreamObserver.onReceivedHardUnMuteAudio(jsonObject);

                    }
                });
            }
            return true;
        } else {
            if (mMediaStream.audioTracks.size() == 1) {
                mMediaStream.removeTrack(enxRoom.mAudioTrack);
                if (enxRoom.eventState != null)
                    try {
                        // With this value, muteAudioForModerator treats the audio as self-muted
                        // and returns early unless moderatorMutedAudio is set.
                        enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                if (mEnxSignaling != null) {
                    mEnxSignaling.muteSelfAudio();
                }

                if (isByUser.equalsIgnoreCase("userHardMute") && enxRoom != null && enxRoom.mActivity != null) {

                    enxRoom.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteAudioStreamObserver != null)
                                mEnxMuteAudioStreamObserver.onReceivedHardMuteAudio(jsonObject);

                        }
                    });
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Removes the room's audio track only when the stream holds exactly one audio track. No flags,
     * eventState, signaling or observers change, and mMediaStream must be set.
     */
    protected void muteAudioForScreenshare() {

        if (mMediaStream.audioTracks.size() == 1) {
            mMediaStream.removeTrack(enxRoom.mAudioTrack);
        }

    }

    /**
     * Maps the two flags to one of four event names, all with code 0000 and errorMeta as the
     * message. Example: isMute true and status false record event_mute_self_audio_failed at ERROR
     * level.
     */
    private void signalingAudioMuteEvent(boolean isMute, boolean status, String errorMeta) {
        if (isMute) {
            if (status) {
                reportSuccessEventLogs("0000", "event_mute_self_audio_success", errorMeta);
            } else {
                reportErrorEventLogs("0000", "event_mute_self_audio_failed", errorMeta);
            }

        } else {
            if (status) {
                reportSuccessEventLogs("0000", "event_unmute_self_audio_success", errorMeta);
            } else {
                reportErrorEventLogs("0000", "event_unmute_self_audio_failed", errorMeta);
            }

        }
    }


    /**
     * Same mapping as the audio version with video event names. Example: isMute false and status
     * true record event_unmute_self_video_success at SUCCESS level.
     */
    private void signalingVideoMuteEvent(boolean isMute, boolean status, String errorMeta) {
        if (isMute) {
            if (status) {
                reportSuccessEventLogs("0000", "event_mute_self_video_success", errorMeta);
            } else {
                reportErrorEventLogs("0000", "event_mute_self_video_failed", errorMeta);
            }

        } else {
            if (status) {
                reportSuccessEventLogs("0000", "event_unmute_self_video_success", errorMeta);
            } else {
                reportErrorEventLogs("0000", "event_unmute_self_video_failed", errorMeta);
            }

        }
    }

    /**
     * Set by the moderator paths and cleared by each self mute request. They let a moderator undo
     * a self_muted state the moderator caused, while leaving a user's own mute alone.
     */
    boolean moderatorMutedVideo;
    boolean moderatorMutedAudio;

    /**
     * Public self mute entry point. Guards run in order: null room (silent), not connected outside
     * the lobby (5086), chat-only (5097), hard muted (5062), missing permission or no audio
     * (5019). Each refusal also records a failed event. Then the self_mute_audio marker decides:
     * unmuting needs a recorded state other than in-progress, unmuted or hard_mute_audio, while
     * muting proceeds unless the marker is in-progress, muted or hard_mute_audio.
     */
    public void muteSelfAudio(boolean mute) {


        try {

            // Cleared before any guard, so even a refused self request ends moderator ownership of
            // the mute.
            moderatorMutedAudio = false;

            if (enxRoom == null) {
                return;
            }
            // A room in the lobby passes this check while not connected.
            if (!enxRoom.isConnected() && !enxRoom.isLobby) {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
                signalingAudioMuteEvent(mute, false, "Not connected to Room");
                return;
            }

            if (enxRoom.isChatOnly) {
                enxRoom.setEnxStreamEventError("Operation is not allowed.", 5097,
                        "Account Subscription is set for Chat-Only Room. All operations related to Audio/Video Stream are not allowed.");
                signalingAudioMuteEvent(mute, false, "Room is chat only");
                return;
            }

            if (hardMuteAudio) {
                enxRoom.setEnxStreamEventError("Audio is hard muted by moderator", 5062,
                        " You are already muted by the Moderator.");
                signalingAudioMuteEvent(mute, false, "Audio is hard muted by moderator");
                return;
            }

            // enxRoom.mActivity must be set; a null activity throws here and the exception is only
            // printed.
            int isaudioPermit = PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);

            if (isaudioPermit == PermissionChecker.PERMISSION_GRANTED && mAudio) {
                if (enxRoom != null) {
                    if (!mute) {
                        // Unmuting requires a recorded state. Example: with no self_mute_audio
                        // key, unmute is refused with 5061 because there was no earlier mute.
                        if (enxRoom.eventState != null && enxRoom.eventState.has("self_mute_audio")) {
                            if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_mute_audio_in_progress")) {
                                enxRoom.setEnxStreamEventError("Unmuting Audio is in process", 5059,
                                        "Wait for completion of previous request before retrying");
                                signalingAudioMuteEvent(mute, false, "Wait, your request is processing");
                            } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmuted_audio")) {
                                enxRoom.setEnxStreamEventError("Unmuting Audio without muting is not permitted", 5061,
                                        "Trying to unmute Audio without muting it first is illegible");
                                signalingAudioMuteEvent(mute, false, "Can not be unmute without mute");
                            } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                                enxRoom.setEnxStreamEventError("Audio is hard muted by moderator.", 5062,
                                        " You are already muted by the Moderator.");
                                signalingAudioMuteEvent(mute, false, "Audio is hard muted by moderator");
                            } else {
                                // muteAudio takes the opposite sense (true restores audio), hence
                                // the negation.
                                muteAudio(!mute);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Unmuting Audio without muting is not permitted", 5061,
                                    "Trying to unmute Audio without muting it first is illegible");
                            signalingAudioMuteEvent(mute, false, "Can not be unmute without mute");
                        }
                    } else {
                        // Muting is allowed with no eventState or no marker yet, for example on
                        // the first mute after joining.
                        if (enxRoom.eventState != null && enxRoom.eventState.has("self_mute_audio")) {
                            if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_mute_audio_in_progress")) {
                                enxRoom.setEnxStreamEventError("Muting Audio is in process", 5058,
                                        "Wait for completion of previous request before retrying");
                                signalingAudioMuteEvent(mute, false, "\"Wait, your request is processing");
                            } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_muted_audio")) {
                                enxRoom.setEnxStreamEventError("Already, Audio is muted", 5060,
                                        "Audio is muted by the Moderator.");
                                signalingAudioMuteEvent(mute, false, "Already, Audio is muted");
                            } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                                enxRoom.setEnxStreamEventError("Audio is hard muted by moderator.", 5062,
                                        " You are already muted by the Moderator.");
                                signalingAudioMuteEvent(mute, false, "Audio is hard muted by moderator");
                            } else {
                                muteAudio(!mute);
                            }
                        } else {
                            muteAudio(!mute);
                        }
                    }
                }
            } else {
                enxRoom.setEnxStreamEventError("Microphone  Access denied", 5019,
                        "Failed to get Microphone Access. Session may not conitnue");
                signalingAudioMuteEvent(mute, false, "Does not have permission to access audio");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True restores the audio track (unmute) and false removes it (mute), which is why
     * muteSelfAudio passes !mute. Nothing happens unless both the stream observer and signaling
     * are set, and any exception is only printed.
     */
    protected void muteAudio(boolean unmute) {

        try {
            // Both must be set; otherwise the request passes every guard in muteSelfAudio but
            // changes nothing and records no event.
            if (mEnxStreamObserver != null && mEnxSignaling != null) {
                if (unmute) {
                    try {
                        muteSelfAudio = false;
                        mMediaStream.addTrack(enxRoom.mAudioTrack);
                        mAudioMuted = false;
                        if (enxRoom.eventState != null)
                            enxRoom.eventState.put("self_mute_audio", "self_unmute_audio_in_progress");
                        // Signaling runs only while the room is publishing, but the track, the
                        // flags and the marker change either way.
                        if (enxRoom != null && enxRoom.isPublishing()) {
                            mEnxSignaling.unMuteSelfAudio();
                        }

                        // !unmute is false here, so this records the unmute success event.
                        signalingAudioMuteEvent(!unmute, true, "Audio Unmuted");
                        if (enxRoom.eventState != null)
                            enxRoom.eventState.put("self_mute_audio", "self_unmuted_audio");

                        triggerAudioEvent(getCustomJsonObject(0, "Audio On"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Muting needs exactly one audio track; otherwise nothing changes and no event
                    // is sent.
                    if (mMediaStream.audioTracks.size() == 1) {
                        // In the lobby the track stays and the mute flags keep their values, yet
                        // the marker still becomes self_muted_audio and an Audio Off event is
                        // sent.
                        if (!enxRoom.isLobby) {
                            muteSelfAudio = true;
                            mMediaStream.removeTrack(enxRoom.mAudioTrack);
                            mAudioMuted = true;
                            if (enxRoom.eventState != null)
                                enxRoom.eventState.put("self_mute_audio", "self_mute_audio_in_progress");
                            if (enxRoom != null && enxRoom.isPublishing()) {
                                mEnxSignaling.muteSelfAudio();
                            }
                            signalingAudioMuteEvent(!unmute, true, "Audio muted");
                        }
                        if (enxRoom.eventState != null)
                            enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                        triggerAudioEvent(getCustomJsonObject(0, "Audio Off"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moderator-driven audio toggle with no guards or failure events. It returns early when the
     * user muted themselves and the moderator did not. Unlike muteAudio it signals whether or not
     * the room is publishing. A null enxRoom throws inside the try and is only printed.
     */
    protected void muteAudioForModerator(boolean mute) {

        try {
            if (enxRoom.eventState != null && enxRoom.eventState.has("self_mute_audio")) {
                if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_muted_audio")) {
                    if (!moderatorMutedAudio) {
                        return;
                    }
                }
            }

            if (mEnxStreamObserver != null && mEnxSignaling != null) {
                if (!mute) {
                    try {
                        if (enxRoom.eventState != null)
                            enxRoom.eventState.put("self_mute_audio", "self_unmute_audio_in_progress");
                        // Cleared before the track changes, so later user requests are treated as
                        // user-owned.
                        moderatorMutedAudio = false;
                        mMediaStream.addTrack(enxRoom.mAudioTrack);
                        mAudioMuted = false;
                        mEnxSignaling.unMuteSelfAudio();
                        if (enxRoom.eventState != null)
                            enxRoom.eventState.put("self_mute_audio", "self_unmuted_audio");

                        triggerAudioEvent(getCustomJsonObject(0, "Audio On"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Muting needs exactly one audio track, as in muteAudio.
                    if (mMediaStream.audioTracks.size() == 1) {
                        if (enxRoom.eventState != null)
                            enxRoom.eventState.put("self_mute_audio", "self_mute_audio_in_progress");
                        moderatorMutedAudio = true;
                        mMediaStream.removeTrack(enxRoom.mAudioTrack);
                        mAudioMuted = true;
                        mEnxSignaling.muteSelfAudio();
                        if (enxRoom.eventState != null)
                            enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                        triggerAudioEvent(getCustomJsonObject(0, "Audio Off"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Video counterpart of muteAudioForModerator, using the selfmutevideo marker. The change goes
     * through callSelfVideo, so it takes effect about 500 ms later.
     */
    protected void muteVideoForModerator(boolean mute) {
        try {
            if (enxRoom.eventState != null && enxRoom.eventState.has("selfmutevideo")) {
                if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_muted_video")) {
                    if (!moderatorMutedVideo) {
                        return;
                    }
                }
            }

            if (!mute) {
                moderatorMutedVideo = false;
                callSelfVideo(true);
            } else {
                moderatorMutedVideo = true;
                callSelfVideo(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to hard mute the given client; nothing changes locally here. Checks run in
     * order: null room, chat-only (5097), not connected (5086), then role, where only moderator
     * (ignoring case) is allowed and others get 5009. getRole must be non-null.
     */
    public void hardMuteAudio(String client) {

        if (enxRoom == null) {
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Operation is not allowed.", 5097,
                    "Account Subscription is set for Chat-Only Room. All operations related to Audio/Video Stream are not allowed.");
            return;
        }

        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            return;
        }
        if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
            if (mEnxSignaling != null) {
                mEnxSignaling.muteUser(client);
            }
        } else {
            enxRoom.setEnxStreamEventError("Unauthorized Access", 5009,
                    "A User with participant role is not authorized to hard mute another user");
        }

    }

    /**
     * Mirror of hardMuteAudio that sends unMuteUser; a non-moderator gets 5010.
     */
    public void hardUnMuteAudio(String client) {
        if (enxRoom == null) {
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Operation is not allowed.", 5097,
                    "Account Subscription is set for Chat-Only Room. All operations related to Audio/Video Stream are not allowed.");
            return;
        }

        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            return;
        }

        if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
            if (mEnxSignaling != null) {
                mEnxSignaling.unMuteUser(client);
            }
        } else {
            enxRoom.setEnxStreamEventError("Unauthorized Access", 5010,
                    "A User with participant role is not authorized to hard unmute another user");
        }
    }

    /**
     * Forwards the event to the mute audio observer on the UI thread. It is dropped when the room
     * or activity is missing, or when the observer is null at the time the task runs.
     */
    protected void hardMutedAudio(final JSONObject jsonObject) {

        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteAudioStreamObserver != null)
                        mEnxMuteAudioStreamObserver.onHardMutedAudio(jsonObject);
                }
            });
        }
    }

    /**
     * Same UI-thread forwarding as hardMutedAudio, for the hard unmute notice.
     */
    protected void hardUnMutedAudio(final JSONObject jsonObject) {

        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteAudioStreamObserver != null)
                        mEnxMuteAudioStreamObserver.onHardUnMutedAudio(jsonObject);
                }
            });
        }
    }

    /**
     * Forwards a remote participant's audio mute to the stream observer. Then, only for result 0,
     * it clears audio overlay icons on every active talker whose client id matches, ignoring case.
     * Example: {"result":0,"clientId":"abc"} clears icons on talker "ABC"; a missing result skips
     * the icon step.
     */
    protected void participantMutedAudio(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onRemoteStreamAudioMute(jsonObject);

                        if (jsonObject.has("result") && jsonObject.optInt("result") == 0) {
                            // optString returns an empty string when clientId is missing, and that
                            // matches only a talker with an empty client id.
                            String clientId = jsonObject.optString("clientId");
                            List<EnxStream> activeUserList = enxRoom.getActiveTalkers();

                            if (activeUserList != null && activeUserList.size() > 0) {
                                for (EnxStream s : activeUserList) {
                                    if (s.getClientId().equalsIgnoreCase(clientId)) {
                                        if (s.mEnxPlayerView != null) {
                                            s.mEnxPlayerView.removeAudioApiOverlayIcons();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards a remote participant's audio unmute to the stream observer on the UI thread; no
     * icons change.
     */
    protected void participantUnMutedAudio(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null)
                        mEnxStreamObserver.onRemoteStreamAudioUnMute(jsonObject);
                }
            });
        }
    }

    /**
     * Video counterpart of hardMuteAudioRemotely, but it returns nothing. The hard flag is
     * recorded first, then the call stops if the user self-muted video. Unmuting clears
     * isVideoMute even without media and restarts capture only when media exists. Muting needs
     * exactly one video track. mVideoMuted is not changed, and isByUser must be non-null.
     */
    protected void hardMuteVideoRemotely(boolean video, JSONObject jsonObject, String isByUser) {

        hardMuteVideo = !video;
        if (muteSelfVideo) {
            return;
        }

        if (video) {
            enxRoom.isVideoMute = false;
            if (mMediaStream != null) {
                enxRoom.startCapture();
                if (enxRoom.eventState != null) {
                    try {
                        // This value matches none of the states muteSelfVideo tests, so a later
                        // self request goes straight to callSelfVideo.
                        enxRoom.eventState.put("selfmutevideo", "selfmutevideo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mEnxSignaling != null) {
                    mEnxSignaling.unMuteSelfVideo();
                }

                if (isByUser.equalsIgnoreCase("userHardMute") && enxRoom != null && enxRoom.mActivity != null) {
                    enxRoom.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteVideoStreamObserver != null)
                                mEnxMuteVideoStreamObserver.onReceivedHardUnMuteVideo(jsonObject);
                        }
                    });
                }

            }

        } else {
            if (enxRoom != null) {
                enxRoom.isVideoMute = true;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.stopCapture();
                    if (enxRoom.eventState != null) {
                        try {
                            // With self_muted_video, muteVideoForModerator returns early unless
                            // moderatorMutedVideo is set.
                            enxRoom.eventState.put("selfmutevideo", "self_muted_video");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mEnxSignaling != null) {
                        mEnxSignaling.muteSelfVideo();
                    }

                    if (isByUser.equalsIgnoreCase("userHardMute") && enxRoom != null && enxRoom.mActivity != null) {
                        enxRoom.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxMuteVideoStreamObserver != null)
                                    mEnxMuteVideoStreamObserver.onReceivedHardMuteVideo(jsonObject);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Public self video entry point. Guards run in order: null room, not connected outside the
     * lobby (5086), audio-only room or subscription without audio_video (an info event, code 0),
     * chat-only (5097), hard muted (5066), missing camera permission or no video (5020). A
     * subscription without the audio_video key throws and the request ends with no event.
     */
    public void muteSelfVideo(boolean mute) {
        try {

            moderatorMutedVideo = false;
            if (enxRoom == null) {
                return;
            }

            if (!enxRoom.isConnected() && !enxRoom.isLobby) {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086,
                        "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
                signalingVideoMuteEvent(mute, false, "Not connected to Room");
                return;
            }
            if (enxRoom.isAudioOnlyRoom || !enxRoom.subscriptionJsonObject.getBoolean("audio_video")) {
                enxRoom.setEnxStreamEventInfo("Trying to mute video in audio only call is not permitted.", 0,
                        "Trying to mute video in a Audio Only call caused by Camera inaccessibility");
                signalingVideoMuteEvent(mute, false, "Your video has been muted because it is a Audio Only Room.");
                return;
            }
            if (enxRoom.isChatOnly) {
                enxRoom.setEnxStreamEventError("Operation is not allowed.", 5097,
                        "Account Subscription is set for Chat-Only Room. All operations related to Audio/Video Stream are not allowed.");
                signalingVideoMuteEvent(mute, false, "Room is chat only.");
                return;
            }

            if (hardMuteVideo) {

                enxRoom.setEnxStreamEventError("Video is already muted by moderator.", 5066,
                        "Video is muted by the Moderator.");
                signalingVideoMuteEvent(mute, false, "Video is hard muted by moderator.");
                return;
            }


            int isvideoPermit = PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(), Manifest.permission.CAMERA);

            if (isvideoPermit == PermissionChecker.PERMISSION_GRANTED && mVideo) {

                if (enxRoom != null) {
                    if (!mute) {
                        if (enxRoom.isAudioOnlyRoom) {
                            enxRoom.setEnxStreamEventError("Trying to Stop Video is not permitted in the Audio Room", 5070,
                                    "Trying to stop Video in a Audio Only call is illegible");
                            signalingVideoMuteEvent(mute, false, "Room is Audio Only");
                            return;
                        }

                        // Unmuting reads the selfmutevideo marker. Example: a second unmute within
                        // the 500 ms window finds self_unmute_video_in_progress and is refused
                        // with 5071. An unmute during a pending mute finds
                        // self_mute_video_in_progress, which this branch does not test, so both
                        // toggles are posted and run in order.
                        if (enxRoom.eventState != null) {
                            if (enxRoom.eventState.has("selfmutevideo")) {
                                if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_unmute_video_in_progress")) {
                                    enxRoom.setEnxStreamEventError("Stopping Video is in process", 5071,
                                            "Wait for completion of previous request before retrying");
                                    signalingVideoMuteEvent(mute, false, "Wait, your request is processing.");
                                } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_unmuted_video")) {
                                    enxRoom.setEnxStreamEventError("Already, video is unmuted", 5064,
                                            "Video is started already. Retrying to start video is illegible");
                                    signalingVideoMuteEvent(mute, false, "Already, video is unmuted");
                                } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("single_hardmute_video")) {
                                    enxRoom.setEnxStreamEventError("Video is already muted by moderator.", 5066,
                                            "Video is muted by the Moderator.");
                                    signalingVideoMuteEvent(mute, false, "Video is hard muted by moderator");
                                } else {
                                    callSelfVideo(!mute);
                                }
                            } else {
                                // With eventState present but no marker, video was never muted, so
                                // unmute is refused with 5065.
                                enxRoom.setEnxStreamEventError("Unmuting the video without muting is not permitted", 5065,
                                        "Trying to start Video without stopping it first is illegible");
                                signalingVideoMuteEvent(mute, false, "Can not be unmute video without mute");

                            }
                        } else {
                            callSelfVideo(!mute);
                        }
                    } else {
                        // Muting rejects a pending mute (5071), an existing mute (5063) or
                        // single_hardmute_video (5066); any other marker proceeds.
                        if (enxRoom.eventState != null) {
                            if (enxRoom.eventState.has("selfmutevideo")) {
                                if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_mute_video_in_progress")) {
                                    enxRoom.setEnxStreamEventError("Stopping Video is in process", 5071,
                                            "Wait for completion of previous request before retrying");
                                    signalingVideoMuteEvent(mute, false, "Can not be unmute video without mute");

                                } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_muted_video")) {
                                    enxRoom.setEnxStreamEventError("Already, video is muted", 5063,
                                            "Video is stopped already. Retrying to stop video is illegible");
                                    signalingVideoMuteEvent(mute, false, "Already, video is muted");
                                } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("single_hardmute_video")) {
                                    enxRoom.setEnxStreamEventError("Video is already muted by moderator.", 5066,
                                            "Video is muted by the Moderator.");
                                    signalingVideoMuteEvent(mute, false, "Video is hard muted by moderator");
                                } else {
                                    callSelfVideo(!mute);
                                }
                            } else {
                                enxRoom.eventState.put("selfmutevideo", "self_mute_video_in_progress");
                                callSelfVideo(!mute);
                            }
                        } else {
                            callSelfVideo(!mute);
                        }

                    }
                }
            } else {
                enxRoom.setEnxStreamEventError("This operation is not permitted as either you do not have permission of camera or you joined Audio only room.", 5020,
                        "Trying to start Video in a Audio Only call caused by Camera inaccessibility");
                signalingVideoMuteEvent(mute, false, "Does not have permission that's why its a audio only call. If you want to get audio and video both then you have to restart the app with both camera and audio permission");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True starts video and false stops it, as in muteVideo. The in-progress
     * marker is written at once, but the toggle runs 500 ms later on the main looper. Calls made
     * inside that window each post their own task, and the tasks run in posting order. A null
     * eventState makes the put fail inside the try, and the task is still posted.
     */
    protected void callSelfVideo(final boolean unmute) {

        try {
            if (unmute) {
                enxRoom.eventState.put("selfmutevideo", "self_unmute_video_in_progress");
            } else {
                enxRoom.eventState.put("selfmutevideo", "self_mute_video_in_progress");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // the actual mute/unmute runs on the main thread after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                muteProcessSelfVideo(unmute);
            }
        }, 500L);
    }

    /**
     * The audio-only check runs when the delayed task fires, not when it was posted. In that case
     * the observer gets result 5070 and the in-progress marker is left in place.
     */
    private void muteProcessSelfVideo(boolean unmute) {
        if (enxRoom.isAudioOnlyRoom) {
            if (mEnxStreamObserver != null) {
                triggerVideoEvent(getCustomJsonObject(5070, "Room is Audio Only"));
            }

        } else {

            try {
                muteVideo(unmute);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Performs the actual video toggle. The flags change before the track check. Without exactly
     * one video track no capture, event or final marker change happens, so the marker stays in
     * progress: for example, with no media the next unmute is refused with 5071. joinAsVideoMuted
     * is cleared in both directions.
     */
    private void muteVideo(boolean unmute) {
        try {
            enxRoom.joinAsVideoMuted = false;

            if (unmute) {
                enxRoom.isVideoMute = false;
                muteSelfVideo = false;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.startCapture();
                    mVideoMuted = false;
                    // Signaling runs only while publishing, like muteAudio; capture, mVideoMuted
                    // and the marker change regardless.
                    if (mEnxSignaling != null && enxRoom != null && enxRoom.isPublishing()) {
                        mEnxSignaling.unMuteSelfVideo();
                    }
                    if (enxRoom.eventState != null)
                        enxRoom.eventState.put("selfmutevideo", "self_unmuted_video");

                    JSONObject jsonObject = getCustomJsonObject(0, "Video On");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(jsonObject);
                    }
                    // !unmute is false when starting video, so this records the unmute success
                    // event.
                    signalingVideoMuteEvent(!unmute, true, "Video Unmuted");
                }
            } else {
                enxRoom.isVideoMute = true;
                muteSelfVideo = true;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.stopCapture();
                    if (mEnxSignaling != null && enxRoom != null && enxRoom.isPublishing())
                        mEnxSignaling.muteSelfVideo();
                    mVideoMuted = true;
                    if (enxRoom.eventState != null)
                        enxRoom.eventState.put("selfmutevideo", "self_muted_video");
                    JSONObject jsonObject = getCustomJsonObject(0, "Video Off");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(jsonObject);
                    }
                    signalingVideoMuteEvent(!unmute, true, "Video muted");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True starts video. Unlike muteVideo, this leaves eventState, muteSelfVideo and mVideoMuted
     * alone and signals without checking whether the room is publishing. Nothing happens without
     * exactly one video track.
     */
    protected void muteSelfVideoForAudioOnly(boolean unmute) {

        if (unmute) {
            if (enxRoom != null) {
                // isVideoMute changes even when the track check below fails.
                enxRoom.isVideoMute = false;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.startCapture();
                    if (mEnxSignaling != null) {
                        mEnxSignaling.unMuteSelfVideo();
                    }
                    JSONObject jsonObject = getCustomJsonObject(0, "Video On");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(jsonObject);
                    }
                }
            }
        } else {
            if (enxRoom != null) {
                enxRoom.isVideoMute = true;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.stopCapture();
                    if (mEnxSignaling != null) {
                        mEnxSignaling.muteSelfVideo();
                    }
                    JSONObject jsonObject = getCustomJsonObject(0, "Video Off");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(jsonObject);
                    }
                }
            }
        }
    }

    /**
     * Asks the server to hard mute another client's video; no local change. Checks run in order:
     * null room, not connected (5086), chat-only (5097), audio-only (info code 0), then moderator
     * role (others get 5011). Any exception, such as a missing audio_video key, is swallowed with
     * no event.
     */
    public void hardMuteVideo(String client) {
        try {
            if (enxRoom == null) {
                return;
            }
            if (!enxRoom.isConnected()) {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086,
                        "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
                return;
            }

            if (enxRoom.isChatOnly) {
                enxRoom.setEnxStreamEventError("Operation is not allowed.", 5097,
                        "Account Subscription is set for Chat-Only Room. All operations related to Audio/Video Stream are not allowed.");
                return;
            }

            if (enxRoom.isAudioOnlyRoom || !enxRoom.subscriptionJsonObject.getBoolean("audio_video")) {
                enxRoom.setEnxStreamEventInfo("Trying to mute video in audio only call is not permitted.", 0,
                        "Trying to mute video in a Audio Only call caused by Camera inaccessibility");
                // isMute is false, so this audio-only refusal is recorded under
                // event_unmute_self_video_failed.
                signalingVideoMuteEvent(false, false, "Your video has been muted because it is a Audio Only Room.");
                return;
            }

            if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
                if (mEnxSignaling != null) {
                    mEnxSignaling.hardMuteVideo(client);
                }
            } else {
                enxRoom.setEnxStreamEventError("Unauthorized Access", 5011,
                        "A User with participant role is not authorized to hard stop another user's video");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Mirror of hardMuteVideo that sends hardUnMuteVideo; a non-moderator gets 5012.
     */
    public void hardUnMuteVideo(String client) {
        try {
            if (enxRoom == null) {
                return;
            }

            if (!enxRoom.isConnected()) {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086,
                        "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
                return;
            }

            if (enxRoom.isChatOnly) {
                enxRoom.setEnxStreamEventError("Operation is not allowed.", 5097,
                        "Account Subscription is set for Chat-Only Room. All operations related to Audio/Video Stream are not allowed.");
                return;
            }

            if (enxRoom.isAudioOnlyRoom || !enxRoom.subscriptionJsonObject.getBoolean("audio_video")) {
                enxRoom.setEnxStreamEventInfo("Trying to mute video in audio only call is not permitted.", 0,
                        "Trying to mute video in a Audio Only call caused by Camera inaccessibility");
                signalingVideoMuteEvent(false, false, "Your video has been muted because it is a Audio Only Room.");
                return;
            }

            if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
                if (mEnxSignaling != null) {
                    mEnxSignaling.hardUnMuteVideo(client);
                }
            } else {
                enxRoom.setEnxStreamEventError("Unauthorized Access", 5012,
                        "A User with participant role is not authorized to hard start another user's video");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Forwards a hard video mute notice to the mute video observer on the UI thread. It is dropped
     * when the activity is missing or the observer is null when the task runs.
     */
    protected void hardMutedVideo(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteVideoStreamObserver != null)
                        mEnxMuteVideoStreamObserver.onHardMutedVideo(jsonObject);
                }
            });
        }
    }

    /**
     * Same forwarding as hardMutedVideo, for the hard video unmute notice.
     */
    protected void hardUnMutedVideo(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteVideoStreamObserver != null)
                        mEnxMuteVideoStreamObserver.onHardUnMutedVideo(jsonObject);
                }
            });
        }
    }

    /**
     * Forwards a remote participant's video mute to the stream observer on the UI thread; unlike
     * the audio version, no overlay icons change.
     */
    protected void participantMutedVideo(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null)
                        mEnxStreamObserver.onRemoteStreamVideoMute(jsonObject);
                }
            });
        }
    }

    /**
     * Forwards a remote participant's video unmute to the stream observer on the UI thread.
     */
    protected void participantUnMutedVideo(final JSONObject jsonObject) {

        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null)
                        mEnxStreamObserver.onRemoteStreamVideoUnMute(jsonObject);
                }
            });
        }
    }

    /**
     * Sends application data tagged with this stream's id, only while the room is connected;
     * otherwise it reports 5086 and sends nothing.
     */
    public void sendData(JSONObject jsonObject) {
        if (enxRoom == null) {
            return;
        }
        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Not connected to Room", 5086,
                    "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            return;
        }
        this.sendDataSocket(mStreamId, jsonObject);

    }

    /**
     * Delivers data received for this stream to the stream observer on the UI thread.
     */
    protected void receivedData(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onReceivedData(jsonObject);
                    }
                }
            });
        }
    }


    /**
     * Wraps the payload with the numeric stream id and sends it as sendDataStream. Example: id
     * "12" and {"a":1} send {"id":12,"msg":{"a":1}}. A null or blank id returns silently. A
     * non-numeric id throws NumberFormatException, which is caught and printed, so nothing is
     * sent.
     */
    private void sendDataSocket(String streamId, JSONObject jsonObject) {
        try {
            JSONObject param = new JSONObject();
            if (streamId == null || streamId.trim().equalsIgnoreCase("")) {
                return;
            }
            param.put("id", Long.parseLong(streamId));
            param.put("msg", jsonObject);
            if (mEnxSignaling != null) {
                mEnxSignaling.sendMessage("sendDataStream", param);
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "data sent: " + param);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches camera without requiring a room connection, unlike switchCamera, and reports the
     * result. A front or back switch produces an info event, and a failure produces error 5022.
     * Guard order: audio-only, chat-only (5097), self-muted video, then permission plus mVideo
     * (5021).
     */
    public void switchCameraPreview() {
        if (enxRoom == null) {
            return;
        }
        if (enxRoom.isAudioOnlyRoom) {
            enxRoom.setEnxStreamEventInfo("Trying to switch camera in audio only call is not permitted.", 0,
                    "Trying to switch Camera in an Audio Only call caused by Camera inaccessibility");
            return;
        }

        if (enxRoom.isChatOnly) {

            enxRoom.setEnxStreamEventError("Operation is not allowed.", 5097,
                    "Account Subscription is set for Chat-Only Room. All operations related to Audio/Video Stream are not allowed.");
            return;
        }

        if (muteSelfVideo) {
            enxRoom.setEnxStreamEventInfo("Trying to switch camera is not permitted when video is muted.", 0,
                    "Trying to mute video in an Audio Only call caused by Camera inaccessibility");
            return;
        }

        int isvideoPermit = PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(), Manifest.permission.CAMERA);

        if (isvideoPermit == PermissionChecker.PERMISSION_GRANTED && mVideo) {
            try {
                if (enxRoom.mVideoCapturer != null) {
                    // The cast assumes the room's capturer is a camera capturer; any other type
                    // throws ClassCastException, which is caught and printed.
                    CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) enxRoom.mVideoCapturer;
                    cameraVideoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                        @Override
                        public void onCameraSwitchDone(boolean isFrontCamera) {
                            if (isFrontCamera) {
                                enxRoom.setEnxStreamEventInfo("Switched to front camera.", 0, "Camera switched to the front.");
                            } else {
                                enxRoom.setEnxStreamEventInfo("Switched to back camera.", 0, "Camera switched to the back.");
                            }
                        }

                        @Override
                        public void onCameraSwitchError(String errorDescription) {
                            enxRoom.setEnxStreamEventError("Camera switch failed: " + errorDescription, 5022, errorDescription);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            enxRoom.setEnxStreamEventError("This operation is not permitted as either you do not have permission of camera or you joined an Audio only room.", 5021,
                    "Trying to switch Camera in an Audio Only call caused by Camera inaccessibility");
        }
    }

    /**
     * Same checks as switchCameraPreview plus a connection check (5086). The null handler means no
     * success or failure event follows the switch.
     */
    public void switchCamera() {
        if (enxRoom == null) {
            return;
        }

        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            return;
        }

        if (enxRoom.isAudioOnlyRoom) {
            enxRoom.setEnxStreamEventInfo("Trying to switch camera in audio only call is not permitted.", 0,
                    "Trying to switch Camera in a Audio Only call caused by Camera inaccessibility");
            return;
        }

        if (enxRoom.isChatOnly) {

            enxRoom.setEnxStreamEventError("Operation is not allowed.", 5097,
                    "Account Subscription is set for Chat-Only Room. All operations related to Audio/Video Stream are not allowed.");
            return;
        }

        if (muteSelfVideo) {
            enxRoom.setEnxStreamEventInfo("Trying to switch camera is not permitted, when video is muted.",
                    0,
                    "Trying to mute video in a Audio Only call caused by Camera inaccessibility");
            return;
        }

        int isvideoPermit = PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(), Manifest.permission.CAMERA);

        if (isvideoPermit == PermissionChecker.PERMISSION_GRANTED && mVideo) {
            try {
                if (enxRoom.mVideoCapturer != null) {
                    CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) enxRoom.mVideoCapturer;
                    cameraVideoCapturer.switchCamera(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            enxRoom.setEnxStreamEventError("This operation is not permitted as either you do not have permission of camera or you joined Audio only room.",
                    5021,
                    "Trying to switch Camera in a Audio Only call caused by Camera inaccessibility");
        }
    }


    /**
     * hasData, hasScreen and hasCanvas return the description flags from construction and do not
     * inspect live tracks.
     */
    public boolean hasData() {
        return mData;
    }

    public boolean hasScreen() {
        return mScreen;
    }

    public boolean hasCanvas() {
        return mCanvas;
    }


    /**
     * Counts live tracks rather than reading mAudio. mMediaStream must be set, so calling this
     * before setMedia or after onDestroyed or onDisable throws NullPointerException.
     */
    public boolean hasAudio() {
        if (mMediaStream.audioTracks.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same live-track count as hasAudio, for video, with the same requirement that mMediaStream is
     * set.
     */
    public boolean hasVideo() {
        if (mMediaStream.videoTracks.size() > 0) {
            return true;
        } else {
            return false;
        }
    }


    public boolean isAudioActive() {
        return mAudioMuted;
    }


    public boolean isVideoActive() {
        return mVideoMuted;
    }

    public boolean isAudioOnlyStream() {
        return isAudioOnlyStream;
    }

    protected void setAudioOnlyStream(boolean audioOnlyStream) {
        isAudioOnlyStream = audioOnlyStream;
    }

    public boolean isPinned() {
        return isPinned;
    }

    protected void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public String getMediaType() {
        return mMediaType;
    }

    protected void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }

    public String getName() {
        return mName;
    }

    protected void setName(String name) {
        this.mName = name;
    }

    public String getReasonForMuteVideo() {
        return mReasonForMuteVideo;
    }

    protected void setReasonForMuteVideo(String reasonForMuteVideo) {
        this.mReasonForMuteVideo = reasonForMuteVideo;
    }

    public String getVideoAspectRatio() {
        return mVideoAspectRatio;
    }

    protected void setVideoAspectRatio(String videoAspectRatio) {
        this.mVideoAspectRatio = videoAspectRatio;
    }

    /**
     * Set outside this class; participantMutedAudio compares it, ignoring case, with the clientId
     * of incoming events.
     */
    public String getClientId() {
        return mClientId;
    }

    public String getLayout() {
        return mLayout;
    }


    /**
     * True after onClosing until another state is assigned.
     */
    protected boolean isClosing() {
        return mState == "CLOSING";
    }

    /**
     * Builds the event payload for observers. Example: (0, "Audio On") gives {"msg":"Audio
     * On","result":0,"breakoutroom":<enxRoom.isBreakoutRoom>}. With a null enxRoom the last put
     * throws, and the object is returned with msg and result only.
     */
    private JSONObject getCustomJsonObject(int status, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("result", status);
            jsonObject.put("breakoutroom", enxRoom.isBreakoutRoom);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Posts the audio event to the UI thread. The callers check mEnxStreamObserver before posting,
     * and the task reads the field again when it runs.
     */
    private void triggerAudioEvent(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEnxStreamObserver.onAudioEvent(jsonObject);
                }
            });
        }
    }

    /**
     * Video counterpart of triggerAudioEvent, with the same posting and the same late read of the
     * observer.
     */
    private void triggerVideoEvent(final JSONObject jsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEnxStreamObserver.onVideoEvent(jsonObject);
                }
            });
        }
    }

    /**
     * Delegates to the room when it is set; otherwise the observer is ignored.
     */
    public void setEnxFacialExpressionObserver(EnxFacialExpressionObserver enxFacialExpressionObserver, Activity currentActivity) {
        if (enxRoom != null) {
            enxRoom.setEnxFacialExpressionObserver(enxFacialExpressionObserver, currentActivity);
        }
    }

    /**
     * Marks this stream as the one that started room-wide facial analysis, so the disable branches
     * know to stop it.
     */
    private void startFacialExpression() {
        if (enxRoom != null) {
            isFacialExpression = true;
            enxRoom.startFacialExpression();
        }
    }

    private void stopFacialExpression() {
        if (enxRoom != null) {
            isFacialExpression = false;
            enxRoom.stopFacialExpression();
        }
    }

    /**
     * True only when the room's subscription holds the boolean flag under the morphcast key set to
     * true. A missing key, a non-boolean value or a null enxRoom yields false, with exceptions
     * caught and printed.
     */
    private boolean isMorphCastSubscriptionEnable() {
        try {
            if (enxRoom.subscriptionJsonObject != null) {
                if (enxRoom.subscriptionJsonObject.has("morphcast")) {
                    if (enxRoom.subscriptionJsonObject.getBoolean("morphcast")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pattern shared by all eight enableFace* methods. Checks: room set, connected (5086),
     * subscription (1170). Disabling turns the feature off, then stops analysis if no map entry is
     * true and this stream started it. Enabling refuses when the feature is already on (5120) or
     * the stream is remote (5119). Otherwise it starts analysis first if needed, then enables the
     * feature.
     */
    public void enableFaceFeatures(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!isEnable) {
                        enxRoom.enableFeatures(false);

                        // The loop ends at the first true value. Example:
                        // {"Age":false,"Pose":true} yields true, so analysis keeps running; an
                        // empty map yields false and analysis stops.
                        boolean anyFeatureEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            anyFeatureEnable = entry.getValue();
                            if (anyFeatureEnable) {
                                break;
                            }
                        }

                        if (!anyFeatureEnable) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                    } else {

                        boolean enableStatus = false;
                        // A missing key counts as disabled; unboxing a null Boolean directly would
                        // throw.
                        if (enxRoom.facialExpressionMap.get("Features") == null) {
                            enableStatus = false;
                        } else {
                            enableStatus = enxRoom.facialExpressionMap.get("Features");
                        }

                        if (enableStatus) {
                            enxRoom.setEnxStreamEventError("Facial expression is already enabled", 5120, "Facial Expression Evaluation is enabled already");
                        } else {
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableFeatures(true);
                                } else {
                                    enxRoom.enableFeatures(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("You can enable facial expression on remote stream.", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face feature");
                }
            } else {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the ArousalValence key and enableArousalValence. The
     * disable scan reads the map after enableArousalValence(false) returns.
     */
    public void enableFaceArousalValence(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!isEnable) {
                        enxRoom.enableArousalValence(false);

                        boolean anyFeatureEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            anyFeatureEnable = entry.getValue();
                            if (anyFeatureEnable) {
                                break;
                            }
                        }

                        if (!anyFeatureEnable) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                    } else {

                        boolean enableStatus = false;
                        if (enxRoom.facialExpressionMap.get("ArousalValence") == null) {
                            enableStatus = false;
                        } else {
                            enableStatus = enxRoom.facialExpressionMap.get("ArousalValence");
                        }

                        if (enableStatus) {
                            enxRoom.setEnxStreamEventError("Facial expression is already enabled", 5120, "Facial Expression Evaluation is enabled already");
                        } else {
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableArousalValence(true);
                                } else {
                                    enxRoom.enableArousalValence(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("You can enable facial expression on remote stream.", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Attention key and enableAttention; the
     * subscription error text differs only in wording.
     */
    public void enableFaceAttention(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!isEnable) {
                        enxRoom.enableAttention(false);
                        boolean anyFeatureEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            anyFeatureEnable = entry.getValue();
                            if (anyFeatureEnable) {
                                break;
                            }
                        }

                        if (!anyFeatureEnable) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                    } else {

                        boolean enableStatus = false;
                        if (enxRoom.facialExpressionMap.get("Attention") == null) {
                            enableStatus = false;
                        } else {
                            enableStatus = enxRoom.facialExpressionMap.get("Attention");
                        }

                        if (enableStatus) {
                            enxRoom.setEnxStreamEventError("Facial expression is already enabled", 5120, "Facial Expression Evaluation is enabled already");
                        } else {
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableAttention(true);
                                } else {
                                    enxRoom.enableAttention(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("You can enable facial expression on remote stream.", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Age key and enableAge. Disabling age alone leaves
     * analysis running while any other map entry is still true.
     */
    public void enableFaceAge(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!isEnable) {
                        enxRoom.enableAge(false);
                        boolean anyFeatureEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            anyFeatureEnable = entry.getValue();
                            if (anyFeatureEnable) {
                                break;
                            }
                        }

                        if (!anyFeatureEnable) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                    } else {

                        boolean enableStatus = false;
                        if (enxRoom.facialExpressionMap.get("Age") == null) {
                            enableStatus = false;
                        } else {
                            enableStatus = enxRoom.facialExpressionMap.get("Age");
                        }

                        if (enableStatus) {
                            enxRoom.setEnxStreamEventError("Facial expression is already enabled", 5120, "Facial Expressio Evaluation is enabled already");
                        } else {
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableAge(true);
                                } else {
                                    enxRoom.enableAge(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("You can enable facial expression on remote stream.", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Pose key and enablePose; a remote stream is
     * refused with 5119 before anything is started.
     */
    public void enableFacePose(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!isEnable) {
                        enxRoom.enablePose(false);
                        boolean anyFeatureEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            anyFeatureEnable = entry.getValue();
                            if (anyFeatureEnable) {
                                break;
                            }
                        }

                        if (!anyFeatureEnable) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                    } else {

                        boolean enableStatus = false;
                        if (enxRoom.facialExpressionMap.get("Pose") == null) {
                            enableStatus = false;
                        } else {
                            enableStatus = enxRoom.facialExpressionMap.get("Pose");
                        }

                        if (enableStatus) {
                            enxRoom.setEnxStreamEventError("Facial expression is already enabled", 5120, "Facial Expression Evaluation is enabled already");
                        } else {
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enablePose(true);
                                } else {
                                    enxRoom.enablePose(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("You can enable facial expression on remote stream.", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Gender key and enableGender; analysis is started
     * only when this stream has not started it yet.
     */
    public void enableFaceGender(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!isEnable) {
                        enxRoom.enableGender(false);
                        boolean anyFeatureEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            anyFeatureEnable = entry.getValue();
                            if (anyFeatureEnable) {
                                break;
                            }
                        }

                        if (!anyFeatureEnable) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                    } else {

                        boolean enableStatus = false;
                        if (enxRoom.facialExpressionMap.get("Gender") == null) {
                            enableStatus = false;
                        } else {
                            enableStatus = enxRoom.facialExpressionMap.get("Gender");
                        }

                        if (enableStatus) {
                            enxRoom.setEnxStreamEventError("Facial expression is already enabled", 5120, "Facial Expression Evaluation is enabled already");
                        } else {
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableGender(true);
                                } else {
                                    enxRoom.enableGender(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("You can enable facial expression on remote stream.", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Emotion key and enableEmotion; an already-enabled
     * Emotion entry is refused with 5120.
     */
    public void enableFaceEmotion(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!isEnable) {
                        enxRoom.enableEmotion(false);
                        boolean anyFeatureEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            anyFeatureEnable = entry.getValue();
                            if (anyFeatureEnable) {
                                break;
                            }
                        }

                        if (!anyFeatureEnable) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                    } else {

                        boolean enableStatus = false;
                        if (enxRoom.facialExpressionMap.get("Emotion") == null) {
                            enableStatus = false;
                        } else {
                            enableStatus = enxRoom.facialExpressionMap.get("Emotion");
                        }

                        if (enableStatus) {
                            enxRoom.setEnxStreamEventError("Facial expression is already enabled", 5120, "Facial Expression Evaluation is enabled already");
                        } else {
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableEmotion(true);
                                } else {
                                    enxRoom.enableEmotion(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("You can enable facial expression on remote stream.", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Detector key and enableDetector. Disabling needs
     * neither a local stream nor a started analysis, and in that case only the feature call runs.
     */
    public void enableFaceDetector(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!isEnable) {
                        enxRoom.enableDetector(false);
                        boolean anyFeatureEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            anyFeatureEnable = entry.getValue();
                            if (anyFeatureEnable) {
                                break;
                            }
                        }

                        if (!anyFeatureEnable) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                    } else {

                        boolean enableStatus = false;
                        if (enxRoom.facialExpressionMap.get("Detector") == null) {
                            enableStatus = false;
                        } else {
                            enableStatus = enxRoom.facialExpressionMap.get("Detector");
                        }

                        if (enableStatus) {
                            enxRoom.setEnxStreamEventError("Facial expression is already enabled", 5120, "Facial Expression Evaluation is enabled already");
                        } else {
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableDetector(true);
                                } else {
                                    enxRoom.enableDetector(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("You can enable facial expression on remote stream.", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Wish key and enableWish; the disable branch stops
     * analysis only when every map entry is false.
     */
    public void enableFaceWish(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!isEnable) {
                        enxRoom.enableWish(false);
                        boolean anyFeatureEnable = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            anyFeatureEnable = entry.getValue();
                            if (anyFeatureEnable) {
                                break;
                            }
                        }

                        if (!anyFeatureEnable) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                    } else {

                        boolean enableStatus = false;
                        if (enxRoom.facialExpressionMap.get("Wish") == null) {
                            enableStatus = false;
                        } else {
                            enableStatus = enxRoom.facialExpressionMap.get("Wish");
                        }

                        if (enableStatus) {
                            enxRoom.setEnxStreamEventError("Facial expression is already enabled", 5120, "Facial Expression Evaluation is enabled already");
                        } else {
                            if (isLocal()) {
                                if (!isFacialExpression) {
                                    startFacialExpression();
                                    enxRoom.enableWish(true);
                                } else {
                                    enxRoom.enableWish(true);
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("You can enable facial expression on remote stream.", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                            }
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Not connected to Room", 5086, "Not connected to the Room. Application must connect and stay connected to the Room for communication needs.");
            }
        }
    }

    /**
     * Same effect as muteAudioForScreenshare: removes the room's audio track only when exactly one
     * is present, with no flag, marker or signaling change.
     */
    protected void removeTrack() {
        if (mMediaStream.audioTracks.size() == 1) {
            mMediaStream.removeTrack(enxRoom.mAudioTrack);
        }
    }

    /**
     * Builds error metadata through EnxUtils.getEventMeta and records it under the stream-event
     * category at ERROR level with the given event name.
     */
    private void reportErrorEventLogs(String errorCode, String customEventName, String errorMeta, Object... errorDesc) {
        JSONObject metaData = EnxUtils.getEventMeta(errorCode, errorMeta, errorDesc);
        mEnxUtilityManager.eventLogging("stream-event", EnxUtilityManager.LogsLavel.ERROR, customEventName, metaData);
    }

    /**
     * Success counterpart of reportErrorEventLogs; it uses getSuccessEventMeta and the SUCCESS
     * level.
     */
    private void reportSuccessEventLogs(String errorCode, String customEventName, String errorMeta, Object... errorDesc) {
        JSONObject metaData = EnxUtils.getSuccessEventMeta(errorCode, errorMeta, errorDesc);
        mEnxUtilityManager.eventLogging("stream-event", EnxUtilityManager.LogsLavel.SUCCESS, customEventName, metaData);
    }
}
