/*
 * Declares JSONObject callbacks for live transcription: start, stop and subscribe
 * acknowledgements, transcription events, and on and off notices at room level and self level.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxTranscriptionObserver {

    public void onACKStartLiveTranscription(JSONObject msg);

    public void onACKStopLiveTranscription(JSONObject msg);

    public void onACKSubscribeForLiveTranscription(JSONObject msg);

    public void onTranscriptionEvents(JSONObject msg);

    public void onRoomTranscriptionOn(JSONObject msg);

    public void onRoomTranscriptionOff(JSONObject msg);

    public void onSelfTranscriptionOn(JSONObject msg);

    public void onSelfTranscriptionOff(JSONObject msg);

}
