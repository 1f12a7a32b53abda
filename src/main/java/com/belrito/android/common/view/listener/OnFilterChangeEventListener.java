package com.belrito.android.common.view.listener;

public interface OnFilterChangeEventListener {

    /** Filter codes: 16 all, 32 missed, 64 received, 128 placed. */
    void onFilterChanged(int oldFilter, int newFilter);
}
