package pelvania.Controller;

import org.json.JSONObject;

/**
 * The interface BreakoutRoomEventHandler
 */
public interface BreakoutRoomEventHandler {
    /**
     * Callback when the break out room is connected
     *
     * @param room break out room object
     * @param state details of changes in room states
     */
    void onBreakoutRoomConnected(EnxRoom room, JSONObject state);

    /**
     * Callback when the break out room is Disconnected
     *
     * @param room break out room object
     */
    void onBreakoutRoomDisconnected(EnxRoom room);

}
