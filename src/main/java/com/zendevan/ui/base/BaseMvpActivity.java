package com.zendevan.ui.base;

/**
 * A page with a presenter, attached to the page's view when the views are set up.
 */
public abstract class BaseMvpActivity<P extends BaseMvpPresenter<V>, V> extends BaseActivity {
    private P presenter;

    protected abstract P initialisePresenter();

    protected abstract V initialiseMvpView();

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onViewInitialized() {
        // Created during onCreate after the layout is set, so getPresenter returns null before
        // then. A null presenter is allowed and is left unattached.
        presenter = initialisePresenter();
        if (presenter != null) {
            presenter.onAttach(initialiseMvpView());
        }
    }
}
