/*
 * Gathers the shared values of the controller package: room and socket state names, call audio
 * settings, codec labels, the names of events, client operation states with their in-progress and
 * done forms, subscription kinds, and media debugging event names. Each static final String is a
 * compile-time constant, so the compiler copies its text into every class that reads it, and an
 * edit takes effect there only after that class is recompiled. Beside them, a log id that starts
 * empty, g_data, g_rotation, g_flag and a CUSTOM_EVENTS JSONObject that starts null are non-final
 * statics, one shared copy per class loader. Nothing in this class assigns them.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Being final, the class can have no subclasses, so its protected members are in practice
 * reachable only from classes in pelvania.Controller, while the public g_ fields are open to any
 * package. No constructor is declared, so Java supplies a public no-argument one, but an instance
 * holds no data of its own because every member is static.
 */
public final class EnxConstant {

    //Log id
    protected static String LogId = "";
    //Participant role
    protected static final String Moderator = "moderator";
    /**
     * Role values are lower-case words, and equals is case-sensitive, so a role string of
     * "Participant" with a capital P would not match this constant.
     */
    protected static final String Participant = "participant";
    protected static final String Audience = "audience";
    protected static final String lectureMode = "lecture";
    protected static final String groupMode = "group";
    /**
     * Kept as one hyphen-joined string; nothing in this class splits it, so a reader gets the
     * whole text.
     */
    protected static final String Scheme = "notify-break-recover";
    /**
     * Public and non-final, so any class can replace the array. It starts null, so a reader must
     * check for null before using its length or elements. Replacing the reference swaps the array
     * for every reader at once, and writing into its elements changes what every holder of that
     * same reference sees.
     */
    public static byte[] g_data = null;
    /**
     * Starts at 0. There is no range check here, so any int a writer stores, negative ones
     * included, is what readers get.
     */
    public static int g_rotation = 0;
    /**
     * A boxed Boolean that starts as true. Because the type is the wrapper, it can also be set to
     * null, and a test such as if (g_flag) then unboxes null and throws NullPointerException.
     */
    public static Boolean g_flag = true;

    //Declare Room Constants
    protected static final String UNKNOWN = "UNKNOWN";
    /**
     * Each room state value is the same upper-case text as its constant name, UNKNOWN above
     * included, so a logged state reads exactly like the constant.
     */
    protected static final String OPENING = "OPENING";
    protected static final String ACTIVE = "ACTIVE";
    protected static final String CLOSING = "CLOSING";
    protected static final String DESTROYED = "DESTROYED";

    //typeofStream
    protected static final String LOCAL = "LOCAL";
    /**
     * LOCAL and BLOCKED follow the room states' rule: each value spells its own name.
     */
    protected static final String BLOCKED = "BLOCKED";

    //Declare Socket Constants
    protected static final String UNINITIALIZED = "kUninitialized";
    /**
     * Socket state values carry a k prefix and camel case that the constant names drop.
     * UNINITIALIZED above holds kUninitialized, so a literal "Disconnected" would never equal
     * DISCONNECTED. Compare against the constant, not a retyped word.
     */
    protected static final String DISCONNECTED = "kDisconnected";
    protected static final String CONNECTING = "kConnecting";
    /**
     * The name runs the words together, but the value keeps them camel-cased as
     * kConnectingWaitingForToken.
     */
    protected static final String CONNECTINGWAITINGFORTOKEN = "kConnectingWaitingForToken";
    protected static final String CONNECTED = "kConnected";
    protected static final String DISCONNECTING = "kDisconnecting";
    /**
     * This k-prefixed state and the hyphenated user-awaited event further down are different
     * strings, so they never compare equal.
     */
    protected static final String AWAITED= "kAwaited";

    //Declare Call Constants
    protected static final int BLUETOOTH_SCO_TIMEOUT_MS = 4000;
    /**
     * Together with BLUETOOTH_SCO_TIMEOUT_MS above, set to 4000 ms, two attempts that each wait
     * out the full timeout add up to 8000 ms.
     */
    protected static final int MAX_SCO_CONNECTION_ATTEMPTS = 2;
    /**
     * The three speakerphone settings are strings, not a boolean, so that auto can sit beside true
     * and false. Boolean.parseBoolean("auto") returns false, so parsing one of these into a
     * boolean would merge auto with false. Comparing with equals keeps all three apart.
     */
    protected static final String SPEAKERPHONE_AUTO = "auto";
    protected static final String SPEAKERPHONE_TRUE = "true";
    protected static final String SPEAKERPHONE_FALSE = "false";

    //Video CodeC
    protected static final String VIDEO_CODEC_VP9 = "VP9";
    protected static final String VIDEO_CODEC_VP8 = "VP8";
    protected static final String VIDEO_CODEC_H264 = "H264";
    /**
     * The two profile labels contain a space and a profile word, so no two of H264, H264 Baseline
     * and H264 High are equal. For example, equals(VIDEO_CODEC_H264) fails on "H264 High", while
     * startsWith("H264") matches all three.
     */
    protected static final String VIDEO_CODEC_H264_BASELINE = "H264 Baseline";
    protected static final String VIDEO_CODEC_H264_HIGH = "H264 High";
    /**
     * Both field-trial strings follow the WebRTC Name/Group/ form and end with a slash, so joining
     * them by plain concatenation gives one valid string of four slash-ended parts. Dropping the
     * trailing slash from the first would run its group into the next trial's name.
     */
    protected static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
    protected static final String VIDEO_H264_HIGH_PROFILE_FIELDTRIAL = "WebRTC-H264HighProfile/Enabled/";


