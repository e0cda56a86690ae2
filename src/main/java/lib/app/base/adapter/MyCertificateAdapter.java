/*
 * Quick-adapter rows for certificates. convert fills six text views of the given row layout with
 * the certificate name, exam name, begin time, score, level and user name.
 */
package lib.app.base.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mivetia.R;

import bravario.com.bravario.wangkai.bean.MyCertificateItemBean;

import java.util.List;

/**
 * One row per certificate; preview and download are child-click views set up by the screen.
 */
public class MyCertificateAdapter extends BaseQuickAdapter<MyCertificateItemBean, BaseViewHolder> {

    public MyCertificateAdapter(int layoutResId, List<MyCertificateItemBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MyCertificateItemBean item) {
        // Each row is fully rewritten on bind, so recycled rows show no text from another
        // certificate.
        holder.setText(R.id.diplomaName, item.getDiplomaName())
                .setText(R.id.examName, item.getExamName())
                .setText(R.id.examBeginTime, item.getExamBeginTime())
                .setText(R.id.examResultScore, item.getExamResultScore())
                .setText(R.id.levelName, item.getLevelName())
                .setText(R.id.userName, item.getUserName());
    }
}
