package pelvania.Controller;

import org.json.JSONObject;

/**
 * The interface EnxAdvancedOptionsObserver
 */
public interface EnxAdvancedOptionsObserver {
    /**
     * Callback to publish advanced options like hd publish, video and audio codec,
     *
     * @param advanced advanced options
     */
     void onAdvancedOptionsUpdate(JSONObject advanced);

    /**
     * Callback carrying the current advanced options.
     */
    void onGetAdvancedOptions(JSONObject state);

    /**
     * Callback when the privacy mode changes.
     */
    void onPrivacyModeUpDated(JSONObject state);

}
