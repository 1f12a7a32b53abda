package com.belrito.android.xmpp;

/**
 * A contact of the XMPP roster.
 */
public class XMPPContact {

    private final String uri;
    private final boolean subscribed;
    private final boolean subscribeRequested;
    private final int xmppPresenceState;

    /**
     * @param xmppPresenceState the presence state code, as ResUtils reads it: 0, -5, -10
     *            available, -30, -100 away, 58 to 110 busy, -75 offline in a call, others offline
     */
    public XMPPContact(String uri, boolean subscribed, boolean subscribeRequested, int xmppPresenceState) {
        this.uri = uri;
        this.subscribed = subscribed;
        this.subscribeRequested = subscribeRequested;
        this.xmppPresenceState = xmppPresenceState;
    }

    public String getUri() {
        return uri;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /** The subscription is still pending. */
    public boolean isSubscribeRequested() {
        return subscribeRequested;
    }

    public int getXmppPresenceState() {
        return xmppPresenceState;
    }
}
