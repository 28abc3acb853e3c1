package pelvania.Controller;

import org.webrtc.EglBase;

/**
 * One EGL context shared by every renderer and the capturer of the process.
 */
class EnxEglBased {

    private static EglBase rootEglBase;

    private EnxEglBased() {
    }

    /**
     * Synchronized, so two first callers cannot create two contexts.
     */
    static synchronized EglBase getInstance() {
        if (rootEglBase == null) {
            rootEglBase = EglBase.create();
        }
        return rootEglBase;
    }
}
