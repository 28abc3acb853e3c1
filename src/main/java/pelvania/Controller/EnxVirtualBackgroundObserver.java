/*
 * Declares seven callbacks, each passing one JSON object: video source, publisher stream, surface
 * texture helper, frame rate, maximum height and width, and audio-only room.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxVirtualBackgroundObserver {

    void sendVideoSource(JSONObject Response);

    void sendPublisherStream(JSONObject data);

    void sendSurfaceTextureHelper(JSONObject data);

    void sendFrameRate(JSONObject data);

    void sendMaxHeight(JSONObject data);

    void sendMaxWidth(JSONObject data);

    void isAudioOnlyRoom(JSONObject data);
}
