/*
 * Shows a swipeable row of images in a ViewPager with a "current/total" page label. setImages
 * records the count, shows or hides the label and attaches a BannerAdapter built on the url list.
 * The caller's BannerListener loads each image into its ImageView and also hears page selections.
 * The adapter keeps the ImageViews that destroyItem removes and reuses them in instantiateItem.
 * setImages must run before any page change, since the page listener calls the stored
 * BannerListener.
 */
package bravario.com.bravario.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivetia.R;

import java.util.ArrayList;

public class ImageMultipleView extends LinearLayout {
    private ViewPager viewPager = null;
    private ImageView imageView = null;
    private int itemCount;

    private LinearLayout pageNumLayout;
    private TextView pageNumText;

    private BannerAdapter adapter;
    private Context context;
    private float density;
    private BannerListener listener;

    public ImageMultipleView(Context context) {
        this(context, null);
    }

    /**
     * 设置pager滑到指定item
     *
     * @param pos
     */
    public void setCurrentItem(int pos) {
        // When the page actually changes, the pager fires onPageSelected, which updates the label
        // and notifies the listener.
        viewPager.setCurrentItem(pos);
    }

    /**
     * 初始化广告数据
     *
     * @param urls
     * @param loader imageloader
     */
    public void setImages(ArrayList<String> urls, BannerListener loader) {
        itemCount = urls.size();
        // The label is made visible only for two or more images. With zero or one image it is
        // hidden. For 3 urls it starts at "1/3".
        if (itemCount > 1) {
            pageNumLayout.setVisibility(VISIBLE);
            pageNumText.setText("1" + "/" + itemCount);
        } else {
            pageNumLayout.setVisibility(GONE);
        }

        // 初始化适配器
        listener = loader;
        // instantiateItem calls the outer listener field, so that field is assigned before the
        // adapter is attached.
        adapter = new BannerAdapter(context, urls, loader);
        viewPager.setAdapter(adapter);
    }

    /**
     * 自定义提供给外部使用
     */
    public interface BannerListener {
        /**
         * Called from instantiateItem for every page shown, reused views included, so an
         * implementation must replace whatever image the view already holds.
         */
        void loadImage(String url, ImageView content);

        void onItemSelected(int pos);
    }

    /**
     * Inflates ad_cycle_view into this layout and looks up the pager and the page label; the
     * one-argument constructor delegates here.
     */
    public ImageMultipleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.ad_cycle_view, this);
        viewPager = (ViewPager) findViewById(R.id.adv_pager);
        pageNumLayout = (LinearLayout) findViewById(R.id.pagenum_ll);
        pageNumText = (TextView) findViewById(R.id.pagenum);


        // 监听页面切换，更新页码
        viewPager.setOnPageChangeListener(new PageChangeListener());

    }

    private final class PageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int status) {

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Positions are zero-based, so the second of five pages (pos 1) shows "2/5".
            pageNumText.setText((pos + 1) + "" + "/" + itemCount);
            listener.onItemSelected(pos);
        }

    }

    /**
     * Each page object is the ImageView itself, which is why isViewFromObject compares by
     * identity.
     */
    private class BannerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<ImageView> recycledViews;

        private ArrayList<String> urls = new ArrayList<String>();

        public BannerAdapter(Context context, ArrayList<String> urls, BannerListener loader) {
            this.context = context;
            this.urls = urls;
            recycledViews = new ArrayList<ImageView>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            container.removeView(view);

            // Removed views are kept in this list for instantiateItem to reuse.
            recycledViews.add(view);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 初始化每项的条目view
            ImageView newView = null;
            String url = urls.get(position);
            // Reuses the oldest recycled view when one exists; a new view gets FIT_XY, so the
            // image is stretched to the view's bounds.
            if (recycledViews.isEmpty()) {
                newView = new ImageView(context);
                newView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                newView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                newView = recycledViews.remove(0);
            }
            newView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // A recycled view still carries the previous page's tag, so the tag is reset here
            // before loadImage runs.
            newView.setTag(url);
            container.addView(newView);
            listener.loadImage(url, newView);
            return newView;
        }
    }

}
