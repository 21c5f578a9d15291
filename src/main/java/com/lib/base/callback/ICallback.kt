package com.lib.base.callback

/**
 * One-shot result callback.
 */
fun interface ICallback<T> {
    /**
     * t may be null, so implementations must handle a missing result.
     */
    fun onResult(t: T?)
}
