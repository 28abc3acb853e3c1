// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

import android.content.Context;
import java.util.Arrays;

class Camera1Capturer implements CameraVideoCapturer {
    private final CameraEventsHandler events;
    private volatile String deviceName;
    private volatile boolean front;
    private volatile int[] format = {0, 0, 0};
    private volatile boolean running;
    private String threadName = "CameraCapturer";
    private CapturerObserver observer;
    private Thread thread;
    private boolean disposed;

    Camera1Capturer(String deviceName, CameraEventsHandler events) {
        this.deviceName = deviceName;
        this.front = Camera1Enumerator.FRONT.equals(deviceName);
        this.events = events;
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
        if (disposed) {
            throw new IllegalStateException("Camera capturer has been disposed");
        }
        if (running) {
            return;
        }
        if (events != null) {
            events.onCameraOpening(deviceName);
        }
        String error = null;
        if (!Camera1Enumerator.FRONT.equals(deviceName) && !Camera1Enumerator.BACK.equals(deviceName)) {
            error = "Unknown camera: " + deviceName;
        } else if (width <= 0 || height <= 0 || framerate <= 0) {
            error = "Invalid capture format " + width + "x" + height + "@" + framerate;
        }
        if (error != null) {
            if (events != null) {
                events.onCameraError(error);
            }
            observer.onCapturerStarted(false);
            return;
        }
        format = new int[] {width, height, framerate};
        running = true;
        observer.onCapturerStarted(true);
        thread = new Thread(this::produceFrames, threadName);
        thread.setDaemon(true);
        thread.start();
    }

    private void produceFrames() {
        long index = 0;
        while (running) {
            int[] current = format;
            JavaI420Buffer buffer = JavaI420Buffer.allocate(current[0], current[1]);
            Arrays.fill(buffer.getDataY(), (byte) (64 + index % 128));
            Arrays.fill(buffer.getDataU(), (byte) 128);
            Arrays.fill(buffer.getDataV(), (byte) 128);
            VideoFrame frame = new VideoFrame(buffer, front ? 270 : 90, System.nanoTime());
            observer.onFrameCaptured(frame);
            frame.release();
            if (index == 0 && events != null) {
                events.onFirstFrameAvailable();
            }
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
        observer.onCapturerStopped();
        if (events != null) {
            events.onCameraClosed();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        if (width > 0 && height > 0 && framerate > 0) {
            format = new int[] {width, height, framerate};
        }
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        boolean isFront;
        synchronized (this) {
            if (disposed) {
                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchError("Camera capturer has been disposed");
                }
                return;
            }
            front = !front;
            deviceName = front ? Camera1Enumerator.FRONT : Camera1Enumerator.BACK;
            isFront = front;
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(isFront);
        }
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            disposed = true;
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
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
