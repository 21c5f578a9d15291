package com.lib.base.ui.fragment

import android.view.View

/**
 * Something that holds an inflated root view to look views up in.
 */
interface IRootView {
    /**
     * May return null, so callers must check it before looking views up.
     */
    fun rootView(): View?
}