    //EVENT Constants
    //Socket Constant Events
    protected  static final  String kEventSignalingMessageEnx="media_engine_connecting";
    /**
     * The constant just above is named for a signaling message but holds media_engine_connecting.
     * When matching events, go by the value, since names in this block do not always spell their
     * values.
     */
    protected static final String kEventSignalingMessagePeer = "signaling_message_peer";
    protected static final String kEventPublishMe = "publish_me";
    /**
     * This run of on-prefixed events uses camelCase values that repeat the name after the kEvent
     * prefix. That sets them apart from the hyphenated user and room events further down.
     */
    protected static final String kEventOnUpdateAttributeStream = "onUpdateAttributeStream";
    protected static final String kEventOnAddStream = "onAddStream";
    protected static final String kEventOnSubscribeP2P = "onSubscribeP2P";
    protected static final String kEventOnPublishP2P = "onPublishP2P";
    protected static final String kEventOnDataStream = "onDataStream";
    protected static final String kEventOnRemoveStream = "onRemoveStream";

    /**
     * From here the names keep an On that the values may lack: this one holds "subscribe", and
     * kEventOnPublish holds "publish". These equal the SUBSCRIBE, UNSUBSCRIBE and PUBLISH client
     * states declared later. Equal compile-time constant strings are interned as one object, so
     * even == cannot tell such an event from such a state.
     */
    protected static final String kEventOnSubscribe = "subscribe";
    protected static final String kEventOnUnSubscribe = "unsubscribe";
    protected static final String kEventOnPublish = "publish";
    protected static final String kEventOnRemoveTrack = "onRemoveTrack";
    /**
     * Its value unpublish_me mirrors publish_me above with an un prefix, so startsWith("publish")
     * does not match it, but endsWith("publish_me") matches both.
     */
    protected static final String kEventOnUnpublishme = "unpublish_me";
    protected static final String kEventOnConnectionFailed = "connection_failed";
    /**
     * The value is the bare word error, short enough to appear inside other values such as
     * reconnect_error below, so a contains test would match both. Equals does not.
     */
    protected static final String kEventOnError = "error";
    protected static final String kEventOnReconnecting = "reconnecting";
    /**
     * The reconnect family holds six distinct values. This one, reconnect, is also the value of
     * the RECONNECT client state, so the text alone does not say which of the two was meant.
     */
    protected static final String kEventOnReconnect = "reconnect";
    protected static final String kEventOnReconnected = "reconnected";
    protected static final String  kEventOnReconnectAttempt = "reconnect_attempt";
    protected static final String  kEventOnReconnectError = "reconnect_error";
    protected static final String  kEventOnReconnectFailed = "reconnect_failed";
    /**
     * The user and room events from here through the hard-mute pairs are lower-case and
     * hyphenated. The constant names mix case, as in Audiomuted and VideoUnmuted, but every value
     * is uniformly lower-case.
     */
    protected static final String kEventOnUserConnected = "user-connected";
    protected static final String kEventOnUserDisconnected = "user-disconnected";
    protected static final String kEventOnUserSubscribed = "user-subscribed";
    protected static final String kEventOnUserUnsubscribed = "user-unsubscribed";
    protected static final String kEventOnRoomConnected = "room-connected";
    protected static final String kEventOnRoomMuted="room-muted";
    protected static final String kEventOnRoomUnMuted="room-unmuted";
    protected static final String kEventOnUserAudiomuted="user-audio-muted";
    protected static final String kEventOnUserAudioUnmuted="user-audio-unmuted";
    protected static final String kEventOnHardmutUserAudio="hardmute-user-audio";
    protected static final String kEventOnHardUnmutUserAudio="hardunmute-user-audio";
    protected static final String kEventOnRoomrecordOn ="room-record-on";
    protected static final String kEventOnRoomrecordOff ="room-record-off";
    protected static final String kEventOnUserVideomuted="user-video-muted";
    protected static final String kEventOnUserVideoUnmuted="user-video-unmuted";
    protected static final String kEventOnHardmutUserVideo="hardmute-user-video";
    protected static final String kEventOnHardUnmutUserVideo="hardunmute-user-video";
    protected static final String kEventOnSubscriberVideoMute="subscriber-video-mute";
    /**
     * This value is a prefix of signaling_message_peer above, so startsWith on it would also match
     * the peer event. Equals keeps the two apart.
     */
    protected static final String kEventSignalingMessage = "signaling_message";
    /**
     * startRecord here and the RECORD state value startrecord below differ only in case. Equals
     * tells them apart; equalsIgnoreCase does not.
     */
    protected static final String kEventOnStartRecord="startRecord";
    protected static final String kEventOnStopRecord="stopRecord";
    protected static final String kEventOnClientLogPosted = "clientLogPosted";
    protected static final String kEventOnBandwidthAlert = "onBandwidthAlert";
    protected static final String kEventCanvasStateEvent = "canvasStateEvents";
    protected static final String kEventShareStateEvent = "shareStateEvents";
    /**
     * The first four floor values read as results and processFloorRequest, requestFloor and
     * inviteToFloor read as actions. This class does not record which ones are sent and which are
     * received.
     */
    protected static final String kEventOnfloorRequested="floorRequested" ;
    protected static final String kEventOnfloorGranted="floorGranted" ;
    protected static final String kEventOnfloorDenied="floorDenied" ;
    protected static final String kEventOnfloorReleased="floorReleased" ;
    protected static final String kEventOnProcessFloorRequest="processFloorRequest" ;
    protected static final String kEventOnRequestFloor="requestFloor";
    protected static final String kEventOninviteToFloor="inviteToFloor" ;
    protected static final String kEventActiveTalkerList = "active-talkers-updated";
    /**
     * Three talker-count values: two getters and one setter, each camelCase and distinct.
     */
    protected static final String kEventgetMaxNumberOfTalker = "getMaxNumberOfTalker";
    protected static final String kEventgetNumberOfTalker = "getNumberOfTalker";
    protected static final String kEventsetNumberOfTalker = "setNumberOfTalker";
    protected static final String kEventshareStarted = "shareStarted";
    protected  static final String kEventshareStopped = "shareStopped";
    protected static final String kEventStopAllSharing = "stopAllSharing";
    protected static final  String kEventStopSharing = "stopSharing";
    /**
     * Its value screenShareOverRide differs from shareOverride on the next line in both prefix and
     * the capital R, so the two never compare equal.
     */
    protected static final String kEventOverrideScreenShare = "screenShareOverRide";
    protected static final String kEventShareOverride = "shareOverride";
    /**
     * A hyphenated value placed among camelCase neighbours; it has to be matched exactly as
     * written.
     */
    protected static final String kEventMediaCodecChange = "switch-publish-media-codec";
    protected static final String kEventonSelfBandwidthAlert = "onSelfBandwidthAlert";
    /**
     * The name speaks of a request id, but the value is logClientEvents. Matching must use the
     * value, not a spelling guessed from the name.
     */
    protected static final String kEventLogRequestId = "logClientEvents";
    protected static final String kEventClientConnSuccess = "clientConnSuccess";
    protected static final String kEventClientConnFailed = "clientConnFailed";
    protected static final String kEventClientStreamPublishSuccess = "clientStreamPublishSuccess";
    protected static final String kEventClientStreamPublishFailed = "clientStreamPublishFailed";
    protected static final String kEventClientStreamSubscribeSuccess = "clientStreamSubscribeSuccess";
    protected static final String kEventClientStreamSusbscribeFailed = "clientStreamSusbscribeFailed";
    protected static final String kEventOnCanvasStarted = "canvasStarted";
    protected static final String kEventOnCanvasStopped = "canvasStopped";
    protected static final String kEventSubscribeStreamStatsForClient ="subscribeStreamStatsForClient";
    protected static final String kEventOnStatSubscription ="onStatSubscription";
    /**
     * This constant and the next share the DataStreamToRoom stem, but only the first value starts
     * with send. The next constant's name contains Send while its value is onDataStreamToRoom.
     */
    protected static final String kEventSendDataStreamToRoom = "sendDataStreamToRoom";
    protected static final String kEventOnSendDataStreamToRoom = "onDataStreamToRoom";
    protected static final String kEventSetAdvancedOptions = "setAdvancedOptions";
    protected static final String kEventGetAdvancedOptions = "getAdvancedOptions";
    protected static final String kEventOnGenericEvents = "genericEvents";
    protected static final String kEventSwitchUserRoleEvents = "switchUserRole";
    protected static final String kEventOnUserRoleChangedEvents = "userRoleChanged";
    protected static final String kEventchangeUserRoleOptionEvents = "changeUserRoleOption";
    protected static final String kEventOnuserRoleManagementEvents = "userRoleManagementEvents";
    /**
     * In the outbound-call block, names and values diverge. The cancel constant's value has no On,
     * and kEventOnSendDTFMEvents holds sendDTMF, so search for the value, not the name.
     */
    protected static final String kEventMakeOutboundCallEvents = "makeOutboundCall";
    protected static final String kEventOnDialStateEventsEvents = "dialStateEvents";
    protected static final String kEventOnCancelOutboundCallEvents = "cancelOutboundCall";
    protected static final String kEventOnSendDTFMEvents = "sendDTMF";
    protected static final String  kEventExtendConferenceDuration = "extendConferenceDuration";
    protected static final String kEventOnRoomManagementEvents = "roomManagementEvents";
    /**
     * The value is lockRoom, longer than the constant name suggests.
     */
    protected static final String  kEventLock = "lockRoom";
    /**
     * The value is the bare verb drop, which is also a prefix of other words, so only an equals
     * test matches it alone.
     */
    protected static final String kEventDropUserEvents = "drop";
    /**
     * Hyphenated like room-connected higher up, unlike the camelCase room management value just
     * before it.
     */
    protected static final String kEventOnRoomDisconnectEvents = "room-disconnected";
    protected static final String kEventOnFloorManagementEvents = "floorManagementEvents";

