/*
 * Receives share-permission callbacks, each as a JSONObject. The onACK methods carry
 * acknowledgements for setting the mode and for granting, denying, releasing, requesting and
 * cancelling permission. The rest report mode changes and permissions requested, released, denied,
 * cancelled or granted.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxPermissionObserver {
    void onSharePermissionsModeChanged(JSONObject response);
    void onACKSetSharePermissionMode(JSONObject response);
    void onACKGrantSharePermission(JSONObject response);
    void onACKDenySharePermission(JSONObject response);
    void onACKReleaseSharePermission(JSONObject response);
    void onACKRequestSharePermission(JSONObject response);
    void onACKCancelSharePermission(JSONObject response);
    void onSharePermissionRequested(JSONObject response);
    void onSharePermissionReleased(JSONObject response);
    void onSharePermissionDeny(JSONObject response);
    void onSharePermissionCanceled(JSONObject response);
    void onSharePermissionGranted(JSONObject response);
}
