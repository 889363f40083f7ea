/*
 * Builds the Retrofit instance for the backend once and returns that cached instance on later
 * calls. Requests go through an OkHttp client with 60-second timeouts, header-level logging and an
 * interceptor that adds JSON, platform and language headers to each request. The client points at
 * Urls.ENDPOINT and decodes replies with Gson.
 */
package com.share.network

import com.share.app.AppController
import com.share.preferences.LanguagePrefManager
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetroWeb {

    /**
     * Null until the first getClient call. Once set it is never cleared, so each later call
     * returns this same instance.
     */
    private var retrofit: Retrofit? = null

    fun getClient(): Retrofit {
            if (retrofit == null) {
                // Created once and captured by the interceptor below, so it stays in use for every
                // request this client sends.
                val languagePrefManager = LanguagePrefManager(AppController.mContext)

                val loggingInterceptor = HttpLoggingInterceptor()
                // Request lines and headers only, so form bodies (passwords) stay out of the logs; the
                // auth token is redacted too
                loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
                loggingInterceptor.redactHeader("Authorization")

                val okHttpClient = OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor { chain ->
                        val request =
                            chain.request().newBuilder().addHeader("Accept", "application/json")
                                .addHeader("Content-Type", "application/json").addHeader("os", "android")
                                .addHeader("lang", languagePrefManager.appLanguage!!)
                                .build()
                        // Interceptors run in the order they are added, so this one runs after the
                        // logging interceptor and the headers it adds do not appear in the logged
                        // request. appLanguage is read again for each request, and a null value
                        // throws here.
                        chain.proceed(request)
                    }
                    .build()
                // Base URL, client and converter are fixed at this build; changing any of them
                // later has no effect on the cached instance.
                retrofit = Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(Urls.ENDPOINT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit!!
        }


}