    //HLS Streaming Events

    protected static final String kEventStartStreaming = "startStreaming";
    /**
     * The start and stop streaming requests and the streaming notification are camelCase, as are
     * the live-recording trio after them. room-live-recording-on is a separate hyphenated value.
     */
    protected static final String kEventStopStreaming = "stopStreaming";
    protected static final String kEventOnStreamingNotification = "onStreamingNotification";
    protected static final String  kEventStartLiveRecording = "startLiveRecording";
    protected static final String  kEventStopLiveRecording = "stopLiveRecording";
    protected static final String  kEventOnLiveRecordingNotification = "onLiveRecordingNotification";
    protected static final String kEventRoomLiverecordOn = "room-live-recording-on";
    protected static final String kEventPingBack = "pingBack";
    protected static final String kEventStartClientUsage = "startClientUsage";
    protected static final String kEventStopClientUsage = "stopClientUsage";
    /**
     * Breakout-room values are lower-case and hyphenated. They sit beside camelCase neighbours
     * such as muteRoom, so no single case rule covers this block.
     */
    protected static final String kEventCreatBreakoutRoom = "create-breakout-room";
    protected static final String kEventCreatAndInviteBreakoutRoom = "create-invite-breakout-room";
    protected static final String kEventJoinBreakOutRoom = "join-breakout-room";
    protected static final String kEventInviteBreakOutRoom = "invite-breakout-room";
    /**
     * muteRoom here, room-muted above and the MUTEROOM state value muteroom below are three
     * different strings. The last differs from this one only by case, so equals keeps all three
     * apart.
     */
    protected static final String kEventMuteRoom = "muteRoom";
    protected static final String kEventUnMuteRoom = "unMuteRoom";
    protected static final String kEventOnUserJoinBreakOutRoom = "user-joined-breakout-room";
    protected static final String kEventBreakoutRoomDestroyed = "breakout-room-destroyed";
    protected static final String kEventBreakoutRoomUserDisconnected = "breakout-user-disconnected";
    protected static final String kEventRejectBreakOutRoom = "reject-breakout-room";
    protected static final String kEventBreakOutRoomCreated = "breakout-room-created";
    protected static final String kEventBreakOutRoomInvited = "breakout-room-invited";
    protected static final String kEventBreakOutRoomInviteRejected = "breakout-invite-rejected";
    protected static final String kEventUserAllowed = "user-allowed";
    protected static final String kEventUserdenied = "user-denied";
    protected static final String kEventOnUserAwaited = "user-awaited";
    /**
     * Of the three talker and speaker values, one uses hyphens and speaker_notification uses an
     * underscore, while the subscribe request is camelCase.
     */
    protected static final String kEventSubscribeTalkerEventsForClient ="subscribeTalkerEventsForClient";
    protected static final String kEventOnTalkerEventNotification ="talker-event-notification";
    protected static final String kEventSubscribeStreamSpeakerNotificationForClient ="speaker_notification";
    protected static final String kEventCreateToken_ASSIDEROOM = "createToken";

