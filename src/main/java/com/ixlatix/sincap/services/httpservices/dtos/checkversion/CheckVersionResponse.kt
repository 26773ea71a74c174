/*
 * Holds the currentVersion and downloadPath strings read from a version check.
 */
package com.ixlatix.sincap.services.httpservices.dtos.checkversion

data class CheckVersionResponse(
    val currentVersion: String,
    val downloadPath: String
)
