// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /**
     * Not in WebRTC's MediaConstraints: looks a key up in mandatory first, then optional, and
     * gives null if it is absent.
     */
    String find(String key) {
        String found = find(mandatory, key);
        return found != null ? found : find(optional, key);
    }

    private static String find(List<KeyValuePair> pairs, String key) {
        for (KeyValuePair pair : pairs) {
            if (pair != null && key.equals(pair.getKey())) {
                return pair.getValue();
            }
        }
        return null;
    }
}
