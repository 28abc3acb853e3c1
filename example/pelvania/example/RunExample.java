/*
 * Drives ExampleActivity inside a Robolectric test against a local SignalingServer. The room posts
 * its callbacks to the main looper through runOnUiThread, so the test calls idle() every 20 ms to
 * run them, and the sleeps in between give other threads time to work. The server is stopped in
 * finally, even when the run throws.
 */
package pelvania.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelvania.stubs.SignalingServer;

/**
 * Launcher of the example: starts the stand-in server and runs ExampleActivity under Robolectric
 * for a few seconds, so its callbacks print, then leaves the room.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        SignalingServer server = new SignalingServer();
        server.start();
        try {
            // Without these grants initLocalStream reports an error and gives no stream.
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            // The token names the room, the role and the display name the client joins with.
            Intent intent = new Intent().putExtra("token", server.token("example-room", "moderator", "Example", null));
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            // Five seconds of looper pumping, in 20 ms steps.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Null when the room never connected in those five seconds.
            if (activity.getRoom() != null) {
                activity.getRoom().disconnect();
            }
            // One more second lets the disconnect callbacks run before the server goes down.
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
    }
}
