/*
 * Builds the program's HTTP stack as lazily created singletons: one shared OkHttpClient and two
 * Retrofit instances that differ only in base URL. Both Retrofit instances parse with Gson, return
 * RxJava2 types, and reuse the same client, so its timeouts apply to both. Each value is built
 * once, on first access, under a lock, and reading either Retrofit property first forces the
 * client to be built.
 */
package bravario.com.bravario.wangkai.request

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    @JvmStatic
    val okHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // Level NONE makes the interceptor log nothing; raise the level to see request and
        // response output.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        // Only connect and read timeouts are set; the write timeout keeps OkHttp's default.
        OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .build()
    }

    @JvmStatic
    val retrofitClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Retrofit.Builder()
                .baseUrl("https://mobile.app-service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
    }

    @JvmStatic
    val retrofitClientBackend by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Same setup as retrofitClient but for the second host.
        Retrofit.Builder()
                .baseUrl("https://apps.app-service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
    }

}
