package com.zendevan.callback;

/**
 * What the host may ask an open login page to do.
 */
public interface UiOptionActionCallBack {
    void clearEditText();

    void hideLoadingDlg();

    /**
     * Each call acts on the login page open at that time.
     */
    void enterNextPage();
}