    //----------------------Client Constant State Constants-----------------------------//
    protected static final String PUBLISH = "publish";
    /**
     * Most client operation states come in threes: a request word, an in-progress value and a done
     * value, as with publish, publish_in_progress and published. Some groups lack a member.
     * UNPUBLISH_IN_PROGRESS below has no request or done partner.
     */
    protected static final String PUBLISH_IN_PROGRESS = "publish_in_progress";
    protected static final String PUBLISHED = "published";

    protected static final String SUBSCRIBE = "subscribe";
    protected static final String SUBSCRIBING = "subscribing";
    protected static final String SUBSCRIBED = "subscribed";
    /**
     * Only the in-progress stage of unpublishing has a constant here.
     */
    protected static final String UNPUBLISH_IN_PROGRESS = "unpublish_in_progress";

    protected static final String DISCONNECT = "disconnect";
    /**
     * The value disconnecting differs from the socket state kDisconnecting, so a socket state and
     * this client state never compare equal.
     */
    protected static final String DISCONNECT_IN_PROGRESS = "disconnecting";

    /**
     * The request value is startrecord, not record. RECORDING holds recording, the same text as
     * SUBSCRIPTION_RECORDING, so the two constants are the same interned object.
     */
    protected static final String RECORD = "startrecord";
    protected static final String RECORDING_IN_PROGRESS = "recording_in_progress";
    protected static final String RECORDING = "recording";
    protected static final String RECORDING_STOPPING = "recordingstopping";

    protected static final String MUTEROOM = "muteroom";
    protected static final String MUTEROOM_IN_PROGRESS = "muteroom_in_progress";
    protected static final String MUTEDROOM = "mutedroom";
    protected static final String UNMUTEROOM_IN_PROGRESS = "unmuteroom_in_progress";
    /**
     * The audio-change states run from change_to_audio to changed_to_audio. The way back is a
     * single in-progress value that names audiovideo.
     */
    protected static final String CHANGE_TO_AUDIO  = "change_to_audio";
    protected static final String CHANGE_TO_AUDIO_IN_PROGRESS = "change_to_audio_in_progress";
    protected static final String CHANGED_TO_AUDIO = "changed_to_audio";
    protected static final String CHANGED_TO_AUDIOVIDEO_IN_PROGRESS = "changed_to_audiovideo_in_progress";

    protected static final String SET_ACTIVE_TALKER = "set_active_talker";
    /**
     * The value drops the set prefix and holds activetalker_in_progress.
     */
    protected static final String SET_ACTIVE_TALKER_IN_PROGRESS = "activetalker_in_progress";

    protected static final String SENDLOGS = "sendlogs";
    protected static final String SENDLOGS_IN_PROGRESS = "sendlogs_in_progress";

    /**
     * These two quality values stand alone, with no in-progress or done partner.
     */
    protected static final String CURRENT_VIDEO_QUALITY = "current_video_quality";
    protected static final String CANVAS_VIDEO_QUALITY = "canvas_video_quality";

