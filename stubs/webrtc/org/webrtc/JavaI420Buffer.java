// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

public class JavaI420Buffer implements VideoFrame.Buffer {
    private final int width;
    private final int height;
    private final byte[] dataY;
    private final byte[] dataU;
    private final byte[] dataV;

    private JavaI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        int chroma = ((width + 1) / 2) * ((height + 1) / 2);
        this.dataY = new byte[width * height];
        this.dataU = new byte[chroma];
        this.dataV = new byte[chroma];
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return new JavaI420Buffer(width, height);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Returns a plain byte array here, whereas WebRTC's JavaI420Buffer returns a direct ByteBuffer
     * with separate strides.
     */
    public byte[] getDataY() {
        return dataY;
    }

    public byte[] getDataU() {
        return dataU;
    }

    public byte[] getDataV() {
        return dataV;
    }
}
