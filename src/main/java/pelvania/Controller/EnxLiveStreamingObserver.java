/*
 * Receives streaming callbacks, each with a JSONObject: acknowledgements of start and stop, then
 * started, stopped, failed and updated events.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxLiveStreamingObserver {
    void onAckStartStreaming(JSONObject response);
    void onAckStopStreaming(JSONObject response);
    void onStreamingStarted(JSONObject response);
    void onStreamingStopped(JSONObject response);
    void onStreamingFailed(JSONObject response);
    void onStreamingUpdated(JSONObject response);
}
