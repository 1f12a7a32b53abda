package com.belrito.android.common.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

/**
 * Looks numbers up in the phone's contacts.
 */
public class LocalContactsManager {

    private final Context context;

    public LocalContactsManager(Context context) {
        this.context = context;
    }

    /** The display name of the contact with that number, null when there is none. */
    public String getContactNameByPhone(String number) {
        if (TextUtils.isEmpty(number))
            return null;
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            // No contacts provider answers, or the contacts may not be read
            return null;
        }
    }
}
