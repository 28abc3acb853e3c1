/*
 * Callbacks reporting the status, completion and failure of a client bitrate check, each with
 * JSON.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxClientBitrateObserver {

    void onClientBitrateStatus(JSONObject msg);

    void onClientBitrateFinished(JSONObject msg);

    void onClientBitrateFailed(JSONObject msg);
}
