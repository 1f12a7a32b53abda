/*
 * Turns an XMPP contact's presence into what a TextView shows: a status text, an accessibility
 * description and a compound drawable of a tinted icon over a background. The populate methods
 * call the three contact-level text builders and the contact-level getPresenceDrawable, all of
 * which read the connection state and contact manager from the ClientCommonApplication singleton,
 * so while disconnected every non-null contact gets the offline icon. Presence codes are mapped
 * separately by the icon switch and by three text switches, so a new code must be added to each.
 * Also resolves "@type/name" strings to resource ids and tints drawables with a color resource.
 */
package com.welmelin.android.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.belrito.android.xmpp.XMPPContact;

import org.belrito.android.R;
import org.belrito.common.application.ClientCommonApplication;

public class ResUtils
{

    /**
     * Size selector for the populate and presence-drawable methods; only a value equal to this one
     * picks the medium drawables, and every other value picks the large ones.
     */
    public static final int      PRESENCE_DRAWABLE_SIZE_MEDIUM = 1;
    /**
     * Picks the large drawables; the size helpers never compare against it, so it behaves like any
     * value other than PRESENCE_DRAWABLE_SIZE_MEDIUM.
     */
    public static final int      PRESENCE_DRAWABLE_SIZE_LARGE  = 2;

    /**
     * Return the Android R.java resource id using the name as it appears in the
     * XML file. This is used for resource names inlined in JSON objects, for
     * example.
     *
     * @param context
     *            Context
     * @param name
     *            the name of the resource in the xml resource file
     * @return The resource id or 0
     */
    public static int getResourceId(final Context context, final String name)
    {
        // name must be of the form: name = "@<type>/<id>"
        int id = 0;

        // Null, the bare "@" and any string not starting with '@' skip the lookup and leave the id
        // at 0.
        if (null != name && name.length() > 1 && '@' == name.charAt(0))
        {
            // For "@drawable/icon" the split gives {"drawable", "icon"}; "@a/b/c" gives three
            // parts and "@drawable/" gives one, since split drops the trailing empty string, so
            // both return 0.
            final String[] split = name.substring(1).split("/");
            if (split.length == 2)
            {
                final Resources res = context.getResources();
                final String pkgName = context.getPackageName();
                // getIdentifier takes the name first and the type second, the reverse of their
                // order in the string, and returns 0 when the application package has no such
                // resource.
                id = res.getIdentifier(split[1], split[0], pkgName);
            }
        }

        return id;
    }

    /**
     * List-row variant: large icon drawn to the right of the text, with the shorter list text that
     * leaves most states blank.
     */
    public static boolean populateListXMPPStatusResId(final XMPPContact xmppContact, final TextView view)
    {
        return populateXMPPStatusResId(xmppContact, view, ResUtils.PRESENCE_DRAWABLE_SIZE_LARGE, false, true);
    }

    /**
     * Non-list variant; the caller chooses the icon size and side, and the full status text is
     * shown.
     */
    public static boolean populateXMPPStatusResId(final XMPPContact xmppContact, final TextView view, final int presenceSize, final boolean alignLeft)
    {
        return populateXMPPStatusResId(xmppContact, view, presenceSize, alignLeft, false);
    }

