/*
 * Manages breakout rooms opened from a parent room. joinBreakOutRoom builds an EnxRoom flagged as
 * a breakout, connects it and registers this object for its breakout events. On connect, a local
 * stream built from the constructor's publish info is published, and both the room and its stream
 * are stored under the room's client id. On disconnect those entries are removed, and after the
 * last room both maps become null. The cleanup methods walk the room map to disconnect or destroy
 * each room.
 */
package pelvania.Controller;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

public class EnxBreakoutRoom implements BreakoutRoomEventHandler {

    /**
     * Most recent room built by joinBreakOutRoom; setBreakoutRoomObserver forwards to it, so it
     * works only after a join.
     */
    private EnxRoom enxRoom;
    private EnxStream breakOutLocalStream;
    protected boolean isConnected;
    /**
     * Stream settings from the constructor, used for the local stream published in every connected
     * breakout room.
     */
    private JSONObject mPublishStreamInfo;
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;

    /**
     * Connected breakout rooms keyed by client id; null after the last room disconnects and
     * rebuilt on the next connect.
     */
    private HashMap<String, EnxRoom> roomHasMap = new HashMap<>();
    /**
     * Local stream published in each room, under the same client id key as roomHasMap.
     */
    private HashMap<String, EnxStream> publisherStreamHasMap = new HashMap<>();

    public EnxBreakoutRoom(JSONObject publishStreamInfo){
        this.mPublishStreamInfo = publishStreamInfo;
    }

    protected void joinBreakOutRoom(Activity activity, String token, JSONObject publishStreamInfo, EnxRoomObserver enxRoomObserver,EnxStreamObserver enxStreamObserver) {
        enxRoom = new EnxRoom(enxRoomObserver,enxStreamObserver);
        enxRoom.isBreakoutRoom = true;
        enxRoom.init(activity);
        // With a null token the room is initialised but never connected.
        if (token != null) {
            enxRoom.connect(token, publishStreamInfo, null);
        }
        // Routes this room's breakout connect and disconnect events to the handler methods below.
        enxRoom.setBreakoutRoomEventHandler(this);
    }

    @Override
    public void onBreakoutRoomConnected(EnxRoom broRoom, JSONObject room_metadata) {
        // Each connected room gets its own stream from mPublishStreamInfo, not from the info
        // passed to joinBreakOutRoom.
        EnxStream breakOutLocalStream = broRoom.initLocalStream(mPublishStreamInfo);
        broRoom.isBreakoutRoom = true;
        // The maps are null after the last room disconnected, so they are rebuilt here.
        if(roomHasMap == null){
            roomHasMap = new HashMap<>();
        }
        roomHasMap.put(broRoom.getClientId(), broRoom);
        isConnected = true;
        broRoom.publish(breakOutLocalStream);
        if(publisherStreamHasMap == null){
            publisherStreamHasMap = new HashMap<>();
        }
        publisherStreamHasMap.put(broRoom.getClientId(), breakOutLocalStream);
    }

    protected void parentsRoomDisconnected(){
        cleanAllBreakoutRoom();
    }
    /**
     * Only calls disconnect on each stored room; the entries stay in the map until
     * onBreakoutRoomDisconnected removes them.
     */
    protected void cleanAllBreakoutRoom() {
        // the map is dropped once the last breakout room has disconnected
        if (roomHasMap == null) {
            return;
        }
        for (String clientId: roomHasMap.keySet()) {
            EnxRoom enxBRoom = roomHasMap.get(clientId);
            if(enxBRoom != null){
                enxBRoom.disconnect();
            }
        }
    }

    @Override
    public void onBreakoutRoomDisconnected(EnxRoom room) {
        // Rooms are matched by reference, and the loop breaks right after the removal.
        for (String clientId: roomHasMap.keySet()) {
            EnxRoom inRoom = roomHasMap.get(clientId);
            if(room == inRoom){
                roomHasMap.remove(clientId);
                inRoom.isBreakoutRoom = false;
                if(inRoom != null){
                    inRoom = null;
                }
                break;
            }
        }
        // The entry whose stream is the room's current local stream is removed, after its audio
        // track list is emptied.
        for (String clientId: publisherStreamHasMap.keySet()) {
            EnxStream breakOutLocalStream = publisherStreamHasMap.get(clientId);
            if(room.getLocalStream() == breakOutLocalStream){
                publisherStreamHasMap.remove(clientId);
                if(breakOutLocalStream != null){
                    if(breakOutLocalStream.getMedia() != null){
                        if(breakOutLocalStream.getMedia().audioTracks.size() > 0){
                            breakOutLocalStream.getMedia().audioTracks.clear();
                        }
                    }
                    breakOutLocalStream = null;
                }
                break;
            }
        }
        // After the last room, both maps become null and the room's breakout flag is cleared.
        if(roomHasMap.size() <= 0){
            if(roomHasMap != null){
                roomHasMap = null;
            }
            if(publisherStreamHasMap != null){
                publisherStreamHasMap = null;
            }
            room.isBreakoutRoom = false;
        }
    }

    public void setBreakoutRoomObserver(EnxBreakoutRoomObserver observer){
        enxRoom.setBreakoutRoomObserver(observer);
    }

    /**
     * Unlike cleanAllBreakoutRoom, this destroys only rooms that report being connected and leaves
     * the map unchanged.
     */
    protected void clearAllBOR(){
        if (roomHasMap == null) {
            return;
        }
        for (String clientId: roomHasMap.keySet()){
            EnxRoom room = roomHasMap.get(clientId);
            if(room.isConnected()){
                room.destroy();
            }
        }
    }
}
