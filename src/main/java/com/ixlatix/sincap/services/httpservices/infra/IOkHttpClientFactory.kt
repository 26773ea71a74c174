/*
 * Declares a state-controlled factory that builds an OkHttpClient for a given log source.
 */
package com.ixlatix.sincap.services.httpservices.infra

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject
import okhttp3.OkHttpClient
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

interface IOkHttpClientFactory: IStateControlledObject {
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getHttpClient(logSource: ILogSource, maxCharsPerLine: Int = -1): OkHttpClient

}
