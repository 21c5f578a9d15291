/*
 * Exposes one shared proxy for each endpoint interface, each built by its own fresh ProxyFactory
 * builder.
 */
package com.telrovik.core.api

import com.lib.http.ProxyFactory

class ApiProvider {
    companion object {
        val coreApi: CoreApi = ProxyFactory.ProxyFactoryBuilder().build().create(CoreApi::class.java)
        val configApi: ConfigApi = ProxyFactory.ProxyFactoryBuilder().build().create(ConfigApi::class.java)
    }
}
