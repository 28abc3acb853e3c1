// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return "audio";
    }
}
