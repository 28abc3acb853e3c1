/*
 * Receives live-recording callbacks, each with a JSONObject: acknowledgements of start and stop,
 * and room-wide on, off, failure and update events.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxLiveRecordingObserver {
    void onACKStartLiveRecording(JSONObject response);
    void onACKStopLiveRecording(JSONObject response);
    void onRoomLiveRecordingOn(JSONObject response);
    void onRoomLiveRecordingOff(JSONObject response);
    void onRoomLiveRecordingFailed(JSONObject response);
    void onRoomLiveRecordingUpdate(JSONObject response);
}
