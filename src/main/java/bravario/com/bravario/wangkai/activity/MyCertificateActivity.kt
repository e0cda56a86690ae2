/*
 * Lists the current user's certificates and lets each row open a preview or save the image.
 * onCreate binds the views and attaches the lazily built adapter, which wraps the certificates
 * list itself. It then fetches the list for the user account and domain code. A non-empty result
 * is appended to that shared list and the adapter is told to refresh; an empty result only reveals
 * the empty view. A row's preview button starts CertificatePreviewActivity with that row's examid.
 * Its download button fetches and saves the same image directly, without showing it.
 */
package bravario.com.bravario.wangkai.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.mivetia.R
import bravario.com.bravario.activity.TitleBarActivity
import bravario.com.bravario.utils.BitmapHelper
import bravario.com.bravario.wangkai.api.ApiClient
import bravario.com.bravario.wangkai.bean.MyCertificateItemBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lib.app.base.adapter.MyCertificateAdapter
import lib.app.base.net.observer.BaseObserver
import app.state.AppState
import okhttp3.ResponseBody

class MyCertificateActivity:TitleBarActivity(),OnItemChildClickListener {
    /**
     * The adapter holds this exact list, so any change to it must be followed by a notify call on
     * the adapter to show up.
     */
    private var certificates = ArrayList<MyCertificateItemBean>()
    private var recyclerView: RecyclerView? = null
    private var emptyView:TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_my_certificate)
        setTitleText("我的证书")
        setLeftIcon(R.drawable.ic_back)
        initViews()
        recyclerView?.adapter = obtainAdapter()
        // Clearing before the request means the list only ever holds the latest response.
        certificates.clear()
        ApiClient.api.getMyCertificates(AppState.getUserAccount(),AppState.currentUser.data.domainCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseObserver<List<MyCertificateItemBean>>(){
                override fun onSuccess(t: List<MyCertificateItemBean>) {
                    // The empty view is only ever made visible here; nothing hides it again.
                    if (t.size==0){
                        emptyView?.visibility = View.VISIBLE
                    }else {
                        certificates.addAll(t)
                        obtainAdapter().notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Left empty because the fetch is done directly in onCreate.
     */
    override fun loadData() {

    }
    /**
     * Created on first access from onCreate. Later calls to obtainAdapter, such as the one in
     * onSuccess, return this same instance.
     */
    private val adapter:MyCertificateAdapter by lazy {
        MyCertificateAdapter(R.layout.adapter_my_certificate,certificates).apply {
            // Child clicks reach onItemChildClick only for view ids registered here.
            this@apply.addChildClickViewIds(R.id.preview,R.id.download)
            this@apply.setOnItemChildClickListener(this@MyCertificateActivity)
        }
    }
    private fun obtainAdapter():MyCertificateAdapter{
        return adapter
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.recycler_view)
        emptyView = findViewById(R.id.none)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when(view.id) {
            R.id.preview -> {
                val intent = Intent(this@MyCertificateActivity, CertificatePreviewActivity::class.java)
                // position indexes certificates directly, which matches the rows because the
                // adapter shows this same list.
                intent.putExtra("examId", certificates[position].examid)
                startActivity(intent)
                return
            }
            R.id.download -> {
                // Unlike the preview screen, no loading dialog is shown while this download runs.
                ApiClient.api.getCertificateImage(AppState.getUserAccount(), certificates[position].examid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<ResponseBody>() {
                        override fun onSuccess(t: ResponseBody) {
                            val bitmap = BitmapHelper.bytesToBitmap(t.bytes())
                            BitmapHelper.saveBitmap(this@MyCertificateActivity, bitmap)
                        }
                    })
            }
        }
    }
}
