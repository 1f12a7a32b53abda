/*
 * Adapts a list of DialogListItem rows to a plain one-line list row.
 */
package com.belrito.android.common.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each DialogListItem's text in a row.
 */
public class DialogListAdapter extends ArrayAdapter<DialogListItem> {

    public DialogListAdapter(Context context, List<DialogListItem> items) {
        // The platform's one-text row layout shows each item's toString, which is the item's text.
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
