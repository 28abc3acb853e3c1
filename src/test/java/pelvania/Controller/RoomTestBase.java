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
        // A new server and activity for each test; stopServer ends the server, so no state carries
        // into the next test.
        server = new SignalingServer();
        server.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Granted before any join or diagnostics run; ToolsTest revokes RECORD_AUDIO to reach the
        // "Microphone Access denied" path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected EnxRoom join(Calls calls, String role, String name, JSONObject settings) {
        EnxRtc rtc = new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class));
        // Null local-stream options: the client joins without a local stream. The room comes back
        // as the first argument of onRoomConnected.
        rtc.joinRoom(server.token("room1", role, name, settings), null, new JSONObject(), null);
        return (EnxRoom) calls.await("onRoomConnected")[0];
    }

    /** Joins with camera and microphone, publishes and returns the local stream (its room in enxRoom). */
    protected EnxStream publish(Calls calls, String role, String name) {
        EnxRtc rtc = new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class));
        // With options, joinRoom returns the local stream, and enxRoom gives that stream's room.
        EnxStream stream = rtc.joinRoom(server.token("room1", role, name, null), json("{\"audio\":true,\"video\":true,\"data\":true}"), new JSONObject(), null);
        calls.await("onRoomConnected");
        // Publishes only after onRoomConnected has arrived.
        stream.enxRoom.publish(stream);
        calls.await("onPublishedStream");
        return stream;
    }

    /** The next onEventInfo whose key holds that value. */
    protected static JSONObject info(Calls calls, String key, String value) {
        JSONObject info;
        // Every onEventInfo whose key does not match is used up and dropped, so a later await
        // cannot see it.
        do {
            info = (JSONObject) calls.await("onEventInfo")[0];
        } while (!value.equals(info.optString(key)));
        return info;
    }

    /** The next onEventInfo for that event. */
    protected static JSONObject info(Calls calls, String event) {
        return info(calls, "event", event);
    }

    protected static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            // Turns a malformed JSON literal into a test failure, so callers need no checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
