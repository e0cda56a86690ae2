/*
 * Binds ranking users to a RecyclerView row layout. Each row shows the user's name, an avatar
 * loaded with Glide from imageUrl, the point score, and the rank as either a medal image or text.
 * replaceAll swaps the contents of the list in place and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.mivetia.R;

import bravario.com.bravario.mode.RankUserMode;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds the list passed to the constructor rather than a copy, so replaceAll also changes that
     * caller-owned list.
     */
    private List<RankUserMode.userAcount> users;

    public RankAdapter(Context context, List<RankUserMode.userAcount> list) {
        this.context = context;
        this.users = list;
    }

    public void replaceAll(List<RankUserMode.userAcount> list) {
        // Clear then addAll keeps the same list object, and notifyDataSetChanged then rebinds
        // every row.
        this.users.clear();
        this.users.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    private class RankViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private ImageView rankImage;
        private TextView rankText;
        private TextView scoreView;

        public RankViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.rank_item_name);
            this.avatarView = (ImageView) view.findViewById(R.id.rank_item_img);
            this.scoreView = (TextView) view.findViewById(R.id.rank_item_point);
            this.rankImage = (ImageView) view.findViewById(R.id.rank_item_rankimg);
            this.rankText = (TextView) view.findViewById(R.id.rank_item_ranktv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RankUserMode.userAcount user = this.users.get(i);
        ((RankViewHolder) viewHolder).nameView.setText(user.userName);
        // The avatar load is started on every bind, so a recycled row gets the current user's
        // image.
        Glide.with(this.context).load(user.imageUrl).into(((RankViewHolder) viewHolder).avatarView);
        ((RankViewHolder) viewHolder).scoreView.setText(user.pointScore + "");
        // Ranks 1 to 3 show a medal image; any other rank, including 0 or a negative value, shows
        // the number as text.
        // Both views get their visibility set on every bind because holders are recycled.
        if (user.ranking == 1) {
            ((RankViewHolder) viewHolder).rankText.setVisibility(View.GONE);
            ((RankViewHolder) viewHolder).rankImage.setVisibility(View.VISIBLE);
            ((RankViewHolder) viewHolder).rankImage.setImageResource(R.mipmap.rank1);
        } else if (user.ranking == 2) {
            ((RankViewHolder) viewHolder).rankText.setVisibility(View.GONE);
            ((RankViewHolder) viewHolder).rankImage.setVisibility(View.VISIBLE);
            ((RankViewHolder) viewHolder).rankImage.setImageResource(R.mipmap.rank2);
        } else if (user.ranking == 3) {
            ((RankViewHolder) viewHolder).rankText.setVisibility(View.GONE);
            ((RankViewHolder) viewHolder).rankImage.setVisibility(View.VISIBLE);
            ((RankViewHolder) viewHolder).rankImage.setImageResource(R.mipmap.rank3);
        } else {
            ((RankViewHolder) viewHolder).rankText.setVisibility(View.VISIBLE);
            ((RankViewHolder) viewHolder).rankImage.setVisibility(View.GONE);
            ((RankViewHolder) viewHolder).rankText.setText(user.ranking + "");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RankViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_rank, null));
    }
}