    protected static final String SELF_MUTE_AUDIO = "self_mute_audio";
    protected static final String SELF_MUTE_AUDIO_IN_PROGRESS = "self_mute_audio_in_progress";
    protected static final String SELF_MUTED_AUDIO = "self_muted_audio";
    protected static final String SELF_UNMUTE_AUDIO = "self_unmute_audio";
    protected static final String SELF_UNMUTE_AUDIO_IN_PROGRESS = "self_unmute_audio_in_progress";
    protected static final String SELF_UNMUTED_AUDIO = "self_unmuted_audio";
    /**
     * Hard mute has only this one state, unlike the six self-mute audio states above it.
     */
    protected static final String HARD_MUTE_AUDIO  = "hard_mute_audio";

    /**
     * Unlike every other value in this group, this one has no underscores: selfmutevideo.
     */
    protected static final String SELF_MUTE_VIDEO = "selfmutevideo";
    protected static final String SELF_MUTE_VEDIO_IN_PROGRESS = "self_mute_video_in_progress";
    protected static final String SELF_MUTED_VIDEO = "self_muted_video";
    protected static final String SELF_UNMUTE_VIDEO_IN_PROGRESS = "self_unmute_video_in_progress";
    protected static final String SELF_UNMUTED_VIDEO = "self_unmuted_video";
    protected static final String SINGLE_HARD_MUTE_VIDEO = "single_hardmute_video";

    protected static final String REQUEST_FLOOR = "requestfloor";
    protected static final String REQUEST_FLOOR_IN_PROGRESS = "requestfloor_in_progress";
    protected static final String REQUESTED_FLOOR = "requestedfloor";

    protected static final String CANCEL_FLOOR = "cancelfloor";
    protected static final String CANCEL_FLOOR_IN_PROGRESS= "cancelfloor_in_progress";
    protected static final String FINISH_FLOOR = "finishfloor";
    protected static final String FINISH_FLOOR_IN_PROGRESS = "finishfloor_in_progress";

    protected static final String GRANT_FLOOR_REQUEST = "grantfloorrequest";
    /**
     * Floor in-progress values use an -ing word, such as grantingfloorrequest and
     * deningfloorrequest, instead of an _in_progress suffix. A test like endsWith("_in_progress")
     * misses them, while it does match REQUEST_FLOOR_IN_PROGRESS.
     */
    protected static final String GRANT_FLOOR_REQUEST_IN_PROGRESS = "grantingfloorrequest";
    protected static final String GRANTED_FLOOR_REQUEST = "grantedfloorrequest";

    protected static final String DENY_FLOOR_REQUEST = "denyfloorrequest";
    protected static final String DENY_FLOOR_REQUEST_IN_PROGRESS = "deningfloorrequest";
    protected static final String DENIED_FLOOR_REQUEST = "deniedfloorrequest";

    /**
     * Releasing a floor request has only this in-progress value.
     */
    protected static final String RELEASE_FLOOR_REQUEST_IN_PROGRESS = "releasingfloorrequest";

    protected static final String UNSUBSCRIBE = "unsubscribe";
    protected static final String UNSUBSCRIBE_IN_PROGRESS = "unsubscribe_in_progress";
    protected static final String UNSUBSCRIBED = "unsubscribed";

    protected static final String SUBSCRIBE_STATS = "subscribe_stats";
    /**
     * This value uses a hyphen in in-progress. It and STOP_SUBSCRIBE_STATS_IN_PROGRESS hold the
     * same strings as the two event-talker in-progress states further down. Equal constants are
     * interned, so neither equals nor == can tell a stats state from a talker state.
     */
    protected static final String SUBSCRIBE_STATS_IN_PROGRESS = "subscribe_in-progress";
    protected static final String SUBSCRIBED_STATS = "subscribed_stats";
    protected static final String STOP_SUBSCRIBE_STATS_IN_PROGRESS = "stop_subscribe_in-progress";

    /**
     * The four talker-notification state values all contain the same notofication spelling, so
     * they match one another by prefix.
     */
    protected static final String SUBSCRIBE_TALKER_NOTIFICATION ="subscribe_talker_notofication";
    protected static final String SUBSCRIBE_TALKER_NOTIFICATION_IN_PROGRESS ="subscribe_talker_notofication_in_progress";
    protected static final String SUBSCRIBED_TALKER_NOTIFICATION ="subscribed_talker_notofication";
    protected static final String STOP_SUBSCRIBE_TALKER_NOTIFICATION_IN_PROGRESS ="stop_subscribe_talker_notofication_in_progress";

    protected static final String RECONNECT_IN_PROGRESS = "reconnect_in_progress";
    protected static final String RECONNECT = "reconnect";

    protected static final String ANNOTATIONS = "annotations";
    protected static final String ANNOTATIONS_IN_PROGRESS = "annotations_in_progress";
    protected static final String ANNOTATIONS_STARTED = "annotations_started";
    protected static final String ANNOTATIONS_STOPPED = "annotations_stopped";

    /**
     * The value canvas is also SUBSCRIPTION_CANVAS, so a canvas state and a canvas subscription
     * kind are the same string.
     */
    protected static final String CANVAS = "canvas";
    protected static final String CANVAS_IN_PROGRESS = "canvas_in_progress";
    protected static final String CANVAS_STARTED = "canvas_started";
    protected static final String CANVAS_STOPPED = "canvas_stopped";

    /**
     * Screen share has only an in-progress and a started state; there is no stop state here.
     */
    protected static final String SCREENSHARE_IN_PROGRESS = "screenshare_in_progress";
    protected static final String SCREENSHARE_STARTED = "screenshare_started";

