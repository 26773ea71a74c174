package com.ixlatix.sincap.services.download

/**
 * location is the absolute path of the downloaded APK.
 */
data class DownloadNewVersionResult(
    val location: String
)