    /**
     * Sets the content description and text before choosing the drawable, so both are updated even
     * when the view ends up hidden; a null contact gives empty strings and no drawable. Returns
     * true only when a drawable was attached.
     */
    public static boolean populateXMPPStatusResId(final XMPPContact xmppContact, final TextView view, final int presenceSize, final boolean alignLeft, boolean isList)
    {
        boolean visible = false;
        view.setContentDescription(getAccessibilityXMPPStatusText(xmppContact));
        // isList only changes the visible text; the icon and the content description come out the
        // same either way.
        if (isList)
        {
            view.setText(getListXMPPStatusText(xmppContact));
        }
        else
        {
            view.setText(getXMPPStatusText(xmppContact));
        }

        Drawable d = getPresenceDrawable(xmppContact, presenceSize);
        if (d == null)
        {
            // INVISIBLE rather than GONE keeps the view's space in the layout, so the whole
            // TextView, text included, is hidden without shifting the views around it.
            view.setVisibility(View.INVISIBLE);
        }
        else
        {
            view.setVisibility(View.VISIBLE);
            if (alignLeft)
            {
                view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
            else
            {
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            }
            visible = true;
        }
        return visible;
    }

    /**
     * Chooses an icon in a fixed order: a disconnected client shows offline gray for every
     * contact, then a pending subscription request shows the pending icon, and only a subscribed
     * contact still found in the contact manager shows its actual presence. A contact that is
     * neither pending nor subscribed, or no longer in the manager, yields null, which makes
     * populateXMPPStatusResId hide the view.
     */
    private static Drawable getPresenceDrawable(XMPPContact contact, int presenceSize)
    {
        Drawable drawable = null;
        final ClientCommonApplication application = ClientCommonApplication.getInstance();
        if (contact != null)
        {
            if (!application.isXmppConnected())
            { // UC is not connected - shows offline state
                drawable = generatePresenceDrawable(application, getPresenceOfflineResId(presenceSize), R.color.SymbolicGray,
                        getPresenceBackgroundResId(presenceSize));
            }
            else
            {
                if (contact.isSubscribeRequested())
                { // Contact is pending
                    drawable = generatePresenceDrawable(application, getPresencePendingResId(presenceSize), R.color.SymbolicGray, getPresenceBackgroundResId(presenceSize));
                }
                else
                {
                    // The manager lookup uses the contact's URI, so an XMPPContact object that is
                    // no longer in the manager gets no icon even while its own subscribed flag is
                    // still set.
                    if (contact.isSubscribed() &&
                            // Don't display status if the contact has been
                            // removed by the user
                            application.getXmppContactManager().findContactByXmppUri(contact.getUri()) != null)
                    {
                        // Subscribed and not deleted -> Get the actual status
                        drawable = getPresenceDrawable(contact.getXmppPresenceState(), presenceSize);
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * Tints with SRC_ATOP, which keeps the drawable's alpha shape and paints the color over it.
     * Unlike generateTintedDrawable it does not call mutate(), so the filter is set on the
     * drawable as ContextCompat returns it, without first detaching it from state it may share
     * with other drawables of the same resource.
     */
    public static Drawable generateReusableTintedDrawable(final int srcDrawableId, final int tint)
    {
        final ClientCommonApplication application = ClientCommonApplication.getInstance();
        final Drawable srcDrawable = ContextCompat.getDrawable(application, srcDrawableId);
        srcDrawable.setColorFilter(ContextCompat.getColor(application, tint), PorterDuff.Mode.SRC_ATOP);
        return srcDrawable;
    }

    public static Drawable generateTintedDrawable(final int srcDrawableId, final int tint)
    {
        final ClientCommonApplication application = ClientCommonApplication.getInstance();
        // Mutate so the tint does not affect other users of the same drawable
        final Drawable srcDrawable = ContextCompat.getDrawable(application, srcDrawableId).mutate();
        srcDrawable.setColorFilter(ContextCompat.getColor(application, tint), PorterDuff.Mode.SRC_ATOP);
        return srcDrawable;
    }

    /**
     * Same as the resource-id overload but for a drawable the caller already holds; the returned
     * object may be srcDrawable itself, so the caller's reference can carry the filter too.
     */
    public static Drawable generateTintedDrawable(final Drawable srcDrawable, final int tint)
    {
        final ClientCommonApplication application = ClientCommonApplication.getInstance();
        // Mutate so the tint does not affect other users of the same drawable
        final Drawable result = srcDrawable.mutate();
        result.setColorFilter(ContextCompat.getColor(application, tint), PorterDuff.Mode.SRC_ATOP);
        return result;
    }

    /**
     * Maps a presence code to an icon and color: -20, -10, -5 and 0 give the available icon in
     * green, -100 and -30 the away icon in orange, the eight listed codes between 58 and 110 the
     * busy icon in red, and -75 or any unlisted code the offline icon in gray. The background
     * depends on presenceSize alone. Example: code 80 with size 1 gives presence_busy_medium
     * tinted SymbolicRed over presence_background_medium.
     */
    public static Drawable getPresenceDrawable(final int xmppPresenceState, final int presenceSize)
    {
        int presenceResourceId, colorId;

        int bckgrResourceId;
        final ClientCommonApplication application = ClientCommonApplication.getInstance();

        // Presence state codes
        switch (xmppPresenceState)
        {
        case -20:
        case -10:
        case -5:
        case 0:
            presenceResourceId = getPresenceAvailableResId(presenceSize);
            colorId = R.color.SymbolicGreen;

            break;
        case -100:
        case -30:
            presenceResourceId = getPresenceAwayResId(presenceSize);
            colorId = R.color.SymbolicOrange;

            break;
        case 58:
        case 60:
        case 78:
        case 80:
        case 98:
        case 100:
        case 108:
        case 110:
            presenceResourceId = getPresenceBusyResId(presenceSize);
            colorId = R.color.SymbolicRed;

            break;

        case -75:
            presenceResourceId = getPresenceOfflineResId(presenceSize);
            colorId = R.color.SymbolicGray;

            break;
        // Unlisted codes, including -500 and -1000, land here and look the same as -75.
        default:
            presenceResourceId = getPresenceOfflineResId(presenceSize);
            colorId = R.color.SymbolicGray;
        }

        bckgrResourceId = getPresenceBackgroundResId(presenceSize);

        return generatePresenceDrawable(application, presenceResourceId, colorId, bckgrResourceId);
    }

    private static Drawable generatePresenceDrawable(Context application, int presenceResourceId, int colorId,
            int bckgrResourceId)
    {
        // Tinted presence icon layered on top of its background
        Drawable srcDrawable = ContextCompat.getDrawable(application, presenceResourceId);
        srcDrawable.setColorFilter(ContextCompat.getColor(application, colorId), PorterDuff.Mode.SRC_ATOP);

        Drawable bckgrDrawable = ContextCompat.getDrawable(application, bckgrResourceId);

        // LayerDrawable draws index 0 first, so putting the background there keeps it beneath the
        // icon; swapping the two entries would cover the icon.
        Drawable[] layers = new Drawable[2];
        layers[0] = bckgrDrawable;
        layers[1] = srcDrawable;

        return new LayerDrawable(layers);
    }

    // Return a presence string to the user that indicates if they are available for a communication.
    private static String getListXMPPStatusText(XMPPContact xmppContact)
    {
        // Unlike getXMPPStatusText, the disconnected and pending branches return an empty string,
        // so a list row shows only the icon for those contacts; a contact that is neither pending
        // nor subscribed also gets "".
        final ClientCommonApplication application = ClientCommonApplication.getInstance();
        String statusText = "";
        if (xmppContact == null)
        {
            statusText = "";
        }
        else if (!application.isXmppConnected())
        {
            // UC is not connected
            statusText = "";
        }
        else if (xmppContact.isSubscribeRequested())
        {
            // Contact is pending
            statusText = "";
        }
        else
        {
            if (xmppContact.isSubscribed())
            {
                // Subscribed -> Get the actual status
                statusText = getListXMPPStatusText(application, xmppContact.getXmppPresenceState());
            }
        }

        return statusText;
    }

    // Translate XMPP presence state to a displayed xmpp status text
    public static String getListXMPPStatusText(Context c, int xmppPresenceState)
    {
        // The switch has no default, so any unlisted code returns the initial "". Only the busy
        // subtypes (in call, meeting, do not disturb), -10, -100 and -75 produce text; the
        // available codes, -30, plain busy 98 and 100, and -500 and -1000 stay blank, leaving the
        // icon color to carry them. Example: 60 gives presence_state_busy_meeting, 100 gives "".
        String statusText = "";

        switch (xmppPresenceState)
        {
        case -20:
        case -5:
        case 0:
            statusText = "";
            break;

        case 78:
        case 80:
            statusText = c.getString(R.string.presence_state_busy_in_call);
            break;
        case 58:
        case 60:
            statusText = c.getString(R.string.presence_state_busy_meeting);
            break;
        case 108:
        case 110:
            statusText = c.getString(R.string.presence_state_busy_dnd);
            break;

        case -10:
            statusText = c.getString(R.string.presence_state_available_mobile);
            break;
        case -30:
            statusText = "";
            break;
        case -100:
            statusText = c.getString(R.string.presence_state_away_mobile);
            break;
        case -75:
            statusText = c.getString(R.string.presence_state_offline_in_call);
            break;
        case -1000:
        case -500:
            statusText = "";
            break;
        case 98:
        case 100:
            statusText = "";
            break;
        }

        return statusText;
    }

    // Return a presence string to the user that indicates if they are available for a communication.
    private static String getXMPPStatusText(XMPPContact xmppContact)
    {
        // Gives a text for each contact state: offline while disconnected, pending for a
        // subscription request, and the mapped presence for a subscribed contact; only a null
        // contact or one neither pending nor subscribed gets "".
        final ClientCommonApplication application = ClientCommonApplication.getInstance();
        String statusText = "";
        if (xmppContact == null)
        {
            statusText = "";
        }
        else if (!application.isXmppConnected())
        {
            // UC is not connected
            statusText = application.getString(R.string.presence_state_offline);
        }
        else if (xmppContact.isSubscribeRequested())
        {
            // Contact is pending
            statusText = application.getString(R.string.presence_state_pending);
        }
        else
        {
            if (xmppContact.isSubscribed())
            {
                // Subscribed -> Get the actual status
                statusText = getXMPPStatusText(application, xmppContact.getXmppPresenceState());
            }
        }

        return statusText;
    }

    // Translate XMPP presence state to a displayed xmpp status text
    public static String getXMPPStatusText(Context c, int xmppPresenceState)
    {
        // Every code maps to a string here, since unlisted codes fall to offline. Codes 98 and 100
        // give the generic busy text that the list variant leaves blank, and -30 gives away. The
        // texts don't follow the icon groups exactly: -10 shows the available icon but the
        // available-mobile text.
        String statusText;

        switch (xmppPresenceState)
        {
        case -20:
        case -5:
        case 0:

            statusText = c.getString(R.string.presence_state_available);
            break;

        case 98:
        case 100:
            statusText = c.getString(R.string.presence_state_busy);
            break;

        case 78:
        case 80:
            statusText = c.getString(R.string.presence_state_busy_in_call);
            break;
        case 58:
        case 60:
            statusText = c.getString(R.string.presence_state_busy_meeting);
            break;
        case 108:
        case 110:
            statusText = c.getString(R.string.presence_state_busy_dnd);
            break;

        case -10:
            statusText = c.getString(R.string.presence_state_available_mobile);
            break;
        case -30:
            statusText = c.getString(R.string.presence_state_away);
            break;
        case -100:
            statusText = c.getString(R.string.presence_state_away_mobile);
            break;
        case -75:
            statusText = c.getString(R.string.presence_state_offline_in_call);
            break;
        case -1000:
        case -500:
            statusText = c.getString(R.string.presence_state_offline);
            break;
        default:
            statusText = c.getString(R.string.presence_state_offline);
        }

        return statusText;
    }

    // Return a presence string to be used by Accessibility Services
    private static String getAccessibilityXMPPStatusText(XMPPContact xmppContact)
    {
        // Follows getXMPPStatusText branch for branch but reads the accessibility string
        // resources, so a non-null contact that is disconnected or pending is never described with
        // an empty string.
        final ClientCommonApplication application = ClientCommonApplication.getInstance();
        String statusText = "";
        if (xmppContact == null)
        {
            statusText = "";
        }
        else if (!application.isXmppConnected())
        {
            // UC is not connected
            statusText = application.getString(R.string.accessibility_presence_state_offline);
        }
        else if (xmppContact.isSubscribeRequested())
        {
            // Contact is pending
            statusText = application.getString(R.string.accessibility_presence_state_pending);
        }
        else
        {
            if (xmppContact.isSubscribed())
            {
                // Subscribed -> Get the actual status
                statusText = getAccessibilityXMPPStatusText(application, xmppContact.getXmppPresenceState());
            }
        }

        return statusText;
    }

    // Return a presence string to be used by Accessibility Services
    public static String getAccessibilityXMPPStatusText(Context c, int xmppPresenceState)
    {
        // Same code groups and offline fallback as getXMPPStatusText(Context, int), using the
        // accessibility strings; a code added to one mapping must be added to the other for the
        // spoken and visible texts to agree.
        String statusText;

        switch (xmppPresenceState)
        {
        case -20:
        case -5:
        case 0:

            statusText = c.getString(R.string.accessibility_presence_state_available);
            break;

        case 98:
        case 100:
            statusText = c.getString(R.string.accessibility_presence_state_busy);
            break;

        case 78:
        case 80:
            statusText = c.getString(R.string.accessibility_presence_state_busy_in_call);
            break;
        case 58:
        case 60:
            statusText = c.getString(R.string.accessibility_presence_state_busy_meeting);
            break;
        case 108:
        case 110:
            statusText = c.getString(R.string.accessibility_presence_state_busy_dnd);
            break;

        case -10:
            statusText = c.getString(R.string.accessibility_presence_state_available_mobile);
            break;
        case -30:
            statusText = c.getString(R.string.accessibility_presence_state_away);
            break;
        case -100:
            statusText = c.getString(R.string.accessibility_presence_state_away_mobile);
            break;
        case -75:
            statusText = c.getString(R.string.accessibility_presence_state_offline_in_call);
            break;
        case -1000:
        case -500:
            statusText = c.getString(R.string.accessibility_presence_state_offline);
            break;
        default:
            statusText = c.getString(R.string.accessibility_presence_state_offline);
        }

        return statusText;
    }

    /**
     * Each of these six helpers picks the medium resource only when size equals
     * PRESENCE_DRAWABLE_SIZE_MEDIUM; any other value, such as 0 or an unlisted size, falls to the
     * large one.
     */
    private static int getPresenceAvailableResId(final int size)
    {
        return PRESENCE_DRAWABLE_SIZE_MEDIUM == size
                ? R.drawable.presence_available_medium : R.drawable.presence_available_large;
    }

    private static int getPresenceAwayResId(final int size)
    {
        return PRESENCE_DRAWABLE_SIZE_MEDIUM == size
                ? R.drawable.presence_away_medium : R.drawable.presence_away_large;
    }

    private static int getPresenceBusyResId(final int size)
    {
        return PRESENCE_DRAWABLE_SIZE_MEDIUM == size
                ? R.drawable.presence_busy_medium : R.drawable.presence_busy_large;
    }

    private static int getPresenceOfflineResId(final int size)
    {
        return PRESENCE_DRAWABLE_SIZE_MEDIUM == size
                ? R.drawable.presence_offline_medium : R.drawable.presence_offline_large;
    }

    private static int getPresencePendingResId(final int size)
    {
        return PRESENCE_DRAWABLE_SIZE_MEDIUM == size
                ? R.drawable.presence_pending_medium : R.drawable.presence_pending_large;
    }

    /**
     * The background follows the same size rule as the icons, so generatePresenceDrawable always
     * stacks a medium icon on a medium background or a large icon on a large one.
     */
    private static int getPresenceBackgroundResId(final int size)
    {
        return PRESENCE_DRAWABLE_SIZE_MEDIUM == size
                ? R.drawable.presence_background_medium : R.drawable.presence_background_large;
    }

}
