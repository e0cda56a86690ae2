/*
 * Shows a news message list in a RecyclerView with five row layouts: single picture, text only, up
 * to three pictures, video and ad. getItemViewType picks the layout from each message's newsType
 * and image fields, and onCreateViewHolder builds the matching holder. onBindViewHolder fills that
 * holder, colouring titles by read state and theme and formatting the time as timeFormat selects.
 * Messages enter only through setMessages, which copies them into the adapter's own list. Taps
 * reach an OnItemClickListener, which must be set before any holder is created.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.mivetia.R;

import app.util.ThemeUtil;
import app.util.TimeUtils;

import bravario.com.bravario.mode.MessageListMode;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter {

    /**
     * View type ids: getItemViewType returns only these five, and onCreateViewHolder maps each to
     * one layout.
     */
    private static final int TYPE_PIC = 0;
    private static final int TYPE_NOPIC = 1;
    private static final int TYPE_3PIC = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int TYPE_AD = 4;
    private Context context;
    /**
     * The adapter's own list. setMessages replaces its contents, so later changes to the caller's
     * list do not reach the rows, although the message objects themselves are shared.
     */
    private List<MessageListMode> messages = new ArrayList<>();
    /**
     * A value of 0 shows times through getRelativeTimeLabel; any other value uses
     * getRelativeDayLabel.
     */
    private int timeFormat;
    /**
     * Read only when a holder is constructed, so holders built while it is null never get a click
     * handler.
     */
    private OnItemClickListener itemClickListener;

    public MessageListAdapter(Context context, int timeFormat) {
        this.context = context;
        this.timeFormat = timeFormat;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so newsType decides before any image field: 5 gives an ad row
        // and 2 a video row even when pictures are present.
        if (messages.get(position).newsType == 5) {
            return TYPE_AD;
        }
        if (messages.get(position).newsType == 2) {
            return TYPE_VIDEO;
        }
        // A non-empty jpgPath alone makes a single-picture row, whatever newsJpg holds.
        if (!TextUtils.isEmpty(messages.get(position).jpgPath)) {
            return TYPE_PIC;
        }
        // newsJpg must be non-null here. "a.jpg;b.jpg" splits into 2 pieces and gives TYPE_3PIC.
        // "" splits into one empty piece, passes both length tests and trims to "", giving
        // TYPE_NOPIC.
        if (messages.get(position).newsJpg.split(";").length <= 1 && messages.get(position).newsJpg
                .split(",")
                .length <= 1) {
            if (messages.get(position).newsJpg.trim().equals("")) {
                return TYPE_NOPIC;
            }
            return TYPE_PIC;
        }
        return TYPE_3PIC;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageListMode mode = messages.get(position);
        // The type is recomputed from the message, so each cast below matches the holder that
        // onCreateViewHolder built for the same type.
        switch (getItemViewType(position)) {
            case TYPE_PIC:
                PicViewHolder picViewHolder = (PicViewHolder) holder;
                // jpgPath takes priority over newsJpg, in the same order getItemViewType uses to
                // choose this layout.
                if (!TextUtils.isEmpty(mode.jpgPath)) {
                    Glide.with(context)
                            .load(mode.jpgPath)
                            .into(picViewHolder.imageView);
                } else {
                    Glide.with(context)
                            .load(mode.newsJpg)
                            .into(picViewHolder.imageView);
                }
                picViewHolder.contentView.setText("•  " + mode.newsTitle);
                // Unread titles use the theme's normal text colour; read titles use text_gree in
                // both themes.
                if (!mode.isRead) {
                    if (ThemeUtil.getTheme(context) == R.style.AppTheme_Dark) {
                        picViewHolder.contentView.setTextColor(context.getResources()
                                .getColor(R.color.dark_list_item_text));
                    } else {
                        picViewHolder.contentView.setTextColor(context.getResources()
                                .getColor(R.color.text_black));
                    }
                } else {
                    if (ThemeUtil.getTheme(context) == R.style.AppTheme_Dark) {
                        picViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_gree));
                    } else {
                        picViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_gree));
                    }
                }
                if (timeFormat == 0) {
                    picViewHolder.timeView.setText(TimeUtils.getRelativeTimeLabel(mode.updateTime));
                } else {
                    picViewHolder.timeView.setText(TimeUtils.getRelativeDayLabel(mode.updateTime));
                }

                break;
            case TYPE_NOPIC:
                NoPicViewHolder noPicViewHolder = (NoPicViewHolder) holder;
                if (!TextUtils.isEmpty(mode.newsContent)) {
                    // The replacement is written back into the message, so later binds see
                    // already-converted text. "&frasl;" becomes a single backslash, since "\\\\"
                    // in source is an escaped backslash in the regex replacement.
                    mode.newsContent = mode.newsContent.replaceAll("&quot;", "\"")
                            .replaceAll("&frasl;","\\\\");
                    noPicViewHolder.contentView
                            .setText(mode.newsContent.trim());
                } else {
                    // An empty content clears the text so that a recycled row does not keep older
                    // body text.
                    noPicViewHolder.contentView.setText("");
                }
                // In this layout the title and the body both take the read-state colours below.
                noPicViewHolder.titleView.setText("•  " + mode.newsTitle);
                if (!mode.isRead) {
                    if (ThemeUtil.getTheme(context) == R.style.AppTheme_Dark) {
                        noPicViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.dark_list_item_text));
                        noPicViewHolder.titleView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.dark_list_item_text));
                    } else {
                        noPicViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_black));
                        noPicViewHolder.titleView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_black));
                    }
                } else {
                    if (ThemeUtil.getTheme(context) == R.style.AppTheme_Dark) {
                        noPicViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_gree));
                        noPicViewHolder.titleView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_gree));
                    } else {
                        noPicViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_gree));
                        noPicViewHolder.titleView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_gree));
                    }
                }
                if (timeFormat == 0) {
                    noPicViewHolder.timeView.setText(TimeUtils.getRelativeTimeLabel(mode.updateTime));
                } else {
                    noPicViewHolder.timeView.setText(TimeUtils.getRelativeDayLabel(mode.updateTime));
                }
                break;
            case TYPE_3PIC:
                ThreePicViewHolder threePicViewHolder = (ThreePicViewHolder) holder;
                String[] urls;

                // Uses whichever delimiter gives more pieces, with ',' winning ties: "a;b;c,d"
                // gives 3 pieces on ';' and 2 on ',', so the URLs are "a", "b" and "c,d".
                if (mode.newsJpg.split(";").length > mode.newsJpg.split(",").length) {
                    urls = mode.newsJpg.split(";");
                } else {
                    urls = mode.newsJpg.split(",");
                }

                // Fills the three slots in order and hides slots beyond the URL count, so a
                // recycled row does not show pictures from a longer list; a fourth URL or more is
                // ignored.
                for (int i = 0; i < 3; i++) {
                    if (urls.length > i) {
                        threePicViewHolder.imageViews[i].setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(urls[i])
                                .into(threePicViewHolder.imageViews[i]);
                    } else {
                        threePicViewHolder.imageViews[i].setVisibility(View.GONE);
                    }
                }

                threePicViewHolder.contentView.setText("•  " + mode.newsTitle);
                if (!mode.isRead) {
                    if (ThemeUtil.getTheme(context) == R.style.AppTheme_Dark) {
                        threePicViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.dark_list_item_text));
                    } else {
                        threePicViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_black));
                    }
                } else {
                    if (ThemeUtil.getTheme(context) == R.style.AppTheme_Dark) {
                        threePicViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_gree));
                    } else {
                        threePicViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_gree));
                    }
                }
                if (timeFormat == 0) {
                    threePicViewHolder.timeView.setText(TimeUtils.getRelativeTimeLabel(mode.updateTime));
                } else {
                    threePicViewHolder.timeView.setText(TimeUtils.getRelativeDayLabel(mode.updateTime));
                }
                break;
            case TYPE_VIDEO:
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                // Video thumbnails come from jpgPath when it is set, otherwise from imgPath;
                // newsJpg is not used.
                if (!TextUtils.isEmpty(mode.jpgPath)) {
                    Glide.with(context)
                            .load(mode.jpgPath)
                            .into(videoViewHolder.imageView);
                } else {
                    Glide.with(context)
                            .load(mode.imgPath)
                            .into(videoViewHolder.imageView);
                }
                videoViewHolder.contentView.setText("•  " + mode.newsTitle);
                if (!mode.isRead) {
                    if (ThemeUtil.getTheme(context) == R.style.AppTheme_Dark) {
                        videoViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.dark_list_item_text));
                    } else {
                        videoViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_black));
                    }
                } else {
                    if (ThemeUtil.getTheme(context) == R.style.AppTheme_Dark) {
                        videoViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_gree));
                    } else {
                        videoViewHolder.contentView
                                .setTextColor(context.getResources()
                                        .getColor(R.color.text_gree));
                    }
                }
                if (timeFormat == 0) {
                    videoViewHolder.timeView.setText(TimeUtils.getRelativeTimeLabel(mode.updateTime));
                } else {
                    videoViewHolder.timeView.setText(TimeUtils.getRelativeDayLabel(mode.updateTime));
                }
                break;
            case TYPE_AD:
                // Ads load imgPath, show the title without the bullet prefix and always use the
                // unread colour, whatever isRead holds.
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                Glide.with(context)
                        .load(mode.imgPath)
                        .into(adViewHolder.imageView);
                adViewHolder.contentView.setText(mode.newsTitle);
                if (ThemeUtil.getTheme(context) == R.style.AppTheme_Dark) {
                    adViewHolder.contentView.setTextColor(context.getResources()
                            .getColor(R.color.dark_list_item_text));
                } else {
                    adViewHolder.contentView.setTextColor(context.getResources()
                            .getColor(R.color.text_black));
                }
                break;

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_ parameters on each item layout's root are
        // not applied.
        if (viewType == TYPE_PIC) {
            return new PicViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_message_pic, null));
        } else if (viewType == TYPE_NOPIC) {
            return new NoPicViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_message_nopic, null));
        } else if (viewType == TYPE_3PIC) {
            return new ThreePicViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_message_3pic, null));
        } else if (viewType == TYPE_VIDEO) {
            return new VideoViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_message_video, null));
        } else if (viewType == TYPE_AD) {
            return new AdViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.ad_layout, null));
        }
        // Reached only for a view type outside the five constants, which getItemViewType does not
        // produce.
        return null;
    }

    /**
     * Clears and refills the adapter's list, then redraws every row. The argument must be a
     * different list object from the adapter's own, which the click listener receives; otherwise
     * clearing first would empty it.
     */
    public void setMessages(List<MessageListMode> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    /**
     * Does not refresh rows; the new format appears as rows are next bound.
     */
    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * Must be called before the list creates its holders, because each holder attaches a click
     * handler only if a listener is already set.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Picture row: title, time and one image. A click reports the holder's current position and
     * the adapter's whole internal list.
     */
    private class PicViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView contentView;
        public ImageView imageView;

        public PicViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.message_pic_content);
            timeView = (TextView) itemView.findViewById(R.id.message_pic_time);
            imageView = (ImageView) itemView.findViewById(R.id.message_pic_imageview);
            if (itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener
                                .onItemClick(v, getPosition(), messages);
                    }
                });
            }
        }
    }

    /**
     * Text row: titleView is read from message_nopic_content and contentView from content; the
     * bind code writes the bulleted title to titleView and the body to contentView.
     */
    private class NoPicViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView titleView;
        public TextView contentView;

        public NoPicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.message_nopic_content);
            timeView = (TextView) itemView.findViewById(R.id.message_nopic_time);
            contentView = (TextView) itemView.findViewById(R.id.content);
            if (itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener
                                .onItemClick(v, getPosition(), messages);
                    }
                });
            }
        }
    }

    /**
     * Three-picture row; imageViews holds the slots in display order, indexed 0 to 2 by the bind
     * loop.
     */
    private class ThreePicViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView contentView;
        public ImageView[] imageViews = new ImageView[3];

        public ThreePicViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.message_pic3_content);
            timeView = (TextView) itemView.findViewById(R.id.message_pic3_time);
            imageViews[0] = (ImageView) itemView.findViewById(R.id.message_3pic_imageview1);
            imageViews[1] = (ImageView) itemView.findViewById(R.id.message_3pic_imageview2);
            imageViews[2] = (ImageView) itemView.findViewById(R.id.message_3pic_imageview3);
            if (itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener
                                .onItemClick(v, getPosition(), messages);
                    }
                });
            }
        }
    }

    /**
     * Video row: one thumbnail, a title and a time, with the same click wiring as the picture row.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView contentView;
        public ImageView imageView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.message_video_content);
            timeView = (TextView) itemView.findViewById(R.id.message_video_time);
            imageView = (ImageView) itemView.findViewById(R.id.message_video_image);
            if (itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener
                                .onItemClick(v, getPosition(), messages);
                    }
                });
            }
        }
    }

    /**
     * Ad row with no time view, so the TYPE_AD bind sets only the image and the title.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView contentView;

        public AdViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.message_content);
            imageView = (ImageView) itemView.findViewById(R.id.ad_image);
            if (itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener
                                .onItemClick(v, getPosition(), messages);
                    }
                });
            }
        }
    }

    /**
     * Receives the clicked row view, its adapter position at click time and the adapter's own
     * message list, so the message can be looked up by that position. Changes made to that list
     * bypass notifyDataSetChanged.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, List<MessageListMode> messages);
    }
}
