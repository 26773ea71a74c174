/*
 * Downloads an APK from a URL into the store's download directory with OkHttp and returns the
 * file's absolute path. The HTTP client comes from the injected factory with its own log source,
 * while errors go to a log source derived from the caller's. Any failure, including a non-success
 * HTTP status, is logged and rethrown wrapped in a plain Exception, so callers see only that type.
 * One shared instance is created lazily in the companion.
 */
package com.ixlatix.sincap.services.download

import com.ixlatix.sincap.services.httpservices.infra.IOkHttpClientFactory
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.store.IStoreUtils

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import okhttp3.Request

class DownloadService private constructor(
    private val okHttpClientFactory: IOkHttpClientFactory,
    private val logSourceFactory: ILogSourceFactory,
    private val storeUtils: IStoreUtils,
) : IDownloadService {
    /**
     * The runtime simple class name, used to name the child log source made on each call.
     */
    private val logSourceName = javaClass.simpleName
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)
    override fun downloadNewVersion(
        apkPath: String,
        logSource: ILogSource
    ): DownloadNewVersionResult {
        val source = logSource.createLogSource(logSourceName)
        return try {
            val outputDir = storeUtils.downloadPath
            // The file name is fixed, so each download overwrites the previous file in that
            // directory.
            val outputFile = File(outputDir, "PIV.apk")
            val request = Request.Builder().url(apkPath).build()
            val response = okHttpClientFactory.getHttpClient(
                logSourceFactory.createLogSource("DownloadService"), 1000
            ).newCall(request).execute()
            if (response.isSuccessful) {
                // The body is streamed straight to disk, and use closes both streams even if
                // copying fails.
                response.body!!.byteStream().use { inputStream ->
                    FileOutputStream(outputFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                DownloadNewVersionResult(outputFile.absolutePath)
            } else {
                // The response is closed because its body is never read here. The thrown exception
                // is then caught just below and wrapped again, so its message ends up nested
                // inside the outer one.
                response.close()
                throw Exception("Error al descargar el archivo ${response.code}")
            }
        } catch (th: Throwable) {
            source.error("Error al tratar de descargar la nueva versión", th)
            // The original throwable is kept as the cause.
            throw Exception(
                "Error al tratar de descargar la nueva versión con mensaje interno: ${th.message}",
                th
            )
        }
    }


    companion object {
        @Volatile
        private var instance: DownloadService? = null

        fun getInstance(
            okHttpClientFactory: IOkHttpClientFactory,
            storeUtils: IStoreUtils,
            logSourceFactory: ILogSourceFactory,
        ): DownloadService {

            // Double-checked locking. After the first call, the arguments of later calls are not
            // used.
            return instance ?: synchronized(this) {
                instance
                    ?: DownloadService(okHttpClientFactory, logSourceFactory, storeUtils)
                        .also { instance = it }
            }

        }

    }
}
