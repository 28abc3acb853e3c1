/*
 * Builds JSON log events for connection, stream publish and stream subscribe outcomes. Each
 * builder first fills event-specific keys, including an eventType naming the event. It then passes
 * the object through mergeJSONObject, which adds roomId, logId, timestamp and the given location
 * as externalIp. A JSONException is printed and swallowed, so a builder still returns whatever
 * keys were set before the failure. Null room strings become empty strings through checkNullValue,
 * while a null codec object or a null candidate type drops its key.
 */
package pelvania.Controller;

import android.os.Build;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders. The protected constructor means instances can be made only within
 * the package or by subclasses.
 */
public class EnxLogParser {

    protected EnxLogParser() {
    }


    /**
     * Reports a connection with the room's client id and name, the host platform, and the Android
     * release string from Build.VERSION.RELEASE. connectionInfo must be non-null: only
     * JSONException is caught, so a null room throws out of the method.
     */
    protected static JSONObject clientConnSuccess(EnxRoom connectionInfo,String location) {
        JSONObject clientConnsuccessObj = new JSONObject();
        try {
            clientConnsuccessObj.put("clientId", checkNullValue(connectionInfo.getClientId()));
            clientConnsuccessObj.put("clientName", checkNullValue(connectionInfo.getClientName()));
            clientConnsuccessObj.put("hostType", "Android");
            clientConnsuccessObj.put("hostVersion", Build.VERSION.RELEASE);
            clientConnsuccessObj.put("eventType",  "clientConnSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clientConnsuccessObj = mergeJSONObject(clientConnsuccessObj,connectionInfo,location);
        return clientConnsuccessObj;
    }


    /**
     * Has the same keys as clientConnSuccess plus an error key. That key is always the empty
     * string here, so no failure reason can be passed through this builder.
     */
    protected static JSONObject clientConnFailed(EnxRoom connectionInfo,String location) {
        JSONObject clientConnfailedObj = new JSONObject();
        try {
            clientConnfailedObj.put("clientId", checkNullValue(connectionInfo.getClientId()));
            clientConnfailedObj.put("clientName", checkNullValue(connectionInfo.getClientName()));
            clientConnfailedObj.put("hostType", "Android" );
            clientConnfailedObj.put("hostVersion", Build.VERSION.RELEASE);
            clientConnfailedObj.put("error", "");
            clientConnfailedObj.put("eventType",  "clientConnFailed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clientConnfailedObj = mergeJSONObject(clientConnfailedObj,connectionInfo,location);
        return clientConnfailedObj;
    }

    /**
     * org.json drops a key whose value is null. A null negotiatedCodec leaves out its key, and a
     * null candidate type leaves out the matching local or remote entry.
     */
    protected static JSONObject clientStreamPublishSuccess(EnxRoom connectionInfo,JSONObject  negotiatedCodec,String googRemoteCandidateType,String googLocalCandidateType,String location) {
        JSONObject clientStreamPublishSuccess = new JSONObject();
        try {
            // The stream id comes from the room's local stream, so this event describes the local
            // publish, unlike the subscribe builders, which take the stream id as an argument.
            clientStreamPublishSuccess.put("streamId", checkNullValue(connectionInfo.getLocalStreamID()));
            clientStreamPublishSuccess.put("negotiatedCodec", negotiatedCodec);
            clientStreamPublishSuccess.put("selectedCandidates",getSelectedCandidates(googLocalCandidateType,googRemoteCandidateType));
            // Camera and microphone are always sent as empty strings.
            clientStreamPublishSuccess.put("selectedCam", "");
            clientStreamPublishSuccess.put("selectedMic",  "");
            clientStreamPublishSuccess.put("eventType",  "clientStreamPublishSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clientStreamPublishSuccess = mergeJSONObject(clientStreamPublishSuccess,connectionInfo,location);
        return clientStreamPublishSuccess;
    }

    /**
     * Public, unlike the other builders. It matches clientStreamPublishSuccess except for the
     * extra empty error key and its eventType.
     */
    public static JSONObject clientStreamPublishFailed(EnxRoom connectionInfo, JSONObject negotiatedCodec, String googRemoteCandidateType, String googLocalCandidateType,String location) {
        JSONObject clientStreamPublishFailed = new JSONObject();
        try {
            clientStreamPublishFailed.put("streamId",checkNullValue(connectionInfo.getLocalStreamID()));
            clientStreamPublishFailed.put("negotiatedCodec", negotiatedCodec);
            clientStreamPublishFailed.put("selectedCandidates", getSelectedCandidates(googLocalCandidateType,googRemoteCandidateType));
            clientStreamPublishFailed.put("selectedCam", "");
            clientStreamPublishFailed.put("selectedMic", "");
            clientStreamPublishFailed.put("error",  "");
            clientStreamPublishFailed.put("eventType",  "clientStreamPublishFailed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clientStreamPublishFailed = mergeJSONObject(clientStreamPublishFailed,connectionInfo,location);
        return clientStreamPublishFailed;
    }

    /**
     * streamId must be non-null: equalsIgnoreCase is called on it, and the resulting
     * NullPointerException is not caught. Any id other than "11" is tagged main.
     */
    protected static JSONObject clientStreamSubscribeSuccess(EnxRoom connectionInfo,String streamId,JSONObject  negotiatedCodec,String googRemoteCandidateType,String googLocalCandidateType,String location) {
        JSONObject clientStreamSubscribeSuccess = new JSONObject();
        try {
            // stream id "11" is the screen-share stream
            if (streamId.equalsIgnoreCase("11"))
                clientStreamSubscribeSuccess.put("streamType", "share");
            else
                clientStreamSubscribeSuccess.put("streamType", "main");
            clientStreamSubscribeSuccess.put("streamId",  streamId);
            clientStreamSubscribeSuccess.put("negotiatedCodec", negotiatedCodec);
            clientStreamSubscribeSuccess.put("selectedCandidates", getSelectedCandidates(googLocalCandidateType,googRemoteCandidateType));
            clientStreamSubscribeSuccess.put("eventType",  "clientStreamSubscribeSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clientStreamSubscribeSuccess = mergeJSONObject(clientStreamSubscribeSuccess,connectionInfo,location);
        return clientStreamSubscribeSuccess;
    }

    /**
     * Argument order differs from clientStreamSubscribeSuccess, because negotiatedCodec comes
     * before streamId here. Callers switching between the two must swap those arguments, and
     * streamId must again be non-null.
     */
    protected static JSONObject clientStreamSusbscribeFailed(EnxRoom connectionInfo,JSONObject  negotiatedCodec,String streamId,String googRemoteCandidateType,String googLocalCandidateType,String location) {
        JSONObject  clientStreamSusbscribeFailed= new JSONObject();
        try {
            if (streamId.equalsIgnoreCase("11"))
                clientStreamSusbscribeFailed.put("streamType", "share");
            else
                clientStreamSusbscribeFailed.put("streamType", "main");
            clientStreamSusbscribeFailed.put("streamId", streamId);
            clientStreamSusbscribeFailed.put("negotiatedCodec", negotiatedCodec);
            clientStreamSusbscribeFailed.put("selectedCandidates",getSelectedCandidates(googLocalCandidateType,googRemoteCandidateType));
            clientStreamSusbscribeFailed.put("error", "");
            clientStreamSusbscribeFailed.put("eventType",  "clientStreamSusbscribeFailed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clientStreamSusbscribeFailed = mergeJSONObject(clientStreamSusbscribeFailed,connectionInfo,location);
        return clientStreamSusbscribeFailed;
    }

    /**
     * Builds the keys every event shares. location is stored under externalIp as given, so a null
     * location drops that key. logId is stored in its String.valueOf form.
     */
    private static JSONObject getCommonLogJSON(EnxRoom connectionInfo,String location) {
        JSONObject commonLogDetails = new JSONObject();
        try {
            commonLogDetails.put("roomId",  checkNullValue(connectionInfo.getRoomId()));
            commonLogDetails.put("logId", String.valueOf(EnxConstant.LogId));
            commonLogDetails.put("timestamp", EnxUtils.getCurrentTimeInMillSecond());
            commonLogDetails.put("externalIp", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commonLogDetails;
    }

    /**
     * Returns a new object and leaves eventLog unchanged. Common keys are written after the event
     * keys, so a common key replaces an event key of the same name.
     */
    private static JSONObject mergeJSONObject(JSONObject eventLog, EnxRoom connectionInfo, String location) {
        JSONObject merged = new JSONObject();
        Iterator<String> eventKeys = eventLog.keys();
        // This common object supplies only key names. Each value below is read from a fresh
        // getCommonLogJSON call, so with all four common keys present one event triggers five
        // builds, and the timestamp comes from its own later call.
        Iterator<String> commonKeys = getCommonLogJSON(connectionInfo,location).keys();
        String key;
        while (eventKeys.hasNext()) {
            key = eventKeys.next();
            try {
                // The key came from eventLog's own key set, so get finds it. The catch exists only
                // because JSONException is checked.
                merged.put(key, eventLog.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        while (commonKeys.hasNext()) {
            key = commonKeys.next();
            try {
                merged.put(key, getCommonLogJSON(connectionInfo,location).get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return merged;
    }

    /**
     * Takes local before remote, the reverse of the builders' parameter order. Each builder passes
     * its candidate types by name, so local and remote land under the right keys.
     */
    private static JSONObject getSelectedCandidates(String googLocalCandidateType, String googRemoteCandidateType) {
        JSONObject selectedCandidates = new JSONObject();
        try {
            selectedCandidates.put("local",googLocalCandidateType);
            selectedCandidates.put("remote",googRemoteCandidateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return selectedCandidates;
    }

    /**
     * Maps null to the empty string so the client, stream and room identity keys stay present
     * instead of being dropped by org.json.
     */
    private static String checkNullValue(String value){
        if(value != null)
            return value;
        else
            return "";
    }
}
