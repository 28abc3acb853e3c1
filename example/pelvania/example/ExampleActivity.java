/*
 * Runs the room client end to end from one activity: onCreate builds a FrameLayout as the whole
 * screen, joins the room of the intent's token and keeps the local stream that joinRoom returns.
 * One dynamic-proxy handler serves as both the room observer and the stream observer; beyond
 * printing, it publishes the local stream when the room connects and renders it when publishing
 * succeeds. The room object reaches the activity only through that connect callback, and getRoom
 * hands it out afterwards.
 */
package pelvania.example;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import pelvania.Controller.EnxPlayerView;
import pelvania.Controller.EnxRoom;
import pelvania.Controller.EnxRoomObserver;
import pelvania.Controller.EnxRtc;
import pelvania.Controller.EnxStream;
import pelvania.Controller.EnxStreamObserver;

/**
 * A small app: joins the room of the token in the "token" extra, publishes its camera and
 * microphone and shows them, and prints every callback it receives.
 */
public class ExampleActivity extends FragmentActivity {

    /**
     * Stays null when the stream info cannot be built or joinRoom gives no stream.
     */
    private EnxStream localStream;
    private EnxRoom room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        setContentView(content);
        // Observer calls are told apart by method name alone, so both proxies share this one
        // handler.
        InvocationHandler printer = (proxy, method, args) -> {
            System.out.println("callback " + method.getName() + " " + (args == null ? "" : Arrays.toString(args)));
            if (method.getName().equals("onRoomConnected")) {
                room = (EnxRoom) args[0];
                // Publishing waits for this callback because the connected room only becomes known
                // here.
                room.publish(localStream);
            } else if (method.getName().equals("onPublishedStream")) {
                // The view goes into the layout first and the local stream then renders into it.
                EnxPlayerView playerView = new EnxPlayerView(this, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, false);
                content.addView(playerView);
                localStream.attachRenderer(playerView);
            }
            return null;
        };
        EnxRtc enxRtc = new EnxRtc(this,
                (EnxRoomObserver) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{EnxRoomObserver.class}, printer),
                (EnxStreamObserver) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{EnxStreamObserver.class}, printer));
        try {
            JSONObject streamInfo = new JSONObject().put("audio", true).put("video", true).put("data", true).put("name", "Example");
            // No connect options are set and no advanced options are passed.
            localStream = enxRtc.joinRoom(getIntent().getStringExtra("token"), streamInfo, new JSONObject(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until onRoomConnected arrives; RunExample reads it to leave the room.
     */
    public EnxRoom getRoom() {
        return room;
    }
}
