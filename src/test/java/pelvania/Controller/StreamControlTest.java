/*
 * Each test publishes real local streams through the base class helper, acts on an EnxStream or
 * its room, and then checks three results. These are the callback on the acting side, the local
 * media state (audio track list, capturer running) and the broadcast seen by the other client.
 * Self video mute is applied by a delayed task on the main looper, so those steps idle the looper
 * before the capturer is checked. Refused operations are told apart by the numeric result in
 * onEventError.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/**
 * Self mute, moderator mute, data and chat, camera and capture, on published local streams.
 */
public class StreamControlTest extends RoomTestBase {

    /** Runs the main looper past EnxStream's 500 ms video toggle. */
    private static void afterVideoToggle() {
        // Under Robolectric the main looper runs posted tasks only when idled, and 600 ms clears
        // the 500 ms delay with margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String msg(Object[] args) {
        // optString avoids a JSONException when msg is missing, so a missing field shows up as a
        // failed comparison.
        return ((JSONObject) args[0]).optString("msg");
    }

    @Test
    public void selfMuteReachesTheAppAndTheOthers() throws Exception {
        Calls mod = new Calls();
        Calls other = new Calls();
        EnxStream stream = publish(mod, "moderator", "Alice");
        publish(other, "participant", "Bob");
        String alice = stream.enxRoom.getClientId();

        // Self audio mute leaves the local audio track list empty, and Bob's room receives the
        // mute tagged with Alice's client id.
        stream.muteSelfAudio(true);
        assertEquals("Audio Off", msg(mod.await("onAudioEvent")));
        assertTrue(stream.getMedia().audioTracks.isEmpty());
        assertEquals(alice, ((JSONObject) other.await("onRemoteStreamAudioMute")[0]).getString("clientId"));
        stream.muteSelfAudio(false);
        assertEquals("Audio On", msg(mod.await("onAudioEvent")));
        other.await("onRemoteStreamAudioUnMute");

        // Video mute is checked through the capturer, which stops, rather than through a track
        // list.
        stream.muteSelfVideo(true);
        afterVideoToggle();
        assertEquals("Video Off", msg(mod.await("onVideoEvent")));
        assertFalse(stream.enxRoom.mVideoCapturer.isCapturing());
        assertEquals(alice, ((JSONObject) other.await("onRemoteStreamVideoMute")[0]).getString("clientId"));
        stream.muteSelfVideo(false);
        afterVideoToggle();
        assertEquals("Video On", msg(mod.await("onVideoEvent")));
        assertTrue(stream.enxRoom.mVideoCapturer.isCapturing());
        other.await("onRemoteStreamVideoUnMute");
    }

    @Test
    public void mutingTwiceIsRefused() throws Exception {
        Calls calls = new Calls();
        EnxStream stream = publish(calls, "participant", "Bob");
        stream.muteSelfAudio(true);
        calls.await("onAudioEvent");
        stream.muteSelfAudio(true);
        // The first mute was already confirmed by onAudioEvent, so this error belongs to the
        // repeated call, with result 5060.
        assertEquals(5060, ((JSONObject) calls.await("onEventError")[0]).getInt("result"));
        // The two video mutes are issued back to back without idling the looper, and only the
        // second call's refusal, 5071, is checked.
        stream.muteSelfVideo(true);
        stream.muteSelfVideo(true);
        assertEquals(5071, ((JSONObject) calls.await("onEventError")[0]).getInt("result"));
    }