    /**
     * The request, in-progress and started values are written without an underscore between
     * streaming and the stage word.
     */
    protected static final String STREAMING_START = "streamingstart";
    protected static final String STREAMING_START_IN_PROGRESS = "streamingstart_in_progress";
    protected static final String STREAMING_STARTED = "streamingstarted";
    protected static final String STREAMING_STOP_IN_PROGRESS = "streamingstop_in_progress";

    protected static final String SUBSCRIBE_EVENT_TALKER ="subscribe_event_talkers";
    /**
     * The same text as SUBSCRIBE_STATS_IN_PROGRESS above. The stop value two lines down likewise
     * equals STOP_SUBSCRIBE_STATS_IN_PROGRESS.
     */
    protected static final String SUBSCRIBE_EVENT_TALKER_IN_PROGRESS ="subscribe_in-progress";
    protected static final String SUBSCRIBED_EVENT_TALKER ="subscribed_event_talkers";
    protected static final String STOP_SUBSCRIBE_EVENT_TALKER_IN_PROGRESS ="stop_subscribe_in-progress";

    //------------------------------Subscription Constants-----------------------//
    protected static final String SUBSCRIPTION_AUDIO_VIDEO = "audio_video";
    /**
     * Subscription kinds are lower-case words or underscore joins. The page-video kind holds the
     * plural paged_videos, and datastore and transcription are single words.
     */
    protected static final String SUBSCRIPTION_AUDIO_ONLY = "audio_only";
    protected static final String SUBSCRIPTION_HD = "hd";
    /**
     * Identical to the RECORDING client state. Equal compile-time constant strings are interned,
     * so == between the two is true.
     */
    protected static final String SUBSCRIPTION_RECORDING = "recording";
    protected static final String SUBSCRIPTION_SIP_OUTBOUND = "sip_outbound";
    protected static final String SUBSCRIPTION_CANVAS = "canvas";
    protected static final String SUBSCRIPTION_MORPHCAST = "morphcast";
    protected static final String SUBSCRIPTION_SHARE = "share";
    protected static final String SUBSCRIPTION_SIP_INBOUND = "sip_inbound";
    protected static final String SUBSCRIPTION_LIVE_RECORDING = "live_recording";
    protected static final String SUBSCRIPTION_PAGE_VIDEO = "paged_videos";
    protected static final String SUBSCRIPTION_DATA_STORE = "datastore";
    protected static final String SUBSCRIPTION_LIVE_TRANSCRIPTION = "transcription";

    //----------MEDIA DEBUGGING EVENTS---------------------------------------//

    protected static final String event_ice_failed = "event_ice_failed";
    /**
     * In this block each value spells its constant name exactly, so a name seen in the source can
     * be searched for directly in logged text.
     */
    protected static final String event_stream_subscribe_failed = "event_stream_subscribe_failed";
    protected static final String event_stream_unsubscribe_failed = "event_stream_unsubscribe_failed";
    protected static final String event_socket_connect_failed = "event_socket_connect_failed";
    protected static final String event_stream_publish_failed = "event_stream_publish_failed";
    protected static final String event_stream_unpublish_failed = "event_stream_unpublish_failed";
    protected static final String event_start_recording_failed = "event_start_recording_failed";
    protected static final String event_stop_recording_failed = "event_stop_recording_failed";
    protected static final String event_send_message_failed = "event_send_message_failed";
    protected static final String event_send_data_failed = "event_send_data_failed";
    protected static final String event_media_access_denied = "event_media_access_denied";
    protected static final String event_gum_failed = "event_gum_failed";
    protected static final String event_audio_device_access_failed = "event_audio_device_access_failed";
    protected static final String event_video_device_access_failed = "event_video_device_access_failed";
    /**
     * This failure value and event_set_remote_description below lack the _failed suffix that their
     * success partners' _success suffix would suggest. A check for endsWith("_failed") misses
     * them.
     */
    protected static final String event_set_local_description = "event_set_local_description";
    protected static final String event_set_remote_description = "event_set_remote_description";
    protected static final String event_start_screenshare_failed = "event_start_screenshare_failed";
    protected static final String event_stop_screenshare_failed = "event_stop_screenshare_failed";
    protected static final String event_start_canvas_failed = "event_start_canvas_failed";
    protected static final String event_start_live_recording_failed = "event_start_live_recording_failed";
    protected static final String event_stop_canvas_failed = "event_stop_canvas_failed";
    protected static final String event_remote_canvas_stream_failed = "event_remote_canvas_stream_failed";
    protected static final String event_capture_canvas_stream_failed= "event_capture_canvas_stream_failed";

    protected static final String event_start_screenshare_success = "event_start_screenshare_success";
    protected static final String event_stop_screenshare_success = "event_stop_screenshare_success";
    protected static final String event_start_canvas_success = "event_start_canvas_success";
    protected static final String event_stop_canvas_success = "event_stop_canvas_success";
    protected static final String event_remote_canvas_stream_success = "event_remote_canvas_stream_success";
    protected static final String event_capture_canvas_stream_success = "event_capture_canvas_stream_success";

    protected static final String event_start_annotation_success = "event_start_annotation_success";
    protected static final String event_stop_annotation_success = "event_stop_annotation_success";
    protected static final String event_start_annotation_failed = "event_start_annotation_failed";
    protected static final String event_stop_annotation_failed = "event_stop_annotation_failed";

