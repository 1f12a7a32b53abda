// Stand-in for the XMPP library's contact manager: the roster, the addressbook and whether the
// XMPP connection is up, as whoever plays the XMPP server sets them.
package com.belrito.xmpp.android.extended;

import com.belrito.android.xmpp.XMPPContact;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppContactManager {

    private final Addressbook addressbook = new Addressbook();
    private final Map<String, XMPPContact> roster = new ConcurrentHashMap<String, XMPPContact>();
    private volatile boolean connected;

    public Addressbook getAddressbook() {
        return addressbook;
    }

    public void addContact(XMPPContact contact) {
        roster.put(contact.getUri(), contact);
    }

    public void removeContact(String uri) {
        roster.remove(uri);
    }

    public XMPPContact findContactByXmppUri(String uri) {
        return uri == null ? null : roster.get(uri);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
