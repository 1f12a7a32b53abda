// Stand-in for the XMPP library's addressbook: the contacts that whoever plays the XMPP server adds.
package com.belrito.xmpp.android.extended;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Addressbook {

    private final List<ExtendedContact> contacts = new CopyOnWriteArrayList<ExtendedContact>();

    public void addContact(ExtendedContact contact) {
        contacts.add(contact);
    }

    public ExtendedContact getContactById(String id) {
        for (ExtendedContact contact : contacts) {
            if (contact.getId().equals(id))
                return contact;
        }
        return null;
    }

    /** The contact holding the number among its phone or conference numbers. */
    public ExtendedContact getContactByNumber(String number) {
        for (ExtendedContact contact : contacts) {
            if (contact.getPhoneNumbers().contains(number) || contact.getConfNumberList().contains(number))
                return contact;
        }
        return null;
    }
}
