/*
 * Declares callbacks for signalling events and acknowledgements, grouped by topic: recording,
 * muting, floor control, data, talker counts, bandwidth, roles, dial-out, room control, streaming,
 * breakout rooms, awaited users, live recording, room switching, sharing, layout, custom data,
 * page video, transcription, HLS, auxiliary publishing and DTMF. Most methods take Object... args,
 * so the interface fixes neither the number nor the types of the payload items, and an implementer
 * has to check and cast each element. A few take typed values instead: an error with a code,
 * log-failure details, reconnect messages, the mode, talker-count values, and JSONObject payloads
 * for streaming, live recording and talker notification.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxSignalingObserver {

    public void onReceiveSignalingMessage(Object... args);
    public void onAddStream(Object... args);
    public void onRemoveStream(Object... args);
    /**
     * One of the few typed callbacks: the error arrives as a JSONObject next to a separate integer
     * code.
     */
    public void onRoomErrorInRoom(JSONObject error, int errorCode);
    /**
     * Recording has an acknowledgement pair and an event pair; many topics below split the same
     * way into onAcknowledge or onACK methods and event methods.
     */
    public void onAcknowledgeStartRecording(Object... args);
    public void onAcknowledgeStopRecording(Object... args);
    public void onRecordingStart(Object... args);
    public void onRecordingStop(Object... args);
    public void onUserConnect(Object... args);
    public void onUserDisConnect(Object... args);
    /**
     * The mute callbacks from here to userHardAudioUnMutedInRoom cover room-wide, video and audio
     * muting, with separate hard variants.
     */
    public void onAcknowledgeMuteAll(Object... args);
    public void onAcknowledgeUnMuteAll(Object... args);
    public void onHardMuteRoom(Object... args);
    public void onHardUnMuteRoom(Object... args);
    public void onConnected(Object... args);
    public void onTalkerList(Object... args);
    public void onScreenSharedStart(Object... args);
    public void onScreenSharedStop(Object... args);
    public void userMuteVideoInRoom(Object... args);
    public void userUnMuteVideoInRoom(Object... args);
    public void onAcknowledgeHardMuteVideo(Object... args);
    public void userHardMuteVideoInRoom(Object... args);
    public void onAcknowledgeHardUnMuteVideo(Object... args);
    public void userHardUnMutedVideoInRoom(Object... args);
    public void userMuteAudioInRoom(Object... args);
    public void userUnMuteAudioInRoom(Object... args);
    public void onAcknowledgeMuteUser(Object... args);
    public void userHardAudioMutedInRoom(Object... args);
    public void onAcknowledgeUnMuteUser(Object... args);
    public void userHardAudioUnMutedInRoom(Object... args);
    public void onAcknowledgeInRoom(Object... args);
    public void onAcknowledgeLogs(Object... args);
    /**
     * Unlike onAcknowledgeLogs, failure details arrive split into a log type, a status code and a
     * description.
     */
    public void onAcknowledgeFailLogs(String logType,int statusCode,String errorDescription);
    public void onAcknowledgeProcessFloor(Object... args);
    public void onFloorManagementEvents(Object... args);
    public void onACKHandOverFloorRequest(Object... args);
    public void onDataAdded(Object... args);
    public void OnSendDataStream(Object... args);
    /**
     * Reconnect gets two strings, while disconnect keeps the untyped varargs form.
     */
    public void onReconnect(String msg,String errMsg);
    public void onDisconnect(Object... args);
    public void onAcknowledgeStats(Object... args);
    public void onAcknowledgeMode(String mode);
    /**
     * A varargs parameter must come last in Java, so typed leading values such as isStart here and
     * value in onAcknowledgeMaxTalkerCount come before args.
     */
    public void onAcknowledgeSetTalkerCount(boolean isStart, Object... args);
    public void onAcknowledgeGetTalkerCount(Object... args);
    public void onAcknowledgeMaxTalkerCount(int value,Object... args);
    /**
     * Bandwidth alerts come in three separate callbacks: self, general and room.
     */
    public void onSelfBandwidthAlert(Object... args);
    public void onBandWidthAlert(Object... args);
    public void onRoomBandWidthAlert(Object... args);
    public void onCanvasStateEvent(Object... args);
    public void onShareStateEvent(Object... args);
    public void onSwitchPublishMediaCodec(Object... args);
    public void onCanvasStarted(Object... args);
    public void onCanvasStopped(Object... args);
    public void onStatSubscription(Object... args);
    public void OnGenericEvents(Object... args);
    /**
     * Role changes, from here to onUserRoleManagementEvents, use acknowledgements for switch,
     * request, cancel, accept and deny, plus two event callbacks.
     */
    public void onUserRoleChanged(Object... args);
    public void onAcknowledgeSwitchUserRole(Object... args);
    public void onAcknowledgeRequestSwitchUserRole(Object... args);
    public void onAcknowledgeCancelRequestSwitchUserRole(Object... args);
    public void onAcknowledgeAcceptUserRoleChange(Object... args);
    public void onAcknowledgeDenyUserRoleChange(Object... args);
    public void onUserRoleManagementEvents(Object... args);
    public void OnGetAdvancedOptions(Object... args);
    public void onAcknowledgeSendMessage(Object... args);
    public void onDialStateEvents(Object... args);
    public void onAcknowledgeOutboundCall(Object... args);
    public void onAcknowledgeCancelOutboundCall(Object... args);
    public void onRoomManagementEvents(Object... args);
    public void onRoomDisconnectEvents(Object... args);
    public void onAcknowledgeExtendConferenceDuration(Object... args);
    public void onAcknowledgeLockRoom(Object... args);
    public void onAcknowledgeUnLockRoom(Object... args);
    public void onAcknowledgeDropUser(Object... args);
    /**
     * The streaming acknowledgements stay untyped, while the four streaming state events take a
     * JSONObject.
     */
    public void onAcknowledgeStreamingStart(Object... args);
    public void onAcknowledgeStreamingStop(Object... args);
    public void onStreamingStarted(JSONObject streamingInfo);
    public void onStreamingStopped(JSONObject streamingInfo);
    public void onStreamingFailed(JSONObject streamingInfo);
    public void onStreamingUpdated(JSONObject streamingInfo);
    public void onAcknowledgePingBack(Object... args);
    public void onAcknowledgeStartClientUsage(Object... args);
    public void onAcknowledgeStopClientUsage(Object... args);
    /**
     * Breakout rooms have acknowledgements for create, invite, join, reject, pause, resume and
     * muting, then four event callbacks.
     */
    public void onAcknowledgeCreateBreakoutRoom(Object... args);
    public void onAcknowledgeCreateAndInviteBreakoutRoom(Object... args);
    public void onAcknowledgeJoinBreakoutRoom(Object... args);
    public void onAcknowledgeRejectBreakoutRoom(Object... args);
    public void onAcknowledgeInviteBreakoutRoom(Object... args);
    public void onAcknowledgePauseBreakoutRoom(Object... args);
    public void onAcknowledgeResumeBreakoutRoom(Object... args);
    public void onAcknowledgeMuteRoomForBreakoutRoom(Object... args);
    public void onAcknowledgeUnMuteRoomForBreakoutRoom(Object... args);
    public void onUserJoinedBreakoutRoomEvent(Object... args);
    public void onGotInvitationForBreakoutRoom(Object... args);
    public void onBreakoutRoomDestroyedEvent(Object... args);
    public void onBreakoutRoomUserDisconnectedEvent(Object... args);
    /**
     * Awaited-user handling: acknowledgements for allowing and denying, and the awaited event
     * itself.
     */
    public void onAcknowledgeUserAllowed(Object... args);
    public void onAcknowledgeUserDenied(Object... args);
    public void onUserAwaited(Object... args);
    /**
     * Talker notification acknowledgements are typed as JSONObject, unlike most acknowledgements
     * here.
     */
    public void onAckSubscribeTalkerNotification(JSONObject ackSubscribeTalkeNotification);
    public void onAckUnsubscribeTalkerNotification(JSONObject ackUnsubscribeTalkerNotification);
    /**
     * Live recording follows the streaming split: untyped acknowledgements and four JSONObject
     * state events.
     */
    public void onAcknowledgeLiveRecordingStart(Object... args);
    public void onAcknowledgeLiveRecordingStop(Object... args);
    public void onRoomLiveRecordingOn(JSONObject eRoomLiveRecordingOn);
    public void onRoomLiveRecordingOff(JSONObject eRoomLiveRecordingOff);
    public void onRoomLiveRecordingFailed(JSONObject eRoomLiveRecordingFailed);
    public void onRoomLiveRecordingUpdate(JSONObject eRoomLiveRecordingUpdated);
    public void onAcknowledgeRoomSwitched(Object... args);
    public void onRoomModeSwitched(Object... args);
    public void onAckCreateTokenForAsideRoom(Object... args);
    public void onStopAllSharing(Object... args);
    public void onACKStopAllSharing(Object... args);
    public void onACKOverrideScreenSharing(Object... args);
    public void onScreenSharingOverride(Object... args);
    public void onACKlayOutUpdate(Object... args);
    public void onlayoutUpdate(Object... args);
    /**
     * The custom data callbacks cover get, saved and updated events, plus an update
     * acknowledgement.
     */
    public void onGetCustomData(Object... args);
    public void onCustomDataSaved(Object... args);
    public void onCustomDataUpdated(Object... args);
    public void onACKCustomDataUpdated(Object... args);
    public void onACKSubscribePageVideo(Object... args);
    public void onACKUnsubscribePageVideo(Object... args);
    public void onACKGetPageVideo(Object... args);
    public void onPageTalkerList(Object... args);
    /**
     * Transcription has start, stop and subscribe acknowledgements, then room-level and self-level
     * on and off events. Their names match the typed callbacks in EnxTranscriptionObserver.
     */
    public void onACKStartLiveTranscription(Object... args);
    public void onACKStoptLiveTranscription(Object... args);
    public void onACKSubscribeForLiveTranscription(Object... args);
    public void onTranscriptionEvents(Object... args);
    public void onRoomTranscriptionOnEvents(Object... args);
    public void onRoomTranscriptionOffEvents(Object... args);
    public void onSelfTranscriptionOnEvents(Object... args);
    public void onSelfTranscriptionOffEvents(Object... args);
    /**
     * HLS streaming has separate notifications for everyone and for the publisher.
     */
    public void onHLSStreamingNotification(Object... args);
    public void onHLSStreamingNotificationToPublisher(Object... args);
    public void onAuxilaryPublishRequests(Object... args);
    public void onAuxilaryPublishEvent(Object... args);
    /**
     * The last callback in the interface is the DTMF send acknowledgement.
     */
    public void onAcknowledgeSendDTMF(Object... args);
}
