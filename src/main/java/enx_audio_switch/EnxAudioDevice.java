package enx_audio_switch;

/**
 * The audio output devices a call can use.
 */
public enum EnxAudioDevice {
    /**
     * onAudioDeviceChanged reports the current one to the app by its name.
     */
    SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
}
