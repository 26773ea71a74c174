/*
 * Describes an image by its file string, an Int length and a hash string.
 */
package com.ixlatix.sincap.forms.models.values

data class ImageValue(
    val file: String,
    val fileLength: Int,
    val hash: String,
) : IFormValue
