package com.lib.base.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment(), IRootView {
    /**
     * The inflated view is kept and reused when the fragment's view is created again, so the
     * layout is inflated once per fragment instance.
     */
    private var rootViewField: View? = null
    private var initialized = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootViewField == null) {
            rootViewField = inflater.inflate(getLayoutId(), container,false)
        }
        // initView runs on every onCreateView, even with a reused view; exceptions are printed and
        // rethrown, so a half-initialised view is never returned.
        try {
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
        return rootViewField
    }

    override fun rootView(): View? {
        return rootViewField
    }

    abstract fun initView()

    @LayoutRes
    abstract fun getLayoutId(): Int
}
