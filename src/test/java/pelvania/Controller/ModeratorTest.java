/*
 * Runs moderator controls end to end between a moderator client and participant clients:
 * recording, floor control, room mute, role switching, locking, extension, dropping and
 * destroying, the lobby, dial-out and talker counts. JUnit makes a new instance for each test
 * method, so mc and pc start empty in every test and no await sees another test's calls. Each step
 * awaits the acknowledgement on the requester's side and the notice on the other side, in the
 * order they are expected.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Moderator and room controls; mc records the moderator's room, pc the participant's.
 */
public class ModeratorTest extends RoomTestBase {

    private final Calls mc = new Calls();
    private final Calls pc = new Calls();

    @Test
    public void recording() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        join(pc, "participant", "Bob", null);
        mod.startRecording();
        // The moderator gets both the acknowledgement of its own request and the room-record-on
        // notice that the participant also receives.
        assertEquals(0, info(mc, "startRecord").getInt("result"));
        assertEquals(mod.getClientId(), info(pc, "room-record-on").getString("moderatorId"));
        info(mc, "room-record-on");
        mod.stopRecording();
        assertEquals(0, info(mc, "stopRecord").getInt("result"));
        info(pc, "room-record-off");
    }

    @Test
    public void floorControl() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        EnxRoom par = join(pc, "participant", "Bob", null);
        mod.setChairControlObserver(mc.as(EnxChairControlObserver.class));
        par.setChairControlObserver(pc.as(EnxChairControlObserver.class));
        // The participant asks for the floor for itself, and the moderator sees the request with
        // that client id.
        par.processFloorRequest("requestFloor", par.getClientId());
        pc.await("onFloorRequested");
        assertEquals(par.getClientId(), arg(mc.await("onFloorRequestReceived")).getString("clientId"));
        mod.processFloorRequest("grantFloor", par.getClientId());
        assertEquals("grantFloor", arg(mc.await("onProcessFloorRequested")).getString("request"));
        assertEquals(mod.getClientId(), arg(pc.await("onGrantedFloorRequest")).getString("moderatorId"));
        mod.inviteToFloorRequest(par.getClientId());
        mc.await("onACKInviteToFloorRequested");
        pc.await("onInvitedForFloorAccess");
    }

    @Test
    public void muteTheRoom() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        EnxStream local = publish(pc, "participant", "Bob");
        mod.muteAll();
        assertEquals(0, info(mc, "muteAll").getInt("result"));
        assertEquals("Audio Off", arg(pc.await("onAudioEvent")).getString("msg"));
        // Muting the room empties the participant's audio tracks, and unmuting restores exactly
        // one.
        assertTrue(local.getMedia().audioTracks.isEmpty());
        info(pc, "room-muted");
        mod.unMuteAll();
        assertEquals(0, info(mc, "unMuteAll").getInt("result"));
        assertEquals("Audio On", arg(pc.await("onAudioEvent")).getString("msg"));
        assertEquals(1, local.getMedia().audioTracks.size());
        info(pc, "room-unmuted");

        // a participant the moderator muted on his own stays muted through the room's unmute
        local.setMuteAudioStreamObserver(pc.as(EnxMuteAudioStreamObserver.class));
        // A hard mute pushed for this client, naming the moderator.
        server.push(local.enxRoom.getClientId(), "hardmute-user-audio", json("{\"moderatorId\":\"" + mod.getClientId() + "\"}"));
        pc.await("onReceivedHardMuteAudio");
        // The same room mute and unmute cycle as above; only the hard mute before it differs.
        mod.muteAll();
        info(pc, "room-muted");
        mod.unMuteAll();
        info(pc, "room-unmuted");
        assertTrue(local.getMedia().audioTracks.isEmpty());
    }

    @Test
    public void roles() throws Exception {
        EnxRoom alice = join(mc, "moderator", "Alice", null);
        EnxRoom bob = join(pc, "participant", "Bob", null);
        alice.setSwitchRoleObserver(mc.as(EnxSwitchRoleObserver.class));
        bob.setSwitchRoleObserver(pc.as(EnxSwitchRoleObserver.class));
        // One switch swaps the roles: Alice becomes participant and Bob moderator, and both are
        // told.
        alice.switchUserRole(bob.getClientId());
        mc.await("onSwitchedUserRole");
        assertEquals("participant", arg(mc.await("onUserRoleChanged")).getString("role"));
        assertEquals("moderator", arg(pc.await("onUserRoleChanged")).getString("role"));
        assertEquals("participant", alice.getRole());
        assertEquals("moderator", bob.getRole());

        // Addressed by Alice's client id. Request, cancel, deny and accept each give an
        // acknowledgement to the sender and a notice to the other side.
        JSONObject user = json("{\"clientId\":\"" + alice.getClientId() + "\"}");
        alice.requestUserRoleChange(user, "request");
        mc.await("onAckUserRoleChangeRequest");
        pc.await("onUserRoleChangeRequest");
        alice.cancelUserRoleChangeRequest("cancel");
        mc.await("onAckUserRoleChangeCanceRequest");
        pc.await("onUserRoleChangeCancel");
        bob.denyUserRoleChange(user, "deny");
        pc.await("onAckDenyUserRoleChange");
        mc.await("onUserRoleChangeDenied");
        // Accepting after an earlier deny still completes the change: Alice is moderator again and
        // receives onUserRoleChanged.
        bob.acceptUserRoleChange(user, "accept");
        pc.await("onAckAcceptUserRoleChange");
        mc.await("onUserRoleChangeAccepted");
        mc.await("onUserRoleChanged");
        assertEquals("moderator", alice.getRole());

        // Switching by a list of ids leaves Bob as moderator.
        alice.switchUsersRole(new JSONArray().put(bob.getClientId()));
        mc.await("onSwitchedUserRole");
        pc.await("onUserRoleChanged");
        pc.await("onUserRoleChanged");
        assertEquals("moderator", bob.getRole());
    }

    @Test
    public void roomManagement() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        EnxRoom par = join(pc, "participant", "Bob", null);
        // While the room is locked, a new join fails with result 4110; after unlocking, Carol
        // joins.
        mod.lockRoom(true);
        assertTrue(info(mc, "lockRoom").getBoolean("locked"));
        assertEquals("room-locked", info(pc, "roomManagementEvents").getString("type"));
        Calls late = new Calls();
        new EnxRtc(activity, late.as(EnxRoomObserver.class), late.as(EnxStreamObserver.class))
                .joinRoom(server.token("room1", "participant", "Carol", null), null, new JSONObject(), null);
        assertEquals(4110, arg(late.await("onRoomError")).getInt("result"));
        mod.lockRoom(false);
        assertFalse(info(mc, "unlockRoom").getBoolean("locked"));
        Calls cc = new Calls();
        join(cc, "participant", "Carol", null);

        mod.extendConferenceDuration();
        // The moderator's notice carries an extendedTime of 10, and the participant gets a
        // conference-extended event.
        assertEquals(10, arg(mc.await("onConferencessExtended")).getInt("extendedTime"));
        assertEquals("conference-extended", arg(pc.await("onConferencessExtended")).getString("type"));
        // A remaining-duration event pushed by the server reaches the participant with its
        // timeLeft.
        server.push(par.getClientId(), "roomManagementEvents", json("{\"type\":\"conference-remaining-duration\",\"timeLeft\":5}"));
        assertEquals(5, arg(pc.await("onConferenceRemainingDuration")).getInt("timeLeft"));

        // Drop takes a list of client ids, and Bob sees cause dropped. Destroy then disconnects
        // Carol, who is still in the room, with cause destroyed.
        mod.dropUser(json("{\"clientIds\":[\"" + par.getClientId() + "\"]}"));
        mc.await("onAckDropUser");
        assertEquals("dropped", arg(pc.await("onRoomDisConnected")).getString("cause"));
        mod.destroy();
        assertEquals(0, arg(mc.await("onAckDestroy")).getInt("result"));
        assertEquals("destroyed", arg(cc.await("onRoomDisConnected")).getString("cause"));
    }

    @Test
    public void lobby() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        // With a knock token the join ends in the lobby: onRoomAwaited fires instead of
        // onRoomConnected, and isLobby is true.
        EnxRoom bob = knock(pc, "Bob");
        assertTrue(bob.isLobby);
        String id = arg(mc.await("onUserAwaited")).getString("clientId");
        mod.approveAwaitedUser(id);
        assertEquals(id, arg(mc.await("onAckForApproveAwaitedUser")).getString("clientId"));
        // Approval connects the same EnxRoom object, which keeps the client id the moderator saw.
        assertSame(bob, pc.await("onRoomConnected")[0]);
        assertFalse(bob.isLobby);
        assertEquals(id, bob.getClientId());

        Calls cc = new Calls();
        knock(cc, "Carol");
        mod.denyAwaitedUser(arg(mc.await("onUserAwaited")).getString("clientId"));
        mc.await("onAckForDenyAwaitedUser");
        // Denial disconnects Carol's waiting room with cause denied.
        assertEquals("denied", arg(cc.await("onRoomDisConnected")).getString("cause"));
    }

    @Test
    public void dialOut() throws Exception {
        EnxRoom room = join(mc, "moderator", "Alice", null);
        room.setOutBoundCallObserver(mc.as(EnxOutBoundCallObserver.class));
        // Dial-out states arrive as successive onDialStateEvents calls: first a JSON with state
        // initiated, then INITIATED, then one that is not checked, then CONNECTED.
        room.makeOutboundCall("5551234", "5550000", new JSONObject());
        assertEquals("5551234", arg(mc.await("onOutBoundCallInitiated")).getString("number"));
        assertEquals("initiated", arg(mc.await("onDialStateEvents")).getString("state"));
        assertEquals(EnxRoom.EnxOutBoundCallState.INITIATED, mc.await("onDialStateEvents")[0]);
        mc.await("onDialStateEvents");
        assertEquals(EnxRoom.EnxOutBoundCallState.CONNECTED, mc.await("onDialStateEvents")[0]);
        room.sendDTMF("5551234", "12#");
        assertEquals("12#", arg(mc.await("onOutBoundCallSendDtmf")).getString("digits"));
        // Cancelling is acknowledged, then comes one unchecked state call, then DISCONNECTED.
        room.cancelMakeoutBondCall("5551234");
        mc.await("onOutBoundCallCancel");
        mc.await("onDialStateEvents");
        assertEquals(EnxRoom.EnxOutBoundCallState.DISCONNECTED, mc.await("onDialStateEvents")[0]);
    }

    @Test
    public void talkerCount() throws Exception {
        EnxRoom room = join(mc, "participant", "Bob", null);
        // The acknowledgement carries numTalkers 4, and getTalkerCount later reports
        // numVideoTalkers 3.
        room.setTalkerCount(4, 2, 3, true);
        assertEquals(4, info(mc, "setNumberOfTalker").getInt("numTalkers"));
        room.getTalkerCount();
        assertEquals(3, info(mc, "getNumberOfTalker").getInt("numVideoTalkers"));
        // getMaxTalkers reports numTalkers 12.
        room.getMaxTalkers(1);
        assertEquals(12, info(mc, "getMaxNumberOfTalker").getInt("numTalkers"));
    }

    /**
     * Joins with knock set and returns the room passed to onRoomAwaited, without waiting for a
     * connection.
     */
    private EnxRoom knock(Calls calls, String name) {
        new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class))
                .joinRoom(server.token("room1", "participant", name, json("{\"knock\":true}")), null, new JSONObject(), null);
        return (EnxRoom) calls.await("onRoomAwaited")[0];
    }

    /**
     * The first argument of a recorded call, cast to JSON.
     */
    static JSONObject arg(Object[] args) {
        return (JSONObject) args[0];
    }
}
