// Stand-in for the WebRTC engine (org.webrtc), which cannot load here: plain Java, no media.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Imitates an offer/answer peer connection with no networking or media. createOffer builds SDP
 * text from the local tracks and the OfferToReceive constraints. setLocalDescription sends one
 * fixed loopback host candidate for each new m-section. setRemoteDescription turns the remote
 * sections that send media into a remote MediaStream. Once both descriptions are set, the ICE
 * state jumps from NEW through CHECKING to CONNECTED, and each remote video track gets one
 * synthetic frame. Unlike the WebRTC library, observer and SdpObserver callbacks run on the
 * calling thread while this object's lock is held, not on the library's signaling thread.
 */
public class PeerConnection {
    /**
     * This enum has only four states, while the library's also has COMPLETED, FAILED and
     * DISCONNECTED.
     */
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, CLOSED }

    public static class IceServer {
    }

    public static class RTCConfiguration {
        /**
         * The ICE server list is ignored here, while the library uses it to gather candidates
         * through those servers.
         */
        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    private static final String CRLF = "\r\n";
    private static final String[] KINDS = {"audio", "video"};
    private static final Random RANDOM = new Random();

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Set<String> announcedMids = new HashSet<>();
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private final int basePort = 40000 + RANDOM.nextInt(20000);
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private MediaStream remoteStream;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public synchronized boolean addStream(MediaStream stream) {
        if (isClosed() || stream == null || localStreams.contains(stream)) {
            return false;
        }
        return localStreams.add(stream);
    }

    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (isClosed()) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        StringBuilder sdp = header();
        for (String kind : KINDS) {
            boolean send = sends(kind);
            boolean receive = "true".equalsIgnoreCase(receiveConstraint(constraints, kind));
            if (send || receive) {
                appendSection(sdp, kind, kind, direction(send, receive));
            }
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        String error = check(sdp);
        if (error != null) {
            sdpObserver.onSetFailure(error);
            return;
        }
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        List<Section> sections = Section.parse(sdp.description);
        for (int i = 0; i < sections.size(); i++) {
            String mid = sections.get(i).mid;
            if (announcedMids.add(mid) && observer != null) {
                observer.onIceCandidate(new IceCandidate(mid, i,
                        "candidate:1 1 udp 2122260223 127.0.0.1 " + (basePort + i) + " typ host"));
            }
        }
        connectIfReady();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        String error = check(sdp);
        if (error != null) {
            sdpObserver.onSetFailure(error);
            return;
        }
        remoteDescription = sdp;
        updateRemoteStream(Section.parse(sdp.description));
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    /**
     * Report values here are made up from frame counts (1200 bytes and one packet per frame), and
     * onComplete runs before this method returns, while the library measures real traffic and
     * reports asynchronously.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        List<StatsReport> reports = new ArrayList<>();
        synchronized (this) {
            if (isClosed()) {
                return false;
            }
            for (MediaStream stream : localStreams) {
                addReports(reports, stream, true, track);
            }
            if (remoteStream != null) {
                addReports(reports, remoteStream, false, track);
            }
        }
        statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        return true;
    }

    public synchronized void close() {
        if (!isClosed()) {
            changeState(IceConnectionState.CLOSED);
        }
    }

    private boolean isClosed() {
        return iceState == IceConnectionState.CLOSED;
    }

    private String check(SessionDescription sdp) {
        if (isClosed()) {
            return "PeerConnection is closed";
        }
        // Any description that contains "v=0" is accepted, while the library parses the SDP and
        // fails the call on malformed text.
        if (sdp == null || sdp.type == null || sdp.description == null || !sdp.description.contains("v=0")) {
            return "Invalid session description";
        }
        return null;
    }

    private void changeState(IceConnectionState state) {
        iceState = state;
        if (observer != null) {
            observer.onIceConnectionChange(state);
        }
    }

    private void connectIfReady() {
        if (iceState != IceConnectionState.NEW || localDescription == null || remoteDescription == null) {
            return;
        }
        changeState(IceConnectionState.CHECKING);
        changeState(IceConnectionState.CONNECTED);
        if (remoteStream != null) {
            for (VideoTrack track : new ArrayList<>(remoteStream.videoTracks)) {
                if (track.remoteOf == this) {
                    track.pushSyntheticFrame();
                }
            }
        }
    }

    private void updateRemoteStream(List<Section> sections) {
        List<Section> sending = new ArrayList<>();
        String streamId = null;
        for (Section section : sections) {
            if (isMediaKind(section.kind) && section.sends()) {
                sending.add(section);
                if (streamId == null && !section.msids.isEmpty()) {
                    streamId = section.msids.get(0)[0];
                }
            }
        }
        if (sending.isEmpty()) {
            if (remoteStream != null) {
                MediaStream gone = remoteStream;
                remoteStream = null;
                if (observer != null) {
                    observer.onRemoveStream(gone);
                }
            }
            return;
        }
        boolean created = remoteStream == null;
        if (created) {
            remoteStream = new MediaStream(streamId != null ? streamId : "remote");
        }
        for (Section section : sending) {
            String[] msid = section.msids.isEmpty() ? null : section.msids.get(0);
            String trackId = msid != null && msid.length > 1 ? msid[1] : remoteStream.getId() + "_" + section.mid;
            if (section.kind.equals("audio") && findTrack(remoteStream.audioTracks, trackId) == null) {
                remoteStream.addTrack(new AudioTrack(trackId));
            } else if (section.kind.equals("video") && findTrack(remoteStream.videoTracks, trackId) == null) {
                VideoTrack track = new VideoTrack(trackId);
                track.remoteOf = this;
                remoteStream.addTrack(track);
            }
        }
        if (created && observer != null) {
            observer.onAddStream(remoteStream);
        }
    }

    private static MediaStreamTrack findTrack(List<? extends MediaStreamTrack> tracks, String id) {
        for (MediaStreamTrack track : tracks) {
            if (track.id().equals(id)) {
                return track;
            }
        }
        return null;
    }

    private static List<? extends MediaStreamTrack> tracksOf(MediaStream stream, String kind) {
        return kind.equals("audio") ? stream.audioTracks : stream.videoTracks;
    }

    private boolean sends(String kind) {
        for (MediaStream stream : localStreams) {
            if (!tracksOf(stream, kind).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMediaKind(String kind) {
        return kind.equals("audio") || kind.equals("video");
    }

    private static String receiveConstraint(MediaConstraints constraints, String kind) {
        if (constraints == null) {
            return null;
        }
        return constraints.find(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
    }

    private static String direction(boolean send, boolean receive) {
        if (send && receive) {
            return "sendrecv";
        }
        if (send) {
            return "sendonly";
        }
        return receive ? "recvonly" : "inactive";
    }

    private StringBuilder header() {
        return new StringBuilder()
                .append("v=0").append(CRLF)
                .append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1").append(CRLF)
                .append("s=-").append(CRLF)
                .append("t=0 0").append(CRLF);
    }

    private void appendSection(StringBuilder sdp, String kind, String mid, String direction) {
        boolean audio = kind.equals("audio");
        sdp.append("m=").append(kind).append(audio ? " 9 UDP/TLS/RTP/SAVPF 111" : " 9 UDP/TLS/RTP/SAVPF 96").append(CRLF)
                .append("c=IN IP4 0.0.0.0").append(CRLF)
                .append("a=mid:").append(mid).append(CRLF)
                .append("a=").append(direction).append(CRLF)
                .append(audio ? "a=rtpmap:111 opus/48000/2" : "a=rtpmap:96 VP8/90000").append(CRLF);
        if (direction.startsWith("send")) {
            for (MediaStream stream : localStreams) {
                for (MediaStreamTrack track : tracksOf(stream, kind)) {
                    sdp.append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append(CRLF);
                }
            }
        }
    }

    private void addReports(List<StatsReport> reports, MediaStream stream, boolean sent, MediaStreamTrack only) {
        List<MediaStreamTrack> tracks = new ArrayList<>();
        tracks.addAll(stream.audioTracks);
        tracks.addAll(stream.videoTracks);
        for (MediaStreamTrack track : tracks) {
            if (only == null || only == track) {
                reports.add(report(track, sent));
            }
        }
    }

    private static StatsReport report(MediaStreamTrack track, boolean sent) {
        String way = sent ? "Sent" : "Received";
        long frames = track instanceof VideoTrack ? ((VideoTrack) track).framesDelivered() : 0;
        List<StatsReport.Value> values = new ArrayList<>();
        values.add(new StatsReport.Value("googTrackId", track.id()));
        values.add(new StatsReport.Value("mediaType", track.kind()));
        values.add(new StatsReport.Value(sent ? "bytesSent" : "bytesReceived", String.valueOf(frames * 1200)));
        values.add(new StatsReport.Value(sent ? "packetsSent" : "packetsReceived", String.valueOf(frames)));
        if (track instanceof VideoTrack) {
            VideoTrack video = (VideoTrack) track;
            values.add(new StatsReport.Value("googFrameRate" + way, String.valueOf(video.frameRate())));
            values.add(new StatsReport.Value("googFrameWidth" + way, String.valueOf(video.lastFrameWidth())));
            values.add(new StatsReport.Value("googFrameHeight" + way, String.valueOf(video.lastFrameHeight())));
        }
        String id = "ssrc_" + track.id() + (sent ? "_send" : "_recv");
        return new StatsReport(id, "ssrc", values.toArray(new StatsReport.Value[0]));
    }

    private static final class Section {
        final String kind;
        String mid;
        String direction = "sendrecv";
        final List<String[]> msids = new ArrayList<>();

        Section(String kind, String mid) {
            this.kind = kind;
            this.mid = mid;
        }

        boolean sends() {
            return direction.equals("sendrecv") || direction.equals("sendonly");
        }

        static List<Section> parse(String sdp) {
            List<Section> sections = new ArrayList<>();
            Section current = null;
            for (String raw : sdp.split("\r?\n")) {
                String line = raw.trim();
                if (line.startsWith("m=")) {
                    int end = line.indexOf(' ');
                    current = new Section(line.substring(2, end < 0 ? line.length() : end), String.valueOf(sections.size()));
                    sections.add(current);
                } else if (current == null) {
                    continue;
                } else if (line.startsWith("a=mid:")) {
                    current.mid = line.substring(6).trim();
                } else if (line.equals("a=sendrecv") || line.equals("a=sendonly")
                        || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    current.direction = line.substring(2);
                } else if (line.startsWith("a=msid:")) {
                    current.msids.add(line.substring(7).trim().split("\\s+"));
                }
            }
            return sections;
        }
    }
}
