package com.telvolio.webapp.modes;

/**
 * EventBus event that asks for the update check. 0 when the splash (or guide) has closed, 1 when
 * the page has finished loading; the check runs once both have been posted.
 */
public class CheckUpdate {
    private int dialogOrPage;

    /**
     * Each post carries one side; the value alone tells which side has finished.
     */
    public CheckUpdate(int dialogOrPage) {
        this.dialogOrPage = dialogOrPage;
    }

    public int getDialogOrPage() {
        return dialogOrPage;
    }
}
