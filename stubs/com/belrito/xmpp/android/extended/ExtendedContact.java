// Stand-in for the XMPP library's addressbook contact: what the XMPP server delivers of one contact.
package com.belrito.xmpp.android.extended;

import java.util.List;

public class ExtendedContact {

    private final String id;
    private final String name;
    private final String xmppUri;
    private final List<String> phoneNumbers;
    private final List<String> confNumberList;

    public ExtendedContact(String id, String name, String xmppUri, List<String> phoneNumbers, List<String> confNumberList) {
        this.id = id;
        this.name = name;
        this.xmppUri = xmppUri;
        this.phoneNumbers = phoneNumbers;
        this.confNumberList = confNumberList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The contact's XMPP address, or null. */
    public String getXmppUri() {
        return xmppUri;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<String> getConfNumberList() {
        return confNumberList;
    }
}
