/*
 * Service exposing read-only configuration: an app ID, four uC key strings and an isDev flag.
 */
package com.lib.service.services

interface IConfigService : IBaseService {

    val wxAppId: String

    val uCMid: String

    val uCSignKey: String

    val uCAesKey: String

    val uCAesIv: String

    val isDev: Boolean
}
