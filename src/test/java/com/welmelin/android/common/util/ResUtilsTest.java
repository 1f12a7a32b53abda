/*
 * Checks ResUtils' presence helpers on a real TextView, using contacts registered in the
 * application's XmppContactManager. setUp marks the manager connected and builds a fresh view.
 * known() adds a contact with the given subscribed, pending and state values, always under the
 * same URI. The status methods fill the view's text, content description, compound drawables and
 * visibility from the contact, the manager's connection flag and the state code, and return
 * whether a status was shown. Further tests check the text lookups by state code and how
 * getResourceId parses "@type/name" references.
 */
package com.welmelin.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import com.belrito.android.xmpp.XMPPContact;
import com.belrito.xmpp.android.extended.XmppContactManager;

import org.belrito.android.R;
import org.belrito.common.application.ClientCommonApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ResUtils as a screen calls it, with the application as the program creates it. */
@RunWith(RobolectricTestRunner.class)
public class ResUtilsTest {

    private ClientCommonApplication app;
    private XmppContactManager contacts;
    private TextView view;

    @Before
    public void setUp() {
        app = ClientCommonApplication.getInstance();
        contacts = app.getXmppContactManager();
        // Set at the start of every test, since one test below switches the manager to
        // disconnected.
        contacts.setConnected(true);
        view = new TextView(app);
    }

    /**
     * All contacts share one URI, so a later call adds a contact under the URI an earlier call
     * used.
     */
    private XMPPContact known(boolean subscribed, boolean pending, int state) {
        XMPPContact contact = new XMPPContact("bob@xmpp.example", subscribed, pending, state);
        contacts.addContact(contact);
        return contact;
    }

    /**
     * getContentDescription must be non-null here, or toString throws.
     */
    private void assertStatus(String text, String description) {
        assertEquals(text, view.getText().toString());
        assertEquals(description, view.getContentDescription().toString());
    }

    @Test
    public void statusOfKnownSubscribedContactShowsItsStateIcon() {
        // A subscribed, non-pending contact in state 0 reads as available. With true as the last
        // argument, the icon sits in the left slot (index 0) and the right slot (index 2) stays
        // empty.
        assertTrue(ResUtils.populateXMPPStatusResId(known(true, false, 0), view, ResUtils.PRESENCE_DRAWABLE_SIZE_MEDIUM, true));
        assertStatus("Available", "Presence: available");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNotNull(view.getCompoundDrawables()[0]);
        assertNull(view.getCompoundDrawables()[2]);

        // State -20 also reads as available. Its icon is a LayerDrawable whose second layer is
        // tinted SymbolicGreen with SRC_ATOP.
        assertTrue(ResUtils.populateXMPPStatusResId(known(true, false, -20), view, ResUtils.PRESENCE_DRAWABLE_SIZE_MEDIUM, true));
        assertStatus("Available", "Presence: available");
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.SymbolicGreen), PorterDuff.Mode.SRC_ATOP),
                ((LayerDrawable) view.getCompoundDrawables()[0]).getDrawable(1).getColorFilter());
    }

    @Test
    public void statusOfPendingOrDisconnectedOrUnknownOrNullContact() {
        // An unsubscribed, pending contact shows Pending.
        assertTrue(ResUtils.populateXMPPStatusResId(known(false, true, 0), view, ResUtils.PRESENCE_DRAWABLE_SIZE_LARGE, false));
        assertStatus("Pending", "Presence: pending");

        // With the manager disconnected, even a subscribed contact in state 0 shows Offline. With
        // false as the last argument, the icon is in the right slot.
        contacts.setConnected(false);
        assertTrue(ResUtils.populateXMPPStatusResId(known(true, false, 0), view, ResUtils.PRESENCE_DRAWABLE_SIZE_LARGE, false));
        assertStatus("Offline", "Presence: offline");
        assertNotNull(view.getCompoundDrawables()[2]);

        contacts.setConnected(true);
        XMPPContact removed = known(true, false, 0);
        contacts.removeContact(removed.getUri());
        // A contact the manager no longer holds gives false. The view is hidden but keeps its
        // layout space (INVISIBLE, not GONE).
        assertFalse(ResUtils.populateXMPPStatusResId(removed, view, ResUtils.PRESENCE_DRAWABLE_SIZE_MEDIUM, true));
        assertEquals(View.INVISIBLE, view.getVisibility());

        // A null contact gives false and clears both text and description to empty strings.
        assertFalse(ResUtils.populateXMPPStatusResId(null, view, ResUtils.PRESENCE_DRAWABLE_SIZE_MEDIUM, true));
        assertStatus("", "");
    }

    @Test
    public void listStatusUsesTheShorterTextAndTheRightSide() {
        // The list variant leaves the text empty for an available contact but still sets the
        // spoken description.
        assertTrue(ResUtils.populateListXMPPStatusResId(known(true, false, 0), view));
        assertStatus("", "Presence: available");
        // State 78 shows "In a call", with the icon in the right slot.
        assertTrue(ResUtils.populateListXMPPStatusResId(known(true, false, 78), view));
        assertStatus("In a call", "Presence: busy, in a call");
        assertNotNull(view.getCompoundDrawables()[2]);
    }

    @Test
    public void statusTextsOfStateCodes() {
        // State 100 shows Busy but has an empty list text. -100 shows "Away on mobile". A code
        // with no mapping, such as 12345, falls back to Offline.
        assertEquals("Busy", ResUtils.getXMPPStatusText(app, 100));
        assertEquals("Presence: busy", ResUtils.getAccessibilityXMPPStatusText(app, 100));
        assertEquals("", ResUtils.getListXMPPStatusText(app, 100));
        assertEquals("Away on mobile", ResUtils.getXMPPStatusText(app, -100));
        assertEquals("Offline", ResUtils.getXMPPStatusText(app, 12345));
        assertEquals("Presence: offline", ResUtils.getAccessibilityXMPPStatusText(app, 12345));
    }

    @Test
    public void resourceIdsByName() {
        // Only the exact "@type/name" form resolves. A reference without the leading @, one with a
        // second slash, or one naming nothing in R gives 0.
        assertEquals(R.string.presence_state_away, ResUtils.getResourceId(app, "@string/presence_state_away"));
        assertEquals(R.drawable.presence_busy_large, ResUtils.getResourceId(app, "@drawable/presence_busy_large"));
        assertEquals(0, ResUtils.getResourceId(app, "string/presence_state_away"));
        assertEquals(0, ResUtils.getResourceId(app, "@string/presence/away"));
        assertEquals(0, ResUtils.getResourceId(app, "@string/no_such_string"));
    }
}
