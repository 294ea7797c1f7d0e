/*
 * Declares a generic Retrofit service in which each call takes its path through @Url instead of a
 * fixed annotation value, so one interface serves every endpoint. Every method returns the raw
 * ResponseBody for the caller to parse.
 */
package com.sytaza.bsq.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface RetrofitClient {

    @POST
    suspend fun post(@Url path: String, @Body params: RequestBody): Response<ResponseBody>

    @DELETE
    suspend fun delete(@Url path: String, @Body params: RequestBody): Response<ResponseBody>

    @PUT
    suspend fun put(@Url path: String, @Body params: RequestBody): Response<ResponseBody>

    @GET
    suspend fun get(
        @Url path: String,
        @QueryMap(encoded = true) params: Map<String, @JvmSuppressWildcards Any>,
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST
    suspend fun form(
        @Url path: String,
        @FieldMap params: Map<String, String>,
    ): Response<ResponseBody>

    /**
     * Sends the map entries as named parts next to a single file part in one multipart request.
     */
    @Multipart
    @POST
    suspend fun upload(
        @Url path: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
    ): Response<ResponseBody>
}
