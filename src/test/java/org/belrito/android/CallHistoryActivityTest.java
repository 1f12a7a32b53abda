/*
 * Exercises CallHistoryActivity end to end on top of CallHistoryTestBase. Each test calls
 * launch(), which builds the activity and waits for loading to finish. The list is then read
 * through its adapter, or through laid-out children for long presses. The server answers with six
 * call logs. Settings changed with setSetting before launch, contacts put into the contact
 * manager, and a registered contacts provider decide what the screen shows. Helpers turn rows into
 * names, avatars and initials, open long-press menus and count adapter reloads. PhoneContacts
 * answers the phone's contact lookups.
 */
package org.belrito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrito.android.common.contacts.avatars.AvatarUtils;
import com.belrito.android.common.notification.AppNotificationManager;
import com.belrito.android.xmpp.XMPPContact;
import com.belrito.xmpp.android.extended.ExtendedContact;
import com.belrito.xmpp.android.extended.XmppContactManager;
import com.welmelin.android.common.tab.CallHistoryTab;

import org.belrito.common.application.ClientCommonApplication;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class CallHistoryActivityTest extends CallHistoryTestBase {

    /**
     * Built through row(i), which inflates each entry from the adapter, so off-screen entries are
     * included too.
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            names.add(text(row(i), R.id.call_log_name_text_view));
        return names;
    }

    /** Long-presses a laid-out row; returns the menu dialog, or null when none showed. */
    private AlertDialog longPress(int position) {
        // showContextMenuForChild needs a real child view, which exists only once the list is laid
        // out, hence the wait.
        waitUntil(() -> list().getChildCount() > position);
        list().showContextMenuForChild(list().getChildAt(position));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ListView menuList(AlertDialog menu) {
        // The menu dialog's view is its list of items, so items can be counted and clicked.
        return (ListView) shadowOf(menu).getView();
    }

    /**
     * onChanged runs on each data-set change of the adapter registered here, so each reload adds
     * one.
     */
    private AtomicInteger countReloads() {
        AtomicInteger reloads = new AtomicInteger();
        list().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads.incrementAndGet();
            }
        });
        return reloads;
    }

    private ImageView avatar(int position) {
        return row(position).findViewById(R.id.avatar);
    }

    private String initials(int position) {
        // The cast throws ClassCastException for a row whose avatar is not an initials drawable.
        return ((AvatarUtils.InitialsDrawable) avatar(position).getDrawable()).initials;
    }

    private boolean isConferenceAvatar(int position) {
        // True when the avatar drawable was inflated from avatar_conference.
        return shadowOf(avatar(position).getDrawable()).getCreatedFromResId() == R.drawable.avatar_conference;
    }

    @Test
    public void listShowsServerCallLogsNewestFirst() {
        launch();
        // Six rows in the server's order. The third row's number text joins the number with
        // "Support", and the description prefixes the call type, as in "Missed +14155550101".
        assertEquals(Arrays.asList("Alice Brown", "Carol White", "Dave Green", "Anonymous", "Unavailable", "Echo Test"), names());
        assertEquals("+14155550104 \u21e2 Support", text(row(2), R.id.call_log_number_text_view));
        assertEquals("Missed +14155550101", row(0).findViewById(R.id.call_log_number_text_view).getContentDescription());
        assertFalse(text(row(0), R.id.call_log_date_text_view).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyCallLogs).getVisibility());
    }

    @Test
    public void missedFilterShowsOnlyMissedCallsAndAllShowsThemAgain() {
        launch();
        // The received and placed filters are hidden, so only all and missed can be chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.filter_received).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.filter_placed).getVisibility());
        activity.findViewById(R.id.filter_missed).performClick();
        // Only the two missed logs remain, in their original order, and the missed button stays
        // selected until all is chosen.
        assertEquals(Arrays.asList("Alice Brown", "Anonymous"), names());
        assertTrue(activity.findViewById(R.id.filter_missed).isSelected());
        activity.findViewById(R.id.filter_all).performClick();
        assertEquals(6, list().getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.filter_missed).isSelected());
    }

    @Test
    public void tapOpensContactCardWithTheRowHighlighted() {
        launch();
        // Tapping a row opens the contact card and switches that row's background to the selected
        // drawable. Other rows keep the plain one.
        list().performItemClick(null, 1, 1);
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(card.isShowing());
        assertEquals("Carol White", shadowOf(card).getTitle());
        assertEquals("+14155550103", shadowOf(card).getMessage());
        assertEquals(R.drawable.listitem_background_selected, shadowOf(row(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.listitem_background, shadowOf(row(0).getBackground()).getCreatedFromResId());
        card.dismiss();
        // The highlight is checked only after the card has been dismissed, when the row is back to
        // the plain background.
        waitUntil(() -> !card.isShowing());
        assertEquals(R.drawable.listitem_background, shadowOf(row(1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void withoutLicenceLongPressOffersDetailsAndRemoveOnlyAndNoCallButton() {
        launch();
        ListView menu = menuList(longPress(0));
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("Call details", menu.getAdapter().getItem(0).toString());
        assertEquals("Remove", menu.getAdapter().getItem(1).toString());
        assertEquals(View.GONE, row(0).findViewById(R.id.buttonCallVoice).getVisibility());
        // Item 0, Call details, opens the same card that a tap opens.
        menu.performItemClick(null, 0, 0);
        assertEquals("Alice Brown", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void removeFromLongPressMenuDeletesOnServerAndReloads() {
        launch();
        // Item 1, Remove, deletes the log on the server. The list reloads in the background, hence
        // the wait for five rows.
        menuList(longPress(0)).performItemClick(null, 1, 1);
        waitUntil(() -> list().getAdapter().getCount() == 5);
        assertFalse(names().contains("Alice Brown"));
    }

    @Test
    public void deleteAllAsksFirstThenServerAndListAreEmpty() {
        launch();
        activity.findViewById(R.id.delete_call_logs).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete all call logs?", shadowOf(confirm).getMessage());
        // Cancelling deletes nothing; all six rows remain.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(6, list().getAdapter().getCount());

        // The options menu entry asks the same question. Confirming empties the list and shows the
        // empty view.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.delete_all_logs));
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list().getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyCallLogs).getVisibility());
    }

    @Test
    public void failuresShowToastAndHideProgressBar() {
        // With a wrong password the server refuses the request, the toast reads Unauthorized, and
        // no adapter is set.
        setSetting("xsi_password", "wrong");
        launch();
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        assertNull(list().getAdapter());

        // A port no socket can have makes the download thread throw; the next load still runs.
        setSetting("xsi_password", "secret");
        setSetting("xsi_url", "http://127.0.0.1:99999/xsi-actions/v2.0");
        Robolectric.buildActivity(CallHistoryActivity.class).setup();
        // Waits for the failing download thread to end, so it cannot overlap the next launch.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("XsiCallHistorDownloadThread")));
        setSetting("xsi_url", "http://127.0.0.1:" + server.getPort() + "/xsi-actions/v2.0");
        launch();
        assertEquals(6, list().getAdapter().getCount());

        // With the server stopped, no connection can be made and the toast reads "Network error".
        server.stop();
        launch();
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeChooserHasNoLongPressMenuUntilNormalModeAgain() {
        launch();
        // The tab is the first child of the activity's content view.
        CallHistoryTab tab = (CallHistoryTab) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        AtomicInteger reloads = countReloads();
        // Each updateState call causes one reload. After true, a long press shows no menu; after
        // false, the menu shows again.
        tab.updateState(true);
        waitUntil(() -> reloads.get() == 1);
        assertNull(longPress(0));
        tab.updateState(false);
        waitUntil(() -> reloads.get() == 2);
        assertTrue(longPress(0).isShowing());
    }

    @Test
    public void localeChangeSetsTheTextsAgain() {
        launch();
        TextView empty = activity.findViewById(R.id.callLogsEmptyText);
        Button missed = activity.findViewById(R.id.filter_missed);
        empty.setText("");
        missed.setText("");
        // A copy of the current configuration, so the locale is the only difference.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(Locale.FRENCH);
        controller.configurationChange(config);
        // The same activity instance survives the change, so the activity handled it itself and
        // refilled the cleared texts.
        assertSame(activity, controller.get());
        assertEquals("No call logs", empty.getText().toString());
        assertEquals("Missed", missed.getText().toString());
    }

    @Test
    public void enteringTheTabCancelsShownMissedCallsNotification() {
        ClientCommonApplication app = ClientCommonApplication.getInstance();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A missed-calls notification numbered 2 under the app's ID counts as two new missed
        // calls. Opening the screen cancels it.
        notifications.notify(AppNotificationManager.MISSED_CALLS_NOTIFICATION_ID,
                new Notification.Builder(app, "calls").setSmallIcon(R.drawable.missed).setNumber(2).build());
        assertEquals(2, app.getNewMissedCallsCount());
        launch();
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void avatarsOfTestCallRoomNumberAndOthersAndNamesFromPhoneContacts() {
        // The room number is the third row's number, so that row gets the conference avatar, like
        // the test call in row 5.
        setSetting("my_room_number", "+14155550104");
        // Registers PhoneContacts under the contacts authority, so lookups by number reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        launch();
        assertTrue(isConferenceAvatar(5));
        assertTrue(isConferenceAvatar(2));
        assertEquals("AB", initials(0));
        // Row 4, which the server lists as Unavailable, takes its name and initials from the phone
        // contact.
        assertEquals("Erin Black", text(row(4), R.id.call_log_name_text_view));
        assertEquals("EB", initials(4));
    }

    @Test
    public void avatarsOfAddressbookContacts() {
        XmppContactManager contacts = ClientCommonApplication.getInstance().getXmppContactManager();
        // An addressbook entry holding row 0's number, together with a roster contact on the same
        // JID, changes row 0's initials from "AB" to "A".
        contacts.getAddressbook().addContact(new ExtendedContact("1", "", "alice@xmpp.example",
                Arrays.asList("+14155550101"), Collections.<String>emptyList()));
        contacts.addContact(new XMPPContact("alice@xmpp.example", true, false, 0));
        // The second entry holds row 1's number in the last list rather than the fourth, and that
        // row then shows the conference avatar.
        contacts.getAddressbook().addContact(new ExtendedContact("2", "Carol White", null,
                Collections.<String>emptyList(), Arrays.asList("+14155550103")));
        launch();
        assertEquals("A", initials(0));
        assertTrue(isConferenceAvatar(1));
    }

    /** The phone's contacts: one contact, Erin Black, on the number of the "Unavailable" call log. */
    public static class PhoneContacts extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // addRow needs one value per projected column, so this row suits a one-column
            // projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matches the last path segment of the lookup URI. Any other number gives an empty
            // cursor.
            if ("+14155550105".equals(uri.getLastPathSegment()))
                cursor.addRow(new Object[] {"Erin Black"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // This and the write operations below do nothing and report nothing changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
