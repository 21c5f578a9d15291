/*
 * Service that opens a web page activity for a nullable link with an optional WebConfig.
 */
package com.lib.service.services

import com.lib.service.data.WebConfig

interface IH5Service : IBaseService {
    fun openH5Activity(link: String?, webConfig: WebConfig?)
}
