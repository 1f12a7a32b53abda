// Stand-in for the XMPP library's room bridge data: the dial-in number of a conference room.
package com.belrito.xmpp.android.core.util;

public class RoomBridgeData {

    private final String number;

    public RoomBridgeData(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
