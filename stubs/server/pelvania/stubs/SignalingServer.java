/*
 * Stand-in for the video-room signaling server, for tests and the example only: it is NOT the real
 * service. A small socket.io server (netty-socketio) over TLS on 127.0.0.1 that keeps rooms, clients
 * and published streams in memory and answers EnxSignaling's events.
 * No media flows: an SDP answer is the offer, rewritten.
 */
package pelvania.stubs;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.protocol.Event;
import com.corundumstudio.socketio.protocol.JacksonJsonSupport;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.DefaultThreadFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public final class SignalingServer {

    /** One event received from a client; args as decoded: Map, List, String, Number, Boolean or null. */
    public static final class Received {
        public final String clientId;
        public final String event;
        public final List<Object> args;

        Received(String clientId, String event, List<Object> args) {
            this.clientId = clientId;
            this.event = event;
            this.args = Collections.unmodifiableList(new ArrayList<Object>(args));
        }

        public Object arg(int i) { return i < args.size() ? args.get(i) : null; }
    }

    private interface Handler { void handle(Call x) throws Exception; }

    private static final String ANY = "\u0000any";
    private static final String MODERATOR = "moderator";
    private static final String PARTICIPANT = "participant";
    private static final String[] TALKER_KEYS = {"numTalkers", "numAudioTalkers", "numVideoTalkers"};
    private static final int MAX_TALKERS = 12;
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String keystorePath;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Set<String> moderatorOnly = new HashSet<String>();
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    private final Map<UUID, String> bySession = new HashMap<UUID, String>();
    private final Map<Integer, Stream> streams = new LinkedHashMap<Integer, Stream>();
    private final List<Received> log = new ArrayList<Received>();
    private int nextStreamId = 1001;
    private volatile int port = freePort();
    private Netty netty;

    /** TLS keystore from the system property pelvania.keystore, password "changeit". */
    public SignalingServer() {
        keystorePath = System.getProperty("pelvania.keystore");
        routes();
    }

    // ------------------------------------------------------------------ test API

    public synchronized void start() {
        if (netty != null) return;
        byte[] keystore;
        try {
            keystore = Files.readAllBytes(Paths.get(String.valueOf(keystorePath)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the keystore (system property pelvania.keystore): " + keystorePath, e);
        }
        Exception last = null;
        for (int attempt = 0; attempt < 3; attempt++, port = freePort()) {
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(port);
            config.setKeyStore(new ByteArrayInputStream(keystore));
            config.setKeyStorePassword("changeit");
            config.setJsonSupport(new AnyEventJson());
            config.getSocketConfig().setReuseAddress(true);
            Netty candidate = new Netty(config);
            candidate.addMultiTypeEventListener(ANY, (sock, args, ack) -> dispatch(sock, args, ack), Object.class);
            candidate.addDisconnectListener(this::socketClosed);
            try {
                candidate.start();
                netty = candidate;
                return;
            } catch (Exception e) { // includes the BindException netty throws unchecked
                last = e;
                candidate.halt();
            }
        }
        throw new IllegalStateException("the signaling stand-in could not bind 127.0.0.1", last);
    }

    /** Closes every connection and the port, fast, leaving no thread of its own behind. */
    public void stop() {
        Netty n;
        synchronized (this) {
            n = netty;
            netty = null;
            for (Client c : clients.values()) {
                c.sock = null;
                c.connected = false;
            }
            bySession.clear();
        }
        if (n != null) {
            n.halt(); // outside the lock: netty's threads may be waiting for it
        }
    }

    /** "127.0.0.1:port", the host that tokens carry; the port is chosen at construction. */
    private String host() { return "127.0.0.1:" + port; }

    public String token(String roomId, String role, String name, JSONObject settings) {
        return token(roomId, role, name, settings, null);
    }

    /** A base64 token; settings (may be null) are merged over the defaults and kept as the room's. */
    public synchronized String token(String roomId, String role, String name, JSONObject settings, String eventServerUrl) {
        Map<String, Object> given = settings == null ? null : asMap(toPlain(settings));
        Room r = rooms.get(roomId);
        if (r == null) {
            r = room(roomId, withDefaults(given));
        } else if (given != null) {
            r.settings = withDefaults(given);
            r.mode = given.containsKey("mode") ? String.valueOf(given.get("mode")) : r.mode;
        }
        r.eventServerUrl = eventServerUrl != null ? eventServerUrl : r.eventServerUrl;
        return makeToken(roomId, role, name, r.settings, eventServerUrl);
    }

    /** Sends any event to one client; JSONObject/JSONArray data go out as objects/arrays. */
    public synchronized void push(String clientId, String event, Object... data) {
        Client c = clients.get(clientId);
        if (c == null || c.sock == null) throw new IllegalArgumentException("no connected client " + clientId);
        Object[] plain = new Object[data == null ? 0 : data.length];
        for (int i = 0; i < plain.length; i++) plain[i] = toPlain(data[i]);
        c.sock.sendEvent(event, plain);
    }

    /** Closes that client's current socket from the server side; it may come back with its old id. */
    public synchronized void drop(String clientId) {
        Client c = clients.get(clientId);
        if (c != null && c.sock != null) {
            SocketIOClient s = c.sock;
            leave(c);
            close(s);
        }
    }

    /** Names of the events received from that client (null: from sockets without an id), in order. */
    public synchronized List<String> received(String clientId) {
        List<String> out = new ArrayList<String>();
        for (Received r : log) {
            if (clientId == null ? r.clientId == null : clientId.equals(r.clientId)) out.add(r.event);
        }
        return out;
    }

    /** All received events in order; a client's ack of onDataStreamToRoom shows as "onDataStreamToRoom:ack". */
    public synchronized List<Received> log() { return new ArrayList<Received>(log); }

    /** Id of the last connected client with that name in the room, or null. */
    public synchronized String clientId(String roomId, String name) {
        String found = null;
        for (Client c : members(rooms.get(roomId))) found = c.name.equals(name) ? c.id : found;
        return found;
    }

    // ------------------------------------------------------------------ state

    private static final class Room {
        String id, parent, mode, eventServerUrl;
        Map<String, Object> settings;
        Map<String, Object> customData = new LinkedHashMap<String, Object>();
        boolean locked;
        int breakoutCount;
        final Set<String> flags = new HashSet<String>();
        final Set<String> allowed = new HashSet<String>();
    }

    private static final class Client {
        String id, roomId, role, name;
        SocketIOClient sock;
        boolean connected, awaited;
        int[] talkers = {6, 6, 6};
        Object advancedOptions = new ArrayList<Object>();

        boolean moderator() { return MODERATOR.equalsIgnoreCase(role); }
    }

    private static final class Stream {
        int id;
        String owner;
        Map<String, Object> descriptor;
        boolean announced;
    }

    /** One request being handled: sender, arguments, ack. */
    private final class Call {
        final String event;
        final List<Object> args;
        final AckRequest ack;
        final SocketIOClient sock;
        final Client c;
        final Room room;

        Call(String event, List<Object> args, AckRequest ack, SocketIOClient sock, Client c) {
            this.event = event;
            this.args = args;
            this.ack = ack;
            this.sock = sock;
            this.c = c;
            this.room = c == null ? null : rooms.get(c.roomId);
        }

        Object arg(int i) { return i < args.size() ? args.get(i) : null; }

        Map<String, Object> map(int i) { return asMap(arg(i)); }

        Object get(String key) { return map(0).get(key); } // a key of the first argument

        String str(int i) { return arg(i) == null ? null : String.valueOf(arg(i)); }

        void reply(Map<String, Object> data) {
            if (ack.isAckRequested()) ack.sendAckData(data);
        }

        /** {"result":0,"msg":"Success"} plus the given key/value pairs (which may override msg). */
        void ok(Object... kv) {
            Map<String, Object> data = m("result", 0, "msg", "Success");
            data.putAll(m(kv));
            reply(data);
        }

        void fail(int result, String msg) { reply(m("result", result, "msg", msg)); }
    }

    // ------------------------------------------------------------------ routing

    private void on(String event, Handler h) { handlers.put(event, h); }

    private void onModerator(String event, Handler h) {
        moderatorOnly.add(event);
        handlers.put(event, h);
    }

    private void dispatch(SocketIOClient sock, MultiTypeArgs all, AckRequest ack) {
        String event = String.valueOf(all.getArgs().get(0));
        List<Object> args = new ArrayList<Object>(all.getArgs().subList(1, all.size()));
        synchronized (this) {
            String cid = bySession.get(sock.getSessionId());
            Client c = cid == null ? null : clients.get(cid);
            Call x = new Call(event, args, ack, sock, c);
            Handler h = handlers.get(event);
            try {
                if (h == null) {
                    x.fail(1, "Unknown request: " + event);
                } else if (!"token".equals(event) && (c == null || !c.connected)
                        || moderatorOnly.contains(event) && !c.moderator()) {
                    x.fail(4101, "Unauthorized");
                } else {
                    h.handle(x);
                }
            } catch (Exception e) {
                x.fail(1, "Stand-in server error: " + e);
            }
            String now = bySession.get(sock.getSessionId());
            log.add(new Received(now != null ? now : cid, event, args));
        }
    }

    private synchronized void socketClosed(SocketIOClient sock) {
        Client c = clients.get(bySession.get(sock.getSessionId()));
        if (c != null && c.sock != null && c.sock.getSessionId().equals(sock.getSessionId())) leave(c);
    }

    private void routes() {
        on("token", this::token);
        on("publish", x -> {
            Stream s = new Stream();
            s.id = nextStreamId++;
            s.owner = x.c.id;
            s.descriptor = new LinkedHashMap<String, Object>(x.map(0));
            s.descriptor.putAll(m("id", s.id, "clientId", x.c.id, "name", x.c.name));
            streams.put(s.id, s);
            x.ok("id", s.id);
        });
        on("signaling_message", this::signalingMessage);
        on("subscribe", x -> {
            Integer sid = toInt(x.get("streamId"));
            if (sid != null && streams.containsKey(sid)) {
                x.ok("streamId", sid);
            } else {
                x.fail(1171, "Stream not found");
            }
        });
        on("unsubscribe", x -> x.ok("streamId", x.get("streamId")));
        on("unpublish", x -> {
            Integer sid = toInt(x.arg(0));
            Stream s = sid == null ? null : streams.remove(sid);
            x.ok("id", sid);
            if (s != null) {
                toOthers(x.c, "onRemoveStream", m("id", sid));
                talkers(x.room);
            }
        });
        on("sendDataStream", x -> toOthers(x.c, "onDataStream",
                m("id", x.get("id"), "clientId", x.c.id, "name", x.c.name, "msg", x.get("msg"))));
        on("sendDataStreamToRoom", this::sendDataStreamToRoom);
        for (String e : Arrays.asList("user-audio-muted", "user-audio-unmuted", "user-video-muted", "user-video-unmuted")) {
            on(e, x -> {
                x.ok("clientId", x.c.id);
                toOthers(x.c, x.event, m("clientId", x.c.id, "streamId", firstStream(x.c.id), "name", x.c.name, "user", x.c.name));
            });
        }
        // request, what the others hear, text for the target
        String[][] hardMutes = {
            {"hardmute-user-audio", "user-audio-muted", "Audio muted by moderator"},
            {"hardunmute-user-audio", "user-audio-unmuted", "Audio unmuted by moderator"},
            {"hardmute-user-video", "user-video-muted", "Video muted by moderator"},
            {"hardunmute-user-video", "user-video-unmuted", "Video unmuted by moderator"}};
        for (final String[] h : hardMutes) {
            onModerator(h[0], x -> {
                Client t = member(x.room, x.get("clientId"));
                if (t == null) { x.fail(1175, "User not found"); return; }
                x.ok("clientId", t.id);
                send(t, h[0], m("clientId", t.id, "moderatorId", x.c.id, "msg", h[2]));
                to(x.room, o -> o != x.c && o != t, h[1], m("clientId", t.id, "streamId", firstStream(t.id), "hardMute", true));
            });
        }
        // request, room flag, turns it on?, event to every client, its "type" (null: {"moderatorId"}), label, moderator only
        Object[][] toggles = {
            {"startRecord", "record", true, "room-record-on", null, "Recording", true},
            {"stopRecord", "record", false, "room-record-off", null, "Recording", true},
            {"startStreaming", "streaming", true, "onStreamingNotification", "streaming-started", "Streaming", false},
            {"stopStreaming", "streaming", false, "onStreamingNotification", "streaming-stopped", "Streaming", false},
            {"startLiveRecording", "live", true, "onLiveRecordingNotification", "room-live-recording-on", "Live recording", false},
            {"stopLiveRecording", "live", false, "onLiveRecordingNotification", "room-live-recording-off", "Live recording", false}};
        for (final Object[] t : toggles) {
            Handler h = x -> {
                boolean turnOn = (Boolean) t[2];
                if (!(turnOn ? x.room.flags.add((String) t[1]) : x.room.flags.remove(t[1]))) {
                    x.fail(1, t[5] + (turnOn ? " already started" : " not started"));
                    return;
                }
                x.ok();
                Map<String, Object> note = t[4] == null ? m("moderatorId", x.c.id) : m("type", t[4]);
                if ("streaming".equals(t[1])) note.put("rtmpDetails", x.arg(0));
                toAll(x.room, (String) t[3], note);
            };
            if ((Boolean) t[6]) {
                onModerator((String) t[0], h);
            } else {
                on((String) t[0], h);
            }
        }
        for (String e : Arrays.asList("room-muted", "room-unmuted")) {
            onModerator(e, x -> { x.ok(); toOthers(x.c, x.event, m("moderatorId", x.c.id)); });
        }
        on("processFloorRequest", x -> { // (clientId, status)
            x.ok("request", x.str(1), "clientId", x.str(0));
            Map<String, Object> note = m("type", x.str(1), "clientId", x.str(0));
            if (x.c.moderator()) note.put("moderatorId", x.c.id);
            to(x.room, o -> x.c.moderator() ? o.id.equals(x.str(0)) : o.moderator(), "floorManagementEvents", note);
        });
        onModerator("inviteToFloor", x -> {
            x.ok("clientId", x.get("clientId"));
            to(x.room, o -> o.id.equals(x.get("clientId")), "floorManagementEvents",
                    m("type", "inviteToFloor", "clientId", x.get("clientId"), "moderatorId", x.c.id));
        });
        onModerator("switchUserRole", x -> {
            if (!switchRoles(x, asList(x.arg(0)))) x.fail(1175, "User not found");
        });
        on("changeUserRoleOption", this::changeUserRoleOption);
        onModerator("lockRoom", x -> {
            x.room.locked = truthy(x.arg(0));
            x.ok("locked", x.room.locked);
            toOthers(x.c, "roomManagementEvents", m("type", x.room.locked ? "room-locked" : "room-unlocked", "moderatorId", x.c.id));
        });
        onModerator("drop", x -> {
            List<Object> ids = asList(x.get("clientIds"));
            x.ok("clientIds", ids);
            for (Client t : members(x.room)) {
                if (ids.contains(t.id)) {
                    kick(t, m("cause", "dropped", "msg", "Dropped by moderator", "moderatorId", x.c.id));
                }
            }
        });
        onModerator("destroy", x -> {
            x.ok("msg", "Room destroyed");
            for (Client t : members(x.room)) {
                if (t != x.c) kick(t, m("cause", "destroyed", "msg", "Room destroyed by moderator"));
            }
        });
        on("extendConferenceDuration", x -> {
            x.ok("extendedTime", 10);
            toAll(x.room, "roomManagementEvents", m("type", "conference-extended", "extendedTime", 10));
        });
        for (final String e : Arrays.asList("user-allowed", "user-denied")) {
            onModerator(e, x -> {
                Client t = clients.get(x.str(0));
                if (t == null || !t.awaited || t.sock == null || !t.roomId.equals(x.room.id)) {
                    x.fail(1175, "User not found");
                    return;
                }
                x.ok("clientId", t.id);
                if (e.equals("user-allowed")) {
                    x.room.allowed.add(t.id);
                    join(t, false);
                } else {
                    kick(t, m("cause", "denied", "msg", "Denied by moderator"));
                }
            });
        }
        on("makeOutboundCall", x -> {
            x.ok("number", x.get("number"), "callerId", x.get("caller_id"));
            send(x.c, "dialStateEvents", m("number", x.get("number"), "state", "initiated"));
            send(x.c, "dialStateEvents", m("number", x.get("number"), "state", "connected"));
        });
        on("cancelOutboundCall", x -> {
            x.ok("number", x.get("number"));
            send(x.c, "dialStateEvents", m("number", x.get("number"), "state", "disconnected"));
        });
        on("sendDTMF", x -> x.ok("number", x.get("number"), "digits", x.get("digits")));
        on("setNumberOfTalker", x -> {
            for (int i = 0; i < 3; i++) {
                Integer n = toInt(x.get(TALKER_KEYS[i]));
                x.c.talkers[i] = n == null ? x.c.talkers[i] : Math.max(0, Math.min(MAX_TALKERS, n));
            }
            x.ok(TALKER_KEYS[0], x.c.talkers[0], TALKER_KEYS[1], x.c.talkers[1], TALKER_KEYS[2], x.c.talkers[2]);
        });
        on("getNumberOfTalker", x -> x.ok(TALKER_KEYS[0], x.c.talkers[0], TALKER_KEYS[1], x.c.talkers[1], TALKER_KEYS[2], x.c.talkers[2]));
        on("getMaxNumberOfTalker", x -> x.ok("numTalkers", MAX_TALKERS));
        on("startLiveTranscription", x -> {
            x.ok();
            if (x.map(0).containsKey("enable")) {
                send(x.c, "self-transcription-on", m("clientId", x.c.id));
            } else {
                toAll(x.room, "room-transcription-on", m("moderatorId", x.c.id));
            }
        });
        on("stopLiveTranscription", x -> {
            x.ok();
            toAll(x.room, "room-transcription-off", m("moderatorId", x.c.id));
        });
        on("saveCustomData", x -> {
            x.room.customData = new LinkedHashMap<String, Object>(asMap(x.get("data")));
            x.ok();
            toAll(x.room, "CustomDataSaved", m("data", x.get("data")));
        });
        on("setCustomData", x -> {
            x.room.customData.putAll(x.map(0));
            x.ok("data", x.room.customData);
            toOthers(x.c, "CustomDataUpdated", m("data", x.map(0)));
        });
        on("getCustomData", x -> x.ok("data", x.room.customData));
        on("updateSesionLayoutInfo", x -> {
            x.ok("req", x.get("req"));
            if ("subscribePagedLayout".equals(x.get("req"))) {
                List<Object> list = new ArrayList<Object>();
                for (Stream s : announced(x.room)) {
                    if (!s.owner.equals(x.c.id)) {
                        list.add(m("streamId", s.id, "clientId", s.owner, "name", s.descriptor.get("name")));
                    }
                }
                send(x.c, "paged-layout-updated", m("streams", list));
            }
        });
        onModerator("switchRoomMode", x -> {
            x.room.mode = x.str(0);
            x.ok("mode", x.room.mode);
            toAll(x.room, "roomSwitched", m("mode", x.room.mode, "moderatorId", x.c.id));
        });
        on("sendLayoutData", x -> { x.ok(); toOthers(x.c, "update-layout", x.arg(0)); });
        on("setAdvancedOptions", x -> {
            x.c.advancedOptions = asList(x.arg(0));
            x.ok("options", x.c.advancedOptions);
        });
        on("getAdvancedOptions", x -> x.ok("options", x.c.advancedOptions));
        onModerator("stopAllSharing", x -> { x.ok(); toOthers(x.c, "stopSharing", m("moderatorId", x.c.id)); });
        on("screenShareOverRide", x -> { x.ok(); toOthers(x.c, "shareOverride", m("clientId", x.c.id)); });
        onModerator("create-breakout-room", x -> createBreakout(x, false));
        onModerator("create-invite-breakout-room", x -> createBreakout(x, true));
        on("join-breakout-room", x -> {
            Room b = rooms.get(String.valueOf(x.get("room_id")));
            if (b == null || b.parent == null) { x.fail(1724, "Breakout room not found"); return; }
            String role = x.get("role") == null ? x.c.role : String.valueOf(x.get("role"));
            x.ok("room_id", b.id, "token", makeToken(b.id, role, x.c.name, b.settings, b.eventServerUrl));
            to(rooms.get(b.parent), Client::moderator, "user-joined-breakout-room", m("clientId", x.c.id, "room_id", b.id));
        });
        on("reject-breakout-room", x -> x.ok("room_id", x.arg(0)));
        on("invite-breakout-room", x -> {
            x.ok();
            to(x.room, o -> asList(x.get("clients")).contains(o.id), "invite-breakout-room",
                    m("room_id", x.get("room_id"), "requestor", x.c.id));
        });
        on("muteRoom", Call::ok);
        on("unMuteRoom", Call::ok);
        on("createToken", x -> x.ok("token", makeToken("aside-" + x.str(0), x.c.role, x.c.name, x.room.settings, x.room.eventServerUrl)));
        on("clientLogPosted", Call::ok); // (logId, content): both stay in the log
        on("logClientEvents", x -> x.reply(m("result", 0)));
        on("subscribeStreamStatsForClient", x -> { // turned on: the requester gets the stream's stats
            x.ok("streamId", x.get("streamId"));
            Stream s = streams.get(toInt(x.get("streamId")));
            if (s != null && truthy(x.get("statsEnabled"))) {
                send(x.c, "onStatSubscription", m("streamId", s.id, "stats", m("clientId", s.owner, "name", s.descriptor.get("name"),
                        "audio", s.descriptor.get("audio"), "video", s.descriptor.get("video"), "videoSize", s.descriptor.get("videoSize"))));
            }
        });
        on("cameraSwitched", x -> { });
    }

    // ------------------------------------------------------------------ handlers

    private void token(Call x) {
        Map<String, Object> t = x.map(0);
        Map<String, Object> user = t.get("user") instanceof Map ? asMap(t.get("user")) : null;
        if (t.get("roomId") == null || user == null) { x.fail(1161, "Token validation failed"); return; }
        boolean reconnect = truthy(t.get("isReconnecting"));
        String roomId = String.valueOf(t.get("roomId"));
        Room r = rooms.containsKey(roomId) ? rooms.get(roomId)
                : room(roomId, withDefaults(asMap(asMap(t.get("roomMeta")).get("settings"))));
        if (r.locked && !reconnect) { x.fail(4110, "Room is locked"); return; }
        Client same = clients.get(bySession.get(x.sock.getSessionId()));
        if (same != null) { // a second token on one socket: the first identity leaves
            leave(same);
        }
        Object old = t.get("oldClientIdForReconnect");
        String cid = reconnect && old != null ? String.valueOf(old) : UUID.randomUUID().toString();
        Client c = reconnect ? clients.get(cid) : null;
        if (c != null && c.sock != null) { // its old socket is still open: replace it quietly
            bySession.remove(c.sock.getSessionId());
            close(c.sock);
            c.sock = null;
            dropStreams(c);
        }
        if (c == null || !c.roomId.equals(r.id)) {
            Object role = reconnect && t.get("role") != null ? t.get("role") : user.get("role");
            c = new Client();
            c.id = cid;
            c.roomId = r.id;
            c.role = role == null ? PARTICIPANT : String.valueOf(role);
            c.name = String.valueOf(user.get("name"));
            clients.put(cid, c);
        }
        c.sock = x.sock;
        bySession.put(x.sock.getSessionId(), cid);
        if (truthy(r.settings.get("knock")) && !reconnect && !c.moderator() && !r.allowed.contains(cid)) {
            c.awaited = true;
            x.reply(m("result", 0, "msg", "awaited", "awaited", true, "clientId", cid));
            to(r, Client::moderator, "user-awaited", m("clientId", cid, "name", c.name, "role", c.role));
            return;
        }
        x.ok("clientId", cid);
        join(c, reconnect);
    }

    private void join(Client c, boolean reconnect) {
        Room r = rooms.get(c.roomId);
        c.awaited = false;
        c.connected = true;
        List<Object> others = new ArrayList<Object>();
        for (Client o : members(r)) {
            if (o != c) others.add(user(o));
        }
        List<Object> published = new ArrayList<Object>();
        for (Stream s : announced(r)) {
            if (!s.owner.equals(c.id)) published.add(s.descriptor);
        }
        send(c, "room-connected", m("clientId", c.id, "id", r.id,
                "user", m("clientId", c.id, "role", c.role, "name", c.name),
                "room", m("room_id", r.id, "settings", r.settings), "mode", r.mode,
                "streams", published, "userList", others,
                "sharePermissions", m("screen", m("state", "free"), "canvas", m("state", "free")),
                "eventLoggerToken", hex(16)));
        if (!reconnect) toOthers(c, "user-connected", user(c));
    }

    /** The client's socket is gone (closed, dropped, replaced): take it out of its room, tell the others. */
    private void leave(Client c) {
        if (c.sock != null) {
            bySession.remove(c.sock.getSessionId());
            c.sock = null;
        }
        if (c.awaited) clients.remove(c.id);
        if (c.awaited || !c.connected) return;
        Room r = rooms.get(c.roomId);
        c.connected = false; // the record stays, for a reconnect with the old id
        dropStreams(c);
        toAll(r, "user-disconnected", user(c));
        talkers(r);
        if (r.parent != null && members(r).isEmpty()) {
            to(rooms.get(r.parent), Client::moderator, "breakout-room-destroyed", m("room_id", r.id));
        }
    }

    private void dropStreams(Client c) {
        for (Iterator<Stream> it = streams.values().iterator(); it.hasNext(); ) {
            Stream s = it.next();
            if (s.owner.equals(c.id)) {
                it.remove();
                if (s.announced) toOthers(c, "onRemoveStream", m("id", s.id));
            }
        }
    }

    private void kick(Client c, Map<String, Object> why) {
        SocketIOClient s = c.sock;
        send(c, "room-disconnected", why);
        leave(c);
        if (s != null) close(s);
    }

    private void signalingMessage(Call x) { // ({"streamId", "msg"}, null)
        Map<String, Object> msg = asMap(x.get("msg"));
        if (!"offer".equals(msg.get("type"))) {
            return; // candidates, updatestream, ...
        }
        Integer sid = toInt(x.get("streamId"));
        Stream s = sid == null ? null : streams.get(sid);
        boolean own = s != null && s.owner.equals(x.c.id);
        String answer = answerSdp(String.valueOf(msg.get("sdp")), sid, s != null && !own ? s.descriptor : null);
        send(x.c, "media_engine_connecting", m("streamId", sid, "peerId", x.c.id, "msg", m("type", "answer", "sdp", answer)));
        if (own && !s.announced) {
            s.announced = true;
            toOthers(x.c, "onAddStream", s.descriptor);
            talkers(x.room);
        }
    }

    /**
     * The offer with sendonly/recvonly swapped and, for a subscriber (published: the stream's
     * descriptor), msid lines naming the stream and nothing sent of a kind the stream lacks.
     */
    static String answerSdp(String offer, Integer sid, Map<String, Object> published) {
        boolean subscriber = published != null;
        StringBuilder out = new StringBuilder();
        String kind = "";
        String[] lines = offer.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String cr = lines[i].endsWith("\r") ? "\r" : "";
            String line = lines[i].substring(0, lines[i].length() - cr.length());
            if (line.startsWith("m=")) {
                kind = line.substring(2).split(" ")[0];
            } else if (line.equals("a=sendonly") || line.equals("a=recvonly")) {
                line = line.equals("a=sendonly") ? "a=recvonly" : subscriber && Boolean.FALSE.equals(published.get(kind)) ? "a=inactive" : "a=sendonly";
            } else if (subscriber && line.startsWith("a=msid:")) {
                line = "a=msid:" + sid + " " + kind + sid;
            }
            out.append(line).append(cr).append(i < lines.length - 1 ? "\n" : "");
        }
        return out.toString();
    }

    private void sendDataStreamToRoom(Call x) {
        x.ok();
        Map<String, Object> data = new LinkedHashMap<String, Object>(x.map(0));
        data.put("sender", x.c.name);
        data.put("senderId", x.c.id);
        List<Object> listed = asList(data.containsKey("receipients") ? data.get("receipients") : data.get("recipients"));
        for (final Client t : members(x.room)) {
            if (listed.isEmpty() ? t != x.c : listed.contains(t.id)) {
                t.sock.sendEvent("onDataStreamToRoom", new AckCallback<Object>(Object.class) {
                    @Override
                    public void onSuccess(Object result) { // the client acks every onDataStreamToRoom
                        synchronized (SignalingServer.this) {
                            log.add(new Received(t.id, "onDataStreamToRoom:ack", Collections.singletonList(result)));
                        }
                    }
                }, data);
            }
        }
    }

    private void changeUserRoleOption(Call x) { // (user, eventId) or (eventId)
        Map<String, Object> user = x.arg(0) instanceof Map ? x.map(0) : null;
        String eventId = user == null ? x.str(0) : x.str(1);
        boolean answer = "accept".equals(eventId) || "deny".equals(eventId);
        if (answer && !x.c.moderator()) { x.fail(4101, "Unauthorized"); return; }
        x.ok("eventId", eventId);
        Client t = user == null ? null : member(x.room, user.get("clientId"));
        if (!answer) {
            to(x.room, Client::moderator, "userRoleManagementEvents", m("type", eventId, "clientId", x.c.id, "name", x.c.name));
        } else if (t != null) {
            send(t, "userRoleManagementEvents", m("type", eventId, "clientId", t.id, "moderatorId", x.c.id));
            if ("accept".equals(eventId)) switchRoles(x, Collections.<Object>singletonList(t.id));
        }
    }

    /** The requester becomes participant, the targets moderators; false when no target is in the room. */
    private boolean switchRoles(Call x, List<Object> ids) {
        List<Client> targets = new ArrayList<Client>();
        for (Client t : members(x.room)) {
            if (t != x.c && ids.contains(t.id)) targets.add(t);
        }
        if (targets.isEmpty()) return false;
        if ("switchUserRole".equals(x.event)) x.ok("clientId", x.arg(0));
        String newModerator = targets.get(0).id;
        x.c.role = PARTICIPANT;
        send(x.c, "userRoleChanged", m("clientId", x.c.id, "role", PARTICIPANT, "moderator", newModerator));
        for (Client t : targets) {
            t.role = MODERATOR;
            send(t, "userRoleChanged", m("clientId", t.id, "role", MODERATOR, "moderator", newModerator));
        }
        return true;
    }

    private void createBreakout(Call x, boolean invite) {
        Integer count = toInt(x.get("rooms"));
        List<Object> ids = new ArrayList<Object>();
        for (int i = 0; i < Math.max(1, count == null ? 1 : count); i++) {
            Room b = room(x.room.id + "-bor-" + (++x.room.breakoutCount), new LinkedHashMap<String, Object>(x.room.settings));
            b.parent = x.room.id;
            b.eventServerUrl = x.room.eventServerUrl;
            ids.add(b.id);
        }
        x.ok("msg", m("rooms", ids));
        int i = 0;
        for (Client o : members(x.room)) {
            if (invite && o != x.c) { // the invitations go round the new rooms
                send(o, "invite-breakout-room", m("room_id", ids.get(i++ % ids.size()), "requestor", x.c.id));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private Room room(String id, Map<String, Object> settings) {
        Room r = new Room();
        r.id = id;
        r.settings = settings;
        r.mode = settings.get("mode") == null ? "group" : String.valueOf(settings.get("mode"));
        rooms.put(id, r);
        return r;
    }

    /** Connected (not awaited) clients of the room, in joining order. */
    private List<Client> members(Room r) {
        List<Client> out = new ArrayList<Client>();
        for (Client c : clients.values()) {
            if (r != null && c.connected && c.sock != null && c.roomId.equals(r.id)) out.add(c);
        }
        return out;
    }

    private Client member(Room r, Object id) {
        Client c = id == null ? null : clients.get(String.valueOf(id));
        return c != null && members(r).contains(c) ? c : null;
    }

    private List<Stream> announced(Room r) {
        List<Stream> out = new ArrayList<Stream>();
        for (Stream s : streams.values()) {
            if (s.announced && clients.containsKey(s.owner) && clients.get(s.owner).roomId.equals(r.id)) out.add(s);
        }
        return out;
    }

    private int firstStream(String clientId) {
        for (Stream s : streams.values()) {
            if (s.owner.equals(clientId)) return s.id;
        }
        return -1;
    }

    private static Map<String, Object> user(Client c) { return m("clientId", c.id, "name", c.name, "role", c.role); }

    /** Every client of the room gets active-talkers-updated listing the announced streams it does not own. */
    private void talkers(Room r) {
        for (Client c : members(r)) {
            List<Object> list = new ArrayList<Object>();
            for (Stream s : announced(r)) {
                if (!s.owner.equals(c.id)) {
                    list.add(m("streamId", s.id, "clientId", s.owner, "name", s.descriptor.get("name"),
                            "mediatype", "audiovideo", "videoaspectratio", "standard", "pinned", false));
                }
            }
            send(c, "active-talkers-updated", m("active", true, "activeList", list));
        }
    }

    private void send(Client c, String event, Object data) {
        if (c.sock != null) c.sock.sendEvent(event, data);
    }

    private void to(Room r, Predicate<Client> which, String event, Object data) {
        for (Client c : members(r)) {
            if (which.test(c)) send(c, event, data);
        }
    }

    private void toAll(Room r, String event, Object data) { to(r, c -> true, event, data); }

    private void toOthers(Client self, String event, Object data) {
        to(rooms.get(self.roomId), c -> c != self, event, data);
    }

    /** Closes the whole transport (not only the namespace), as a lost connection would. */
    private static void close(SocketIOClient s) {
        if (s instanceof NamespaceClient) {
            ((NamespaceClient) s).getBaseClient().disconnect();
        } else {
            s.disconnect();
        }
    }

    private String makeToken(String roomId, String role, String name, Map<String, Object> settings, String eventUrl) {
        try {
            Map<String, Object> t = m("logId", hex(12), "host", host(), "secure", true, "roomId", roomId,
                    "user", m("role", role, "name", name),
                    "currentRoomMode", settings.get("mode") == null ? "group" : settings.get("mode"),
                    "roomMeta", JSON.writeValueAsString(m("room_id", roomId, "settings", JSON.writeValueAsString(settings))));
            if (eventUrl != null) t.put("eventServer", m("url", eventUrl));
            return Base64.getEncoder().encodeToString(JSON.writeValueAsString(t).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> withDefaults(Map<String, Object> given) {
        Map<String, Object> s = m("mode", "group", "audio_only", false, "chat_only", false, "knock", false, "stats", true,
                "subscription", m("audio_video", true, "morphcast", true),
                "player_configuration", m("audiomute", true, "videomute", true, "bandwidth", true, "screenshot", true,
                        "avatar", true, "pinned", true, "iconHeight", 30, "iconWidth", 30, "avatarHeight", 100,
                        "avatarWidth", 100, "iconColor", -1));
        if (given != null) s.putAll(given);
        return s;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) out.put(String.valueOf(kv[i]), kv[i + 1]);
        return out;
    }

    /** A Map as is; JSON object text or a JSONObject converted; anything else an empty map. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        try {
            if (o instanceof String && ((String) o).trim().startsWith("{")) {
                return JSON.readValue((String) o, LinkedHashMap.class);
            }
        } catch (IOException e) {
            return new LinkedHashMap<String, Object>();
        }
        o = toPlain(o);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    /** A List as is, null as an empty list, anything else as a list of one. */
    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o
                : o == null ? new ArrayList<Object>() : new ArrayList<Object>(Collections.singletonList(o));
    }

    private static Integer toInt(Object o) {
        try {
            return o instanceof Number ? ((Number) o).intValue() : o == null ? null : Integer.valueOf(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean truthy(Object o) { return Boolean.TRUE.equals(o) || "true".equals(o); }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** org.json values to Map/List, which netty-socketio sends as objects/arrays. */
    private static Object toPlain(Object o) {
        if (o instanceof JSONObject) {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, toPlain(((JSONObject) o).opt(k)));
            }
            return out;
        }
        if (o instanceof JSONArray) {
            List<Object> out = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) o).length(); i++) out.add(toPlain(((JSONArray) o).opt(i)));
            return out;
        }
        return o == JSONObject.NULL ? null : o;
    }

    /** netty-socketio does not report a port given as 0, so one is picked here first. */
    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("no free port", e);
        }
    }

    // ------------------------------------------------------------------ netty-socketio plumbing

    /**
     * Reads every event as plain JSON arguments and renames it ANY, its real name becoming the first
     * argument: one listener then sees every event, known or not, with all its data arguments
     * (netty-socketio otherwise keeps only as many as a listener declares classes for).
     */
    private static final class AnyEventJson extends JacksonJsonSupport {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T readValue(String namespaceName, ByteBufInputStream src, Class<T> valueType) throws IOException {
            if (valueType != Event.class) return super.readValue(namespaceName, src, valueType);
            return valueType.cast(new Event(ANY, new ArrayList<Object>(JSON.readValue((InputStream) src, List.class))));
        }
    }

    /** SocketIOServer on daemon threads, stopping without netty's 2 s quiet period. */
    private static final class Netty extends SocketIOServer {
        Netty(Configuration config) { super(config); }

        @Override
        protected void initGroups() { // the groups are private fields of SocketIOServer
            DefaultThreadFactory daemons = new DefaultThreadFactory("signaling-stand-in", true);
            try {
                group("bossGroup").set(this, new NioEventLoopGroup(1, daemons));
                group("workerGroup").set(this, new NioEventLoopGroup(2, daemons));
            } catch (ReflectiveOperationException e) {
                super.initGroups();
            }
        }

        void halt() {
            try {
                for (String name : new String[] {"bossGroup", "workerGroup"}) {
                    EventLoopGroup g = (EventLoopGroup) group(name).get(this);
                    if (g != null) g.shutdownGracefully(0, 200, TimeUnit.MILLISECONDS);
                }
            } catch (ReflectiveOperationException e) {
                // stop() below still shuts them down, only slower
            }
            try {
                stop();
            } catch (RuntimeException e) {
                // never started: nothing left to stop
            }
        }

        private static Field group(String name) throws NoSuchFieldException {
            Field f = SocketIOServer.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
    }
}
