/*
 * Keeps one process-wide instance that watches connectivity changes, writes levelled log lines to
 * a size-capped file on external storage, and posts events over HTTP. create stores the context
 * and room and builds the receiver. start then registers that receiver for connectivity broadcasts
 * and stores the listener that hears about network and device changes, and stop unregisters it.
 * The d, e, w, v and i methods write to the file only after enableLogs has opened it and
 * setExternalPermission(true) has been called. Event messages are buffered until both the token
 * and the URL are set; after that each one is posted with a rising sequence number.
 */
package pelvania.Controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import enx_audio_switch.EnxAudioDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements the event handler callbacks, so the outcome of each posted event comes back to
 * onEventSuccess or onEventError.
 */
public class EnxUtilityManager implements EnxEventHandler.EnxEventHandlerInterface {
    private static final String TAG = "EnxUtilityManager";
    private EnxAudioDevice selectedEnxAudioDevice;
    private EnxAudioDevice userSelectedEnxAudioDevice;
    private EnxAudioDevice defaultEnxAudioDevice;

    private EnxProximitySensor proximitySensor = null;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Stops the same receiver from being registered twice, or unregistered when it is not
     * registered; start sets it and stop clears it.
     */
    private boolean receiverRegistered = false;
    private Context VcxContext;
    private AudioManagerEvents audioManagerEvents;
    private String useSpeakerphone;

    private EnxRoom enxRoom;

    //Logs
    private boolean logsEnable;
    private boolean permissionExternalStorage;
    /**
     * Size of the log file in whole kilobytes, refreshed by sizeOfLogFile before every write.
     */
    private long fileSize = 0;
    private FileOutputStream stream;
    private OutputStreamWriter myOutWriter;
    PrintWriter writer;
    private File outputFile;
    /**
     * Name of the file created under the external storage root when no existing log file is known.
     */
    private String filename = "log_File.txt";

    /** Event logging section */

    private  int mUniqueSequence;
    /**
     * Base URL for event posts; "/event" or "/events" is appended to it for each request.
     */
    private  String mURL;
    private  String mClientId;
    /**
     * Holds only the most recent handler; every send replaces it.
     */
    static EnxEventHandler mEnxEventHandler;
    private String mEventLoggerToken;
    /**
     * Event messages collected while the token or URL is missing, kept in submission order;
     * sendAllBufferLogs posts the whole list in one request.
     */
    protected List<Object[]> bufferStore = new ArrayList<Object[]>();

    /** Network.*/
    String currentNetwork;
    private Timer timer;
    private int timerCount = 0;

    /*** AudioManager Events.*/
    protected interface AudioManagerEvents {
        /**
         * onNetworkConnectionChanged is called by the connectivity receiver, and
         * onAddOrRemoveDevice by notifyAddOrRemoveDeviceToUser.
         */
        void onAudioDeviceChanged(EnxAudioDevice audioDevice, Set<EnxAudioDevice> availableAudioDevices);
        void onNetworkConnectionChanged(String currentNetwork);
        void onAddOrRemoveDevice(int state);
    }

        /**
         * Singleton class.
         */
     private static EnxUtilityManager mEnxUtilityManager;

     /**
      * Creates the instance on the first call and returns that same instance on every later call;
      * the private constructor leaves all setup to create.
      */
     public static EnxUtilityManager getInstance() {
         if(mEnxUtilityManager == null) {
             mEnxUtilityManager = new EnxUtilityManager();
         }
         return mEnxUtilityManager;
     }

    private EnxUtilityManager(){

    }

    /**
     * Must run before start, because start registers the receiver built here through the context
     * stored here.
     */
    protected void create(Context context, EnxRoom enxRoom) {
        this.VcxContext = context;
        this.enxRoom = enxRoom;
        connectivityReceiver = new ConnectivityReceiver();
        receiverRegistered = false;
        Log.d(TAG,"defaultAudioDevice: "+defaultEnxAudioDevice);
        EnxUtils.logDeviceInfo(TAG);
    }



    protected void audioActivate(){

    }


    /**
     * Registers the connectivity receiver if not yet registered.
     */
    protected void start(AudioManagerEvents audioManagerEvents){
        Log.d(TAG,"start");
        this.audioManagerEvents = audioManagerEvents;
        // register receiver for wifi and network connection
        if(!receiverRegistered) {
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            Log.d(TAG, "AudioManager started");
            receiverRegistered = true;
        }
    }

    public  void startAudioDevice(){

    }

