// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts and times delivered frames for the stub's stats. A track received from a remote peer gets
 * a 320x240 synthetic frame when that peer connects, or when a sink is added while it is
 * connected, whereas library tracks carry decoded media.
 */
public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    // Set for a track received from a remote peer: it gets synthetic frames while that peer is connected.
    PeerConnection remoteOf;
    private final ArrayDeque<Long> arrivalsInLastSecond = new ArrayDeque<>();
    private long frames;
    private int lastWidth;
    private int lastHeight;

    VideoTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return "video";
    }

    public void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        if (sinks.contains(sink)) {
            return;
        }
        sinks.add(sink);
        if (remoteOf != null && remoteOf.iceConnectionState() == PeerConnection.IceConnectionState.CONNECTED) {
            pushSyntheticFrame();
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void pushSyntheticFrame() {
        JavaI420Buffer buffer = JavaI420Buffer.allocate(320, 240);
        java.util.Arrays.fill(buffer.getDataY(), (byte) (96 + (framesDelivered() % 64)));
        java.util.Arrays.fill(buffer.getDataU(), (byte) 128);
        java.util.Arrays.fill(buffer.getDataV(), (byte) 128);
        deliver(new VideoFrame(buffer, 0));
    }

    void deliver(VideoFrame frame) {
        synchronized (this) {
            frames++;
            arrivalsInLastSecond.addLast(System.nanoTime());
            dropArrivalsOlderThanOneSecond();
            lastWidth = frame.getRotatedWidth();
            lastHeight = frame.getRotatedHeight();
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }

    synchronized long framesDelivered() {
        return frames;
    }

    synchronized int lastFrameWidth() {
        return lastWidth;
    }

    synchronized int lastFrameHeight() {
        return lastHeight;
    }

    synchronized int frameRate() {
        dropArrivalsOlderThanOneSecond();
        return arrivalsInLastSecond.size();
    }

    private void dropArrivalsOlderThanOneSecond() {
        long cutoff = System.nanoTime() - 1_000_000_000L;
        while (!arrivalsInLastSecond.isEmpty() && arrivalsInLastSecond.peekFirst() < cutoff) {
            arrivalsInLastSecond.removeFirst();
        }
    }
}
