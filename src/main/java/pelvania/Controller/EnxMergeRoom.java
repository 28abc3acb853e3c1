/*
 * Joins a second room marked as aside and publishes into it a stream built from a publisher's
 * existing stream info and WebRTC objects, which the constructor stores. joinAsideRoom creates and
 * connects the room; onAsideRoomConnected builds the stream from the stored objects and publishes
 * it. onAsideRoomConnected and originRoomDisconnect both use the room made by joinAsideRoom, so it
 * must run first. isConnected is true from publishing until originRoomDisconnect.
 */
package pelvania.Controller;

import android.app.Activity;

import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;

public class EnxMergeRoom {
    private JSONObject mPublishStreamInfo;
    protected boolean isConnected;
    private EnxRoom enxRoom;
    private EnxStream publisherStream;
    private MediaStream publisherMedia;
    private PeerConnectionFactory publisherPeerConnectionFactory;
    private AudioSource publisherAudioSource;
    private VideoSource publisherVideoSource;

    public EnxMergeRoom(JSONObject publishInfo, EnxStream enxStream, MediaStream mediaStream,
                        PeerConnectionFactory peerConnectionFactory, AudioSource audioSource, VideoSource videoSource) {
        mPublishStreamInfo = publishInfo;
        publisherStream = enxStream;
        publisherMedia = mediaStream;
        publisherPeerConnectionFactory = peerConnectionFactory;
        publisherAudioSource = audioSource;
        publisherVideoSource = videoSource;

    }

    /**
     * The room is flagged as aside and initialised before connecting. With a null token no
     * connection is attempted, but this object is still registered on the room.
     */
    protected void joinAsideRoom(Activity activity, String sToken, JSONObject roomInfo, EnxRoomObserver enxRoomObserver, EnxStreamObserver streamObserver) {
        enxRoom = new EnxRoom(enxRoomObserver, streamObserver);
        enxRoom.isAsideRoom = true;
        enxRoom.init(activity);
        if (sToken != null)
            enxRoom.connect(sToken, roomInfo, null);
        enxRoom.setAsideRoom(this);
    }


    protected void onAsideRoomConnected(JSONObject room) {
        // Reuses the stored factory, sources and media stream rather than creating new capture
        // objects for this room.
        EnxStream enxStream = enxRoom.setUpPublishInfo(mPublishStreamInfo, publisherStream, publisherMedia, publisherPeerConnectionFactory, publisherAudioSource, publisherVideoSource);
        isConnected = true;
        enxRoom.publish(enxStream);
    }


    /**
     * Clears the flag before disconnecting. Calling this before joinAsideRoom leaves enxRoom null
     * and throws.
     */
    protected void originRoomDisconnect() {
        isConnected = false;
        enxRoom.disconnect();
    }


}
