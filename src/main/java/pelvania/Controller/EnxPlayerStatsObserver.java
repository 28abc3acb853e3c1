/*
 * One callback that receives stats as a JSON object.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxPlayerStatsObserver {
    void onPlayerStats(JSONObject jsonObject);
}
