package com.belrito.android.xsilibrary;

public interface XsiListener {

    /** The XSI server rejected the credentials. */
    void onAuthenticationFailed();
}
