/*
 * Pages through a fixed list of prebuilt views, titled from a parallel list that must be at least
 * as long. instantiateItem adds the page's view to the container and returns that view as the page
 * key. isViewFromObject matches a page by identity, and destroyItem removes the view.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TabPagerAdapter extends PagerAdapter {


    private List<View> pages;
    private List<String> titles;

    public TabPagerAdapter(List<View> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
