/*
 * Root service contract; its init hook receives the Application and does nothing unless
 * overridden.
 */
package com.lib.service.services

import android.app.Application

interface IBaseService {
    /**
     * init
     */
    fun init(application: Application) {}
}
