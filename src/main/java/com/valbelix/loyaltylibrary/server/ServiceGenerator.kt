package com.valbelix.loyaltylibrary.server

import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services: Gson over OkHttp, with HTTP Basic auth when credentials are given.
 * The system property "remap.server" (e.g. http://127.0.0.1:8080) sends every request to that
 * server instead of the host and port written in the URLs.
 */
object ServiceGenerator {

    fun <S> createService(serviceClass: Class<S>, baseUrl: String, username: String?, password: String?): S {
        val client = OkHttpClient.Builder()
        if (username != null && password != null) {
            val credentials = Credentials.basic(username, password)
            client.addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build())
            }
        }
        val server = System.getProperty("remap.server")?.let { HttpUrl.get(it) }
        if (server != null) {
            client.addInterceptor { chain ->
                val url = chain.request().url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(serviceClass)
    }
}
