/*
 * Asks for a call log's contact card, passing the history tab it was chosen in.
 */
package com.belrito.android.common.listener;

import com.belrito.android.xsilibrary.core.CallLogInfo;
import com.welmelin.android.common.tab.CallHistoryTab;

public interface OnShowCallLogContactCardListener {

    void onShowCallLogContactCard(CallHistoryTab tab, CallLogInfo callLogInfo);
}
