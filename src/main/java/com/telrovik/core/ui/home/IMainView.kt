/*
 * Abstracts the home screen host: its activity, an optional launch intent and tab switching.
 */
package com.telrovik.core.ui.home

import android.content.Intent
import androidx.fragment.app.FragmentActivity

interface IMainView {
    fun optActivity(): FragmentActivity
    fun optIntent(): Intent?
    fun changeTab(what: String?)
}
