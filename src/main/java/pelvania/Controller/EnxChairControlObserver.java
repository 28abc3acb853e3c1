/*
 * Callback contract for floor control. Participants request the floor, and a moderator grants,
 * denies, releases, cancels or finishes it. In the reverse flow the floor is offered by
 * invitation, which can be accepted, rejected or cancelled. Every event delivers its details as a
 * JSONObject.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxChairControlObserver {
    void onFloorRequested(JSONObject message);

    void onFloorRequestReceived(JSONObject message);

    void onProcessFloorRequested(JSONObject message);

    void onGrantedFloorRequest(JSONObject message);

    void onDeniedFloorRequest(JSONObject message);

    void onReleasedFloorRequest(JSONObject message);

    void onFloorCancelled(JSONObject message);

    void onFloorFinished(JSONObject message);

    void onCancelledFloorRequest(JSONObject message);

    void onFinishedFloorRequest(JSONObject message);

    void onACKInviteToFloorRequested(JSONObject message);

    void onInviteToFloorRequested(JSONObject message);

    void onInvitedForFloorAccess(JSONObject message);

    void onCanceledFloorInvite(JSONObject message);

    void onRejectedInviteFloor(JSONObject message);

    void onAcceptedFloorInvite(JSONObject message);
}