    protected static final String event_ice_success = "event_ice_success";
    protected static final String event_stream_subscribe_success = "event_stream_subscribe_success";
    protected static final String event_stream_unsubscribe_success = "event_stream_unsubscribe_success";
    protected static final String event_socket_connect_success = "event_socket_connect_success";
    protected static final String event_stream_publish_success = "event_stream_publish_success";
    protected static final String event_stream_unpublish_success = "event_stream_unpublish_success";
    protected static final String event_start_recording_success = "event_start_recording_success";
    protected static final String event_stop_recording_success = "event_stop_recording_success";
    protected static final String event_send_message_success = "event_send_message_success";
    protected static final String event_send_data_success = "event_send_data_success";
    protected static final String event_media_access_success = "event_media_access_success";
    protected static final String event_gum_success = "event_gum_success";
    protected static final String event_audio_device_access_success = "event_audio_device_access_success";
    protected static final String event_video_device_access_success = "event_video_device_access_success";
    protected static final String event_set_local_description_success = "event_set_local_description_success";
    protected static final String event_set_remote_description_success = "event_set_remote_description_success";

    protected static final String event_reconnect_socket_failed = "event_reconnect_socket_failed";
    protected static final String event_reconnect_socket_success = "event_reconnect_socket_success";

    protected static final String event_room_connection_success = "event_room_connection_success";
    protected static final String event_room_connection_failed = "event_room_connection_failed";

    protected static final String event_room_reconnection_failed = "event_room_reconnection_failed";
    protected static final String event_room_reconnection_success = "event_room_reconnection_success";
    protected static final String event_room_disconnection_failed = "event_room_disconnection_failed";
    protected static final String event_room_disconnection_success = "event_room_disconnection_success";
    protected static final String event_mute_self_audio_failed = "event_mute_self_audio_failed";
    protected static final String event_mute_self_audio_success = "event_mute_self_audio_success";

    protected static final String event_unmute_self_audio_failed = "event_unmute_self_audio_failed";
    protected static final String event_unmute_self_audio_success = "event_unmute_self_audio_success";
    protected static final String event_room_mute_failed  = "event_room_mute_failed";
    protected static final String event_room_mute_success = "event_room_mute_success";
    protected static final String event_room_unmute_failed = "event_room_unmute_failed";
    protected static final String event_room_unmute_success = "event_room_unmute_success";
    protected static final String event_file_shared_failed = "event_file_shared_failed";
    protected static final String  event_file_shared_success = "event_file_shared_success";
    protected static final String event_file_downlod_failed = "event_file_downlod_failed";
    protected static final String event_file_downlod_success = "event_file_downlod_success";
    protected static final String event_mute_self_video_failed = "event_mute_self_video_failed";
    protected static final String event_mute_self_video_success = "event_mute_self_video_success";
    protected static final String event_unmute_self_video_failed = "event_unmute_self_video_failed";
    protected static final String event_unmute_self_video_success = "event_unmute_self_video_success";
    /**
     * These four network values carry no success or failed suffix, unlike the rest of the
     * debugging block.
     */
    protected static final String event_network_changes = "event_network_changes";
    protected static final String event_current_connected_network = "event_current_connected_network";
    protected static final String event_connection_lost = "event_connection_lost";
    protected static final String event_low_bandwidth_update = "event_low_bandwidth_update";

    //-----------------------CallEvents----------------------------------//
    protected static final String event_make_outbound_call_failed = "event_make_outbound_call_failed";
    protected static final String event_make_outbound_call_success = "event_make_outbound_call_success";
    /**
     * The page-video debugging constant after this one breaks the name-equals-value rule: it is
     * named event_subscribe_page_video but holds event_page_talker.
     */
    protected static final String event_make_outbound_call_state = "event_make_outbound_call_state";
    //--page video---//
    protected static final String event_subscribe_page_video  = "event_page_talker";
    //Live Recording
    protected static final String LIVE_RECORDING_START = "startliverecording";
    /**
     * Live-recording states are camelCase with InProgress or Started appended, such as
     * startliverecordingInProgress. An underscore-based suffix test will not find them.
     */
    protected static final String LIVE_RECORDING_START_IN_PROGRESS= "startliverecordingInProgress";
    protected static final String LIVE_RECORDING_STARTED = "startliverecordingStarted";
    protected static final String LIVE_RECORDING_STOP_IN_PROGRESS = "stopliverecordingInProgress";
    //Switch Room
    protected static final String SWITCH_ROOM_MODE = "switchRoomMode";
    /**
     * The switch-room request value is camelCase switchRoomMode, this event is roomSwitched, and
     * the in-progress state uses underscores. All three differ in form.
     */
    protected static final String kEventOnSwitchRoomMode = "roomSwitched";
    protected static final String SWITCH_ROOM_IN_PROGRESS = "switch_room_in_progress";
    //set Bandwidth
    protected static final String kEventBandwidth = "bandwidthEvents";
    //Layout
    protected static  final String kEventsendLayoutData = "sendLayoutData";
    /**
     * The layout push is camelCase sendLayoutData, while the layout change value is hyphenated
     * update-layout.
     */
    protected static final String kEventlayoutUpdate = "update-layout";

