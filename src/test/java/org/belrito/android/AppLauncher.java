/*
 * Runs as a JUnit test but asserts nothing. It starts CallHistoryActivity against the server set
 * in the preferences and waits until the progress bar is gone. It then prints the title, followed
 * by the empty-list text or one "name | number | date" line per adapter row, and finally the
 * latest toast if there is one.
 */
package org.belrito.android;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric against the XSI server of the settings and prints the call
 * history as the screen shows it: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        CallHistoryActivity activity = Robolectric.buildActivity(CallHistoryActivity.class).setup().get();
        CallHistoryTestBase.waitForLoad(activity);
        ListView list = activity.findViewById(R.id.callloglist);
        ListAdapter adapter = list.getAdapter();
        System.out.println(activity.getTitle());
        // After a failed load no adapter is set, so the empty view's text is printed instead of
        // rows.
        if (adapter == null || adapter.isEmpty())
            System.out.println(CallHistoryTestBase.text(activity.findViewById(R.id.emptyCallLogs), R.id.callLogsEmptyText));
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so rows
            // print even when the list has not laid them out.
            android.view.View row = adapter.getView(i, null, list);
            System.out.println(CallHistoryTestBase.text(row, R.id.call_log_name_text_view) + " | "
                    + CallHistoryTestBase.text(row, R.id.call_log_number_text_view) + " | "
                    + CallHistoryTestBase.text(row, R.id.call_log_date_text_view));
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
