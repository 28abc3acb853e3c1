/*
 * Callbacks for saving, reading and updating custom data, each delivering its response as a
 * JSONObject.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxCustomDataStorageObserver {

    void onCustomDataSaved(JSONObject response);

    void onGetCustomData(JSONObject response);

    void onCustomDataUpdated(JSONObject response);

    void onACKCustomDataUpdated(JSONObject response);

}
