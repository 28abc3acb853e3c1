/*
 * Builds a video tile as a RelativeLayout that renders a WebRTC stream in a SurfaceViewRenderer
 * and stacks overlays on it: a horizontal strip of status icons, a centred avatar, a stats text
 * view and an annotation layer. setPlayerViewOptions stores flags and sizes from a JSON object,
 * and the flags decide whether the matching create and remove icon methods do anything. Sizes are
 * read when a view is built, so options set later do not resize existing icons. Views may be built
 * on any thread, but most adds and removes are posted to the hosting Activity's UI thread, so each
 * posted task rechecks its field first. Stats come from a Timer that hands each tick to a
 * single-thread executor, which queries the attached PeerConnection and writes the formatted
 * result into the text view.
 */
package pelvania.Controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltetro.pelvania.R;

import pelvania.annotations.EnxAnnotationsView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/**
 * Class to allow integrate Enablex SDK to Application
 */
public class EnxPlayerView extends RelativeLayout {
    
    /**
     * Set only by enablePlayerStats, and only when room stats are on; setPlayerViewStats forwards
     * stats to the observer only while this is true.
     */
    private boolean stats;
    private final Context mContext;

    //Player
    private SurfaceViewRenderer surfaceViewRenderer;
    /**
     * Returns null once release has run, because release clears the field.
     */
    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return surfaceViewRenderer;

    }
    /**
     * Built lazily by the first formatted stats result and centred over the video; it is removed
     * when the stats icon is toggled off or removed.
     */
    private TextView overlayTextView;
    private final String overlayTextColor = "#FFFFFF";
    private final int overlayTextSize = 12;
    private final int overlayTextStyle = Typeface.NORMAL;
    /**
     * The leading 00 alpha byte makes the stats text background fully transparent, so only the
     * white text shows over the video.
     */
    private final String overlayTextBackground = "#00FFFFFF";
    public boolean isMirror = false;

    //Setup Fro Player View
    private boolean mAudiomute = false;
    /**
     * This flag and its neighbours, like mAudiomute above, come from setPlayerViewOptions; when a
     * flag is false, both the create and the remove method for that icon return without doing
     * anything.
     */
    private boolean mVideomute = false;
    private boolean mBandwidth = false;
    private boolean mScreenshot = false;
    private boolean mAvtar = false;
    private boolean mPinned = false;

    // Mobile Screen Scale Density will be used to align set icon height and width
    private final float scale;

    //Common Options for Icon configuration
    private int mIconHeight, mIconWidth, mAvtarHeight, mAvtarWidth;
    /**
     * Starts as red and can be replaced by the iconColor option; it tints each status icon when
     * that icon is built, and setSelectedColorBackground uses it as the frame colour.
     */
    private int mIconColor;
    /**
     * Set to true when the iconColor option is supplied.
     */
    private Boolean mAvartaColor = false;

    //Player Icons For Audio and Video mute
    private ImageView overlayAudio;
    /**
     * The default centred avatar image, shown while video is muted when the avatar option is on;
     * addCustomAvtarView clears it in favour of a caller's own view.
     */
    protected ImageView overlayAudioAvtar;
    private ImageView overlayVideo;
    private ImageView overlayBandwidth;
    private ImageView overlayScreenShot;
    private ImageView overlayStats;
    private ImageView overlayPinned;
    /**
     * Holds the status icons side by side, in the order their create methods are called, because
     * each icon is appended with addView.
     */
    LinearLayout parent;

    /**
     * Exists only between initAnnotationView and removeAnnotationView; the toolbar receiver
     * forwards selections and colours to it.
     */
    private EnxAnnotationsView annotationsView;

    //Observer
    private EnxScreenShotObserver mScreenShotObserver;
    /**
     * Receives the JSON stats passed to setPlayerViewStats; it is stored even when room stats are
     * off, but nothing is delivered until stats is true.
     */
    private EnxPlayerStatsObserver mEnxPlayerStatsObserver;

    //Variable for Peer Connection
    private String mPlayerId;
    /**
     * Source of the stats shown by the stats icon; getStats returns without querying while this is
     * null.
     */
    private PeerConnection mPeerConnection;

    //Variable for Player View Stats
    private Timer statsTimer;
    /**
     * A single worker thread, so stats requests from consecutive timer ticks run one at a time and
     * in order.
     */
    private final ExecutorService executor;
    /**
     * Toggle state of the stats icon: true means the stats text is showing and timer ticks are
     * running, so the next tap stops them.
     */
    private boolean statsClick;

    //Variable for Check Audio Only Player or Video Player
    private boolean isAudioOnlyPlayer;

    //Player Index
    protected Integer playerIndex = 0;
    protected boolean isLocal = true;


    /**
     * The caller's avatar view from addCustomAvtarView; it replaces the default avatar until
     * removeCustomView runs.
     */
    private View customOverlayAudioAvtar;
    /**
     * Changed only inside posted UI tasks, so it turns true only once the custom view has actually
     * been added.
     */
    private boolean isCustomViewSet;

    /*
      Player View Play Video Constructor
     */
    public EnxPlayerView(Context context, ScalingType scalingType, boolean mediaOverLay) {
        super(context);
        mContext = context;
        EnxUtilityManager mEnxUtilityManager = EnxUtilityManager.getInstance();

        // Pixels per dp, used to turn every dp size below into pixels with round-half-up: 60 dp at
        // density 2.625 gives 157.5 + 0.5 = 158 px.
        scale = getContext().getResources().getDisplayMetrics().density;
        statsTimer = new Timer();
        // Created once per view; release shuts it down, so stats cannot be restarted on a released
        // view.
        executor = Executors.newSingleThreadExecutor();

        // Default icon size is 60 dp square, for example 120 px at density 2.0.
        mIconHeight = (int) (60 * scale + 0.5f);
        mIconWidth = (int) (60 * scale + 0.5f);
        // Default avatar size is 200 dp; the avatar image itself is drawn at half of the current
        // size.
        mAvtarHeight = (int) (200 * scale + 0.5f);
        mAvtarWidth = (int) (200 * scale + 0.5f);
        // The current avatar size starts at the configured size and is later changed by zoom or
        // explicit updates.
        currentAvtarHeight = mAvtarHeight;
        currentAvtarWidth = mAvtarWidth;
        mIconColor = Color.RED;

        parent = new LinearLayout(context);
        // The icon strip is 800 dp by 100 dp, for example 1600 by 200 px at density 2.0, with a
        // transparent background so video shows through.
        parent.setLayoutParams(new LinearLayout.LayoutParams((int) (800 * scale + 0.5f), (int) (100 * scale + 0.5f)));
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setPadding(5, 5, 5, 5);
        parent.setBackgroundColor(Color.TRANSPARENT);

        surfaceViewRenderer = new SurfaceViewRenderer(context);

        try {
            // The renderer is initialised with the shared EGL context from EnxEglBased, so it can
            // draw frames decoded in that context.
            EglBase rootEglBased = EnxEglBased.getInstance();

            // Any scaling type other than BALANCED or FILL falls through to SCALE_ASPECT_FIT.
            if (scalingType.equals(ScalingType.SCALE_ASPECT_BALANCED)) {
                surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED); } else if (scalingType.equals(ScalingType.SCALE_ASPECT_FILL)) {
                surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL); } else {
                surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT); }

            // Applied before init so the overlay ordering is in place when the renderer's surface
            // is created.
            setZOrderMediaOverlay(mediaOverLay);
            surfaceViewRenderer.setMirror(false);
            surfaceViewRenderer.init(rootEglBased.getEglBaseContext(), null);

            mEnxUtilityManager.d(EnxConstant.LogId, "EnxPlayerView create: Successfully");
        } catch (Exception e) {
            // A failed setup is only logged; the view is still assembled around a renderer that
            // may not draw.
            mEnxUtilityManager.d(EnxConstant.LogId, "EnxPlayerView create: Failed " + e.getMessage());
        }

        // The 3 px padding leaves a thin band where this layout's own background shows, which acts
        // as the frame coloured by the selected and unselected background methods.
        super.setPadding(3, 3, 3, 3);
        super.setBackgroundColor(getResources().getColor(R.color.transparentBlack));
        // The renderer is added first so that the icon strip and later overlays are stacked above
        // it.
        super.addView(surfaceViewRenderer);
        ((Activity) mContext).runOnUiThread(() -> {
            // The context must be an Activity, because the icon strip is added through its UI
            // thread; the same cast is used wherever a change is posted.
            super.addView(parent);
        });


    }

    /*
      Define Type Renderer Screen
     */
    public enum ScalingType {
        /**
         * Each value maps onto the WebRTC RendererCommon scaling type of the same name.
         */
        SCALE_ASPECT_BALANCED,
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }

    /**
     * Define Renderer Screens
     *
     * @param scalingType SCALE_ASPECT_BALANCED, SCALE_ASPECT_FIT or SCALE_ASPECT_FILL
     */
    public void setScalingType(ScalingType scalingType) {
        // The argument must be non-null, because equals is called on it; values other than
        // BALANCED and FILL select FIT.
        if (scalingType.equals(ScalingType.SCALE_ASPECT_BALANCED)) {
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
        } else if (scalingType.equals(ScalingType.SCALE_ASPECT_FILL)) {
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        } else {
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        }
    }

    /*
        Set rendering orientation
        mirror - set if the video stream should be mirrored or not.
    */
    public void setMirror(boolean mirror){
        // Mirrors the rendered picture horizontally.
        surfaceViewRenderer.setMirror(mirror);
    }


    /*
       Set rendering orientation
       mediaOverlay- Place EnxPlayerView above the media window.
   */
    public void setZOrderMediaOverlay(boolean mediaOverlay){
        // SurfaceView applies this only if it is set before the view's window is attached, which
        // is why the constructor calls it during setup.
        surfaceViewRenderer.setZOrderMediaOverlay(mediaOverlay);
    }

    /**
     * Release Resource Related to EnxPlayerView
     */
    public void release() {
        // After this call, methods that use the renderer without a null check must not be called.
        if (surfaceViewRenderer != null) {
            surfaceViewRenderer.release();
            surfaceViewRenderer = null;
        }
        // The stats timer and executor end with the view.
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        // The timer is cancelled before the executor shuts down, so no new tick can submit a stats
        // request to a closed executor.
        executor.shutdown();
    }

    public void clearImage(){
        // Blanks the last drawn frame; the call does nothing once release has cleared the
        // renderer.
        if (surfaceViewRenderer != null){
            surfaceViewRenderer.clearImage();
        }
    }

    /**
     * To Set audio Only Player or Video Player
     *
     * @param status Boolean value to set value for Player is audio only or Video Player
     */
    protected void updateAudioOnlyPlayer(boolean status) {
        // Screenshots are refused while this is true; the video mute icon methods also set and
        // clear it.
        isAudioOnlyPlayer = status;
    }

    /**
     * To take captureScreenShot from Player
     *
     * @param enxScreenShotObserver enxScreenShotObserver observer
     */
    public void captureScreenShot(EnxScreenShotObserver enxScreenShotObserver) {
        try {
            // An audio-only player has no frames to capture, so a broadcast with code 0 and a
            // message on the enx-player-view action replaces the screenshot.
            if (isAudioOnlyPlayer) {
                Intent intent = new Intent("enx-player-view");
                intent.putExtra("message", "You can not take screenshot because it is a Audio Only");
                intent.putExtra("code", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                return;
            }


            // The listener receives the next rendered frame as a Bitmap at scale 1f, which is full
            // size, on the renderer's own thread.
            surfaceViewRenderer.addFrameListener(new EglRenderer.FrameListener() {
                @Override
                public void onFrame(Bitmap bitmap) {
                    // The observer is called on the UI thread so it can update views directly with
                    // the bitmap.
                    if (mContext != null) {
                        ((Activity) mContext).runOnUiThread(() -> {
                            if (enxScreenShotObserver != null) {
                                enxScreenShotObserver.OnCapturedView(bitmap);
                            }
                        });
                    }
                }
            }, 1f);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enablex Pllayer View Stats Enable or disable
     */
    public void enablePlayerStats(boolean stats, EnxPlayerStatsObserver enxPlayerStatsObserver){
        // The observer is replaced on every call, even when stats cannot be enabled.
        mEnxPlayerStatsObserver = enxPlayerStatsObserver;
        // A player's stats depend on room stats being on; otherwise the stats flag keeps its
        // earlier value and a broadcast with code 5067 is sent instead.
        if (EnxRoom.stasEnable) {
            this.stats = stats;
        } else {
            Intent intent = new Intent("enx-player-view");
            intent.putExtra("message", "Room Stats is not enable");
            intent.putExtra("code", 5067);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * To Set id of this Player View
     *
     * @param playerId playerId is id related to player. each player view have its own player id
     */
    protected void setPlayerId(String playerId) {
        // Stored with the other player details; nothing else in this class reads it.
        this.mPlayerId = playerId;
    }

    /**
     * To Set PeerConnection related to this Player View
     *
     * @param peerConnection this is PeerConnection related to this Player View
     */
    protected void setPeerConnection(PeerConnection peerConnection) {
        // Needed before the stats icon can show anything, because getStats queries this
        // connection.
        this.mPeerConnection = peerConnection;
    }

    /**
     * To Check Player is audio only or Video Player
     *
     * @param isAudioOnlyPlayer it is Boolean value to check Player is audio only or Video Player
     */
    protected void setIsAudioOnlyPlayer(boolean isAudioOnlyPlayer) {
        this.isAudioOnlyPlayer = isAudioOnlyPlayer;
    }

    /**
     * To get stats related to this player view
     */
    protected void setPlayerViewStats(JSONObject playerViewStats) {
        // Stats are dropped unless enablePlayerStats has turned them on; delivery is posted so the
        // observer runs on the UI thread.
        if (stats) {
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEnxPlayerStatsObserver != null) {
                            mEnxPlayerStatsObserver.onPlayerStats(playerViewStats);
                        }
                    }
                });
            }
        }
    }

    /**
     * To Create And visible AudioMuted Icons on Player View
     */
    protected void createAudioOverlayIcons() {
        // Does nothing unless the audiomute option is on; a second call while the icon exists adds
        // nothing.
        if (mAudiomute) {
            if (overlayAudio == null) {
                overlayAudio = new ImageView(mContext);
                overlayAudio.setImageResource(R.drawable.enxaudiomuted);
                // Each icon is tinted with the current icon colour when it is built, so a later
                // colour change affects only icons built afterwards.
                ImageViewCompat.setImageTintList(overlayAudio, ColorStateList.valueOf(mIconColor));
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
                lp.setMargins(3, 3, 3, 3);
                overlayAudio.setLayoutParams(lp);
                ((Activity) mContext).runOnUiThread(() -> {
                    // The posted add rechecks the field, because a remove posted earlier can clear
                    // it before this runs.
                    if (overlayAudio != null) {
                        parent.addView(overlayAudio);
                    }
                });
            }
        }

    }

    /**
     * To remove AudioMuted Icons on Player View
     */
    protected void removeAudioOverlayIcons() {
        // The field is cleared inside the UI task, so a create call made before the removal runs
        // still sees the old icon and builds no new one.
        if (mAudiomute) {
            ((Activity) mContext).runOnUiThread(() -> {
                if (overlayAudio != null) {
                    parent.removeView(overlayAudio);
                    overlayAudio = null;
                }

            });
        }
    }

    protected void createAudioApiOverlayIcons() {
        // Marks this player with a glowing border drawable, drawn in place of the plain
        // background.
        super.setBackground(ContextCompat.getDrawable(mContext, R.drawable.drawable_glowing_border));
    }

    protected void removeAudioApiOverlayIcons() {
        // Clearing the drawable and then restoring the semi-transparent colour brings back the
        // normal frame.
        super.setBackground(null);
        super.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparentBlack));
    }

    /**
     * To Create And visible VideoMuted Icons on Player View
     */
    protected void createVideoOverlayIcons() {
        // Marking the player audio-only while video is muted makes captureScreenShot refuse, even
        // when the videomute icon option is off.
        isAudioOnlyPlayer = true;
        if (mVideomute) {

            if (overlayVideo == null) {
                overlayVideo = new ImageView(mContext);
                overlayVideo.setImageResource(R.drawable.enxvideomuted);
                ImageViewCompat.setImageTintList(overlayVideo, ColorStateList.valueOf(mIconColor));
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
                lp.setMargins(3, 3, 3, 3);
                overlayVideo.setLayoutParams(lp);
                ((Activity) mContext).runOnUiThread(() -> {
                    if (overlayVideo != null) {
                        parent.addView(overlayVideo);
                    }
                });
            }
        }


        // With the avatar option on, muting video also shows the centred avatar.
        if (mAvtar) {
            addAndRemoveAvatar(true);
        }
    }

    protected void updateBorder() {
        // Players at index 0 and 1 get the red avatar shadow and the others the black one; the
        // avatar image must already exist.
        addAndRemoveBorder(playerIndex == 0 || playerIndex == 1);
    }

    /**
     * True adds the avatar once and false removes it; a second add while it exists changes
     * nothing, including the border.
     */
    protected void addAndRemoveAvatar(Boolean isAdd) {
        if (isAdd) {
            if (overlayAudioAvtar == null) {
                overlayAudioAvtar = new ImageView(mContext);
                overlayAudioAvtar.setImageResource(R.drawable.avatar_black_shadow);
                // The avatar is drawn at half the current avatar size. That size starts at the
                // 200 dp default and is changed only by the avatarWidth and avatarHeight options,
                // changedAvtarConfiguration and updateAvtarConfiguration. For example, avatarWidth
                // 200 at density 2.0 stores 400 px and gives a 200 px wide image.
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentAvtarWidth / 2, currentAvtarHeight / 2);
                lp.setMargins(3, 3, 3, 3);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                overlayAudioAvtar.setLayoutParams(lp);
                // The renderer background is darkened behind the avatar so it stands out while
                // video is off.
                surfaceViewRenderer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black_65));
                ((Activity) mContext).runOnUiThread(() -> {
                    if (overlayAudioAvtar != null) {
                        addView(overlayAudioAvtar);
                    }
                });

                // The shadow colour is chosen only when the avatar is first built; updateBorder
                // reapplies it later.
                addAndRemoveBorder(playerIndex == 0 || playerIndex == 1);
            }

        } else {
            // Removal restores the lighter renderer background straight away, while the view
            // removal itself is posted.
            surfaceViewRenderer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent_black));
            // The posted removal keeps its own reference, since the field is cleared before it runs
            // when this is called off the UI thread.
            final ImageView avatar = overlayAudioAvtar;
            ((Activity) mContext).runOnUiThread(() -> {
                if (avatar != null) {
                    removeView(avatar);
                }
            });
            overlayAudioAvtar = null;
        }
    }

    /**
     * Records whether the red shadow is the one currently applied.
     */
    private boolean isBorderAdded = false;

    /**
     * The avatar image must exist before this is called, because every branch sets its image.
     */
    private void addAndRemoveBorder(boolean isAdd) {
        overlayAudioAvtar.setImageResource(R.drawable.avatar_black_shadow);
        isBorderAdded = false;
        if (isAdd) {
            overlayAudioAvtar.setImageResource(R.drawable.avatar_red_shadow);
            isBorderAdded = true;
        } else {
            overlayAudioAvtar.setImageResource(R.drawable.avatar_black_shadow);
        }

        // Lets the image view size itself to the drawable's aspect ratio within its layout bounds.
        overlayAudioAvtar.setAdjustViewBounds(true);
    }

    /**
     * To remove VideoMuted Icons on Player View
     */
    protected void removeVideoOverlayIcons() {
        // Unmuting video clears the audio-only state, so screenshots are allowed again.
        isAudioOnlyPlayer = false;
        if (mVideomute) {
            ((Activity) mContext).runOnUiThread(() -> {
                if (overlayVideo != null) {
                    parent.removeView(overlayVideo);
                    overlayVideo = null;
                }
            });
        }

        if (mAvtar) {
            // The avatar is removed only when the avatar option is on, matching the add in
            // createVideoOverlayIcons.
            addAndRemoveAvatar(false);
        }
    }

    /**
     * To Create And visible Pinned Icons on Player View
     */
    protected void createPinnedOverlayIcons() {
        // Shown only when the pinned option is on; the icon uses the selected pin drawable tinted
        // with the icon colour.
        if (mPinned) {
            if (overlayPinned == null) {
                overlayPinned = new ImageView(mContext);
                overlayPinned.setImageResource(R.drawable.enxpinselected);
                ImageViewCompat.setImageTintList(overlayPinned, ColorStateList.valueOf(mIconColor));
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
                lp.setMargins(3, 3, 3, 3);
                overlayPinned.setLayoutParams(lp);
                ((Activity) mContext).runOnUiThread(() -> {
                    if (overlayPinned != null) {
                        parent.addView(overlayPinned);
                    }
                });
            }

        }

    }

    /**
     * To remove Pinned Icon on Player View
     */
    protected void removePinnedOverlayIcons() {
        if (mPinned) {
            ((Activity) mContext).runOnUiThread(() -> {
                if (overlayPinned != null) {
                    parent.removeView(overlayPinned);
                    overlayPinned = null;
                }
            });
        }
    }

    /**
     * To Create And visible Bandwidth Icons on Player View
     *
     * @param value drawable resource id of the bandwidth icon
     */
    protected void createBandwidthOverlayIcons(int value) {
        // The value is a drawable resource id; the first call builds the icon and later calls only
        // swap its image.
        try {
            if (mBandwidth) {
                if (overlayBandwidth == null) {
                    overlayBandwidth = new ImageView(mContext);
                    overlayBandwidth.setImageResource(value);
                    ImageViewCompat.setImageTintList(overlayBandwidth, ColorStateList.valueOf(mIconColor));
                    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
                    lp.setMargins(3, 3, 3, 3);
                    overlayBandwidth.setLayoutParams(lp);
                    ((Activity) mContext).runOnUiThread(() -> {
                        if (overlayBandwidth != null) {
                            parent.addView(overlayBandwidth);
                        }
                    });
                } else {
                    // Reusing the existing view keeps the icon's position in the strip when the
                    // bandwidth level changes.
                    overlayBandwidth.setImageResource(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To remove Bandwidth Icon on Player View
     */
    protected void removeBandwidthOverlayIcons() {
        if (mBandwidth) {
            ((Activity) mContext).runOnUiThread(() -> {
                if (overlayBandwidth != null) {
                    parent.removeView(overlayBandwidth);
                    overlayBandwidth = null;
                }
            });
        }
    }

    /**
     * To set the observer used by the screenshot icon
     *
     * @param screenShotObserver screenShotObserver   observer of screen shot view
     */
    protected void setScreenShotObserver(EnxScreenShotObserver screenShotObserver) {
        // Read each time the screenshot icon is tapped, so a later call here changes where future
        // screenshots go.
        mScreenShotObserver = screenShotObserver;
    }

    /**
     * To Create And visible ScreenShot Icons on Player View
     */
    protected void createScreenShotOverlayIcons() {
        if (mScreenshot) {

            if (overlayScreenShot == null) {
                overlayScreenShot = new ImageView(mContext);
                overlayScreenShot.setImageResource(R.drawable.enxscreenshot);
                ImageViewCompat.setImageTintList(overlayScreenShot, ColorStateList.valueOf(mIconColor));

                // Tapping the icon runs the same capture path as the public method, so the
                // audio-only refusal applies here too.
                overlayScreenShot.setOnClickListener(v -> captureScreenShot(mScreenShotObserver));
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
                lp.setMargins(3, 3, 3, 3);
                overlayScreenShot.setLayoutParams(lp);

                ((Activity) mContext).runOnUiThread(() -> {
                    if (overlayScreenShot != null) {
                        parent.addView(overlayScreenShot);
                    }
                });
            }

        }

    }

    /**
     * To remove ScreenShot Icon on Player View
     */
    protected void removeScreenShotOverlayIcons() {
        if (mScreenshot) {
            ((Activity) mContext).runOnUiThread(() -> {
                if (overlayScreenShot != null) {
                    parent.removeView(overlayScreenShot);
                    overlayScreenShot = null;
                }
            });
        }
    }

    /**
     * To Create And visible Stats Icons on Player View
     */
    protected void createStatsOverlayIcons() {
        // Unlike the other icons, no option flag gates this one; it is built whenever none exists.
        if (overlayStats == null) {
            overlayStats = new ImageView(mContext);
            overlayStats.setImageResource(R.drawable.enxstats);
            ImageViewCompat.setImageTintList(overlayStats, ColorStateList.valueOf(mIconColor));

            // The first tap starts the one-second stats updates and the next tap removes the text
            // and cancels the timer.
            overlayStats.setOnClickListener(v -> {
                if (!statsClick) {
                    statsClick = true;
                    enableStats();
                } else {
                    removeStatsTextView();
                    statsClick = false;
                    // Cancelling drops the timer, so the next start builds a new one.
                    if (statsTimer != null) {
                        statsTimer.cancel();
                        statsTimer = null;
                    }
                }
            });

            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
            lp.setMargins(3, 3, 3, 3);
            overlayStats.setLayoutParams(lp);

            ((Activity) mContext).runOnUiThread(() -> {
                if (overlayStats != null) {
                    parent.addView(overlayStats);
                }
            });
        }
    }

    /**
     * To remove Stats Icon on Player View
     */
    protected void removeStatsOverlayIcons() {
        ((Activity) mContext).runOnUiThread(() -> {
            // Everything is done on the UI thread, so the icon, the text view, the toggle and the
            // timer are cleared together.
            if (overlayStats != null) {
                parent.removeView(overlayStats);
                overlayStats = null;
            }
            if (overlayTextView != null) {
                super.removeView(overlayTextView);
                overlayTextView = null;
            }
            statsClick = false;
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
        });
    }

    /**
     * To get Stats for this Player
     */
    private void enableStats() {
        try {
            // The timer's first run is immediate and it then fires every 1000 ms; each tick only
            // hands the work to the executor, so a slow query does not hold up the timer thread.
            if (statsTimer != null) {
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(() -> getStats());
                    }
                }, 0, 1000);
            } else {
                // A fresh timer replaces one that was cancelled and cleared when stats were last
                // stopped.
                statsTimer = new Timer();
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(() -> getStats());
                    }
                }, 0, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request stats from the peer connection and show them on the player
     */
    private void getStats() {
        // Without a connection there is nothing to query, so the tick ends quietly.
        if (mPeerConnection == null) {
            return;
        }
        // The null track asks for reports from the whole connection; the callback formats them for
        // the text view.
        mPeerConnection.getStats(reports -> showingStats(reports), null);
    }

    /**
     * To Create Text View to show Stats of Player
     *
     * @param text Stats Message Send to stats text view
     */
    protected void createStatsTextView(String text) {
        // Setting the toggle here makes a text view created by a stats result count as showing, so
        // the next icon tap turns stats off.
        statsClick = true;
        // Only the first call builds the view and shows the given text; later text goes through
        // showingStats' update path.
        if (overlayTextView == null) {
            overlayTextView = new TextView(mContext);
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlayTextView.setLayoutParams(lp);
            overlayTextView.setTextColor(Color.parseColor(overlayTextColor));
            overlayTextView.setTextSize(overlayTextSize);
            overlayTextView.setTypeface(overlayTextView.getTypeface(), overlayTextStyle);
            overlayTextView.setBackgroundColor(Color.parseColor(overlayTextBackground));

            ((Activity) mContext).runOnUiThread(() -> {
                if (overlayTextView != null) {
                    super.addView(overlayTextView);
                    // The text is set inside the posted task, after the view is attached.
                    overlayTextView.setText(text);
                }
            });
        }
    }

    /**
     * To remove Stats TextView on Player View
     */
    private void removeStatsTextView() {
        ((Activity) mContext).runOnUiThread(() -> {
            // Posted so the removal happens on the UI thread even when called from a timer-driven
            // path.
            if (overlayTextView != null) {
                super.removeView(overlayTextView);
                overlayTextView = null;
            }
        });
    }

    /**
     * To fetch player stats and show on text view
     *
     * @param rtcStatsReports for webRtc stats
     */
    private void showingStats(final StatsReport[] rtcStatsReports) {
        // Collects video receive lines first and bandwidth lines second, with one "name=value"
        // pair per line.
        StringBuilder Bwestat = new StringBuilder();
        StringBuilder Videorecvstat = new StringBuilder();
        for (StatsReport sr : rtcStatsReports) {

            // Only received SSRC reports are read; among them, those with a googFrameWidthReceived
            // value are treated as video streams, which skips received audio.
            if (sr.type.equals("ssrc") && sr.id.contains("ssrc") && sr.id.contains("recv")) {
                Map<String, String> statmap = getReportMap(sr);
                String val = statmap.get("googFrameWidthReceived");
                if (val != null) {
                    for (StatsReport.Value value : sr.values) {
                        // Dropping the goog prefix shortens names for display, so
                        // googFrameRateReceived with value 30 becomes the line
                        // FrameRateReceived=30.
                        String name = value.name.replace("goog", "");
                        if (name.equalsIgnoreCase("bytesReceived") || name.equalsIgnoreCase("framesDecoded") || name.equalsIgnoreCase("packetsLost") || name.equalsIgnoreCase("packetsReceived")
                                || name.equalsIgnoreCase("FrameHeightReceived") || name.equalsIgnoreCase("FrameWidthReceived") || name.equalsIgnoreCase("FrameRateReceived")) {
                            Videorecvstat.append(name + "=" + value.value + "\n");
                        }
                    }
                }


            } else if (sr.id.equals("bweforvideo")) {

                getReportMap(sr);
                for (StatsReport.Value value : sr.values) {
                    // Removing goog and Available turns googAvailableReceiveBandwidth into
                    // ReceiveBandwidth, the only bandwidth value kept.
                    String name = value.name.replace("goog", "").replace("Available", "");
                    if (name.equalsIgnoreCase("ReceiveBandwidth")) {
                        Bwestat.append(name + "=" + value.value + "\n");
                    }
                }

            }



        }
        // A blank line separates the video block from the bandwidth block.
        final String finalStats = Videorecvstat + "\n" + Bwestat;
        // The first result builds the text view; later results only replace its text on the UI
        // thread.
        if (overlayTextView == null) {
            createStatsTextView(finalStats);
        } else {
            ((Activity) mContext).runOnUiThread(() -> {
                if (overlayTextView != null) {
                    overlayTextView.setText(finalStats);
                }
            });
        }
    }

    /**
     * To map the values of a stats report by name
     */
    private Map<String, String> getReportMap(StatsReport sr) {
        // If a report repeats a value name, the later value replaces the earlier one.
        Map<String, String> reportMap = new HashMap<>();
        for (StatsReport.Value value : sr.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }

    /**
     * To Configure Player View According to Player Configurations
     *
     * @param playerConfiguration Json Object for Configure Local Video Renderer
     *                            Json Keys
     *                            audiomute - boolean
     *                            videomute - boolean
     *                            bandwidth - boolean
     *                            screenshot - boolean
     *                            pinned - boolean
     *                            avatar - boolean
     *                            <p>
     *                            iconHeight - Integer
     *                            iconWidth- Integer
     *                            avatarHeight - Integer
     *                            avatarWidth - Integer
     *                            iconColor - Integer
     */
    protected void setPlayerViewOptions(JSONObject playerConfiguration) {

        try {

            // A null object leaves every option as it was.
            if (playerConfiguration != null) {


                //Player Configuration
                if (playerConfiguration.has("audiomute")) {
                    // Each key is optional; a key of the wrong type throws, and the keys after it
                    // stay unread.
                    mAudiomute = playerConfiguration.getBoolean("audiomute");
                }

                if (playerConfiguration.has("videomute")) {
                    mVideomute = playerConfiguration.getBoolean("videomute");
                }

                if (playerConfiguration.has("bandwidth")) {
                    mBandwidth = playerConfiguration.getBoolean("bandwidth");
                }

                if (playerConfiguration.has("screenshot")) {
                    mScreenshot = playerConfiguration.getBoolean("screenshot");
                }

                if (playerConfiguration.has("avatar")) {
                    mAvtar = playerConfiguration.getBoolean("avatar");
                }
                if (playerConfiguration.has("pinned")) {
                    mPinned = playerConfiguration.getBoolean("pinned");
                }

                // Icon sizes are given in dp: iconHeight 40 at density 3.0 becomes 120 px.
                if (playerConfiguration.has("iconHeight")) {
                    mIconHeight = playerConfiguration.getInt("iconHeight");
                    mIconHeight = (int) (mIconHeight * scale + 0.5f);
                }

                if (playerConfiguration.has("iconWidth")) {
                    mIconWidth = playerConfiguration.getInt("iconWidth");
                    mIconWidth = (int) (mIconWidth * scale + 0.5f);

                }

                // Setting an avatar size also resets the current size, undoing any earlier zoom or
                // explicit update.
                if (playerConfiguration.has("avatarHeight")) {
                    mAvtarHeight = playerConfiguration.getInt("avatarHeight");
                    mAvtarHeight = (int) (mAvtarHeight * scale + 0.5f);
                    currentAvtarHeight = mAvtarHeight;
                }

                if (playerConfiguration.has("avatarWidth")) {
                    mAvtarWidth = playerConfiguration.getInt("avatarWidth");
                    mAvtarWidth = (int) (mAvtarWidth * scale + 0.5f);
                    currentAvtarWidth = mAvtarWidth;
                }



                // The colour is an int colour value and is used as given, with no conversion.
                if (playerConfiguration.has("iconColor")) {
                    mIconColor = playerConfiguration.getInt("iconColor");
                    mAvartaColor = true;
                }

            }
        } catch (Exception e) {
            // An exception stops processing at the failing key; the options read before it stay
            // applied.
            e.printStackTrace();
        }

    }


    /**
     * The avatar size now in use; the image is built at half of it, and zoom and explicit updates
     * change it.
     */
    private int currentAvtarHeight;
    private int currentAvtarWidth;

    /**
     * Divides the configured size by the zoom factor: 400 px at zoom 2.0 gives 200 px, and an
     * existing avatar is set to that full size, not half.
     */
    protected  void changedAvtarConfiguration(double zoomFactor){
        currentAvtarHeight = (int) (mAvtarHeight / zoomFactor);
        currentAvtarWidth = (int) (mAvtarWidth / zoomFactor);
        if (overlayAudioAvtar !=null){
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentAvtarWidth, currentAvtarHeight);
            lp.setMargins(3, 3, 3, 3);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlayAudioAvtar.setLayoutParams(lp);
        }
    }

    /**
     * Create a View for annotations of Screen
     */
    protected void initAnnotationView() {
        try {
            // The annotation layer is added on top of the existing children, and toolbar
            // broadcasts are listened for while it exists.
            annotationsView = new EnxAnnotationsView(mContext, "");
            // Registration pairs with the unregister in removeAnnotationView, which runs only
            // while the annotation view exists.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mActionsListener,
                    new IntentFilter("enx-player-view-toolbar"));
            super.addView(annotationsView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove a View for annotations of Screen
     */
    protected void removeAnnotationView() {
        try {
            // Without an annotation view the receiver was not registered, so nothing is
            // unregistered.
            if (annotationsView != null) {
                super.removeView(annotationsView);
                annotationsView = null;
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mActionsListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receiver to get toolbar selection menu items
     */
    private final BroadcastReceiver mActionsListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String methodsName = intent.getStringExtra("methodsName");

            // The methodsName extra must be present; itemSelected carries a menu id and a selected
            // state, and any other value carries a colour.
            if (methodsName.equalsIgnoreCase("itemSelected")) {
                int id = intent.getIntExtra("id", 0);
                boolean selected = intent.getBooleanExtra("selected", false);
                // The play item pauses rendering when selected; when deselected, disabling FPS
                // reduction lets frames render at full rate again.
                if (id == R.id.play){
                    if (selected){
                        surfaceViewRenderer.pauseVideo();
                    }else {
                        surfaceViewRenderer.disableFpsReduction();
                    }
                }else {
                    // Every other menu item is handed to the annotation view.
                    annotationsView.itemSelected(id, selected);
                }
            } else {
                int color = intent.getIntExtra("color", 0);
                // A missing colour extra arrives as 0.
                annotationsView.colorSelected(color);
            }
        }
    };

    protected void setSelectedColorBackground() {
        // Because of the 3 px padding, this colour shows as a frame around the video.
        super.setBackgroundColor(mIconColor);
    }

    protected void setUnSelectedColorBackground() {
        // The unselected state uses a white frame.
        super.setBackgroundColor(mContext.getResources().getColor(R.color.white));

    }

    /**
     * Replaces any default or earlier custom avatar with the caller's view, centred and sized as a
     * square in pixels.
     */
    public void addCustomAvtarView(View avtar, int sizeInPixel) {
        try {
            // Each posted removal keeps its own reference, since both fields change before it runs
            // when this is called off the UI thread.
            if (overlayAudioAvtar != null) {
                // Each removal is posted with its own reference, because both avatar fields change
                // before the posted task runs.
                final ImageView avatar = overlayAudioAvtar;
                ((Activity) mContext).runOnUiThread(() -> removeView(avatar));
                overlayAudioAvtar = null;
            }

            if (customOverlayAudioAvtar != null) {
                final View customAvatar = customOverlayAudioAvtar;
                ((Activity) mContext).runOnUiThread(() -> removeView(customAvatar));
            }

            // The width and height are the same pixel value, so the custom view is laid out as a
            // square.
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizeInPixel, sizeInPixel);
            lp.setMargins(3, 3, 3, 3);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            avtar.setLayoutParams(lp);

            ((Activity) mContext).runOnUiThread(() -> {
                // The renderer background is changed on the UI thread when the custom view is
                // added.
                surfaceViewRenderer.setBackgroundColor(getResources().getColor(R.color.color_video_muted));
                addView(avtar);
                isCustomViewSet = true;
            });
            // The field is set at once, so getCustomOverlayAudioAvtar returns the new view before
            // the posted add has run.
            customOverlayAudioAvtar = avtar;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void removeCustomView(){
        try {
            // Does nothing when no custom view is set; otherwise the field and flag are cleared
            // inside the posted task.
            if (customOverlayAudioAvtar != null){
                ((Activity) mContext).runOnUiThread(() ->{
                    surfaceViewRenderer.setBackgroundColor(getResources().getColor(R.color.transparent_black));
                    // The view restores the lighter renderer background as it is removed.
                    removeView(customOverlayAudioAvtar);
                    isCustomViewSet = false;
                    customOverlayAudioAvtar = null;
                });
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * May return a view that has been assigned but not yet added, since the add is posted.
     */
    public View getCustomOverlayAudioAvtar() {
        return customOverlayAudioAvtar;
    }

    /**
     * True only after the posted add has run, and false again after removal.
     */
    public boolean isCustomViewSet() {
        return isCustomViewSet;
    }

    /**
     * Returns the horizontal strip that holds the status icons.
     */
    public LinearLayout getParent1() {
        return parent;
    }

    /**
     * Update Avtar Configuration
     * width in pixel
     * height in pixel
     */
    public void updateAvtarConfiguration(int width, int height) {
        // Sizes are scaled by density like dp values: width 100 at density 2.0 stores 200 px, and
        // an existing avatar is resized to half, 100 px.
        try {
            currentAvtarHeight = (int) (height * scale + 0.5f);
            currentAvtarWidth = (int) (width * scale + 0.5f);
            if (overlayAudioAvtar != null) {
                // The existing layout params are reused, so the centring rule and margins set when
                // the avatar was built are kept.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlayAudioAvtar.getLayoutParams();
                lp.width = (int) (width * scale + 0.5f)/2;
                lp.height = (int) (height * scale + 0.5f)/2;
                overlayAudioAvtar.setLayoutParams(lp);
                overlayAudioAvtar.requestLayout();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
