/*
 * Checks the join and leave lifecycle: identity after joining, refusal of a malformed token, a
 * single error when the host never answers, and a disconnect pushed by the server. Each case
 * builds its own recording observers and waits on their callbacks.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Join and leave a room.
 */
public class JoinTest extends RoomTestBase {

    @Test
    public void joinsWithTheServersIdentityAndLeaves() throws Exception {
        Calls calls = new Calls();
        EnxRoom room = join(calls, "moderator", "Alice", null);
        assertEquals("room1", room.getRoomId());
        assertEquals("moderator", room.getRole());
        assertEquals("Alice", room.getClientName());
        // The client id is issued by the server, so the expected value is asked of the server for
        // Alice in room1.
        assertEquals(server.clientId("room1", "Alice"), room.getClientId());
        assertTrue(room.isConnected());

        room.disconnect();
        calls.await("onRoomDisConnected");
        assertFalse(room.isConnected());
    }

    @Test
    public void aTokenThatIsNotValidIsRefused() throws Exception {
        Calls calls = new Calls();
        // A string that is not a valid token ends in onRoomError with result 1161.
        new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class))
                .joinRoom("not a token", null, new JSONObject(), null);
        JSONObject error = (JSONObject) calls.await("onRoomError")[0];
        assertEquals(1161, error.getInt("result"));
    }

    @Test
    public void aJoinThatTimesOutIsRefusedOnce() throws Exception {
        // A listening socket with a backlog of 1 that never accepts or replies, so the join can
        // only time out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The token is Base64-encoded JSON; rewriting only its host points the client at the
            // silent socket.
            JSONObject token = new JSONObject(new String(Base64.decode(server.token("room1", "participant", "Bob", null), Base64.DEFAULT)));
            token.put("host", "127.0.0.1:" + silent.getLocalPort());
            Calls calls = new Calls();
            new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class))
                    .joinRoom(Base64.encodeToString(token.toString().getBytes(), Base64.NO_WRAP), null, new JSONObject(), null);
            calls.await("onRoomError");
            // Waits past the first error so that a second callback, from a retry or a late
            // timeout, would appear in names.
            Thread.sleep(200);
            // Exactly one callback was recorded in total.
            assertEquals(" onRoomError ", calls.names());
        }
    }

    @Test
    public void theServerEndsTheRoom() throws Exception {
        Calls calls = new Calls();
        EnxRoom room = join(calls, "participant", "Bob", null);
        // A room-disconnected event pushed by the server surfaces as onRoomDisConnected with the
        // same cause.
        server.push(room.getClientId(), "room-disconnected", json("{\"cause\":\"dropped\"}"));
        JSONObject info = (JSONObject) calls.await("onRoomDisConnected")[0];
        assertEquals("dropped", info.getString("cause"));
    }
}
