/*
 * Holds the view that setView attaches and detachView clears back to null.
 */
package com.telrovik.core.ui.flash.presenter;

public abstract class BasePresenter<T> {
    protected T view;

    public void setView(T view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
