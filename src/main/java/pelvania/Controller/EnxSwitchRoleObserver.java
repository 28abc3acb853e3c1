/*
 * Declares JSONObject callbacks for user role switching: role change events, change requests and
 * cancellations, and the acknowledgements and outcomes of accepting or denying them.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxSwitchRoleObserver {
    public void onUserRoleChanged(JSONObject msg);
    public void onSwitchedUserRole(JSONObject msg);
    public void onAckUserRoleChangeRequest(JSONObject msg);
    public void onAckUserRoleChangeCanceRequest(JSONObject msg);
    public void onUserRoleChangeRequest(JSONObject msg);
    public void onUserRoleChangeCancel(JSONObject msg);
    public void onAckAcceptUserRoleChange(JSONObject msg);
    public void onAckDenyUserRoleChange(JSONObject msg);
    public void onUserRoleChangeAccepted(JSONObject msg);
    public void onUserRoleChangeDenied(JSONObject msg);
}
