/*
 * An immutable settings snapshot: the server URL plus a fixed version string.
 */
package com.ixlatix.sincap.viewmodels.settings.valueobjects

data class SystemSettingsValueObject(
    val urlServer: String

){
    val version: String = "26.01.27.1152"
}
