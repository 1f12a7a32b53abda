/*
 * Hosts one CallHistoryTab as its whole content and relays the lifecycle, the options menu and
 * configuration changes to it. The tab hears that it is selected on resume and unselected on
 * pause. When the tab asks for a call log's card, the activity builds a cancelable dialog with the
 * name and number. It highlights the row and clears the highlight when the dialog goes away.
 */
package org.belrito.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belrito.android.common.listener.OnShowCallLogContactCardListener;
import com.belrito.android.xsilibrary.core.CallLogInfo;
import com.welmelin.android.common.tab.CallHistoryTab;
import com.welmelin.android.common.util.ContactUtils;
import com.welmelin.android.common.widget.ThemedAlertDialog;

/**
 * The app's screen: the call history tab, and the contact card of a call log.
 */
public class CallHistoryActivity extends Activity implements OnShowCallLogContactCardListener {

    private CallHistoryTab callHistoryTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is passed twice: as the context and as the card listener.
        callHistoryTab = new CallHistoryTab(this, this);
        setContentView(callHistoryTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        callHistoryTab.onTabSelected();
    }

    @Override
    protected void onPause() {
        // Tells the tab before the superclass pause, mirroring onResume, where the tab is told
        // after.
        callHistoryTab.onTabUnselected();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.call_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tab gets the first chance; false from it falls back to the default handling.
        return callHistoryTab.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** A locale change reaches here, as the manifest keeps the activity. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        callHistoryTab.onLanguageChanged();
    }

    /** The card of the call log; its row is highlighted while the card shows. */
    @Override
    public void onShowCallLogContactCard(final CallHistoryTab tab, CallLogInfo callLogInfo) {
        ThemedAlertDialog card = new ThemedAlertDialog.Builder(this)
                .setTitle(ContactUtils.getCallLogName(callLogInfo))
                .setMessage(CallHistoryTab.getCallLogNumber(callLogInfo, this, true))
                .setCancelable(true)
                .build();
        card.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tab.onRemoveSelection();
            }
        });
        // The row is marked before the card shows. The dismiss listener set above removes the mark
        // whether the card is canceled or dismissed.
        tab.onSelection(callLogInfo);
        card.show();
    }
}
