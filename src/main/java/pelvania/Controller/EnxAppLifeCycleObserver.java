/*
 * Ties camera capture of an EnxRoom to the app lifecycle: capture stops on ON_STOP and restarts on
 * ON_START, both only while the room's appIsInBackground flag is false.
 */
package pelvania.Controller;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class EnxAppLifeCycleObserver implements LifecycleObserver {
    private EnxRoom mEnxRoom;
    public EnxAppLifeCycleObserver(EnxRoom enxRoom){
        this.mEnxRoom = enxRoom;
    }
    public static final String TAG = EnxAppLifeCycleObserver.class.getName();

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground(){
        try {
            if (!mEnxRoom.appIsInBackground) {
                if (mEnxRoom != null) {
                    // Capture restarts unless eventState's "selfmutevideo" value is
                    // "self_muted_video" (case-insensitive), so a user's own video mute survives
                    // returning to the foreground; with no such key it restarts.
                    if (mEnxRoom.eventState.has("selfmutevideo")) {
                        if (!mEnxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_muted_video"))
                            mEnxRoom.startCapture();
                    } else
                        mEnxRoom.startCapture();
                }
            }
        }
        catch(Exception e){

        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground(){
        if (!mEnxRoom.appIsInBackground)
            mEnxRoom.stopCapture();
    }
}
