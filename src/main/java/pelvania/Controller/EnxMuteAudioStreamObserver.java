/*
 * Four audio hard-mute callbacks, each handed a JSON payload: two for mutes done, two for mutes
 * received.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxMuteAudioStreamObserver {
    void onHardMutedAudio(JSONObject json);

    void onHardUnMutedAudio(JSONObject json);

    void onReceivedHardMuteAudio(JSONObject json);

    void onReceivedHardUnMuteAudio(JSONObject json);
}
