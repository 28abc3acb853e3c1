/*
 * Exercises local capture and publishing, remote streams seen by another client, active-talker
 * lists and views, and rendering into EnxPlayerView. Several clients join the same room, each with
 * its own Calls recorder. Every step waits on the callback it causes before asserting, so the
 * checks follow the order in which events are delivered. Rendering checks count frames on the
 * player view's renderer, and overlay checks inspect the view's children after pushed mute events.
 */
package pelvania.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

/**
 * Local stream and publish, remote streams and talkers, rendering.
 */
public class MediaTest extends RoomTestBase {

    /**
     * Asks for audio, video and data; passed to joinRoom, it creates the local stream during the
     * join.
     */
    private static final JSONObject CAMERA_AND_MICROPHONE = json("{\"audio\":true,\"video\":true,\"data\":true}");

    /** Joins with EnxRtc's screenshot observer; with a stream info, joinRoom's stream is the room's local stream. */
    private EnxRoom join(Calls calls, String role, String name, JSONObject settings, JSONObject streamInfo) {
        // The fifth argument is the screenshot observer, which the screenshot icon on talker views
        // reports to.
        EnxRtc rtc = new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class), null, calls.as(EnxScreenShotObserver.class));
        EnxStream local = rtc.joinRoom(server.token("room1", role, name, settings), streamInfo, new JSONObject(), null);
        EnxRoom room = (EnxRoom) calls.await("onRoomConnected")[0];
        // The stream joinRoom returned must be the one the room holds as its local stream.
        assertSame(local, room.getLocalStream());
        return room;
    }

    private static int frames(EnxPlayerView view) {
        // A growing frame count shows that a renderer is receiving video.
        return view.getSurfaceViewRenderer().getFramesRendered();
    }

    @Test
    public void publishesTheLocalStreamAndUnpublishesIt() throws Exception {
        Calls calls = new Calls();
        EnxRoom room = join(calls, "moderator", "Alice", null, CAMERA_AND_MICROPHONE);
        EnxStream local = room.getLocalStream();
        assertTrue(local.isLocal());
        assertSame(room, local.enxRoom);
        // The local stream carries the room's audio track, and a video capturer exists for the
        // camera.
        assertTrue(local.getMedia().audioTracks.contains(room.mAudioTrack));
        assertNotNull(room.mVideoCapturer);

        room.publish(local);
        assertSame(local, calls.await("onPublishedStream")[0]);
        assertTrue(room.isPublishing());
        // The stream id is assigned on publish, here 1001.
        assertEquals("1001", local.getId());

        room.unpublish();
        assertSame(local, calls.await("onUnPublishedStream")[0]);
        assertFalse(room.isPublishing());
    }

    @Test
    public void aRefusedCameraGivesNoStreamAndAnError() throws Exception {
        // With the camera denied, joinRoom returns no stream and onEventError reports result 5020.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Calls calls = new Calls();
        EnxStream local = new EnxRtc(activity, calls.as(EnxRoomObserver.class), calls.as(EnxStreamObserver.class))
                .joinRoom(server.token("room1", "moderator", "Alice", null), CAMERA_AND_MICROPHONE, new JSONObject(), null);
        assertNull(local);
        assertEquals(5020, ((JSONObject) calls.await("onEventError")[0]).getInt("result"));
    }

    @Test
    public void seesTheOthersStreamsUsersAndTalkers() throws Exception {
        Calls alices = new Calls();
        Calls bobs = new Calls();
        Calls leader = new Calls();
        EnxRoom alice = join(alices, "moderator", "Alice", null, CAMERA_AND_MICROPHONE);
        EnxRoom bob = join(bobs, "participant", "Bob", null, null);
        // The talker observers are set before Alice publishes so that the first talker list
        // reaches them. leader has its own recorder to keep its onActiveTalkerList apart from
        // Bob's.
        bob.setActiveTalkerListObserver(bobs.as(EnxActiveTalkerListObserver.class));
        bob.setActiveTalkerViewObserver(bobs.as(EnxActiveTalkerViewObserver.class));
        bob.setActiveTalkerLeaderObserver(leader.as(EnxActiveTalkerLeaderObserver.class));
        assertEquals(bob.getClientId(), ((JSONObject) alices.await("onUserConnected")[0]).getString("clientId"));

        alice.publish(alice.getLocalStream());
        EnxStream remote = (EnxStream) bobs.await("onStreamAdded")[0];
        assertEquals(alice.getClientId(), remote.getClientId());
        assertEquals("Alice", remote.getName());
        Object[] talkers = bobs.await("onActiveTalkerList");
        // The list holds only Alice's stream and arrives with Bob's room, and getActiveTalkers
        // returns an equal list.
        assertEquals(Collections.singletonList(remote), talkers[0]);
        assertSame(bob, talkers[1]);
        assertEquals(talkers[0], bob.getActiveTalkers());
        RecyclerView view = (RecyclerView) bobs.await("onActiveTalkerView")[0];
        // onAvailable is called with 1, the number of talkers.
        assertEquals(1, bobs.await("onAvailable")[0]);
        // Measuring and laying out at 400x400 makes the RecyclerView bind its items, so the remote
        // stream's player view can be found inside one.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        assertNotNull(view.findContainingItemView(remote.mEnxPlayerView));
        // The leader observer receives a layout whose first child is a RecyclerView holding one
        // item.
        RelativeLayout layout = (RelativeLayout) leader.await("onActiveTalkerList")[0];
        assertEquals(1, ((RecyclerView) layout.getChildAt(0)).getAdapter().getItemCount());

        bob.subscribe(remote);
        assertSame(remote, bobs.await("onSubscribedStream")[0]);
        // By the time onSubscribedStream arrives, the remote view has rendered frames.
        assertTrue(frames(remote.mEnxPlayerView) > 0);

        alice.unpublish();
        // Alice unpublishing ends Bob's subscription to her stream.
        assertSame(remote, bobs.await("onUnSubscribedStream")[0]);

        // an audio-only stream has no video; once unsubscribed, it is not reported again when it goes
        Calls carols = new Calls();
        EnxRoom carol = join(carols, "participant", "Carol", null, json("{\"audio\":true,\"video\":false}"));
        carol.publish(carol.getLocalStream());
        EnxStream audio = (EnxStream) bobs.await("onStreamAdded")[0];
        bob.subscribe(audio);
        bobs.await("onSubscribedStream");
        assertFalse(audio.hasVideo());
        bob.unsubscribe(audio);
        assertSame(audio, bobs.await("onUnSubscribedStream")[0]);
        carol.disconnect();
        assertEquals(carol.getClientId(), ((JSONObject) bobs.await("onUserDisConnected")[0]).getString("clientId"));
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the exact
        // number of onUnSubscribedStream calls: two.
        assertEquals(2, bobs.names().split(" onUnSubscribedStream", -1).length - 1);
    }

    @Test
    public void rendersStreamsWithTheRoomsOptionsScreenshotsAndStats() throws Exception {
        Calls alices = new Calls();
        Calls bobs = new Calls();
        EnxRoom alice = join(alices, "moderator", "Alice", null, CAMERA_AND_MICROPHONE);
        EnxRoom bob = join(bobs, "participant", "Bob", null, null);
        bob.setActiveTalkerListObserver(bobs.as(EnxActiveTalkerListObserver.class));
        EnxStream local = alice.getLocalStream();
        alice.publish(local);
        alices.await("onPublishedStream");

        // local: frames flow while attached and stop when detached; a screenshot is one frame
        EnxPlayerView localView = new EnxPlayerView(activity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, false);
        local.attachRenderer(localView);
        localView.captureScreenShot(alices.as(EnxScreenShotObserver.class));
        assertNotNull(alices.await("OnCapturedView")[0]);
        local.detachRenderer();
        // The count is taken after detaching and must not change during the next 200 ms.
        int rendered = frames(localView);
        Thread.sleep(200);
        assertEquals(rendered, frames(localView));

        // remote: the talker's view has the screenshot icon, which uses EnxRtc's observer
        EnxStream remote = (EnxStream) bobs.await("onStreamAdded")[0];
        bobs.await("onActiveTalkerList");
        EnxPlayerView talkerView = remote.mEnxPlayerView;
        // Idling first lets the talker view finish adding its children. The first child of its
        // parent is the screenshot icon; clicking it before subscribing gives a capture once the
        // subscription is up.
        shadowOf(activity.getMainLooper()).idle();
        talkerView.parent.getChildAt(0).performClick();
        bob.subscribe(remote);
        bobs.await("onSubscribedStream");
        assertNotNull(bobs.await("OnCapturedView")[0]);

        // the app's own view gets the room's player options: the avatar and icon follow video mute
        EnxPlayerView remoteView = new EnxPlayerView(activity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, false);
        remote.detachRenderer();
        remote.attachRenderer(remoteView);
        // The new view has rendered exactly one frame right after attaching.
        assertEquals(1, frames(remoteView));
        JSONObject muted = new JSONObject().put("clientId", alice.getClientId()).put("streamId", remote.getId());
        server.push(bob.getClientId(), "user-video-muted", muted);
        bobs.await("onRemoteStreamVideoMute");
        // A video mute adds the avatar overlay as the parent's only child, and the unmute removes
        // it and clears the field.
        assertEquals(1, remoteView.parent.getChildCount());
        assertNotNull(remoteView.overlayAudioAvtar);
        server.push(bob.getClientId(), "user-video-unmuted", muted);
        bobs.await("onRemoteStreamVideoUnMute");
        assertEquals(0, remoteView.parent.getChildCount());
        assertNull(remoteView.overlayAudioAvtar);

        // room stats on: the server's stats for the stream reach the player view's observer
        remoteView.enablePlayerStats(true, bobs.as(EnxPlayerStatsObserver.class));
        // Turning on stats for the stream id delivers the stats to the player view's observer,
        // carrying the stream id and the publisher's client id.
        bob.enableStats(remote.getId(), true);
        JSONObject stats = (JSONObject) bobs.await("onPlayerStats")[0];
        assertEquals(remote.getId(), stats.getString("streamId"));
        assertEquals(alice.getClientId(), stats.getJSONObject("stats").getString("clientId"));

        // room stats off: enablePlayerStats broadcasts 5067
        join(new Calls(), "participant", "Carol", json("{\"stats\":false}"), null);
        // A one-element array lets the anonymous receiver write the code.
        int[] code = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = intent.getIntExtra("code", 0);
            }
        }, new IntentFilter("enx-player-view"));
        new EnxPlayerView(activity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, false).enablePlayerStats(true, bobs.as(EnxPlayerStatsObserver.class));
        // The local broadcast is delivered through the main looper, so the looper is idled before
        // code is read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(5067, code[0]);

        // options without an avatar size give the 200 dp default; avatars removed or replaced from
        // another thread leave the view
        remote.updateConfiguration(json("{\"avatar\":true}"));
        EnxPlayerView plainView = new EnxPlayerView(activity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, false);
        remote.detachRenderer();
        remote.attachRenderer(plainView);
        server.push(bob.getClientId(), "user-video-muted", muted);
        bobs.await("onRemoteStreamVideoMute");
        View avatar = plainView.overlayAudioAvtar;
        // A positive width shows that a default avatar size was applied.
        assertTrue(avatar.getLayoutParams().width > 0);
        // Removing the overlays from a background thread still takes the avatar out of the view
        // once the main looper runs.
        offUiThread(plainView::removeVideoOverlayIcons);
        assertEquals(-1, plainView.indexOfChild(avatar));
        server.push(bob.getClientId(), "user-video-muted", muted);
        bobs.await("onRemoteStreamVideoMute");
        avatar = plainView.overlayAudioAvtar;
        View first = new View(activity);
        View second = new View(activity);
        // Two custom avatars in a row from another thread each replace the one before, so only the
        // second stays.
        offUiThread(() -> {
            plainView.addCustomAvtarView(first, 50);
            plainView.addCustomAvtarView(second, 50);
        });
        assertEquals(-1, plainView.indexOfChild(avatar));
        assertEquals(-1, plainView.indexOfChild(first));
        assertTrue(plainView.indexOfChild(second) >= 0);
    }

    private static void offUiThread(Runnable task) throws InterruptedException {
        // Runs the task on a new thread, waits for it to end, then idles the main looper so that
        // anything it posted runs.
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
