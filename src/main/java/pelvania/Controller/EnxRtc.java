/*
 * Builds an EnxRoom wired to the caller's room and stream observers, joins it with a token, and
 * creates the local stream. It also runs a pre-call test and a bitrate test through one shared
 * troubleshooter fragment. The constructors that take observers store them first and call
 * configureRoom last, because the room is created from those fields; joinRoom needs that room.
 * clientDiagnostics and clientBitrate check camera and microphone permissions and the options, and
 * report failures straight to their observer. They then attach the troubleshooter fragment to the
 * activity's content view if needed and route its results to the observer through a listener.
 */
package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnxRtc {

    /**
     * Created by configureRoom. It stays null when only the Activity constructor is used, and
     * destroy clears it.
     */
    private EnxRoom enxRoom;
    private Activity activity;
    /**
     * Set by joinRoom only while it is null, so later joinRoom calls return this same stream
     * instead of building another.
     */
    private EnxStream localStream;
    private EnxStreamObserver mEnxStreamObserver;
    private EnxRoomObserver mEnxRoomObserver;
    /**
     * Passed to the room in configureRoom. It is null unless the five-argument constructor is
     * used.
     */
    private EnxScreenShotObserver mEnxScreenShotObserver;
    /**
     * Whether this is null decides which EnxRoom constructor configureRoom calls.
     */
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    /**
     * Receives the failure reports built in clientDiagnostics and the four events forwarded by
     * setPreCallTestListener. Set it through the setter before calling clientDiagnostics, which
     * reads it.
     */
    private EnxTroubleShooterObserver mEnxTroubleShooterObserver;
    /**
     * Receives clientBitrate's own failure reports and the two events forwarded by
     * setClientBitrateListener.
     */
    private EnxClientBitrateObserver mEnxClientBitrateObserver;
    /**
     * Static, so one troubleshooter fragment is held for all EnxRtc instances and shared by
     * clientDiagnostics and clientBitrate. Each call replaces the listener it sets on this
     * fragment.
     */
    static EnxWebRtcTroubleShooter enxWebRtcTroubleShooter;

    public void setEnxTroubleShooterObserver(EnxTroubleShooterObserver dObserver) {
        this.mEnxTroubleShooterObserver = dObserver;
    }

    public void setEnxClientBitrateObserver(EnxClientBitrateObserver bObserver) {
        this.mEnxClientBitrateObserver = bObserver;
    }

    /**
     * Sets only the activity and builds no room. clientDiagnostics and clientBitrate need only the
     * activity plus the observers given through the setters.
     */
    public EnxRtc(Activity localActivity) {
        activity = localActivity;
    }

    public EnxRtc(Activity enxActivity, EnxRoomObserver mEnxRoomObserver, EnxStreamObserver mEnxStreamObserver){
        init(enxActivity,mEnxRoomObserver,mEnxStreamObserver);
        configureRoom();
    }

    public EnxRtc(Activity enxActivity, EnxRoomObserver mEnxRoomObserver, EnxStreamObserver mEnxStreamObserver, EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver){
        init(enxActivity,mEnxRoomObserver,mEnxStreamObserver);
        this.mEnxAdvancedOptionsObserver = mEnxAdvancedOptionsObserver;
        // The advanced-options observer is assigned before configureRoom because that method picks
        // the EnxRoom constructor by whether the observer is null.
        configureRoom();
    }

    public EnxRtc(Activity enxActivity, EnxRoomObserver mEnxRoomObserver, EnxStreamObserver mEnxStreamObserver, EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver, EnxScreenShotObserver mEnxScreenShotObserver){
        init(enxActivity,mEnxRoomObserver,mEnxStreamObserver);
        this.mEnxAdvancedOptionsObserver = mEnxAdvancedOptionsObserver;
        this.mEnxScreenShotObserver = mEnxScreenShotObserver;
        // The screenshot observer is stored before configureRoom, which passes it to the room. The
        // other constructors leave it null and pass null.
        configureRoom();
    }

    private void init(Activity enxActivity, EnxRoomObserver mEnxRoomObserver, EnxStreamObserver mEnxStreamObserver) {
        activity = enxActivity; //setting activity
        this.mEnxStreamObserver = mEnxStreamObserver;
        this.mEnxRoomObserver = mEnxRoomObserver;
    }

    /**
     * Connects first, then creates the local stream only if none exists yet and streamInfo has at
     * least one key. For example, a first call with streamInfo {} returns null. A second call
     * after a first call that created a stream returns that earlier stream unchanged, whatever
     * streamInfo says.
     */
    public EnxStream joinRoom(String token, JSONObject streamInfo, JSONObject environment, JSONArray enxAdvancedOptions){
        enxRoom.connect(token,environment,enxAdvancedOptions);
        if(localStream==null&&streamInfo!=null&&streamInfo.length()>0)
            localStream = enxRoom.initLocalStream(streamInfo);
        return localStream;
    }

    /**
     * Uses the three-observer EnxRoom form when an advanced-options observer was given, and the
     * two-observer form otherwise. It then initialises the room with the activity and hands it
     * this EnxRtc and the screenshot observer, which may be null.
     */
    private void configureRoom() {

        if(mEnxAdvancedOptionsObserver!=null){
            enxRoom = new EnxRoom(mEnxRoomObserver,mEnxStreamObserver,mEnxAdvancedOptionsObserver);
        }else{
            enxRoom = new EnxRoom(mEnxRoomObserver,mEnxStreamObserver);
        }
        enxRoom.init(activity);
        enxRoom.setRtcObject(this);
        enxRoom.setScreenShotObserver(mEnxScreenShotObserver);
    }

    /**
     * Only drops the references to the local stream and the room; it calls nothing on either
     * object.
     */
    protected void destroy() {

        if(localStream!=null){
            localStream=null;
        }
        if(enxRoom!=null){
            enxRoom=null;
        }
    }

    /**
     * Runs the pre-call test. Failures found here go to mEnxTroubleShooterObserver with result 0
     * and a message. Any exception, for example from a null observer or from an activity that is
     * not a FragmentActivity, is caught and only logged.
     */
    public void clientDiagnostics(JSONObject options) {

            try {

                int permission_cam = PermissionChecker.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA);
                int permission_mic = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);

                // When both permissions are denied, the camera message is sent. When only the
                // camera is denied and the microphone is granted, both checks pass and the call
                // goes on to the options check.
                if (permission_cam  !=  PackageManager.PERMISSION_GRANTED &&  permission_mic  !=  PackageManager.PERMISSION_GRANTED) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 0);
                    jsonObject.put("msg", "Camera Access denied");
                    mEnxTroubleShooterObserver.onClientDiagnosisFailed(jsonObject);
                    return;
                }

                 if (permission_mic != PackageManager.PERMISSION_GRANTED) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 0);
                    jsonObject.put("msg", "Microphone Access denied");
                    mEnxTroubleShooterObserver.onClientDiagnosisFailed(jsonObject);
                    return;
                }

                // Options are checked only after the permissions, so a denied permission is
                // reported even when options is also null.
                if (options == null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 0);
                    jsonObject.put("msg", "No required parameter provided");
                    mEnxTroubleShooterObserver.onClientDiagnosisFailed(jsonObject);
                    return;
                }

                // Creates the fragment only when EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter
                // is null. Otherwise the test runs at once on the instance held in this class's
                // static field.
                if (EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter == null) {
                    // The fragment goes into the activity's content view, found through
                    // android.R.id.content, under a fixed tag.
                    View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    enxWebRtcTroubleShooter = EnxWebRtcTroubleShooter.newInstance();
                    ((FragmentActivity) activity)
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .add(contentView.getId(), enxWebRtcTroubleShooter, "fileShare-fragment")
                            .commit();

                    // commit() only schedules the transaction, so the test starts from
                    // onFragmentAvailable instead of right after it. options is captured here and
                    // read when the callback fires.
                    enxWebRtcTroubleShooter.setFileListener(new EnxWebRtcTroubleShooter.FileShareChannel() {
                        @Override
                        public void onFragmentAvailable() {
                            // The listener is set before performPreCallTest so that results go to
                            // the observer from the start.
                            setPreCallTestListener();
                            enxWebRtcTroubleShooter.performPreCallTest(options);
                        }

                        @Override
                        public void onFragmentDestroyed() {
                            if (enxWebRtcTroubleShooter != null) {
                                enxWebRtcTroubleShooter.removeFragment();
                            }

                        }
                    });
                } else {
                    setPreCallTestListener();
                    enxWebRtcTroubleShooter.performPreCallTest(options);
                }


            } catch(Exception e){
                Log.e("Exception",e.getMessage());
            }

        }


        /**
         * Follows the same steps as clientDiagnostics. Failures and results go to
         * mEnxClientBitrateObserver, and the fragment runs clientBitrate instead of the pre-call
         * test. Both methods use the same fragment tag and static field.
         */
        public void clientBitrate(JSONObject options) {
            try {

                int permission_cam = PermissionChecker.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA);
                int permission_mic = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);

                if (permission_cam != PackageManager.PERMISSION_GRANTED && permission_mic !=  PackageManager.PERMISSION_GRANTED) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 0);
                    jsonObject.put("msg", "Camera Access denied");
                    mEnxClientBitrateObserver.onClientBitrateFailed(jsonObject);
                    return;
                }

                if (permission_mic!= PackageManager.PERMISSION_GRANTED) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 0);
                    jsonObject.put("msg", "Microphone Access denied");
                    mEnxClientBitrateObserver.onClientBitrateFailed(jsonObject);
                    return;
                }

                if (options == null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 0);
                    jsonObject.put("msg", "No required parameter provided");
                    mEnxClientBitrateObserver.onClientBitrateFailed(jsonObject);
                    return;
                }

                if (EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter == null) {
                    View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    enxWebRtcTroubleShooter = EnxWebRtcTroubleShooter.newInstance();
                    ((FragmentActivity) activity)
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .add(contentView.getId(), enxWebRtcTroubleShooter, "fileShare-fragment")
                            .commit();

                    enxWebRtcTroubleShooter.setFileListener(new EnxWebRtcTroubleShooter.FileShareChannel() {
                        @Override
                        public void onFragmentAvailable() {
                            // The bitrate listener is set before clientBitrate runs, matching the
                            // order used for the pre-call test.
                            setClientBitrateListener();
                            enxWebRtcTroubleShooter.clientBitrate(options);
                        }

                        @Override
                        public void onFragmentDestroyed() {
                            if (enxWebRtcTroubleShooter != null) {
                                enxWebRtcTroubleShooter.removeFragment();
                            }

                        }
                    });
                } else {
                    setClientBitrateListener();
                    enxWebRtcTroubleShooter.clientBitrate(options);
                }


            } catch(Exception e){
                Log.e("Exception",e.getMessage());
            }

        }

    /**
     * Forwards each of the four pre-call events unchanged to mEnxTroubleShooterObserver. If that
     * observer or the fragment is null, it returns without setting a listener, so that run's
     * results reach no observer.
     */
    private void setPreCallTestListener() {

        if(mEnxTroubleShooterObserver==null) {
            return;
        }

        if (enxWebRtcTroubleShooter == null) {
            return;
        }

        enxWebRtcTroubleShooter.setPreCallTestListener(new EnxWebRtcTroubleShooter.PreCallTestListener() {
            @Override
            public void onClientDiagnosisFailed(JSONObject jsonObject) {
                mEnxTroubleShooterObserver.onClientDiagnosisFailed(jsonObject);
            }

            @Override
            public void onClientDiagnosisStopped(JSONObject jsonObject) {
                mEnxTroubleShooterObserver.onClientDiagnosisStopped(jsonObject);
            }

            @Override
            public void onClientDiagnosisFinished(JSONObject jsonObject) {
                Log.d("Finished123",jsonObject.toString()+"");
                mEnxTroubleShooterObserver.onClientDiagnosisFinished(jsonObject);
            }

            @Override
            public void onClientDiagnosisStatus(JSONObject jsonObject) {
                mEnxTroubleShooterObserver.onClientDiagnosisStatus(jsonObject);
            }
        });

    }

    /**
     * Forwards the finished and status events to mEnxClientBitrateObserver, and does nothing when
     * the observer or the fragment is null. No failed or stopped events are forwarded, so only
     * clientBitrate's own checks report failures.
     */
    private void setClientBitrateListener() {

        if(mEnxClientBitrateObserver==null) {
            return;
        }

        if (enxWebRtcTroubleShooter == null) {
            return;
        }

        enxWebRtcTroubleShooter.setmClientBitrateListener(new EnxWebRtcTroubleShooter.ClientBitrateListener() {
            @Override
            public void onClientBitrateFinished(JSONObject jsonObject) {
                mEnxClientBitrateObserver.onClientBitrateFinished(jsonObject);
            }

            @Override
            public void onClientBitrateStatus(JSONObject jsonObject) {
                mEnxClientBitrateObserver.onClientBitrateStatus(jsonObject);
            }
        });

    }



}
