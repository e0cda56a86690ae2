/*
 * Feeds a list widget with one image per URL taken from a delimited string, loading each image
 * through Glide.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.mivetia.R;

public class ImageGalleryAdapter extends BaseAdapter {

    private String[] imageUrls;
    private Context context;

    public ImageGalleryAdapter(Context context, String imagesUrl) {
        this.context = context;
        imageUrls = imagesUrl.split(";");
        // Splits on whichever delimiter gives more pieces, with ',' winning ties: "a;b,c" gives 2
        // pieces both ways, so it becomes "a;b" and "c".
        if (imagesUrl.split(";").length > imagesUrl.split(",").length) {
            imageUrls = imagesUrl.split(";");
        } else {
            imageUrls = imagesUrl.split(",");
        }
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.message_list_item_image);
        Glide.with(context).load(imageUrls[position]).into(imageView);
        return view;
    }
}
