/*
 * Collects parsed call logs into three lists by type and merges them, sorted by time, on request.
 * The getters hand out the live lists, not copies.
 */
package com.belrito.android.xsilibrary.core;

import java.util.ArrayList;

/**
 * The call logs of one XSI answer, grouped by type.
 */
public class CallLogData {

    private final ArrayList<CallLogInfo> missedCallLogs = new ArrayList<CallLogInfo>();
    private final ArrayList<CallLogInfo> receivedCallLogs = new ArrayList<CallLogInfo>();
    private final ArrayList<CallLogInfo> placedCallLogs = new ArrayList<CallLogInfo>();

    /**
     * Any type that is neither missed nor placed falls into the received list.
     */
    public void add(CallLogInfo callLog) {
        if (callLog.isMissed())
            missedCallLogs.add(callLog);
        else if (callLog.isPlaced())
            placedCallLogs.add(callLog);
        else
            receivedCallLogs.add(callLog);
    }

    public ArrayList<CallLogInfo> getMissedCallLogs() {
        return missedCallLogs;
    }

    public ArrayList<CallLogInfo> getReceivedCallLogs() {
        return receivedCallLogs;
    }

    public ArrayList<CallLogInfo> getPlacedCallLogs() {
        return placedCallLogs;
    }

    /** All three types, newest first. */
    public ArrayList<CallLogInfo> getAllCallLogs() {
        ArrayList<CallLogInfo> result = new ArrayList<CallLogInfo>(missedCallLogs);
        result.addAll(receivedCallLogs);
        result.addAll(placedCallLogs);
        // Only the merged copy is sorted; the stored lists keep the order in which entries were
        // added.
        result.sort((a, b) -> b.getTime().compareTo(a.getTime()));
        return result;
    }
}
