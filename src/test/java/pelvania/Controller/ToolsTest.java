/*
 * The diagnostics and bitrate tests hand the troubleshooter's WebView to WebPages.troubleShooter
 * and read the results from observer callbacks. A missing options object or a denied microphone is
 * refused through onClientDiagnosisFailed. The facial expression tests join with camera and
 * microphone without publishing, enable face age, wait for EnxConstant.g_data, then hand the
 * analysis view to WebPages.faceAnalysis. The annotation test attaches a player view, drives its
 * toolbar with local broadcasts and draws into a bitmap canvas so ShadowCanvas records the
 * stroke's paint.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltetro.pelvania.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import pelvania.annotations.EnxAnnotationsView;
import pelvania.stubs.WebPages;

/**
 * Client diagnostics and bitrate, facial expressions, annotations.
 */
public class ToolsTest extends RoomTestBase {

    private void runTroubleShooterPage() throws Exception {
        // Idling first runs the posted work, so the static troubleShooter instance and its webView
        // read next are set.
        shadowOf(Looper.getMainLooper()).idle();
        WebPages.troubleShooter(EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter.webView);
    }

    @Test
    public void clientDiagnosticsAndBitrateReportThePagesResults() throws Exception {
        Calls calls = new Calls();
        EnxRtc rtc = new EnxRtc(activity);
        rtc.setEnxTroubleShooterObserver(calls.as(EnxTroubleShooterObserver.class));
        rtc.setEnxClientBitrateObserver(calls.as(EnxClientBitrateObserver.class));
        rtc.clientDiagnostics(json("{\"testNames\":[\"microphone\",\"camera\"],\"regionId\":[\"IN\"]}"));
        runTroubleShooterPage();
        // One status per requested test arrives, in testNames order, followed by a finish with
        // result 0.
        assertEquals("microphone", ((JSONObject) calls.await("onClientDiagnosisStatus")[0]).getString("test"));
        assertEquals("camera", ((JSONObject) calls.await("onClientDiagnosisStatus")[0]).getString("test"));
        assertEquals(0, ((JSONObject) calls.await("onClientDiagnosisFinished")[0]).getInt("result"));
        // A further idle clears the static instance and removes its fragment, so the later bitrate
        // run starts without leftovers.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        rtc.clientBitrate(json("{\"bitrate\":800}"));
        runTroubleShooterPage();
        // A requested bitrate of 800 yields an intermediate status at 400 and a final report at
        // 800.
        assertEquals(400, ((JSONObject) calls.await("onClientBitrateStatus")[0]).getInt("bitrate"));
        assertEquals(800, ((JSONObject) calls.await("onClientBitrateFinished")[0]).getInt("bitrate"));
    }

    @Test
    public void diagnosticsAreRefusedWithoutTheMicrophoneOrOptions() throws Exception {
        Calls calls = new Calls();
        EnxRtc rtc = new EnxRtc(activity);
        rtc.setEnxTroubleShooterObserver(calls.as(EnxTroubleShooterObserver.class));
        // Null options are refused while permissions are still granted. With options present and
        // RECORD_AUDIO denied, the refusal names the microphone.
        rtc.clientDiagnostics(null);
        assertEquals("No required parameter provided", ((JSONObject) calls.await("onClientDiagnosisFailed")[0]).getString("msg"));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        rtc.clientDiagnostics(new JSONObject());
        assertEquals("Microphone Access denied", ((JSONObject) calls.await("onClientDiagnosisFailed")[0]).getString("msg"));
    }

    private EnxStream joinWithCamera(Calls calls, JSONObject settings) {
        EnxRtc rtc = new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class));
        // Unlike publish in the base class, this requests no data channel and never publishes the
        // stream.
        EnxStream stream = rtc.joinRoom(server.token("room1", "moderator", "Alice", settings), json("{\"audio\":true,\"video\":true}"), new JSONObject(), null);
        calls.await("onRoomConnected");
        return stream;
    }

    @Test
    public void facialExpressionsOfTheEnabledFeaturesReachTheApp() throws Exception {
        Calls calls = new Calls();
        EnxStream stream = joinWithCamera(calls, null);
        stream.setEnxFacialExpressionObserver(calls.as(EnxFacialExpressionObserver.class), activity);
        stream.enableFaceAge(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The loop polls EnxConstant.g_data every 20 ms for up to 5 s. It ends either way, so a
        // timeout shows up as a later failure.
        for (long end = System.currentTimeMillis() + 5000; EnxConstant.g_data == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        WebPages.faceAnalysis(stream.enxRoom.getFacialExpressionView());
        // onFaceAgeData's second argument is a JSON string. Only age was enabled, so no gender
        // callback is recorded.
        assertTrue(new JSONObject((String) calls.await("onFaceAgeData")[1]).has("brightness"));
        assertFalse(calls.has("onFaceGenderData"));

        stream.enableFaceAge(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Disabling face age and idling removes the facial expression view.
        assertNull(stream.enxRoom.getFacialExpressionView());
    }

    @Test
    public void facialExpressionsNeedTheSubscription() {
        Calls calls = new Calls();
        EnxStream stream = joinWithCamera(calls, json("{\"subscription\":{\"audio_video\":true,\"morphcast\":false}}"));
        stream.enableFaceAge(true);
        // With morphcast false in the subscription, enabling face age fails with result 1170 and
        // no view is created.
        assertEquals(1170, ((JSONObject) calls.await("onEventError")[0]).optInt("result"));
        assertNull(stream.enxRoom.getFacialExpressionView());
    }

    private void toolbar(Intent intent) {
        // The player toolbar listens for the enx-player-view-toolbar action, and methodsName
        // selects the handler. LocalBroadcastManager delivers through the main looper, hence the
        // idle.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent.setAction("enx-player-view-toolbar"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void annotationStrokesAreDrawnInTheChosenColour() {
        Calls calls = new Calls();
        EnxStream stream = joinWithCamera(calls, null);
        EnxPlayerView playerView = new EnxPlayerView(activity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, false);
        stream.attachRenderer(playerView);
        stream.enxRoom.startAnnotation(stream);
        shadowOf(Looper.getMainLooper()).idle();
        EnxAnnotationsView annotations = null;
        // The overlay is found by scanning the player view's children after the idle that follows
        // startAnnotation.
        for (int i = 0; i < playerView.getChildCount(); i++) {
            if (playerView.getChildAt(i) instanceof EnxAnnotationsView)
                annotations = (EnxAnnotationsView) playerView.getChildAt(i);
        }
        assertNotNull(annotations);

        toolbar(new Intent().putExtra("methodsName", "colorSelected").putExtra("color", Color.BLUE));
        long now = SystemClock.uptimeMillis();
        // A down at 10,10 and a move to 50,60 form one stroke. Drawing it into a 100 by 100 bitmap
        // records exactly one path, painted blue.
        annotations.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        annotations.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 60, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        annotations.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        assertEquals(1, drawn.getPathPaintHistoryCount());
        assertEquals(Color.BLUE, drawn.getDrawnPathPaint(0).getColor());

        // itemSelected with the play id and selected true pauses the surface renderer.
        toolbar(new Intent().putExtra("methodsName", "itemSelected").putExtra("id", R.id.play).putExtra("selected", true));
        assertTrue(playerView.getSurfaceViewRenderer().isPaused());

        stream.enxRoom.stopAnnotation(stream);
        shadowOf(Looper.getMainLooper()).idle();
        // After stopAnnotation and an idle, indexOfChild returns -1, showing that the overlay was
        // removed.
        assertEquals(-1, playerView.indexOfChild(annotations));
    }
}
