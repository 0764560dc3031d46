/*
 * Shows a swipeable set of intro pages with a row of indicator dots, and tells a listener once
 * when the user is done. The constructor reads the page count and indicator drawables from
 * attributes and builds one dot per page. initPageWithLayouts or initPageWithPics must then supply
 * exactly that many pages, or it throws. As pages change, onPageSelected moves the selected dot.
 * Dragging on the last page, or tapping the last picture page, calls finishGuide, which notifies
 * the listener at most once.
 */
package com.taldedex.mobile.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.adapter.PagerListAdapter;

import java.util.ArrayList;

public class GuideView extends RelativeLayout implements OnPageChangeListener
{
    private View[] indicators;
    private ViewPager viewPager;
    /**
     * Index of the selected dot, kept in step with the pager by onPageSelected.
     */
    private int currentPage;
    private int pageCount;
    /**
     * Last scroll state of the pager, read by onPageScrolled to tell a drag from other scrolling.
     */
    private int scrollState;
    /**
     * Once true it is never reset, so a listener set after that is not called.
     */
    private boolean finished = false;
    private OnGuideListener listener = null;
    private Context context;

    public GuideView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        currentPage = 0;
        TypedArray arrays = context.obtainStyledAttributes(attrs, R.styleable.GuideView);
        pageCount = arrays.getInt(R.styleable.GuideView_pageCount, 0);
        // Both defaults are 5 pixels, since getDimensionPixelSize uses its default unscaled.
        int marginBottom = arrays.getDimensionPixelSize(R.styleable.GuideView_indicatorMarginBottom, 5);
        int padding = arrays.getDimensionPixelSize(R.styleable.GuideView_indicatorPadding, 5);
        Drawable selectedDrawable = arrays.getDrawable(R.styleable.GuideView_indicatorSelected);
        Drawable normalDrawable = arrays.getDrawable(R.styleable.GuideView_indicatorNormal);
        arrays.recycle();

        this.context = context;
        // Inflating with this view as root adds the layout's views as children of this view and
        // returns this view.
        RelativeLayout layout = (RelativeLayout) inflate(context, R.layout.guideview_layout, this);
        viewPager = (ViewPager) layout.findViewById(R.id.guidePage);
        LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.guideIndicator);

        LayoutParams params = (LayoutParams) linearLayout.getLayoutParams();
        // Lifts the indicator row off the bottom edge by the configured margin.
        params.setMargins(0, 0, 0, marginBottom);
        setupIndicators(context, linearLayout, padding, selectedDrawable, normalDrawable);
    }

    final void finishGuide()
    {
        // Guards the check and set so the listener fires once. If no listener is set, the guide
        // still counts as finished.
        synchronized (this)
        {
            if (!finished)
            {
                if (this.listener != null)
                {
                    this.listener.onGuideFinished();
                }
                finished = true;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setupIndicators(Context context, LinearLayout layout, int padding, Drawable selectedDrawable, Drawable normalDrawable)
    {
        // With pageCount 0 the array is empty and no dot is selected.
        indicators = new View[pageCount];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < pageCount; i++)
        {
            ImageView imageview = new ImageView(context);
            imageview.setLayoutParams(lp);
            imageview.setPadding(padding, padding, padding, padding);
            // Each dot gets its own state list over the shared selected and normal drawables, so
            // setSelected switches its image.
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
            sld.addState(new int[] { -android.R.attr.state_selected }, normalDrawable);
            imageview.setImageDrawable(sld);
            imageview.setSelected(false);
            layout.addView(imageview);
            indicators[i] = imageview;
        }
        if (pageCount > 0)
        {
            indicators[currentPage].setSelected(true);
        }
    }

    public void initPageWithLayouts(int[] layouts)
    {
        if (layouts.length == pageCount)
        {
            ArrayList<View> list = new ArrayList<View>();
            for (int i = 0; i < layouts.length; i++)
            {
                // With a null root, the layout parameters on each page's top element are not
                // applied.
                View view = inflate(context, layouts[i], null);
                list.add(view);
            }
            PagerListAdapter adapter = new PagerListAdapter(list);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(this);
        }
        else
        {
            throw new RuntimeException("The number of page is not equal to the number of indicator.");
        }
    }

    public void initPageWithPics(int[] pics)
    {
        if (pics.length == pageCount)
        {
            ArrayList<View> list = new ArrayList<View>();
            // Each picture page fills the pager, with the picture as its background.
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            for (int i = 0; i < pics.length; i++)
            {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(lp);
                linearLayout.setBackgroundResource(pics[i]);
                list.add(linearLayout);
                // Only the last picture page finishes the guide on a tap; pages built from layouts
                // get no such click.
                if (i == pics.length - 1)
                {
                    linearLayout.setOnClickListener(new OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            finishGuide();
                        }
                    });
                }
            }
            PagerListAdapter adapter = new PagerListAdapter(list);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(this);
        }
        else
        {
            throw new RuntimeException("The number of page is not equal to the number of indicator.");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // A ViewPager cannot move past its last page, so a drag there keeps the offset at 0
        // pixels, which is taken as a swipe beyond the end. With 3 pages, position must be 2.
        if (position == pageCount - 1 && scrollState == ViewPager.SCROLL_STATE_DRAGGING && positionOffsetPixels == 0)
        {
            this.finishGuide();
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // Selects the new dot, clears the old one, then records the new page.
        indicators[position].setSelected(true);
        indicators[currentPage].setSelected(false);
        currentPage = position;
    }

    public void setOnGuideListener(OnGuideListener listener)
    {
        // Replaces any earlier listener; null stops notifications.
        this.listener = listener;
    }

    public interface OnGuideListener
    {
        public void onGuideFinished();
    }
}