    //Set Custom Data
    protected static  final String SAVE_CUSTOM_DATA ="saveCustomData";
    /**
     * Save, set and get are camelCase requests. The saved and updated values start with a capital
     * letter, as in CustomDataSaved, so case-sensitive equals treats customDataSaved as different.
     */
    protected static  final String SET_CUSTOM_DATA ="setCustomData";
    protected static  final String GET_CUSTOM_DATA ="getCustomData";
    protected static final String KEvent_CUSTOM_DATA_Saved = "CustomDataSaved";
    protected static final String KEvent_CUSTOM_DATA_Update ="CustomDataUpdated";
    /**
     * These four values are bare words. A value as short as data also appears inside dataOptions
     * and other text, so only equals picks out the exact one.
     */
    protected static final String  SCOPE ="scope";
    protected static final String  DATA_OPTIONS ="dataOptions";
    protected static final String  OPTIONS ="options";
    protected static final String  DATA ="data";
    //customEvent
    protected static JSONObject CUSTOM_EVENTS = null;
    //Paged VIdeo Events
    protected static final String SUBSCRIBE_PAGE_VIDEO = "subscribePageVideo";
    /**
     * The page-video in-progress value starts with a capital S, unlike subscribePageVideo. The
     * unsubscribe one reads UnSubscribePageVideoProgress, without the word In.
     */
    protected static final String SUBSCRIBE_PAGE_VIDEO_IN_PROGRESS= "SubscribePageVideoInProgress";
    protected static  final String SUBSCRIBED_PAGE_VIDEO = "SubscribedPageVideo";
    protected static final String UNSUBSCRIBE_PAGE_VIDEO_IN_PROGRESS= "UnSubscribePageVideoProgress";
    protected static final String KEvent_UPDATE_SESSION_LAYOUTINFO = "updateSesionLayoutInfo";
    /**
     * A hyphenated value beside the camelCase session-layout value on the previous line.
     */
    protected static final String KEvent_PAGE_LAYOUT_UPDATE = "paged-layout-updated";
    //CallStarted
    protected static final String call_started = "callStarted";
    /**
     * Call states are capitalized camelCase ending in InProgress, apart from the started value
     * callStarted just before, which begins lower-case.
     */
    protected static final String call_in_progress = "CallInProgress";
    protected static final String cancle_call_in_progress = "CancelCallInProgress";
    protected static final String send_dtmf_in_progress = "SendDtmfInProgress";
    /**
     * This value equals START_LIVE_TRANSCRIPTION below, so the two constants are one interned
     * string and interchangeable in any comparison.
     */
    protected static final String KEvent_START_LIVE_TRANSCRIPTION = "startLiveTranscription";
    protected static final String KEvent_STOP_LIVE_TRANSCRIPTION = "stopLiveTranscription";
    protected static final String KEvent_TRANSCRIPTION ="transcription-events";
    // Transcription Events
    protected static final String KEvent_ROOM_TRANSCRIPTION_ON   ="room-transcription-on";
    /**
     * The room and self transcription on/off values are hyphenated and lower-case, and distinct
     * from one another.
     */
    protected static final String KEvent_ROOM_TRANSCRIPTION_OFF  ="room-transcription-off";
    protected static final String KEvent_SELF_TRANSCRIPTION_ON   ="self-transcription-on";
    protected static final String KEvent_SELF_TRANSCRIPTION_OFF  ="self-transcription-off";
    protected static final String START_LIVE_TRANSCRIPTION ="startLiveTranscription";
    protected static final String START_LIVE_TRANSCRIPTION_IN_PROGRESS ="startLiveTranscriptionInProgress";
    protected static final String STARTED_LIVE_TRANSCRIPTION ="startedLiveTranscription";
    protected static final String STOP_LIVE_TRANSCRIPTION_IN_PROGRESS ="stopLiveTranscriptionInProgress";

    //Live Streaming
    protected static final String KEvent_HLS_STREAMING_NOTIFICATION ="onHlsStreamingNotification";
    /**
     * This value is the line above plus ToPublisher. So
     * startsWith(KEvent_HLS_STREAMING_NOTIFICATION) matches both, while equals matches only one.
     */
    protected static final String KEvent_HLS_STREAMING_NOTIFICATION_TO_PUBLISHER = "onHlsStreamingNotificationToPublisher";

    // Auxilary Success Events
    protected static final String KEvent_Auxilary_Publish_Requests = "auxilaryPublishRequests";

    protected static final String KEvent_CAMERA_SWITCHED = "cameraSwitched";

    /**
     * Shares the auxilaryPublish stem with the requests value two lines up but ends in Events, so
     * the two stay distinct.
     */
    protected static final String KEvent_AUXILARY_PUBLISH_EVENTS = "auxilaryPublishEvents";


    // Permission Events
    protected static final String kEvent_SET_PERMISSION_MODE = "set-permission-mode";
    /**
     * Permission values are lower-case and hyphenated. The grant constant's name is used as it
     * stands, and its value reads grant-permission.
     */
    protected static final String kEvent_REQ_PERMISSION = "req-permission";
    protected static final String kEvent_GRANT_PEMISSION = "grant-permission";
    protected static final String kEvent_DENY_PERMISSION = "deny-permission";
    protected static final String kEvent_RELEASE_PERMISSION = "release-permission";
    protected static final String kEvent_CANCEL_PERMISSION = "cancel-permission";
    /**
     * The value is the bare word start, unhyphenated unlike the rest of this block. It is a prefix
     * of many other values here, such as startRecord and startStreaming, so startsWith on it would
     * match them all.
     */
    protected static final String kEvent_START_SHART = "start";


}
