/*
 * Builds JSON log events and sends them over HttpURLConnection as an AsyncTask. doInBackground
 * opens the connection, writes either one event or an array of buffered events depending on
 * mHandleType, and reads the response body; onPostExecute then passes that body to the listener.
 * Each event object comes from getEventLog, which combines device and sequence fields with the
 * caller's params array and a custom-event entry looked up by getCustomEvent. The constructor used
 * decides whether mParams or mBufferStore is filled, so it must match the handle type passed with
 * it.
 */
package pelvania.Controller;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one log event or a batch of buffered events to mURL off the UI thread, then reports the
 * response body to mListener on the UI thread.
 */
public class EnxEventHandler extends AsyncTask<String, Void, String> {
    private String mURL;
    private String mRequestType;
    /**
     * Event tuple read by getEventLog: indexes 0 and 1 go into eventLevel in reverse order, index
     * 2 names a custom event, and index 3 must be a JSONObject of metadata.
     */
    private Object[] mParams;
    /**
     * 0 or 2 sends mParams as one object and 1 sends mBufferStore as an array; any other value
     * writes no body but still reads the response.
     */
    private int mHandleType;
    /**
     * Sent as the eventToken request header, and only on POST.
     */
    private String mHeader;
    /**
     * Copied into every event's key; the constructor without a sequence argument leaves it at 0.
     */
    private int mUniqueSequence;
    private List<Object[]> mBufferStore;
    EnxEventHandlerInterface mListener;


    //Create Interface to Listen the Events
    public interface EnxEventHandlerInterface {
        void onEventSuccess(String data);

        /**
         * Receives null whenever doInBackground produced no body, because onPostExecute only takes
         * this path for a null result.
         */
        void onEventError(String data);
    }

    public EnxEventHandler(EnxEventHandlerInterface listener, String mURL, String mReqType,
                           String header, Object[] keyMetaDataPairs, int uniqueSequence, int handleType) {
        mListener = listener;
        this.mURL = mURL;
        this.mRequestType = mReqType;
        this.mParams = keyMetaDataPairs;
        this.mHeader = header;
        this.mUniqueSequence = uniqueSequence;
        this.mHandleType = handleType;
    }

    /**
     * For handleType 1 only; mParams stays null, so types 0 and 2 would throw inside getEventLog.
     */
    public EnxEventHandler(EnxEventHandlerInterface listener, String mURL, String mReqType,
                           String header, List<Object[]> keyMetaDataPairs, int uniqueSequence, int handleType) {
        mListener = listener;
        this.mURL = mURL;
        this.mRequestType = mReqType;
        this.mBufferStore = keyMetaDataPairs;
        this.mHeader = header;
        this.mUniqueSequence = uniqueSequence;
        this.mHandleType = handleType;
    }

