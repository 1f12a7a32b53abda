/*
 * Starts outgoing phone calls through the platform's call action. A call is either plain voice or
 * asks for two-way video, and both kinds share one intent builder.
 */
package com.belrito.android.common.calls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;

/**
 * Starts the phone's calls.
 */
public class CallHelper {

    private final Context context;

    public CallHelper(Context context) {
        this.context = context;
    }

    /**
     * Uri.fromParts encodes the number as the scheme-specific part of a tel: URI, so a character
     * such as # stays part of the number.
     */
    private static Intent callIntent(String number) {
        return new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
    }

    public void makeVoiceCall(String number) {
        context.startActivity(callIntent(number));
    }

    public void makeVideoCall(String number) {
        Intent intent = callIntent(number);
        // Asks the telecom service to start the call with video both ways; without this extra the
        // call starts as voice.
        intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE, VideoProfile.STATE_BIDIRECTIONAL);
        context.startActivity(intent);
    }
}
