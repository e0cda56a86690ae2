/*
 * Builds each Retrofit service once, on first use, under a lock so concurrent callers share it:
 * api from retrofitClient, backendApi from retrofitClientBackend.
 */
package bravario.com.bravario.wangkai.api

import bravario.com.bravario.wangkai.request.RetrofitHelper

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

object ApiClient {
    @JvmStatic
    val api: CertificateApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { RetrofitHelper.retrofitClient.create(
        CertificateApi::class.java) }

    @JvmStatic
    val backendApi: BackendApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitHelper.retrofitClientBackend.create(BackendApi::class.java)
    }
}
