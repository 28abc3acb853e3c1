// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.List;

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
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean initialized;
    private volatile boolean paused;
    private int framesRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        initialized = true;
        framesRendered = 0;
        frameWidth = 0;
        frameHeight = 0;
        frameRotation = 0;
    }

    public synchronized void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public synchronized void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public synchronized void release() {
        initialized = false;
        rendererEvents = null;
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
        RendererCommon.RendererEvents events;
        boolean first;
        boolean resized;
        List<PendingListener> listeners;
        int width = frame.getRotatedWidth();
        int height = frame.getRotatedHeight();
        synchronized (this) {
            if (!initialized || paused) {
                return;
            }
            framesRendered++;
            first = framesRendered == 1;
            resized = width != frameWidth || height != frameHeight || frame.getRotation() != frameRotation;
            frameWidth = width;
            frameHeight = height;
            frameRotation = frame.getRotation();
            events = rendererEvents;
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        if (events != null) {
            if (first) {
                events.onFirstFrameRendered();
            }
            if (resized) {
                events.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
            }
        }
        if (listeners.isEmpty()) {
            return;
        }
        int grey = greyLevel(frame.getBuffer());
        for (PendingListener pending : listeners) {
            int scaledWidth = Math.max(1, (int) (width * pending.scale));
            int scaledHeight = Math.max(1, (int) (height * pending.scale));
            Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(grey, grey, grey));
            pending.listener.onFrame(bitmap);
        }
    }

    private static int greyLevel(VideoFrame.Buffer buffer) {
        if (!(buffer instanceof JavaI420Buffer)) {
            return 0;
        }
        byte[] luma = ((JavaI420Buffer) buffer).getDataY();
        long sum = 0;
        for (byte value : luma) {
            sum += value & 0xff;
        }
        return luma.length == 0 ? 0 : (int) (sum / luma.length);
    }
}
