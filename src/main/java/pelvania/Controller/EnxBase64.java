package pelvania.Controller;

import android.util.Base64;

/**
 * Base64 without line breaks, for data URLs.
 */
class EnxBase64 {

    /**
     * Only static helpers; no instances.
     */
    private EnxBase64() {
    }

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
