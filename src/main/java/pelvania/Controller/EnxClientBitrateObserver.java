package pelvania.Controller;

import org.json.JSONObject;

/**
 * Receives status, finish and failure events for client bitrate as JSON.
 */
public interface EnxClientBitrateObserver {

    void onClientBitrateStatus(JSONObject room_metadata);

    void onClientBitrateFinished(JSONObject room_metadata);

    void onClientBitrateFailed(JSONObject room_metadata);
}
