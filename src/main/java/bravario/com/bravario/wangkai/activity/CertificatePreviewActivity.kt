/*
 * Shows the certificate image for one exam. onCreate reads the exam id from the intent and binds
 * the image view before loadData runs, because the response callback writes into that view.
 * loadData fetches the image bytes for the current user account and that exam on an IO thread,
 * decodes them on the main thread and displays the bitmap. The decoded bitmap stays in a field so
 * the download click saves the same image without fetching it again; until the response arrives
 * that field is null.
 */
package bravario.com.bravario.wangkai.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.mivetia.R
import bravario.com.bravario.activity.TitleBarActivity
import bravario.com.bravario.utils.BitmapHelper
import bravario.com.bravario.wangkai.api.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lib.app.base.net.observer.BaseObserver
import app.state.AppState
import okhttp3.ResponseBody

class CertificatePreviewActivity:TitleBarActivity() {
    private var examId: String = ""
    private var imageView: ImageView? = null
    /**
     * Set only by the success callback, so a download click before loading finishes passes null to
     * saveBitmap.
     */
    private var bitmap: Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_certificate_preview)
        setTitleText("证书预览")
        setLeftIcon(R.drawable.ic_back)
        examId = intent.getStringExtra("examId").toString()
        findImageView()
        loadData()
    }
    private fun findImageView() {
        imageView = findViewById(R.id.image)
    }
    override fun loadData() {
        showLoadingDialog()
        ApiClient.api.getCertificateImage(AppState.getUserAccount(), examId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ResponseBody>() {
                override fun onSuccess(t: ResponseBody) {
                    dismissLoadingDialog()
                    // bytes() reads the whole response body into memory, and this runs on the main
                    // thread because observeOn comes before subscribe.
                    bitmap = BitmapHelper.bytesToBitmap(t.bytes())
                    imageView?.setImageBitmap(bitmap)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoadingDialog()
                }
            })
    }

    fun onClick(v: View?) {
        when (v?.id) {
            // The image is saved from the cached field, not downloaded again.
            R.id.download -> BitmapHelper.saveBitmap(this, bitmap)
        }
    }
}
