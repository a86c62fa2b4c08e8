package com.flutterwave.ravemerchantapp

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The API's base URL is the setting "merchant.api.url" (a system property); runs and tests point it at
 * the API stand-in on this machine.
 */
const val API_URL_SETTING = "merchant.api.url"
const val APP_ID = "1"

class NetworkRepo {

    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty(API_URL_SETTING, "http://localhost:8080/"))
            .client(OkHttpClient.Builder().addInterceptor(ExpiredTokenInterceptor()).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Awaits a call: a 2xx body comes back as success; an error body, or a failure to reach the
     * server, comes back as an error carrying its message.
     */
    suspend fun <T> call(request: () -> Deferred<Response<T>>): Resource<T> {
        return try {
            val response = request().await()
            if (response.isSuccessful) Resource.success(response.body())
            else Resource.error(Utils.toErrorBody(response.errorBody()?.string()).Message
                    ?: "An error occurred. Please try again", null)
        } catch (e: Exception) {
            Resource.error(e.message ?: "An error occurred. Please try again", null)
        }
    }
}
