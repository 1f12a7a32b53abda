package com.belrito.android.common.localization;

public interface OnLanguageChangedListener {

    /** The app's language changed: texts are to be set again. */
    void onLanguageChanged();
}
