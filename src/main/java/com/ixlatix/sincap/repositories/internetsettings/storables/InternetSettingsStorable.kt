/*
 * Holds the base URL setting as one required string, serialized by Moshi under baseUrl.
 */
package com.ixlatix.sincap.repositories.internetsettings.storables

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InternetSettingsStorable(

    @Json(name = "baseUrl")
    val baseUrl: String

)
