/*
 * Four video hard-mute callbacks, each handed a JSON payload: two for mutes done, two for mutes
 * received.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxMuteVideoStreamObserver {
    void onHardMutedVideo(JSONObject json);

    void onHardUnMutedVideo(JSONObject json);

    void onReceivedHardMuteVideo(JSONObject json);

    void onReceivedHardUnMuteVideo(JSONObject json);
}
