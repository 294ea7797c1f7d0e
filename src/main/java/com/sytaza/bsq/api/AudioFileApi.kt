/*
 * Fetches the audio file list, optionally filtered by package id, and deserializes it into
 * ApiResult<AudioFileForm>.
 */
package com.sytaza.bsq.api

import com.google.gson.reflect.TypeToken

class AudioFileApi(private var client: ApiClient) {
    /**
     * TypeToken keeps the generic argument that erasure would drop.
     */
    var listResultType = object : TypeToken<ApiResult<AudioFileForm>>() {}.type
    suspend fun list(packageId: String? = null): Result<ApiResult<AudioFileForm>> {
        val params = HashMap<String, String?>()
        params["packageId"] = packageId
        return client.get(
            "/v1/pt/audio_file/list", listResultType, params
        )
    }
}
