// Stand-in for the XMPP library's avatar manager: the avatars that whoever plays the XMPP server
// delivers, by XMPP address.
package com.belrito.xmpp.android.extended;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belrito.android.common.contacts.avatars.AvatarUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppAvatarManager {

    private final Map<String, Drawable> avatars = new ConcurrentHashMap<String, Drawable>();

    public void setAvatar(String uri, Drawable avatar) {
        avatars.put(uri, avatar);
    }

    /** The delivered avatar of that address, else the initials. */
    public void displayImage(String uri, ImageView view, String initials) {
        Drawable avatar = uri == null ? null : avatars.get(uri);
        if (avatar != null)
            view.setImageDrawable(avatar);
        else
            AvatarUtils.setDefaultAvatar(view, initials);
    }
}
