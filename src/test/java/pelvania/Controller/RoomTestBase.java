package pelvania.Controller;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelvania.stubs.SignalingServer;

/**
 * Each test gets the stand-in server and an activity with camera and microphone granted; join
 * connects an EnxRtc to the server and returns the connected room.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RoomTestBase {

    protected SignalingServer server;
    protected FragmentActivity activity;

    @Before
    public void startServer() {
        server = new SignalingServer();
        server.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected EnxRoom join(Calls calls, String role, String name, JSONObject settings) {
        EnxRtc rtc = new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class));
        rtc.joinRoom(server.token("room1", role, name, settings), null, new JSONObject(), null);
        return (EnxRoom) calls.await("onRoomConnected")[0];
    }

    protected static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
