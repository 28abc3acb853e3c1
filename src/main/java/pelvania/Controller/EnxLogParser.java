package pelvania.Controller;

import android.os.Build;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of client log events. Each builder fills its event-specific keys, then
 * mergeJSONObject adds the common keys roomId, logId, timestamp and the external IP.
 */
public class EnxLogParser {

    /**
     * All members are static, so instances are never needed.
     */
    protected EnxLogParser() {
    }


    /**
     * connectionInfo must not be null. A null client id or name is written as an empty string, so
     * both keys are always present.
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
     * org.json drops a key whose value is null. A null colist leaves out negotiatedCodec, and a
     * null candidate type leaves out the matching local or remote entry.
     */
    protected static JSONObject clientStreamPublishSuccess(EnxRoom connectionInfo,JSONObject  colist,String googRemoteCandidateType,String googLocalCandidateType,String location) {
        JSONObject clientStreamPublishSuccess = new JSONObject();
        try {
            clientStreamPublishSuccess.put("streamId", checkNullValue(connectionInfo.getLocalStreamID()));
            clientStreamPublishSuccess.put("negotiatedCodec", colist);
            clientStreamPublishSuccess.put("selectedCandidates",sendSelectedCandidates(googLocalCandidateType,googRemoteCandidateType));
            clientStreamPublishSuccess.put("selectedCam", "");
            clientStreamPublishSuccess.put("selectedMic",  "");
            clientStreamPublishSuccess.put("eventType",  "clientStreamPublishSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clientStreamPublishSuccess = mergeJSONObject(clientStreamPublishSuccess,connectionInfo,location);
        return clientStreamPublishSuccess;
    }

    public static JSONObject clientStreamPublishFailed(EnxRoom connectionInfo, JSONObject colist, String googRemoteCandidateType, String googLocalCandidateType,String location) {
        JSONObject clientStreamSubscribeFailed = new JSONObject();
        try {
            clientStreamSubscribeFailed.put("streamId",checkNullValue(connectionInfo.getLocalStreamID()));
            clientStreamSubscribeFailed.put("negotiatedCodec", colist);
            clientStreamSubscribeFailed.put("selectedCandidates", sendSelectedCandidates(googLocalCandidateType,googRemoteCandidateType));
            clientStreamSubscribeFailed.put("selectedCam", "");
            clientStreamSubscribeFailed.put("selectedMic", "");
            clientStreamSubscribeFailed.put("error",  "");
            clientStreamSubscribeFailed.put("eventType",  "clientStreamPublishFailed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clientStreamSubscribeFailed = mergeJSONObject(clientStreamSubscribeFailed,connectionInfo,location);
        return clientStreamSubscribeFailed;
    }

    /**
     * streamId must not be null. equalsIgnoreCase on null throws a NullPointerException, which the
     * JSONException handler does not catch.
     */
    protected static JSONObject clientStreamSubscribeSuccess(EnxRoom connectionInfo,String streamId,JSONObject  colist,String googRemoteCandidateType,String googLocalCandidateType,String location) {
        JSONObject clientStreamSubscribeSuccess = new JSONObject();
        try {
            // stream id "11" is the screen-share stream
            if (streamId.equalsIgnoreCase("11"))
                clientStreamSubscribeSuccess.put("streamType", "share");
            else
                clientStreamSubscribeSuccess.put("streamType", "main");
            clientStreamSubscribeSuccess.put("streamId",  streamId);
            clientStreamSubscribeSuccess.put("negotiatedCodec", colist);
            clientStreamSubscribeSuccess.put("selectedCandidates", sendSelectedCandidates(googLocalCandidateType,googRemoteCandidateType));
            clientStreamSubscribeSuccess.put("eventType",  "clientStreamSubscribeSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clientStreamSubscribeSuccess = mergeJSONObject(clientStreamSubscribeSuccess,connectionInfo,location);
        return clientStreamSubscribeSuccess;
    }

    protected static JSONObject clientStreamSusbscribeFailed(EnxRoom connectionInfo,JSONObject  colist,String tempStrid,String googRemoteCandidateType,String googLocalCandidateType,String location) {
        JSONObject  clientStreamSusbscribeFailed= new JSONObject();
        try {
            // Same rule as above: stream id "11" is tagged as share, every other id as main.
            if (tempStrid.equalsIgnoreCase("11"))
                clientStreamSusbscribeFailed.put("streamType", "share");
            else
                clientStreamSusbscribeFailed.put("streamType", "main");
            clientStreamSusbscribeFailed.put("streamId", tempStrid);
            clientStreamSusbscribeFailed.put("negotiatedCodec", colist);
            clientStreamSusbscribeFailed.put("selectedCandidates",sendSelectedCandidates(googLocalCandidateType,googRemoteCandidateType));
            clientStreamSusbscribeFailed.put("error", "");
            clientStreamSusbscribeFailed.put("eventType",  "clientStreamSusbscribeFailed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clientStreamSusbscribeFailed = mergeJSONObject(clientStreamSusbscribeFailed,connectionInfo,location);
        return clientStreamSusbscribeFailed;
    }

    /**
     * Built fresh on each call, so the timestamp is the time of that call. logId is written as a
     * string, and a null location drops the external IP key.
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
     * Returns a new object and leaves jo1 unchanged. Common keys are written after the event keys,
     * so a common key replaces an event key of the same name.
     */
    private static JSONObject mergeJSONObject(JSONObject jo1, EnxRoom connectionInfo, String location) {
        JSONObject jo3 = new JSONObject();
        Iterator<String> keys1 = jo1.keys();
        Iterator<String> keys2 = getCommonLogJSON(connectionInfo,location).keys();
        String tmp_key;
        while (keys1.hasNext()) {
            tmp_key = (String) keys1.next();
            // A key that fails is skipped, and the rest are still copied.
            try {
                jo3.put(tmp_key, jo1.get(tmp_key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        while (keys2.hasNext()) {
            tmp_key = (String) keys2.next();
            try {
                // Each value is read from a newly built common object, not from the one whose keys
                // are being iterated.
                jo3.put(tmp_key, getCommonLogJSON(connectionInfo,location).get(tmp_key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo3;
    }

    private static JSONObject sendSelectedCandidates(String googLocalCandidateType, String googRemoteCandidateType) {
        JSONObject cointent = new JSONObject();
        try {
            cointent.put("local",googLocalCandidateType);
            cointent.put("remote",googRemoteCandidateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cointent;
    }

    /**
     * Maps null to an empty string; any other value, including an empty string, passes through.
     */
    private static String checkNullValue(String str){
        if(str != null)
            return str;
        else
            return "";
    }
}
