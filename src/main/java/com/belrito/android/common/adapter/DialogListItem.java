package com.belrito.android.common.adapter;

/**
 * A row of a dialog's list: its text and the command it stands for.
 */
public class DialogListItem {

    private final String text;
    private final int command;

    public DialogListItem(String text, int command) {
        this.text = text;
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

    /** The row's text, as the adapter shows it. */
    @Override
    public String toString() {
        return text;
    }
}
