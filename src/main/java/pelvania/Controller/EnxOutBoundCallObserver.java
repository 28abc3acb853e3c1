/*
 * Receives outbound call callbacks. Dial state arrives through two onDialStateEvents overloads,
 * one taking a JSON response and one an EnxRoom.EnxOutBoundCallState, and collected DTMF arrives
 * as a String.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxOutBoundCallObserver {
    void onOutBoundCallInitiated(JSONObject response);
    void onDialStateEvents(JSONObject response);
    void onDialStateEvents(EnxRoom.EnxOutBoundCallState enxOutBoundCallState);
    void onDTMFCollected(String code);
    void onOutBoundCallCancel(JSONObject response);
    void onOutBoundCallSendDtmf(JSONObject response);
}
