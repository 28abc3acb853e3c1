/*
 * Receives page-video acknowledgements as JSONObjects and the talker list as EnxStream objects.
 */
package pelvania.Controller;

import java.util.List;

import org.json.JSONObject;

public interface EnxPageTalkerOptionsObserver {
    void onACKSubscribePageVideo(JSONObject response);
    void onACKUnsubscribePageVideo(JSONObject response);
    void onACKGetPageVideo(JSONObject response);
    void onPageTalkerList(List<EnxStream> talkUserList);
}
