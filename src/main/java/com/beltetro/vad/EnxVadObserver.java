package com.beltetro.vad;

import org.json.JSONObject;

/**
 * The interface EnxVadObserver.
 */
public interface EnxVadObserver {
    /**
     * On speech detected.
     *
     * @param state details of the detection
     */
    void onSpeechDetected(JSONObject state);

    /**
     * On Noise detected.
     *
     * @param state details of the detection
     */
    void onNoiseDetected(JSONObject state);

}
