/*
 * Same success-or-failure callback, except that success carries an optional result of type T.
 */
package com.telrovik.core.func

interface IProcessorCallback2<T> {
    fun onSuccess(data: T?)

    fun onFail(message: String?)
}
