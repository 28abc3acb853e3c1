// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

public class Camera1Enumerator {
    static final String FRONT = "Camera 0, Facing front";
    static final String BACK = "Camera 1, Facing back";

    public Camera1Enumerator(boolean captureToTexture) {
        // Frames are plain arrays here, so texture capture makes no difference.
    }

    /**
     * Always these two names, unlike WebRTC, which lists the device's real cameras.
     */
    public String[] getDeviceNames() {
        return new String[] {FRONT, BACK};
    }

    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName);
    }
}