    /** Register or unregister receiver */
    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        VcxContext.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        VcxContext.unregisterReceiver(receiver);
    }


    protected void stop(){
        try {

            Log.d(TAG,"stop");
            // Unregisters only if start registered, because Android throws when an unregistered
            // receiver is removed; any exception is caught and printed.
            if(receiverRegistered) {
                unregisterReceiver(connectivityReceiver);
                receiverRegistered = false;
            }
            Log.d(TAG, "AudioManager stopped");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    protected void selectAudioDevice(EnxAudioDevice audioDevice) {

    }

    /** Connectivity Receiver class*/
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Stays "UNKNOWN" when no network is active.
            String netType = "UNKNOWN";
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {
                // connected to the internet
                if (activeNetwork.getTypeName().equalsIgnoreCase("WIFI")) {
                    netType = "WIFI";
                }else {
                    netType = getNetworkClass(context);
                }
            }

            // With no listener stored, the label is not updated either.
            if(audioManagerEvents != null){
                // The first broadcast only records the label, since currentNetwork is still null;
                // later ones notify only on a change. Example: WIFI followed by an LTE network
                // gives "4G" and one onNetworkConnectionChanged("4G"), while WIFI again fires
                // nothing. The comparison ignores case, so "UNKNOWN" (no network) followed by
                // "Unknown" (unlisted subtype) counts as no change.
                if ( currentNetwork != null && !currentNetwork.equalsIgnoreCase(netType))
                {
                    currentNetwork = netType;
                    audioManagerEvents.onNetworkConnectionChanged(currentNetwork);
                }else {
                    currentNetwork = netType;
                }
            }
        }
    }

    /** Get Cellur Network Type */
    protected String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Groups the active network's subtype by generation. For example, HSPAP gives "3G", LTE
        // gives "4G", and any subtype not listed gives "Unknown".
        int networkType = info.getSubtype();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "Unknown";
        }
    }


    /**
     * Passes the state value to the listener unchanged; does nothing before start has stored a
     * listener.
     */
    protected  void  notifyAddOrRemoveDeviceToUser(int state){
        if(audioManagerEvents != null){
            audioManagerEvents.onAddOrRemoveDevice(state);
        }
    }

    /**
     * LOGS
     */

    private void openFile() {
        try {
            // Handles from an earlier call are closed first. Every handle appends, so the entries
            // the file already holds are kept.
            closeFile();
            if(outputFile != null && outputFile.exists()){
                stream = new FileOutputStream(outputFile, true);
                myOutWriter = new OutputStreamWriter(stream);
                writer = new PrintWriter(stream);
            }
            else {
                // When no existing file is known, the path is built under the external storage
                // root.
                outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), filename);
                stream = new FileOutputStream(outputFile, true);
                myOutWriter = new OutputStreamWriter(stream);
                writer = new PrintWriter(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void closeFile() {
        try {
            // Closes and clears the handles only when all three are set; clearing them lets
            // writeLogsFile skip writes while nothing is open.
            if (myOutWriter != null && stream != null && writer != null) {
                myOutWriter.close();
                stream.close();
                writer.close();
                myOutWriter = null;
                stream = null;
                writer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file whatever the value, so the handles are ready; whether lines are written still
     * depends on logsEnable.
     */
    public void enableLogs(boolean value) {
        this.logsEnable = value;
        openFile();
    }

    public boolean getLogsEnable() {
        return logsEnable;
    }

    protected void setExternalPermission(boolean permissionFlag) {
        this.permissionExternalStorage = permissionFlag;
    }

    /**
     * Caps the file near 200 KB. Once sizeOfLogFile reports 200 or more, the file is emptied and
     * the message is written to the empty file. Example: 250,000 bytes is 244 KB, so the file is
     * truncated first; 150,000 bytes is 146 KB, and the message is simply appended.
     */
    private void writeLogs(String message) {
        sizeOfLogFile();
        if (fileSize < 200) {
            writeLogsFile(message);
        }
        else {
            cleanLogsFile();
            writeLogsFile(message);
        }
    }

    /*Check size of the file*/
    private void sizeOfLogFile() {
        // Integer division drops the remainder, so 204,799 bytes still counts as 199 KB.
        fileSize = outputFile.length() / 1024;
    }

    /**
     * Synchronized so appends from different threads do not interleave. Each message starts on a
     * new line and is flushed at once, so the file length is current for the next size check.
     */
    private synchronized void writeLogsFile(String message) {
        try {
            if (EnxConstant.LogId == null && myOutWriter == null) {
            }
            else {
                try {
                    if (myOutWriter != null)
                        myOutWriter.append("\n" + message).flush();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cleanLogsFile() {
        try {
            if (writer != null) {
                // Cuts the file to zero length through the stream's channel; because the stream
                // appends, the next write starts at the new end.
                stream.getChannel().truncate(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every line comes back followed by '\n'. An empty file, or none to read (logs were never
     * enabled), or one that can't be read gives "".
     */
    protected String readLogsFromFile() {
        //read file
        String aBuffer = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(outputFile));
            String aDataRow = "";
            while ((aDataRow = br.readLine()) != null) {
                aBuffer += aDataRow;
                aBuffer += '\n';
            }
            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return aBuffer;
    }

    /** Logs level */

    public void d(String logsTag, String message) {
        // A line is written only when logging is enabled and storage permission was reported.
        // Example: d("Room", "joined") writes the current milliseconds followed by ": :D: :A:
        // :Room: :joined". The other level methods differ only in the letter.
        if(logsEnable) {
            if (permissionExternalStorage)
                writeLogs(EnxUtils.getCurrentTimeInMillSecond() + ": :D: :A: :" + logsTag + ": :" + message);
        }
    }
    public void e(String logsTag, String message) {
        if(logsEnable) {
            if (permissionExternalStorage)
                writeLogs(EnxUtils.getCurrentTimeInMillSecond() + ": :E: :A: :" + logsTag + ": :" + message);
        }
    }
    public void w(String logsTag , String message ){
        if(logsEnable) {
            if (permissionExternalStorage)
                writeLogs(EnxUtils.getCurrentTimeInMillSecond() + ": :W: :A: :" + logsTag + ": :" + message);
        }
    }

    public  void  v(String logsTag , String message){
        if(logsEnable) {
            if (permissionExternalStorage)
                writeLogs(EnxUtils.getCurrentTimeInMillSecond() + ": :V: :A: :" + logsTag + ": :" + message);
        }
    }

    public  void  i(String logsTag , String message){
        if(logsEnable) {
            if (permissionExternalStorage)
                writeLogs(EnxUtils.getCurrentTimeInMillSecond() + ": :I: :A: :" + logsTag + ": :" + message);
        }
    }

    /** Event logging section */
    protected void initLogger(String URL, Context context) {
        // Resets the sequence so the first event after init is posted as number 1, because each
        // send pre-increments it.
        mUniqueSequence = 0;
        EnxConstant.CUSTOM_EVENTS = EnxUtils.getEventJSON(context);
        mURL = URL;
    }

    protected void setClientId(String clientId) {
        mClientId = clientId;
    }

    protected void setEventLoggerToken(String eventLoggerToken) {
        mEventLoggerToken = eventLoggerToken;
    }


    protected enum LogsLavel {
        DEBUG,
        ERROR,
        INFO,
        WARNING,
        TRACE,
        SUCCESS
    }


    /**
     * With both token and URL set, the message is posted to URL + "/event" under the next sequence
     * number. Otherwise it is kept in bufferStore for sendAllBufferLogs. Each send builds its own
     * pool of 60 core and 80 maximum threads with a queue of 80, shut down once its one task ends.
     */
    protected void eventLogging(Object ...message) {
        try {
            //check if token exist else add buffer logs.
            if (mEventLoggerToken != null && mURL != null) {

                // The handler gets this instance for its success and error callbacks, along with
                // the message array and the next sequence number.
                mEnxEventHandler = new EnxEventHandler(getInstance(), mURL + "/event", "POST", mEventLoggerToken, message, ++mUniqueSequence, 0);

                int mCorePoolSize = 60;
                int mMaximumPoolSize = 80;
                int mKeepAliveTime = 10;
                BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(mMaximumPoolSize);
                ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime, TimeUnit.SECONDS, workQueue);
                mEnxEventHandler.executeOnExecutor(mCustomThreadPoolExecutor);
                // Shutdown lets the one submitted task run to completion while refusing new ones,
                // so the pool's threads end afterwards.
                mCustomThreadPoolExecutor.shutdown();
            } else {
                bufferStore.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEventSuccess(String success) {
        // Outcomes reach the log file only under the same conditions as any other d call.
        d(EnxConstant.LogId ,"EventLogSuccess: "+ success);
    }

    @Override
    public void onEventError(String error) {
        d(EnxConstant.LogId ,"EventLogFailed: "+ error);
    }

    /**
     * Does nothing until both the token and the URL are set; then all buffered messages go in one
     * request to "/events" under a single sequence number.
     */
    protected void sendAllBufferLogs() {
        //Send all buffered logs here
        if (mEventLoggerToken != null && mURL != null) {
            mEnxEventHandler = new EnxEventHandler(getInstance(), mURL + "/events", "POST", mEventLoggerToken, bufferStore, ++mUniqueSequence, 1);

            int mCorePoolSize = 60;
            int mMaximumPoolSize = 80;
            int mKeepAliveTime = 10;
            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(mMaximumPoolSize);
            ThreadPoolExecutor mCustomThreadPoolExecutor = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime, TimeUnit.SECONDS, workQueue);
            mEnxEventHandler.executeOnExecutor(mCustomThreadPoolExecutor);
            mCustomThreadPoolExecutor.shutdown();
        }
    }
}
