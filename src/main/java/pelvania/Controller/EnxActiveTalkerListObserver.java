package pelvania.Controller;

import java.util.List;

/**
 * The interface EnxActiveTalkerListObserver
 */
public interface EnxActiveTalkerListObserver {

    /**
     * On active talker list available callback for single room
     *
     * @param streams List of streams
     */
    void onActiveTalkerList( List<EnxStream> streams);

    /**
     * On active talker list available callback for room specific streams list
     * @param streams List of streams
     * @param room  specific room
     */
    void onActiveTalkerList( List<EnxStream> streams, EnxRoom room);
}
