/*
 * Rewrites 401 and 403 responses. The original body is replaced by a JSON ErrorBody with a login
 * message, keeping the original content type, and a SignOutEvent is posted on the default
 * EventBus. Other responses pass through unchanged, and a null chain yields null.
 */
package com.flutterwave.ravemerchantapp

import android.util.Log
import com.flutterwave.ravemerchantapp.events.SignOutEvent
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import java.net.HttpURLConnection

class ExpiredTokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response? {
        chain?.run {
            val request = request()
            val response = proceed(request)
            Log.d("url", request.url().encodedPath())
            if (listOf(
                    HttpURLConnection.HTTP_FORBIDDEN,
                    HttpURLConnection.HTTP_UNAUTHORIZED
                ).contains(response.code())
            ) {
                Log.d("interceptor_log", "token expired")
                val contentType = response.body()?.contentType()
                // Closes the original body before it is swapped out, so its underlying connection
                // resources are released.
                response.body()?.close()
                val body = ResponseBody.create(contentType, Gson().toJson(ErrorBody("You need to log in to continue")))
                EventBus.getDefault().post(SignOutEvent())
                return response.newBuilder()
                    .body(body)
                    .build()
            }
            return response
        }
        return null
    }
}
