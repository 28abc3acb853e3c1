/*
 * Covers the client log file, the event logger, connectivity changes and socket reconnection. The
 * log and event tests change state held by the EnxUtilityManager singleton, so each restores it in
 * a finally block to keep later tests unaffected. The reconnect tests drop or stop the server and
 * follow the onEventInfo messages until the room reconnects or gives up.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;
import java.util.Set;

import pelvania.stubs.EventServer;
import pelvania.stubs.SignalingServer;

/**
 * Client logs, event logging, network changes and reconnect.
 */
public class LogsTest extends RoomTestBase {

    @Test
    public void theLogFileIsPosted() throws Exception {
        // Writing the log file needs the storage permission, granted on the shadowed application.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EnxUtilityManager.getInstance().enableLogs(true);
        try {
            Calls calls = new Calls();
            EnxRoom room = join(calls, "moderator", "Alice", null);
            EnxUtilityManager.getInstance().w("LogsTest", "a line for the server");
            EnxUtilityManager.getInstance().enableLogs(true); // enabling again keeps the file's lines
            EnxUtilityManager.getInstance().w("LogsTest", "another line");
            room.postClientLogs();
            // Waits for the event info that the log was posted, then reads the posted text from
            // the server's log of received events.
            info(calls, "event", "clientLogPosted");
            SignalingServer.Received posted = server.log().stream().filter(r -> r.event.equals("clientLogPosted")).findFirst().get();
            // Lines follow the ':W: :A: :tag: :message' layout, and both lines written before
            // posting must be present.
            assertTrue(posted.arg(1).toString().contains(":W: :A: :LogsTest: :a line for the server"));
            assertTrue(posted.arg(1).toString().contains(":W: :A: :LogsTest: :another line"));
        } finally {
            EnxUtilityManager.getInstance().enableLogs(false);
        }
    }

    @Test
    public void anEmptyLogIsNotPosted() {
        Calls calls = new Calls();
        EnxRoom room = join(calls, "moderator", "Alice", null);
        // With no output file, postClientLogs reports result 5083.
        ReflectionHelpers.setField(EnxUtilityManager.getInstance(), "outputFile", null); // logs never enabled
        room.postClientLogs();
        assertEquals(5083, ((JSONObject) calls.await("onEventError")[0]).optInt("result"));
        // Enabling gives a file that nothing has been written to, so posting is still refused with
        // 5083 and the server never receives clientLogPosted.
        EnxUtilityManager.getInstance().enableLogs(true);
        try {
            room.postClientLogs();
            assertEquals(5083, ((JSONObject) calls.await("onEventError")[0]).optInt("result"));
            assertFalse(server.log().stream().anyMatch(r -> r.event.equals("clientLogPosted")));
        } finally {
            EnxUtilityManager.getInstance().enableLogs(false);
        }
    }