    /**
     * Leaves mUniqueSequence at its default 0 and mBufferStore null, so it fits handle types 0 and
     * 2.
     */
    public EnxEventHandler(EnxEventHandlerInterface listener, String mURL, String mReqType,
                           String header, Object[] keyMetaDataPairs, int handleType) {
        mListener = listener;
        this.mURL = mURL;
        this.mRequestType = mReqType;
        this.mParams = keyMetaDataPairs;
        this.mHeader = header;
        this.mHandleType = handleType;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Stays null if an exception is caught before a body is read, which onPostExecute turns
        // into onEventError.
        String response = null;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            httpConnection = (HttpURLConnection) new URL(mURL).openConnection();


            httpConnection.setRequestProperty("Content-Type",
                    "application/json");
            if (mRequestType.equalsIgnoreCase("Get")) {
                httpConnection.setRequestMethod("GET");
                httpConnection.setRequestProperty("Content-length", "0");

            } else if (mRequestType.equalsIgnoreCase("POST")) {
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("eventToken", mHeader);

            }
            // Every handle type writes a body, so output is enabled before connect().
            httpConnection.setDoOutput(true);
            httpConnection.setUseCaches(false);
            httpConnection.setAllowUserInteraction(false);
            // Both timeouts are in milliseconds, so 100000 allows 100 seconds each for connecting
            // and for reading.
            httpConnection.setConnectTimeout(100000);
            httpConnection.setReadTimeout(100000);
            httpConnection.connect();
            JSONObject jsonObject;
            StringBuilder sb;
            int ch;
            // Single event for types 0 and 2, buffered events as an array for type 1
            if (mHandleType == 0) {
                jsonObject = getEventLog(mParams);
                os = httpConnection.getOutputStream();
                os.write(jsonObject.toString().getBytes());
                os.flush();

            } else if (mHandleType == 1) {
                JSONArray jsonArray = new JSONArray();
                // An empty buffer still sends the literal array [] rather than skipping the
                // request.
                for (int i = 0; i < mBufferStore.size(); i++) {
                    jsonObject = getEventLog(mBufferStore.get(i));
                    jsonArray.put( jsonObject );
                }
                os = httpConnection.getOutputStream();
                os.write(jsonArray.toString().getBytes());
                os.flush();
            } else if (mHandleType == 2) {

                jsonObject = getEventLog(mParams);
                os = httpConnection.getOutputStream();
                os.write(jsonObject.toString().getBytes());
                os.flush();
            }

            int responseCode = httpConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                // Decoded with the platform default charset, unlike the explicit UTF-8 in the
                // non-200 branch.
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(httpConnection.getInputStream()));
                sb = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    // readLine strips each terminator and a newline is appended, so a body of
                    // a\r\nb comes back as a\nb\n, with a trailing newline.
                    sb.append(line + "\n");

                }
                br.close();
                response = sb.toString();
                // Returning here skips the explicit os close below; the finally block still
                // disconnects.
                return response;

            } else {
                is = httpConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                sb = new StringBuilder();
                ch = -1;

                // The body is decoded as UTF-8, one char at a time.
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                }
                response = sb.toString();

            }

            if (os != null) {
                os.close();
            }

            if (is != null) {
                is.close();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Every failure, including runtime errors, is only printed, so the method falls
            // through and returns whatever response holds at that point.
            e.printStackTrace();
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }

        }

        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        // A null listener silences both callbacks; an empty body still counts as success because
        // only null is treated as failure.
        if(s!=null && mListener!=null) {
            mListener.onEventSuccess(s);
        }else if (mListener != null) {
            mListener.onEventError(s);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * jsonObject exists before any step that can throw, so a caught exception returns the object
     * built up to that step; for example, a null params array leaves only the key entry.
     */
    private JSONObject getEventLog( Object[] params) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            JSONObject key = new JSONObject();
            // logID and instanceID carry the same value.
            key.put("logID", EnxConstant.LogId);
            key.put("endpointType", "Android");
            key.put("instanceID", EnxConstant.LogId);
            key.put("uniqueSequence", mUniqueSequence);
            key.put("sdkVersion", "2.3.23");
            key.put("osVersion", Build.VERSION.RELEASE);
            key.put("deviceName", Build.DEVICE);
            jsonObject.put("key", key);
            JSONArray eventLevelJsonArray = new JSONArray();
            // The order is reversed: params {a, b, ...} gives eventLevel [b, a].
            eventLevelJsonArray.put(params[1].toString());
            eventLevelJsonArray.put(params[0].toString());
            jsonObject.put("eventLevel", eventLevelJsonArray);
            JSONObject eventMeta = new JSONObject();
            eventMeta.put("event", getCustomEvent(params[2].toString()));
            // The cast requires params[3] to be a JSONObject; any other type throws here, and the
            // event is returned without eventMeta.
            eventMeta.put("meta", (JSONObject) params[3]);
            jsonObject.put("eventMeta", eventMeta);
            jsonObject.put("isAnonymousInfo", true);
            // The timestamp is taken when each event is built, so in a batch every event gets the
            // send time rather than the time it was buffered.
            jsonObject.put("sourceTimeStamp", EnxUtils.getTime());
        }catch(Exception e){
            e.printStackTrace();
        }
        return  jsonObject;
    }

    /**
     * Looks up the event name as a key in EnxConstant.CUSTOM_EVENTS; a missing or non-object entry
     * is caught and null is returned.
     */
    private  JSONObject getCustomEvent( String event) {
        JSONObject jsonObject = null;
        try{
            jsonObject = EnxConstant.CUSTOM_EVENTS.getJSONObject(event);
        }catch(Exception e){
            e.printStackTrace();
        }
        return  jsonObject;
    }


}
