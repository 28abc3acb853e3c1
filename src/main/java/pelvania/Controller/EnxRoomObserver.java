/*
 * Declares the callbacks an application implements to receive room events; EnxRtc passes an
 * implementation to each EnxRoom it builds. Most callbacks take a JSONObject payload. The stream
 * callbacks take an EnxStream instead, typing takes a boolean and device updates take a String.
 * The connected and awaited callbacks also receive the EnxRoom itself.
 */
package pelvania.Controller;

import org.json.JSONObject;

//******************* Let client know remote stream or action etc *********************//
public interface EnxRoomObserver {

    /**
     * Only this callback and onRoomAwaited hand over the EnxRoom object, next to its metadata.
     */
    public void onRoomConnected(EnxRoom room, JSONObject roomMetadata);

    public void onRoomError(JSONObject errorInfo);

    public void onUserConnected(JSONObject userInfo);
    public void onUserDisConnected(JSONObject userInfo);

    /**
     * The five stream callbacks from here to onUnSubscribedStream carry an EnxStream rather than
     * JSON, so the implementer gets the stream object directly.
     */
    public void onPublishedStream(EnxStream stream);

    public void onUnPublishedStream(EnxStream stream);

    public void onStreamAdded(EnxStream stream);

    public void onSubscribedStream(EnxStream stream);

    public void onUnSubscribedStream(EnxStream stream);

    public void onRoomDisConnected(JSONObject disconnectInfo);

    public void onEventError(JSONObject msg);

    public void onEventInfo(JSONObject msg);

    public void onNotifyDeviceUpdate(String msg);

    public void onAcknowledgedSendData(JSONObject acknowledgedSendData);

    public void onMessageReceived(JSONObject message);

    public void onUserDataReceived(JSONObject userDataReceived);

    /**
     * Carries only a flag, with no information about who is typing.
     */
    public void onUserStartTyping(boolean isTyping);

    public void onConferencessExtended(JSONObject conferenceExtended);

    public void onConferenceRemainingDuration(JSONObject conferenceRemaining);

    public void onAckDropUser(JSONObject  dropUser);

    public void onAckDestroy(JSONObject ackDestroy);

    public void onAckPinUsers(JSONObject ackPinUsers);

    public void onAckUnpinUsers(JSONObject ackUnpinUsers);

    public void onPinnedUsers(JSONObject pinnedUsers);

    public void onRoomAwaited(EnxRoom room,JSONObject roomMeta);

    public void onUserAwaited(JSONObject userAwaited);

    public void onAckForApproveAwaitedUser(JSONObject ackApproveAwaitedUser);

    public void onAckForDenyAwaitedUser(JSONObject ackDenyAwaitedUser);

    public void onAckAddSpotlightUsers(JSONObject ackAddSpotlightUsers);

    public void onAckRemoveSpotlightUsers(JSONObject ackRemoveSpotlightUsers);

    public void onUpdateSpotlightUsers(JSONObject updateSpotlightUsers);

    public void onRoomBandwidthAlert(JSONObject bandwidthAlert);

    public void onStopAllSharingACK(JSONObject ackStopAllSharing);


}