    @Test
    public void eventsAreBufferedUntilTheLoggerTokenAndThenPosted() throws Exception {
        EventServer events = new EventServer();
        events.start();
        // Clearing the token and the buffer starts event logging from an empty state, with no
        // token yet.
        EnxUtilityManager.getInstance().setEventLoggerToken(null);
        EnxUtilityManager.getInstance().bufferStore.clear();
        try {
            Calls calls = new Calls();
            EnxRtc rtc = new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class));
            EnxStream stream = rtc.joinRoom(server.token("room1", "moderator", "Alice", null, events.url()),
                    json("{\"audio\":true,\"video\":false}"), new JSONObject(), null);
            EnxRoom room = (EnxRoom) calls.await("onRoomConnected")[0];
            // Threads alive at this point are excluded later, so the pool count includes only
            // threads started by the posts.
            Set<Thread> threads = Thread.getAllStackTraces().keySet();
            room.publish(stream);
            calls.await("onPublishedStream");
            stream.muteSelfAudio(true);
            calls.await("onAudioEvent");
            long deadline = System.currentTimeMillis() + 10000;
            // Polls for up to 10 seconds for two posts: the buffered batch and the single mute
            // event.
            while (events.posts().size() < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // Events raised before the token go out together as an array to /events; later events
            // go one at a time as an object to /event.
            EventServer.Post buffered = events.posts().get(0);
            assertEquals("/events", buffered.path);
            assertTrue(new JSONArray(buffered.body).toString().contains("event_socket_connect_success"));
            EventServer.Post single = events.posts().get(1);
            assertEquals("/event", single.path);
            assertEquals("event_mute_self_audio_success", new JSONObject(single.body).getJSONObject("eventMeta").getJSONObject("event").getString("name"));
            // The room also sent logClientEvents to the signalling server.
            assertTrue(server.received(room.getClientId()).contains("logClientEvents"));
            // each post's thread pool ends with it
            deadline = System.currentTimeMillis() + 5000;
            // Gives the post threads up to 5 seconds to end before asserting that none remain.
            while (poolThreadsBesides(threads) > 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals(0, poolThreadsBesides(threads));
        } finally {
            // Reinitialises the singleton's logger so later tests do not inherit this test's
            // logger state.
            EnxUtilityManager.getInstance().initLogger(null, activity);
            events.stop();
        }
    }

    private static long poolThreadsBesides(Set<Thread> threads) {
        // Counts new threads named like those from the Executors default thread factory,
        // pool-N-thread-M.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !threads.contains(t) && t.getName().matches("pool-\\d+-thread-\\d+")).count();
    }

    private static NetworkInfo network(int type, int subtype, String typeName) {
        // newInstance takes no type name, so mTypeName is set by reflection.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    @Test
    public void aNetworkChangeReachesTheApp() {
        Calls calls = new Calls();
        join(calls, "participant", "Bob", null);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi broadcast is handled when the looper idles. Because the first
        // onNotifyDeviceUpdate awaited is 4G, that broadcast produced no such call.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, "WIFI"));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE"));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A mobile network with LTE subtype is reported as 4G.
        assertEquals("4G", calls.await("onNotifyDeviceUpdate")[0]);
    }

    @Test
    public void aDroppedSocketReconnectsWithTheSameClient() {
        Calls calls = new Calls();
        EnxRoom room = join(calls, "participant", "Bob", null);
        String clientId = room.getClientId();
        // Dropping the socket on the server side starts reconnection, and its progress arrives as
        // onEventInfo messages.
        server.drop(clientId);
        info(calls, "msg", "Reconnecting");
        info(calls, "msg", "Reconnect Success");
        // The last token event the server received carries reconnectAttempt 1.
        Object token = server.log().stream().filter(r -> r.event.equals("token")).reduce((first, last) -> last).get().arg(0);
        assertEquals(1, ((Map<?, ?>) token).get("reconnectAttempt"));
        // The reconnect keeps the client id, and afterwards eventState no longer holds reconnect.
        assertEquals(clientId, room.getClientId());
        assertTrue(room.isConnected());
        assertFalse(room.eventState.has("reconnect"));
    }

    @Test
    public void reconnectingGivesUpWhenTheServerIsGone() {
        Calls calls = new Calls();
        EnxRtc rtc = new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class));
        // number_of_attempts sets how many reconnect attempts are allowed, here 2.
        rtc.joinRoom(server.token("room1", "participant", "Bob", null), null, json("{\"number_of_attempts\":2}"), null);
        EnxRoom room = (EnxRoom) calls.await("onRoomConnected")[0];
        server.stop();
        assertEquals(1163, ((JSONObject) calls.await("onRoomError")[0]).optInt("result"));
        // Nothing but two onEventInfo calls arrives between connecting and the error.
        assertEquals(" onRoomConnected onEventInfo onEventInfo onRoomError ", calls.names());
        assertFalse(room.isConnected());
        assertFalse(room.eventState.has("reconnect"));
    }
}
