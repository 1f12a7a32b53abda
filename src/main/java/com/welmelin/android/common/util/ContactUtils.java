package com.welmelin.android.common.util;

import android.text.TextUtils;

import com.belrito.android.xmpp.XMPPContact;
import com.belrito.android.xsilibrary.core.CallLogInfo;
import com.belrito.xmpp.android.extended.ExtendedContact;
import com.welmelin.android.common.tab.CallHistoryTab;

import org.belrito.common.application.ClientCommonApplication;

public class ContactUtils {

    /** The call log's name, else its number or the no-number text. */
    public static String getCallLogName(CallLogInfo callLogInfo) {
        String name = callLogInfo.getEnhancedName();
        if (TextUtils.isEmpty(name)) {
            name = CallHistoryTab.getCallLogNumber(callLogInfo, ClientCommonApplication.getInstance(), true);
        }
        return name;
    }

    /** The roster's contact for the contact's XMPP address, or null. */
    public static XMPPContact getXMPPContact(ExtendedContact contact) {
        return ClientCommonApplication.getInstance().getXmppContactManager().findContactByXmppUri(contact.getXmppUri());
    }

    /** The contact's initials, else those of its XMPP address. */
    public static String getInitials(ExtendedContact contact, XMPPContact xmppContact) {
        return getInitials(TextUtils.isEmpty(contact.getName()) ? xmppContact.getUri() : contact.getName());
    }

    public static String getInitials(ExtendedContact contact) {
        return getInitials(contact.getName());
    }

    /** The first letters of the first two words, upper case: "alice brown" gives "AB". */
    public static String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty() && initials.length() < 2)
                    initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        return initials.toString();
    }
}
