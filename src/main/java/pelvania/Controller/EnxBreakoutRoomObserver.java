/*
 * Callback contract through which breakout room events reach the app: acks for create, invite and
 * reject requests, join failures, this client connecting or disconnecting, users joining or
 * leaving, invitations received and room destruction. Callbacks about a specific room also carry
 * that EnxRoom; the rest deliver only the JSON payload.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxBreakoutRoomObserver {
    void onAckCreateBreakOutRoom(JSONObject message);
    void onAckCreateAndInviteBreakOutRoom(JSONObject message);
    void onAckInviteBreakOutRoom(JSONObject message);
    void onFailedJoinBreakOutRoom(JSONObject message);
    void onConnectedBreakoutRoom(EnxRoom room, JSONObject data);
    void onDisconnectedBreakoutRoom(JSONObject message);
    void onUserJoinedBreakoutRoom(EnxRoom room, JSONObject message);
    void onInvitationForBreakoutRoom(JSONObject message);
    void onDestroyedBreakoutRoom(JSONObject breakoutRoomInfo);
    void onUserDisconnectedFromBreakoutRoom(EnxRoom room,JSONObject breakoutRoomInfo);
    void onAckRejectBreakOutRoom(JSONObject breakoutRoomInfo);
    void onBreakoutRoomCreated(JSONObject message);
    void onBreakoutRoomInvited(JSONObject message);
    void onBreakoutRoomInviteRejected(JSONObject message);
    void onBreakoutroomjoining(JSONObject message);
}
