/*
 * Declares JSONObject callbacks for talker notification subscribe and unsubscribe
 * acknowledgements, plus the notification itself.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxTalkerNotificationObserver {
    public void onAckSubscribeTalkerNotification(JSONObject msg);

    public void onAckUnsubscribeTalkerNotification(JSONObject msg);

    public void onTalkerNtification(JSONObject msg);
}
