/*
 * Holds the fields returned for an uploaded file, with its length kept as a BigDecimal.
 */
package com.ixlatix.sincap.services.httpservices.dtos.uploadfile

import java.math.BigDecimal

data class FileDataResponse(
    val fileName: String,
    val hash: String,
    val length: BigDecimal,
    val logicalFileName: String,
    val receptionId: String
)
