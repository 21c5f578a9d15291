package com.lib.base.util

import android.webkit.URLUtil

/** True when URLUtil takes the string for a URL; null is none. */
fun String?.isValidUrl(): Boolean = URLUtil.isValidUrl(this)
