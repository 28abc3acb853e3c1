// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    /**
     * Makes no EGL context here, unlike WebRTC's create(), which sets up a real one.
     */
    static EglBase create() {
        final Context context = new Context() {
        };
        return () -> context;
    }

    Context getEglBaseContext();
}
