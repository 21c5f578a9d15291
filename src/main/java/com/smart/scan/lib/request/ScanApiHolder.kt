/*
 * Creates one shared ScanApi proxy, exposed statically to Java callers.
 */
package com.smart.scan.lib.request

import com.lib.http.ProxyFactory

object ScanApiHolder {
    @JvmStatic
    val api: ScanApi = ProxyFactory.ProxyFactoryBuilder().build().create(ScanApi::class.java)
}
