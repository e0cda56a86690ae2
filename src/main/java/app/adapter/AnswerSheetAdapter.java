/*
 * Renders an answer sheet in which each row shows a question number and a right or wrong icon for
 * one JiaoJuanMode.DataBean result. The adapter keeps the result list and a context used to
 * inflate rows. During binding, divider and edge visibility are decided only by the 1-based
 * position and the list size, so list order sets the numbering.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import bravario.com.bravario.mode.JiaoJuanMode;

import java.util.List;

public class AnswerSheetAdapter extends RecyclerView.Adapter {
    private List<JiaoJuanMode.DataBean> items;
    private Context context;

    public AnswerSheetAdapter(List<JiaoJuanMode.DataBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AnswerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_examcj_details,null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AnswerViewHolder _holder = (AnswerViewHolder) holder;
        JiaoJuanMode.DataBean item = items.get(position);
        // Positions are zero-based, so the shown number is position + 1 and the first row reads
        // "1".
        _holder.number.setText((position + 1) + "");
        // The divider line shows after every 7th item and on the last item. For example, position
        // 6 shows "7" with a line, and in a 10-item list position 9 also gets one. Every other row
        // sets GONE explicitly, because holders are recycled.
        if ((position + 1) % 7 == 0) {
            _holder.line.setVisibility(View.VISIBLE);
        } else if ((position + 1) == items.size()) {
            _holder.line.setVisibility(View.VISIBLE);
        } else {
            _holder.line.setVisibility(View.GONE);
        }
            _holder.left.setVisibility(View.VISIBLE);
        // The right edge view shows only on every 11th item and on the last item, and is hidden
        // otherwise.
        if ((position + 1) % 11 != 0 && (position + 1) != items.size()) {
            _holder.right.setVisibility(View.GONE);
        } else {
            _holder.right.setVisibility(View.VISIBLE);
        }
        // A result of 0 shows the wrong icon; any other value counts as right.
        if (item.getResult() == 0){
            _holder.resultImage.setImageResource(R.mipmap.ic_wrong);
        }else {
            _holder.resultImage.setImageResource(R.mipmap.ic_right);
        }
    }

    private class AnswerViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView resultImage;
        private TextView number;
        private View line;
        private View left;
        private View right;
        public AnswerViewHolder(@NonNull View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.xuhaotv);
            line = view.findViewById(R.id.line);
            left = view.findViewById(R.id.left);
            right = view.findViewById(R.id.right);
            resultImage = (AppCompatImageView) view.findViewById(R.id.img);
        }
    }
}
