package pelvania.Controller;

import android.widget.RelativeLayout;

/**
 * The interface EnxActiveTalkerLeaderObserver
 */
public interface EnxActiveTalkerLeaderObserver {

    /**
     * On active talker list available callback
     * @param relativeLayout the active talker layout
     */
    void onActiveTalkerList(RelativeLayout relativeLayout);
    /**
     * Callback with the count of available active talkers.
     */
    void onAvailable(Integer availableCount);
}
