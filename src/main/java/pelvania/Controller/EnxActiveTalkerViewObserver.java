package pelvania.Controller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The interface EnxActiveTalkerViewObserver
 */
public interface EnxActiveTalkerViewObserver {

    /**
     * On active talker view available callback
     * @param view the active talker view
     */
    void onActiveTalkerView(RecyclerView view);

    /**
     * Active talker view callback for a specific room's streams.
     */
    void onActiveTalkerView(RecyclerView view,EnxRoom room);
    void onAvailable(Integer availableCount);

}
