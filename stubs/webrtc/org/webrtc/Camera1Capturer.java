// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

import android.content.Context;
import java.util.Arrays;

class Camera1Capturer implements CameraVideoCapturer {
    private volatile String deviceName;
    private volatile boolean front;
    private volatile int[] format;
    private volatile boolean running;
    private String threadName = "CameraCapturer";
    private CapturerObserver observer;
    private Thread thread;

    Camera1Capturer(String deviceName) {
        this.deviceName = deviceName;
        this.front = Camera1Enumerator.FRONT.equals(deviceName);
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        observer = capturerObserver;
        if (surfaceTextureHelper != null) {
            threadName = surfaceTextureHelper.threadName();
        }
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (observer == null) {
            throw new IllegalStateException("Camera capturer must be initialized before startCapture");
        }
        if (running) {
            return;
        }
        if (!Camera1Enumerator.FRONT.equals(deviceName) && !Camera1Enumerator.BACK.equals(deviceName)
                || width <= 0 || height <= 0 || framerate <= 0) {
            return;
        }
        format = new int[] {width, height, framerate};
        running = true;
        thread = new Thread(this::produceFrames, threadName);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Sends synthetic I420 frames instead of camera images: luma steps from 64 to 191 and wraps,
     * chroma stays 128, rotation is fixed (270 front, 90 back), and a frame comes every
     * 1000/framerate ms (30 fps gives 33 ms).
     */
    private void produceFrames() {
        long index = 0;
        while (running) {
            int[] current = format;
            JavaI420Buffer buffer = JavaI420Buffer.allocate(current[0], current[1]);
            Arrays.fill(buffer.getDataY(), (byte) (64 + index % 128));
            Arrays.fill(buffer.getDataU(), (byte) 128);
            Arrays.fill(buffer.getDataV(), (byte) 128);
            observer.onFrameCaptured(new VideoFrame(buffer, front ? 270 : 90));
            index++;
            try {
                Thread.sleep(Math.max(1, 1000 / current[2]));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void stopCapture() throws InterruptedException {
        Thread capturing;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            capturing = thread;
            thread = null;
        }
        if (capturing != Thread.currentThread()) {
            capturing.join();
        }
    }

    /**
     * Switches at once and never calls onCameraSwitchError, unlike WebRTC.
     */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        boolean isFront;
        synchronized (this) {
            front = !front;
            deviceName = front ? Camera1Enumerator.FRONT : Camera1Enumerator.BACK;
            isFront = front;
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(isFront);
        }
    }

    @Override
    public boolean isCapturing() {
        Thread capturing;
        synchronized (this) {
            capturing = thread;
        }
        return running && capturing != null && capturing.isAlive();
    }
}
