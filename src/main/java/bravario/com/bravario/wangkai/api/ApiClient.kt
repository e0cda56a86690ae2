package bravario.com.bravario.wangkai.api

import bravario.com.bravario.wangkai.request.RetrofitHelper

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

object ApiClient {
    @JvmStatic
    val api: CertificateApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { RetrofitHelper.getRetrofitClient().create(
        CertificateApi::class.java) }

    @JvmStatic
    val backendApi: BackendApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitHelper.getRetrofitClientBackend().create(BackendApi::class.java)
    }
}
