/*
 * Keeps HTTP header names, plus the fixed values sent for two of them, as compile-time constants
 * so Retrofit @Header annotations can reference them directly.
 */
package com.ixlatix.sincap.services.httpservices

object HeadersConst {
    /**
     * These must stay const val because annotation arguments have to be compile-time constants.
     * Renaming one of these strings changes the header that every annotated endpoint sends.
     */
    const val RequestId = "X-LH-Request-ID"
    const val Authorization = "Authorization"
    const val ClientType = "X-LH-Client-Type"
    const val ClientTypeValue = "SinCap-Android-App"
    const val AndroidDeviceManufacturer = "X-LH-Device-Manufacturer"
    const val AndroidDeviceModel = "X-LH-Device-Model"
    const val ClientOS = "X-LH-Platform"
    const val ClientOSValue = "android"
    const val ClientOSVersion = "X-LH-OS-Version"
    const val AndroidReleaseVersion = "X-LH-OS-Release"
    const val AppId = "X-LH-App-ID"
    const val AppVersion = "X-LH-App-Version"

    const val InternalRequestSize = "X-Internal-Request-Size"
    const val InternalResponseSize = "X-Internal-Response-Size"
    const val InternalUrl = "X-Internal-Url"
    const val InternalTotalAttempts = "X-Internal-Total-Attempts"
    const val InternalHttpMethod = "X-Internal-HTTP-Method"

    const val ResponseDebugId = "X-LH-Response-ID"
}
