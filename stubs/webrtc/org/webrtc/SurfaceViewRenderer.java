// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing: onFrame counts frames and answers each pending frame listener once, with a bitmap
 * filled with one grey. That grey is the mean of the luma plane, and the bitmap size is scaled by
 * the listener's factor. setScalingType and setMirror do nothing, and init ignores its arguments.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private static final class PendingListener {
        final EglRenderer.FrameListener listener;
        final float scale;

        PendingListener(EglRenderer.FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    private final List<PendingListener> frameListeners = new ArrayList<>();
    private boolean initialized;
    private volatile boolean paused;
    private int framesRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        initialized = true;
        framesRendered = 0;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setMirror(boolean mirror) {
    }

    public synchronized void release() {
        initialized = false;
        frameListeners.clear();
    }

    public void clearImage() {
        // Nothing is ever drawn on the surface, so there is no image to clear.
    }

    public synchronized void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        frameListeners.add(new PendingListener(listener, scale));
    }

    public void pauseVideo() {
        paused = true;
    }

    public void disableFpsReduction() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public synchronized int getFramesRendered() {
        return framesRendered;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        List<PendingListener> listeners;
        synchronized (this) {
            if (!initialized || paused) {
                return;
            }
            framesRendered++;
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        if (listeners.isEmpty()) {
            return;
        }
        int width = frame.getRotatedWidth();
        int height = frame.getRotatedHeight();
        int grey = greyLevel((JavaI420Buffer) frame.getBuffer());
        for (PendingListener pending : listeners) {
            int scaledWidth = Math.max(1, (int) (width * pending.scale));
            int scaledHeight = Math.max(1, (int) (height * pending.scale));
            Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(grey, grey, grey));
            pending.listener.onFrame(bitmap);
        }
    }

    private static int greyLevel(JavaI420Buffer buffer) {
        byte[] luma = buffer.getDataY();
        long sum = 0;
        for (byte value : luma) {
            sum += value & 0xff;
        }
        return (int) (sum / luma.length);
    }
}
