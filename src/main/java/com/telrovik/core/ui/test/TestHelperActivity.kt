package com.telrovik.core.ui.test

import com.lib.base.actiivty.BaseActivity

/**
 * Testers' helper screen; the app only names it, so that coming back from it does not count as a
 * return to the foreground.
 */
class TestHelperActivity : BaseActivity()
