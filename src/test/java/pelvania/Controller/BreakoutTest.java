/*
 * Drives breakout and aside rooms end to end through joined clients. A moderator creates a
 * breakout room and invites, and the participant joins it and publishes there. The moderator
 * pauses and resumes the room, and disconnecting the participant tears it down. Each step waits on
 * the recording observers from Calls, so the assertions follow the order in which callbacks
 * arrive.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Breakout rooms and the aside room.
 */
public class BreakoutTest extends RoomTestBase {

    /**
     * Media settings for joining or creating a local stream, with audio and video on.
     */
    private static final String MEDIA = "{\"audio\":true,\"video\":true}";

    @Test
    public void anInvitedParticipantJoinsABreakoutRoomAndPublishesThere() throws Exception {
        Calls alice = new Calls();
        Calls bob = new Calls();
        EnxRoom moderator = join(alice, "moderator", "Alice", null);
        EnxRoom participant = join(bob, "participant", "Bob", null);
        moderator.setBreakoutRoomObserver(alice.as(EnxBreakoutRoomObserver.class));
        participant.setBreakoutRoomObserver(bob.as(EnxBreakoutRoomObserver.class));

        // Asks for one room for two participants. The acknowledgement carries the new room id in
        // msg.rooms, and Bob's invitation must repeat that id.
        moderator.requestForCreateAndInviteBreakOutRoom(json("{\"participants\":2,\"rooms\":1}"));
        String id = ((JSONObject) alice.await("onAckCreateAndInviteBreakOutRoom")[0]).getJSONObject("msg").getJSONArray("rooms").getString(0);
        assertEquals(id, ((JSONObject) bob.await("onInvitationForBreakoutRoom")[0]).getString("room_id"));

        participant.requestForJoinBreakOutRoom(json("{\"room_id\":\"" + id + "\"}"), json(MEDIA));
        // The breakout connection is a separate EnxRoom. Its client id is issued for the breakout
        // room id, while participant keeps the main-room id that the moderator receives in
        // onUserJoinedBreakoutRoom.
        EnxRoom breakout = (EnxRoom) bob.await("onConnectedBreakoutRoom")[0];
        assertEquals(server.clientId(id, "Bob"), breakout.getClientId());
        assertEquals(participant.getClientId(), ((JSONObject) alice.await("onUserJoinedBreakoutRoom")[1]).getString("clientId"));
        // Joining with media publishes without a further call.
        EnxStream published = (EnxStream) bob.await("onPublishedStream")[0];
        // The published stream belongs to the breakout room, not the main one.
        assertSame(breakout, published.enxRoom);
        moderator.setRemoteStreamMediaObserver(alice.as(EnxRemoteStreamMediaObserver.class));
        moderator.requestForPause(json("{\"room_id\":\"" + id + "\"}"));
        alice.await("onAckPause");
        moderator.requestForResume(json("{\"room_id\":\"" + id + "\"}"));
        alice.await("onAckResume");

        // Disconnecting the main room also closes the breakout connection, and the moderator is
        // told that the room with this id is destroyed.
        participant.disconnect();
        bob.await("onDisconnectedBreakoutRoom");
        assertEquals(id, ((JSONObject) alice.await("onDestroyedBreakoutRoom")[0]).getString("room_id"));
    }

    @Test
    public void joiningAnUnknownBreakoutRoomIsRefused() throws Exception {
        Calls calls = new Calls();
        EnxRoom room = join(calls, "participant", "Bob", null);
        room.setBreakoutRoomObserver(calls.as(EnxBreakoutRoomObserver.class));
        // This id was never returned by a creation, so the join fails with result 1724 rather than
        // connecting.
        room.requestForJoinBreakOutRoom(json("{\"room_id\":\"room1-bor-9\"}"), json(MEDIA));
        assertEquals(1724, ((JSONObject) calls.await("onFailedJoinBreakOutRoom")[0]).getInt("result"));
    }

    @Test
    public void theAsideRoomPublishesTheSameMediaWithoutASecondCapture() throws Exception {
        Calls calls = new Calls();
        EnxRoom room = join(calls, "moderator", "Alice", null);
        room.setAsideRoomObserver(calls.as(EnxAsideRoomObserver.class));
        // Before any local stream is published, the aside room request fails with result 5084.
        room.createTokenForAsideRoom("x");
        assertEquals(5084, ((JSONObject) calls.await("onFailedAsideRoom")[0]).getInt("result"));
        EnxStream local = room.initLocalStream(json(MEDIA));
        room.publish(local);
        calls.await("onPublishedStream");

        room.createTokenForAsideRoom("x");
        // After publishing, the same request succeeds, and the aside room gets its own client id
        // for room aside-x.
        EnxRoom aside = (EnxRoom) calls.await("onJoinedAsideRoom")[0];
        assertEquals(server.clientId("aside-x", "Alice"), aside.getClientId());
        EnxStream published = (EnxStream) calls.await("onPublishedStream")[0];
        assertSame(aside, published.enxRoom);
        // The aside stream reuses the local stream's media object, and the aside room has no video
        // capturer, so the camera is not captured a second time.
        assertSame(local.getMedia(), published.getMedia());
        assertNull(aside.mVideoCapturer);

        // Disconnecting the main room also disconnects the aside room.
        room.disconnect();
        calls.await("onDisconnectedAsideRoom");
    }
}
