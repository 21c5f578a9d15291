package com.zendevan.ui.base;

/**
 * A presenter that talks to its view once attached.
 */
public class BaseMvpPresenter<V> {
    private V mvpView;

    public void onAttach(V view) {
        // Nothing in this class clears the view again.
        this.mvpView = view;
    }

    public V getMvpView() {
        return mvpView;
    }
}
