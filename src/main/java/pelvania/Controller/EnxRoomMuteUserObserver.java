/*
 * Receives acknowledgements for hard mute and unmute of a user's audio or video, each as a
 * JSONObject.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxRoomMuteUserObserver {
    void onAckHardMuteUserAudio(JSONObject response);
    void onAckHardunMuteUserAudio(JSONObject response);
    void onAckHardMuteUserVideo(JSONObject response);
    void onAckHardUnMuteUserVideo(JSONObject response);
}
