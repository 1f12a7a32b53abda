/*
 * Callback for deleting call logs, either all at once or a single entry.
 */
package com.belrito.android.common.listener;

import com.belrito.android.xsilibrary.core.CallLogInfo;

public interface OnDeleteCallLogsListener {

    void onDeleteAllCallLogs();

    void onDeleteCallLog(CallLogInfo callLogInfo);
}
