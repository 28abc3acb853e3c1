/*
 * Each test joins a moderator and a participant to the same room through the base class and
 * attaches the service observer under test to both rooms. It then drives one service and awaits
 * the resulting callbacks in order. Acknowledgements are awaited on the caller's recorder and
 * broadcasts on the other side's, so each assertion ties a callback to the client that should
 * receive it. Several tests end with server.push, which sends an event straight to one client id,
 * to check how the room dispatches events that no local call triggered.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pelvania.Controller.ModeratorTest.arg;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/**
 * Room services; mc records the moderator's room, pc the participant's.
 */
public class ServicesTest extends RoomTestBase {

    /**
     * JUnit builds a new test instance for every test method, so both recorders start empty each
     * time and no callbacks carry over between tests.
     */
    private final Calls mc = new Calls();
    private final Calls pc = new Calls();

    @Test
    public void liveStreaming() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        EnxRoom par = join(pc, "participant", "Bob", null);
        mod.setLiveStreamingObserver(mc.as(EnxLiveStreamingObserver.class));
        par.setLiveStreamingObserver(pc.as(EnxLiveStreamingObserver.class));
        // The moderator's acknowledgement is checked for result 0 before the participant's
        // broadcast is awaited, so a refused start fails at the acknowledgement.
        mod.startStreaming(json("{\"rtmpDetails\":{\"url\":\"rtmp://127.0.0.1/live\"}}"));
        assertEquals(0, arg(mc.await("onAckStartStreaming")).getInt("result"));
        mc.await("onStreamingStarted");
        // The participant learns of the start only as a broadcast, and its type field must read
        // streaming-started.
        assertEquals("streaming-started", arg(pc.await("onStreamingStarted")).getString("type"));
        mod.stopStreaming(new JSONObject());
        assertEquals(0, arg(mc.await("onAckStopStreaming")).getInt("result"));
        pc.await("onStreamingStopped");
        // The pushed HLS status has no live streaming observer method here. It surfaces through
        // onEventInfo, and info() skips other onEventInfo calls until one has this event name.
        server.push(par.getClientId(), "onHlsStreamingNotification", json("{\"status\":\"started\"}"));
        assertEquals("started", info(pc, "onHlsStreamingNotification").getString("status"));
    }

    @Test
    public void liveRecording() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        EnxRoom par = join(pc, "participant", "Bob", null);
        mod.setLiveRecordingObserver(mc.as(EnxLiveRecordingObserver.class));
        par.setLiveRecordingObserver(pc.as(EnxLiveRecordingObserver.class));
        // Recording starts with empty options. The moderator gets the acknowledgement and the
        // participant gets the room-wide on notice.
        mod.startLiveRecording(new JSONObject());
        assertEquals(0, arg(mc.await("onACKStartLiveRecording")).getInt("result"));
        pc.await("onRoomLiveRecordingOn");
        mod.stopLiveRecording();
        assertEquals(0, arg(mc.await("onACKStopLiveRecording")).getInt("result"));
        pc.await("onRoomLiveRecordingOff");
        // Pushing the raw room-live-recording-on event with a chosen moderatorId shows that the
        // event reaches onRoomLiveRecordingOn with that field intact, without any moderator call.
        server.push(par.getClientId(), "room-live-recording-on", json("{\"moderatorId\":\"m\"}"));
        assertEquals("m", arg(pc.await("onRoomLiveRecordingOn")).getString("moderatorId"));
    }

    @Test
    public void transcription() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        EnxRoom par = join(pc, "participant", "Bob", null);
        mod.setTranscriptionObserver(mc.as(EnxTranscriptionObserver.class));
        par.setTranscriptionObserver(pc.as(EnxTranscriptionObserver.class));
        mod.startLiveTranscription(new JSONObject());
        mc.await("onACKStartLiveTranscription");
        // The room-wide start names its starter, compared with the moderator's own client id.
        assertEquals(mod.getClientId(), arg(pc.await("onRoomTranscriptionOn")).getString("moderatorId"));
        // The same start method, called by a participant with enable true, subscribes only that
        // participant. The separate subscribe acknowledgement and onSelfTranscriptionOn show this.
        par.startLiveTranscription(json("{\"enable\":true}"));
        pc.await("onACKSubscribeForLiveTranscription");
        assertEquals(par.getClientId(), arg(pc.await("onSelfTranscriptionOn")).getString("clientId"));
        mod.stopLiveTranscription();
        mc.await("onACKStopLiveTranscription");
        pc.await("onRoomTranscriptionOff");
        // Pushed transcription text reaches onTranscriptionEvents with its text field unchanged.
        server.push(par.getClientId(), "transcription-events", json("{\"text\":\"hello\"}"));
        assertEquals("hello", arg(pc.await("onTranscriptionEvents")).getString("text"));
    }

    @Test
    public void customData() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        EnxRoom par = join(pc, "participant", "Bob", null);
        mod.setCustomDataStorageObserver(mc.as(EnxCustomDataStorageObserver.class));
        par.setCustomDataStorageObserver(pc.as(EnxCustomDataStorageObserver.class));
        // The first argument is empty options and the second is the data. The participant's
        // onCustomDataSaved carries a equal to 1.
        mod.saveCustomData(new JSONObject(), json("{\"a\":1}"));
        assertEquals(1, arg(pc.await("onCustomDataSaved")).getJSONObject("data").getInt("a"));
        // After the participant sets b to 2, its own acknowledgement still reports a as 1 and the
        // moderator's update reports b as 2. The stored data therefore holds both keys, which
        // getCustomData then confirms.
        par.setCustomData(json("{\"b\":2}"));
        assertEquals(1, arg(pc.await("onACKCustomDataUpdated")).getJSONObject("data").getInt("a"));
        assertEquals(2, arg(mc.await("onCustomDataUpdated")).getJSONObject("data").getInt("b"));
        mod.getCustomData(new JSONObject());
        JSONObject data = arg(mc.await("onGetCustomData")).getJSONObject("data");
        assertEquals(1, data.getInt("a"));
        assertEquals(2, data.getInt("b"));
    }

    @Test
    public void pagedVideo() throws Exception {
        // Alice publishes before Bob joins, so the first paged layout holds exactly one stream.
        EnxStream published = publish(mc, "moderator", "Alice");
        EnxRoom par = join(pc, "participant", "Bob", null);
        par.setPageTalkerOptionsObserver(pc.as(EnxPageTalkerOptionsObserver.class));
        par.pageTalket(json("{\"req\":\"subscribePagedLayout\"}"));
        pc.await("onACKSubscribePageVideo");
        // The page list arrives as a list of EnxStream objects; index 0 is Alice's published
        // stream, matched by id.
        List<?> streams = (List<?>) pc.await("onPageTalkerList")[0];
        assertEquals(1, streams.size());
        EnxStream paged = (EnxStream) streams.get(0);
        assertEquals(published.getId(), paged.getId());
        // assertSame shows that onStreamAdded delivered the very object that sits in the page
        // list.
        assertSame(pc.await("onStreamAdded")[0], paged);
        // Stream 2001 is announced before the layout update that names it, so the update's
        // streamId can be matched to a known stream.
        server.push(par.getClientId(), "onAddStream", json("{\"id\":\"2001\",\"audio\":true}"));
        server.push(par.getClientId(), "paged-layout-updated", json("{\"streams\":[{\"streamId\":\"2001\"}]}"));
        Thread.sleep(200); // both events in before the UI thread runs
        // The second page list starts with 2001, taken from the pushed layout's streams array.
        assertEquals("2001", ((EnxStream) ((List<?>) pc.await("onPageTalkerList")[0]).get(0)).getId());
        par.pageTalket(json("{\"req\":\"unsubscribePagedLayout\"}"));
        pc.await("onACKUnsubscribePageVideo");
        // After leaving the paged layout, the earlier paged stream can still be subscribed
        // normally, and it then carries one audio track.
        par.subscribe(paged);
        pc.await("onSubscribedStream");
        assertEquals(1, paged.getMedia().audioTracks.size());
        par.pageTalket(json("{\"req\":\"nextPage\"}"));
        // The layout now holds a single stream, so nextPage yields an empty list.
        assertTrue(((List<?>) pc.await("onPageTalkerList")[0]).isEmpty());
    }

    @Test
    public void roomMode() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        EnxRoom par = join(pc, "participant", "Bob", null);
        mod.setSwitchRoomObserver(mc.as(EnxSwitchRoomObserver.class));
        par.setSwitchRoomObserver(pc.as(EnxSwitchRoomObserver.class));
        mod.switchRoomMode("lecture");
        // The moderator's acknowledgement and the participant's broadcast both carry the new mode,
        // lecture.
        assertEquals("lecture", arg(mc.await("onAckSwitchedRoom")).getString("mode"));
        assertEquals("lecture", arg(pc.await("onRoomModeSwitched")).getString("mode"));
        par.enableStats("1001", true);
        // Stats for stream 1001 are reported back through onEventInfo with event
        // subscribeStreamStatsForClient and the same streamId.
        assertEquals("1001", info(pc, "subscribeStreamStatsForClient").get("streamId"));
    }

    @Test
    public void layout() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        EnxRoom par = join(pc, "participant", "Bob", null);
        mod.setUpdateLayoutObserver(mc.as(EnxUpdateLayoutObserver.class));
        par.setUpdateLayoutObserver(pc.as(EnxUpdateLayoutObserver.class));
        mod.sendUpdateLoyout(json("{\"layout\":\"grid\"}"));
        assertEquals(0, arg(mc.await("onACKUpdateLayout")).getInt("result"));
        // The layout sent by the moderator reaches the participant's onLayoutupdated with the same
        // layout value, grid.
        assertEquals("grid", arg(pc.await("onLayoutupdated")).getString("layout"));
    }

    @Test
    public void advancedOptions() throws Exception {
        // The four-argument constructor registers the advanced options observer at construction,
        // with no setter on the room.
        new EnxRtc(activity, mc.as(EnxRoomObserver.class), mc.as(EnxStreamObserver.class), mc.as(EnxAdvancedOptionsObserver.class))
                .joinRoom(server.token("room1", "participant", "Bob", null), null, new JSONObject(), null);
        EnxRoom room = (EnxRoom) mc.await("onRoomConnected")[0];
        room.setAdvanceOption(json("{\"id\":\"battery_updates\",\"enable\":true}"));
        // Options come back as an array; index 0 is the option just set.
        JSONObject option = arg(mc.await("onAdvancedOptionsUpdate")).getJSONArray("options").getJSONObject(0);
        assertEquals("battery_updates", option.getString("id"));
        // setVideoResolutionChange is stored as option notify-video-resolution-change, which
        // getVideoResolutionChange reads back as enabled.
        room.setVideoResolutionChange(true);
        mc.await("onAdvancedOptionsUpdate");
        room.getVideoResolutionChange();
        option = arg(mc.await("onGetAdvancedOptions")).getJSONArray("options").getJSONObject(0);
        assertEquals("notify-video-resolution-change", option.getString("id"));
        assertTrue(option.getBoolean("enable"));
        // A pushed genericEvents payload reaches the same onAdvancedOptionsUpdate callback, told
        // apart by its type field rather than an options array.
        server.push(room.getClientId(), "genericEvents", json("{\"type\":\"battery\"}"));
        assertEquals("battery", arg(mc.await("onAdvancedOptionsUpdate")).getString("type"));
    }

    @Test
    public void sharingControl() throws Exception {
        EnxRoom mod = join(mc, "moderator", "Alice", null);
        EnxRoom par = join(pc, "participant", "Bob", null);
        mod.setPermissionObserver(mc.as(EnxPermissionObserver.class));
        // The moderator's permission observer gets the acknowledgement with result 0. The
        // participant has no permission observer and sees the stop only as onEventInfo stopSharing
        // naming the moderator.
        mod.stopAllSharing(mod.getClientId());
        assertEquals(0, arg(mc.await("onStopAllSharingACK")).getInt("result"));
        assertEquals(mod.getClientId(), info(pc, "stopSharing").getString("moderatorId"));
        // The override's result reaches the caller as screenShareOverRide, and the moderator gets
        // a shareOverride event with the overriding client id.
        par.overrideScreenSharing(par.getClientId());
        assertEquals(0, info(pc, "screenShareOverRide").getInt("result"));
        assertEquals(par.getClientId(), info(mc, "shareOverride").getString("clientId"));
        // A req-permission share state on the moderator, who has a permission observer, goes to
        // onSharePermissionRequested.
        server.push(mod.getClientId(), "shareStateEvents", json("{\"type\":\"req-permission\",\"clientId\":\"c\"}"));
        assertEquals("c", arg(mc.await("onSharePermissionRequested")).getString("clientId"));
        // On the participant, with no permission observer, a new-type share state comes through
        // onEventInfo under event shareStateEvents.
        server.push(par.getClientId(), "shareStateEvents", json("{\"type\":\"new-type\"}"));
        assertEquals("new-type", info(pc, "shareStateEvents").getString("type"));
        // shareStarted and canvasStarted reach the moderator through onEventInfo even though a
        // permission observer is set.
        server.push(mod.getClientId(), "shareStarted", json("{\"clientId\":\"c\"}"));
        info(mc, "shareStarted");
        server.push(mod.getClientId(), "canvasStarted", json("{\"clientId\":\"c\"}"));
        info(mc, "canvasStarted");
    }
}
