package app.core.shared.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivetia.R;

/**
 * Loads a local path or an URL into an ImageView with Glide; the default avatar shows until it
 * is ready.
 */
public class ImageLoader {

    public static void load(Context context, String pathOrUrl, ImageView imageView) {
        Glide.with(context)
                .load(pathOrUrl)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(imageView);
    }
}
