package com.taldedex.mobile.foundation.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * List adapter that can be used as backend for the {@link android.support.v4.view.ViewPager} and
 * displays the built-in views in a sequence.
 *
 * @see android.support.v4.view.ViewPager ViewPager
 */
public final class PagerListAdapter extends PagerAdapter {
    private List pages;

    public PagerListAdapter(List pages) {
        this.pages = pages;
    }

    /**
     * The view stays in the list, so the page can be added again later.
     */
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) pages.get(position));
    }

    public final int getCount() {
        return pages != null ? pages.size() : 0;
    }

    /**
     * Added at child index 0. A view can have only one parent at a time.
     */
    public final Object instantiateItem(ViewGroup container, int position) {
        container.addView((View) pages.get(position), 0);
        // The page view is its own key, matching the identity check in isViewFromObject.
        return pages.get(position);
    }

    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
