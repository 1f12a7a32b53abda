package com.belrito.android.common.calls;

import org.belrito.common.application.ClientCommonApplication;

/**
 * The SIP calls' rules that the call history needs.
 */
public class SipCallManager {

    private final ClientCommonApplication app;

    public SipCallManager(ClientCommonApplication app) {
        this.app = app;
    }

    /** True for the test_call_number setting. */
    public boolean isTestCall(String number) {
        return number != null && number.equals(app.getSetting("test_call_number"));
    }
}
