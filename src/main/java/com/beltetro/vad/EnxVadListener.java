package com.beltetro.vad;

/**
 * The interface EnxVadListener
 */
public interface EnxVadListener {
    /**
     * On speech detected.
     */
    void onSpeechDetected();

    /**
     * On Noise detected.
     */
    void onNoiseDetected();

}
