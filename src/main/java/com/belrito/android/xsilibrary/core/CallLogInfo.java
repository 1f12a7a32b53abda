/*
 * Holds one call-log entry as parsed from an XSI answer. Every field is fixed at construction
 * except the shown name and the contact id, which callers may fill in later.
 */
package com.belrito.android.xsilibrary.core;

import java.util.Date;

/**
 * One entry of the XSI call logs.
 */
public class CallLogInfo {

    /** Call log types, the same codes as the call history filters. */
    public static final int TYPE_MISSED = 32;
    /**
     * The constructor takes any int. isMissed and isPlaced compare against these codes, and
     * CallLogData files any other code as received.
     */
    public static final int TYPE_RECEIVED = 64;
    public static final int TYPE_PLACED = 128;

    private final String callLogId;
    private final int type;
    private String enhancedName;
    private final String enhancedNumber;
    private final Date time;
    private final String redirectingName;
    /**
     * True when the entry came from the EnhancedCallLogs service, which decides the path used to
     * delete it.
     */
    private final boolean enhanced;
    /**
     * Not set by the constructor, so it stays null until setContactId is called.
     */
    private String contactId;

    public CallLogInfo(String callLogId, int type, String name, String number, Date time,
            String redirectingName, boolean enhanced) {
        this.callLogId = callLogId;
        this.type = type;
        // The name parameter fills enhancedName, which setEnhancedName may replace later; the
        // number cannot change.
        this.enhancedName = name;
        this.enhancedNumber = number;
        this.time = time;
        this.redirectingName = redirectingName;
        this.enhanced = enhanced;
    }

    public String getCallLogId() {
        return callLogId;
    }

    public int getType() {
        return type;
    }

    public String getEnhancedName() {
        return enhancedName;
    }

    public void setEnhancedName(String enhancedName) {
        this.enhancedName = enhancedName;
    }

    public String getEnhancedNumber() {
        return enhancedNumber;
    }

    public Date getTime() {
        return time;
    }

    public boolean isMissed() {
        return type == TYPE_MISSED;
    }

    public boolean isPlaced() {
        return type == TYPE_PLACED;
    }

    /** A hunt-group call carries the name of the group that redirected it. */
    public boolean isHuntGroup() {
        return redirectingName != null;
    }

    public String getRedirectingName() {
        return redirectingName;
    }

    public boolean isEnhanced() {
        return enhanced;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
