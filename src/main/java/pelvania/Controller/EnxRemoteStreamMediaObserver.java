/*
 * Receives pause, resume and room mute or unmute acknowledgements, plus notices that a user paused
 * or resumed, each as a JSONObject.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxRemoteStreamMediaObserver {
    void onAckPause(JSONObject response);
    void onAckResume(JSONObject response);
    void onAckMuteRoom(JSONObject response);
    void onAckUnmuteRoom(JSONObject response);
    void onUserPaused(JSONObject response);
    void onUserResumed(JSONObject response);
}
