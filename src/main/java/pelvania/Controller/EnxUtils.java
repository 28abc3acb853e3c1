package pelvania.Controller;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for time stamps, device details and the event-logging payloads.
 */
class EnxUtils {

    private EnxUtils() {
    }

    /**
     * UTC time in ISO 8601 with milliseconds, as the event server expects for sourceTimeStamp.
     */
    static String getTime() {
        // A new formatter per call, as SimpleDateFormat isn't thread-safe; Locale.US keeps digits
        // ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static long getCurrentTimeInMillSecond() {
        return System.currentTimeMillis();
    }

    static void logDeviceInfo(String tag) {
        Log.d(tag, "Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE
                + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE + ", Model: " + Build.MODEL);
    }

    /**
     * Reads the custom event table shipped as the asset "enx_events.json": one object per event
     * name. Returns null when it can't be read, so the events are posted without it.
     */
    static JSONObject getEventJSON(Context context) {
        try (InputStream in = context.getAssets().open("enx_events.json")) {
            byte[] buffer = new byte[in.available()];
            // read may fill fewer bytes than available() reported, so only those are decoded; an
            // empty asset fails to parse and yields null.
            int read = in.read(buffer);
            return new JSONObject(new String(buffer, 0, read, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static JSONObject getEventMeta(String errorCode, String errorMessage, Object... desc) {
        return getMeta("error", errorCode, errorMessage, desc);
    }

    static JSONObject getSuccessEventMeta(String code, String message, Object... desc) {
        return getMeta("success", code, message, desc);
    }

    /**
     * Builds {kind: {code, message, desc}}, with kind "error" or "success" as the only top-level
     * key.
     */
    private static JSONObject getMeta(String kind, String code, String message, Object... desc) {
        JSONObject meta = new JSONObject();
        try {
            JSONObject detail = new JSONObject();
            detail.put("code", code);
            detail.put("message", message);
            // Without extra arguments the "desc" key is left out.
            if (desc != null && desc.length > 0) {
                StringBuilder description = new StringBuilder();
                for (Object item : desc) {
                    // Separates items with single spaces and none at the ends, e.g. desc ("a", 3)
                    // gives "a 3".
                    description.append(description.length() > 0 ? " " : "").append(item);
                }
                detail.put("desc", description.toString());
            }
            meta.put(kind, detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta;
    }
}
