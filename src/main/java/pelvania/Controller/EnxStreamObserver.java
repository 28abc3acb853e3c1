/*
 * Callback contract for stream events, each delivered as a raw JSONObject that the implementer
 * parses.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxStreamObserver {
    void onAudioEvent(JSONObject json);

    void onVideoEvent(JSONObject json);

    void onReceivedData(JSONObject json);

    /**
     * Remote mute and unmute each get a separate callback per media type.
     */
    void onRemoteStreamAudioMute(JSONObject json);

    void onRemoteStreamAudioUnMute(JSONObject json);

    void onRemoteStreamVideoMute(JSONObject json);

    void onRemoteStreamVideoUnMute(JSONObject json);
}
