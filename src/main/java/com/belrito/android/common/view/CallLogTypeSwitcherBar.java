/*
 * Inflates its button layout into itself and routes the click of each of its five buttons through
 * one handler. It keeps the chosen filter code and marks that code's button selected. A filter
 * click updates the state and the marks before it tells the filter listener the old and new codes.
 * The delete click only notifies the delete listener. Both listeners are optional and may be set
 * at any time.
 */
package com.belrito.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrito.android.common.listener.OnDeleteCallLogsListener;
import com.belrito.android.common.view.listener.OnFilterChangeEventListener;

import org.belrito.android.R;

/**
 * The call history's filter buttons (16 all, 32 missed, 64 received, 128 placed) and its delete
 * button. The current filter shows its selected state.
 */
public class CallLogTypeSwitcherBar extends LinearLayout implements View.OnClickListener {

    /**
     * The three arrays run in parallel: index i ties a filter code to its button and its label, so
     * they must keep the same order and length.
     */
    private static final int[] FILTERS = {16, 32, 64, 128};
    private static final int[] BUTTON_IDS = {R.id.filter_all, R.id.filter_missed, R.id.filter_received, R.id.filter_placed};
    private static final int[] TEXT_IDS = {R.string.all, R.string.missed, R.string.received, R.string.placed};

    /**
     * Starts at 16, all, and changes only through a filter button click.
     */
    private int currentFilter = 16;
    private OnFilterChangeEventListener filterChangedListener;
    private OnDeleteCallLogsListener deleteCallLogsListener;

    public CallLogTypeSwitcherBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.call_log_type_switcher_bar, this, true);
        for (int id : BUTTON_IDS)
            findViewById(id).setOnClickListener(this);
        findViewById(R.id.delete_call_logs).setOnClickListener(this);
        showCurrentFilter();
    }

    private void showCurrentFilter() {
        for (int i = 0; i < FILTERS.length; i++)
            findViewById(BUTTON_IDS[i]).setSelected(FILTERS[i] == currentFilter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.delete_call_logs) {
            if (deleteCallLogsListener != null)
                deleteCallLogsListener.onDeleteAllCallLogs();
            return;
        }
        // Clicking the filter that is already selected still notifies the listener, with equal old
        // and new codes, for example 32 then 32.
        for (int i = 0; i < FILTERS.length; i++) {
            if (view.getId() == BUTTON_IDS[i]) {
                int oldFilter = currentFilter;
                currentFilter = FILTERS[i];
                showCurrentFilter();
                if (filterChangedListener != null)
                    filterChangedListener.onFilterChanged(oldFilter, currentFilter);
            }
        }
    }

    public void setFilterChangedListener(OnFilterChangeEventListener listener) {
        this.filterChangedListener = listener;
    }

    public void setDeleteCallLogsListener(OnDeleteCallLogsListener listener) {
        this.deleteCallLogsListener = listener;
    }

    /**
     * Hiding a button leaves the filter code as it is, so a filter chosen before it was hidden is
     * still returned by getCurrentFilter.
     */
    public void hideRecievedFilter() {
        findViewById(R.id.filter_received).setVisibility(GONE);
    }

    public void hidePlacedFilter() {
        findViewById(R.id.filter_placed).setVisibility(GONE);
    }

    public int getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Sets each label again from its resource, so the texts follow the app's current language.
     */
    public void onLanguageChanged() {
        for (int i = 0; i < FILTERS.length; i++)
            ((Button) findViewById(BUTTON_IDS[i])).setText(TEXT_IDS[i]);
        ((Button) findViewById(R.id.delete_call_logs)).setText(R.string.delete);
    }
}
