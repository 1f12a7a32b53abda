package com.belrito.android.common.chat;

import com.belrito.xmpp.android.core.util.RoomBridgeData;

import org.belrito.common.application.ClientCommonApplication;

/**
 * The chat manager's room data: the user's own room, from the my_room_number setting.
 */
public class MockMSRPChatManager {

    private static final MockMSRPChatManager instance = new MockMSRPChatManager();

    public static MockMSRPChatManager getInstance() {
        return instance;
    }

    public RoomBridgeData getMyRoomInfoData() {
        return new RoomBridgeData(ClientCommonApplication.getInstance().getSetting("my_room_number"));
    }
}