    @Test
    public void theModeratorMutesAParticipant() throws Exception {
        Calls mod = new Calls();
        Calls target = new Calls();
        EnxStream moderator = publish(mod, "moderator", "Alice");
        EnxStream stream = publish(target, "participant", "Bob");
        EnxRoom room = stream.enxRoom;
        moderator.setMuteAudioStreamObserver(mod.as(EnxMuteAudioStreamObserver.class));
        moderator.setMuteVideoStreamObserver(mod.as(EnxMuteVideoStreamObserver.class));
        stream.setMuteAudioStreamObserver(target.as(EnxMuteAudioStreamObserver.class));
        stream.setMuteVideoStreamObserver(target.as(EnxMuteVideoStreamObserver.class));
        moderator.enxRoom.setRoomMuteUserObserver(mod.as(EnxRoomMuteUserObserver.class));
        String bob = room.getClientId();

        // One hard mute yields two moderator callbacks (onHardMutedAudio naming the target, then
        // the acknowledgement) and one on the target.
        moderator.hardMuteAudio(bob);
        assertEquals(bob, ((JSONObject) mod.await("onHardMutedAudio")[0]).getString("clientId"));
        mod.await("onAckHardMuteUserAudio");
        target.await("onReceivedHardMuteAudio");
        // The target's audio track is removed, and its eventState records HARD_MUTE_AUDIO under
        // the literal key self_mute_audio.
        assertTrue(stream.getMedia().audioTracks.isEmpty());
        assertEquals(bob, ((JSONObject) mod.await("onRemoteStreamAudioMute")[0]).getString("clientId"));
        assertEquals(EnxConstant.HARD_MUTE_AUDIO, room.eventState.getString("self_mute_audio"));

        // Hard video mute stops the target's capturer with no looper idle, and is recorded as
        // SINGLE_HARD_MUTE_VIDEO under SELF_MUTE_VIDEO.
        moderator.hardMuteVideo(bob);
        mod.await("onHardMutedVideo");
        target.await("onReceivedHardMuteVideo");
        assertFalse(room.mVideoCapturer.isCapturing());
        mod.await("onRemoteStreamVideoMute");
        assertEquals(EnxConstant.SINGLE_HARD_MUTE_VIDEO, room.eventState.getString(EnxConstant.SELF_MUTE_VIDEO));

        moderator.hardUnMuteAudio(bob);
        mod.await("onHardUnMutedAudio");
        target.await("onReceivedHardUnMuteAudio");
        // Hard unmute restores exactly one audio track.
        assertEquals(1, stream.getMedia().audioTracks.size());
        mod.await("onRemoteStreamAudioUnMute");
        moderator.hardUnMuteVideo(bob);
        mod.await("onHardUnMutedVideo");
        target.await("onReceivedHardUnMuteVideo");
        assertTrue(room.mVideoCapturer.isCapturing());
        mod.await("onRemoteStreamVideoUnMute");
    }

    @Test
    public void aParticipantMayNotHardMute() throws Exception {
        Calls calls = new Calls();
        EnxStream stream = publish(calls, "participant", "Bob");
        stream.hardMuteAudio("x");
        stream.hardUnMuteAudio("x");
        stream.hardMuteVideo("x");
        stream.hardUnMuteVideo("x");
        // The four refused calls each yield one onEventError, awaited in call order: mute audio
        // 5009, unmute audio 5010, mute video 5011, unmute video 5012.
        for (int code = 5009; code <= 5012; code++) {
            assertEquals(code, ((JSONObject) calls.await("onEventError")[0]).getInt("result"));
        }
    }

    @Test
    public void dataAndChatReachTheOthers() throws Exception {
        Calls mod = new Calls();
        Calls other = new Calls();
        EnxStream stream = publish(mod, "moderator", "Alice");
        publish(other, "participant", "Bob");

        stream.sendData(json("{\"text\":\"hi\"}"));
        JSONObject data = (JSONObject) other.await("onReceivedData")[0];
        // The receiver gets the sent object nested under msg.
        assertEquals("hi", data.getJSONObject("msg").getString("text"));

        // The chat type reaches onMessageReceived with the message text, and the sender gets
        // onAcknowledgedSendData with result 0.
        stream.enxRoom.sendPrivateMessage(json("{\"type\":\"chat\",\"message\":\"hello\"}"));
        assertEquals(0, ((JSONObject) mod.await("onAcknowledgedSendData")[0]).getInt("result"));
        assertEquals("hello", ((JSONObject) other.await("onMessageReceived")[0]).getString("message"));
        stream.enxRoom.sendPrivateMessage(json("{\"type\":\"user_data\",\"message\":\"42\"}"));
        // The user_data type reaches onUserDataReceived, with the sender named by its join name.
        assertEquals("Alice", ((JSONObject) other.await("onUserDataReceived")[0]).getString("sender"));
        stream.enxRoom.sendPrivateMessage(json("{\"type\":\"typing\",\"typing\":true}"));
        // The typing type reaches onUserStartTyping with the boolean as the first argument.
        assertEquals(true, other.await("onUserStartTyping")[0]);
    }

    @Test
    public void theCameraSwitchesAndCaptureFollowsTheApp() throws Exception {
        Calls calls = new Calls();
        EnxStream stream = publish(calls, "participant", "Bob");
        // Both preview switches report the back camera, with a switchCamera call between them.
        stream.switchCameraPreview();
        assertEquals("Switched to back camera.", msg(calls.await("onEventInfo")));
        stream.switchCamera();
        stream.switchCameraPreview();
        assertEquals("Switched to back camera.", msg(calls.await("onEventInfo")));

        // The activity's lifecycle is a LifecycleRegistry, so events can be pushed directly:
        // ON_STOP halts capture and ON_START resumes it.
        LifecycleRegistry lifecycle = (LifecycleRegistry) activity.getLifecycle();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertFalse(stream.enxRoom.mVideoCapturer.isCapturing());
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(stream.enxRoom.mVideoCapturer.isCapturing());

        // After disconnect, the same stop and start pair must leave capture off.
        stream.enxRoom.disconnect();
        calls.await("onRoomDisConnected");
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertFalse("capture after leaving", stream.enxRoom.mVideoCapturer.isCapturing());
    }
}
