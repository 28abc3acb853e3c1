/*
 * Declares JSONObject callbacks for a room switch acknowledgement and a room mode change.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxSwitchRoomObserver {
    public void onAckSwitchedRoom(JSONObject msg);

    public void onRoomModeSwitched(JSONObject msg);

}
