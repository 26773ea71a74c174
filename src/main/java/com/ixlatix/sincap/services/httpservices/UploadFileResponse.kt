/*
 * Forwards a multipart file upload (name, hash, file part, description) with request id and token,
 * throwing a plain Exception if the call returns null.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.uploadfile.FileDataResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun ISinCapService.uploadFileResponse(
    fileName: String,
    hash: String,
    imagePart: MultipartBody.Part,
    description: RequestBody,
    requestId: String,
    token: String
): Response<FileDataResponse> {
    // Error statuses are not checked here.
    val response = uploadFile(
        fileName,
        hash,
        imagePart,
        description,
        requestId,
        token
    ) ?: throw Exception("Respuesta nula??")
    return response
}
