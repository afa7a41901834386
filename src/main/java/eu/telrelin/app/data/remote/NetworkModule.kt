/*
 * Builds, on first use, the single Retrofit client for the shop's API, with kotlinx JSON
 * conversion.
 */
package eu.telrelin.app.data.remote

import eu.telrelin.app.Constants
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object NetworkModule {
    /**
     * The system property telrelin.baseUrl, when set, replaces Constants.BASE_URL (the stand-in
     * shop on this machine).
     */
    val apiService: TelrelinApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("telrelin.baseUrl", Constants.BASE_URL) + "/")
            .addConverterFactory(Json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(TelrelinApiService::class.java)
    }
}
