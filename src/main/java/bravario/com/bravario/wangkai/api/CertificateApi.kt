package bravario.com.bravario.wangkai.api

import bravario.com.bravario.wangkai.bean.MessageBean
import bravario.com.bravario.wangkai.bean.MyCertificateItemBean
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Calls on https://mobile.app-service.example (RetrofitHelper.retrofitClient).
 */
interface CertificateApi {

    /**
     * 修改密码 (strong password); same service as the Volley password change, plus the new level.
     */
    @GET("bss/service/userService!doUpdatePasswd.do")
    fun changePassword(
        @Query("userAccount") userAccount: String,
        @Query("oldPassword") oldPassword: String,
        @Query("userPassword") newPassword: String,
        @Query("passwordLevel") passwordLevel: Int
    ): Observable<MessageBean>

    /**
     * 我的证书: a bare JSON array.
     */
    @GET("ess/service/certificateService!getMyCertificates.do")
    fun getMyCertificates(
        @Query("userAccount") userAccount: String,
        @Query("domainCode") domainCode: String
    ): Observable<List<MyCertificateItemBean>>

    /**
     * The certificate picture of one exam, as image bytes.
     */
    @Streaming
    @GET("ess/service/certificateService!getCertificateImage.do")
    fun getCertificateImage(
        @Query("userAccount") userAccount: String,
        @Query("examId") examId: String
    ): Observable<ResponseBody>

    /**
     * Questions by full URL (ess/service/getexerinfo): a JSON array of JSON-encoded strings.
     */
    @GET
    fun getExerInfo(@Url url: String): Observable<List<String>>
}
