/*
 * Declares JSONObject callbacks for a layout update acknowledgement and the layout updated event.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxUpdateLayoutObserver {

    public void onACKUpdateLayout(JSONObject acknowledgedJSONObject);

    public void onLayoutupdated(JSONObject eventUpdatedJSONObject);

}
