/*
 * Callbacks for an aside room: join delivers the room and its info; failure and disconnection
 * deliver a reason.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * The interface EnxAsideRoomObserver.
 */
public interface EnxAsideRoomObserver {


    void onJoinedAsideRoom(EnxRoom room, JSONObject roomInfo);

    void onFailedAsideRoom(JSONObject reason);
    void onDisconnectedAsideRoom(JSONObject reason);


}
