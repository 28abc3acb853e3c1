/*
 * Stand-in for the two web pages the library loads into a WebView, which are outside code and
 * can't be had here (the troubleshooter page and the face-analysis page); under Robolectric a
 * WebView runs no script. Each method plays its page's part through the WebView's registered
 * "Android" interface: it reads the call the library made and answers with results computed from
 * that input. Not the real pages.
 */
package pelvania.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

public final class WebPages {

    /**
     * Finishes loading the troubleshooter page, then runs the test the library asked for with
     * "javascript:performPreTestCall('{..}')" or "javascript:performClientBitrate('{..}')": a
     * status for each test named in "testNames" (or for audio and video), then the result.
     */
    public static void troubleShooter(WebView webView) throws Exception {
        ShadowWebView page = Shadow.extract(webView);
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        String call = page.getLastLoadedUrl();
        String function = call.substring("javascript:".length(), call.indexOf('('));
        JSONObject options = new JSONObject(call.substring(call.indexOf("('") + 2, call.lastIndexOf("')"))
                .replace("\\'", "'").replace("\\\\", "\\"));
        Object android = page.getJavascriptInterface("Android");
        if (function.equals("performClientBitrate")) {
            int bitrate = options.optInt("bitrate", 1000);
            answer(android, "onClientBitrateStatus", new JSONObject().put("result", 0).put("bitrate", bitrate / 2));
            answer(android, "onClientBitrateFinished", new JSONObject().put("result", 0).put("bitrate", bitrate));
            return;
        }
        JSONArray tests = options.optJSONArray("testNames") != null ? options.getJSONArray("testNames") : new JSONArray().put("audio").put("video");
        for (int i = 0; i < tests.length(); i++) {
            answer(android, "onClientDiagnosisStatus", new JSONObject().put("test", tests.get(i)).put("result", 0).put("msg", "passed"));
        }
        answer(android, "onClientDiagnosisFinished", new JSONObject().put("result", 0).put("tests", tests).put("region", options.opt("regionId")));
    }

    /**
     * Asks the app for its latest camera frame and reports, for each feature tag, values computed
     * from that frame's size and brightness.
     */
    public static void faceAnalysis(WebView webView) throws Exception {
        Object android = ((ShadowWebView) Shadow.extract(webView)).getJavascriptInterface("Android");
        String frame = (String) android.getClass().getMethod("getFrameFromApp", int.class).invoke(android, 0);
        byte[] jpeg = Base64.decode(frame.substring(frame.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int brightness = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xff;
        JSONObject face = new JSONObject().put("width", bitmap.getWidth()).put("height", bitmap.getHeight()).put("brightness", brightness);
        for (String tag : new String[]{"AGE", "GENDER", "ATTENTION", "POSE", "AROUSAL_VALENCE", "FEATURES", "EMOTION", "DETECTOR", "WISH"}) {
            android.getClass().getMethod("onDataFromMphSdk", String.class, String.class).invoke(android, tag, face.toString());
        }
    }

    private static void answer(Object android, String method, JSONObject result) throws Exception {
        android.getClass().getMethod(method, String.class).invoke(android, result.toString());
    }
}
