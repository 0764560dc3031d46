/*
 * Draws a vertical strip of index letters, # then A to Z, optionally topped by a header icon row,
 * and scrolls a ListView to the section under the finger. setListView binds the list, finds its
 * SectionIndexer and decides whether the header row exists. onTouchEvent turns the touch height
 * into a row, marks it selected and moves the list. onDraw paints the rows once and then reuses
 * the view's drawing cache until a touch clears it. Rows split the measured height evenly, and
 * itemHeight, set while drawing, is also what touches are measured against.
 */
package com.taldedex.mobile.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.ConversionUtils;

/**
 * 字母索引导航栏
 */
public class AlphaSideBar extends View
{
    private static final char[] letters = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z' };
    private int textColor;
    private float textSize;
    private Paint paint;
    private Paint.FontMetrics fontMetrics;
    private SectionIndexer sectionIndexer = null;
    private Bitmap selectedIcon = null;
    private Bitmap headerIcon = null;
    /**
     * Row index counting the header row; -1 means no row is selected.
     */
    private int selectedIndex = -1;
    private boolean hasHeader = false;
    /**
     * Rows on screen: the 27 default letters, plus one once setListView enables the header.
     */
    private int sectionCount = letters.length;
    /**
     * Bitmap of the last full draw; while it is set, onDraw just copies it.
     */
    private Bitmap drawingCache = null;
    private int selectedColor;
    private float viewWidth;
    private float itemHeight;
    private ListView listView;

    public AlphaSideBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray arrays = context.obtainStyledAttributes(attrs, R.styleable.AlphaSideBar);
        this.textColor = arrays.getColor(R.styleable.AlphaSideBar_letterColor, Color.GRAY);
        // A size from the layout is already in pixels; the default is 12 sp.
        this.textSize = arrays.getDimension(R.styleable.AlphaSideBar_letterSize, 12 * context.getResources().getDisplayMetrics().scaledDensity);
        this.selectedColor = arrays.getColor(R.styleable.AlphaSideBar_selectedColor, Color.WHITE);
        int iconId = arrays.getResourceId(R.styleable.AlphaSideBar_selectedIcon, 0);
        if (iconId > 0)
        {
            selectedIcon = BitmapFactory.decodeResource(getResources(), iconId);
        }
        iconId = arrays.getResourceId(R.styleable.AlphaSideBar_headerIcon, 0);
        if (iconId > 0)
        {
            headerIcon = BitmapFactory.decodeResource(getResources(), iconId);
        }
        arrays.recycle();
        this.paint = new Paint();
        this.paint.setTextSize(textSize);
        this.fontMetrics = paint.getFontMetrics();

        // Lets onDraw capture its own output with getDrawingCache for reuse.
        this.setDrawingCacheEnabled(true);
    }

    /**
     * Hook for subclasses. index counts the header row, so with a header, '#' has index 1.
     */
    protected int getColorForIndex(int index)
    {
        return this.textColor;
    }

    protected char[] getLetters()
    {
        return letters;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (drawingCache != null && !drawingCache.isRecycled())
        {
            canvas.drawBitmap(drawingCache, 0, 0, null);
        }
        else
        {
            viewWidth = getMeasuredWidth();
            float centerX = (viewWidth / 2);
            // For example, a strip 540 px tall with 27 rows has rows 20 px high.
            itemHeight = (float) getMeasuredHeight() / sectionCount;
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            int index = 0;
            if (hasHeader)
            {
                canvas.drawBitmap(headerIcon, (viewWidth - headerIcon.getWidth()) / 2, (itemHeight - headerIcon.getHeight()) / 2, null);
                index++;
            }

            char[] letters = getLetters();
            for (char letter : letters)
            {
                paint.setColor(getColorForIndex(index));
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);

                if (index == this.selectedIndex)
                {
                    paint.setColor(this.selectedColor);
                    paint.setFakeBoldText(true);

                    if (selectedIcon != null)
                    {
                        canvas.drawBitmap(selectedIcon, (viewWidth - selectedIcon.getWidth()) / 2, (itemHeight - selectedIcon.getHeight()) / 2 + index * itemHeight, paint);
                    }
                }
                // Centres the font box in its row. top is negative, so with a 20 px row, top -11
                // and bottom 3, the baseline sits 3 + 11 = 14 px into the row.
                canvas.drawText(String.valueOf(letter), centerX, (itemHeight - fontHeight) / 2 - fontMetrics.top + index * itemHeight, paint);
                // reset clears the colour and fake bold of a selected row, which is why each pass
                // sets size, alignment and antialiasing again.
                paint.reset();
                index++;
            }

            drawingCache = this.getDrawingCache();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Without a SectionIndexer, touches are consumed but ignored.
        if (sectionIndexer != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE))
        {
            // On 20 px rows, y 45 gives row 2: B without a header, A when row 0 is the header.
            // Touches beyond either end are clamped to the first or last row.
            int index = (int) (event.getY() / itemHeight);
            if (index >= sectionCount)
            {
                index = sectionCount - 1;
            }
            else if (index < 0)
            {
                index = 0;
            }

            this.selectedIndex = index;
            // The cache bitmap is the view's own: dropped, not recycled, so onDraw draws anew
            this.drawingCache = null;
            this.invalidate();

            if (this.hasHeader && index == 0)
            {
                listView.setSelection(0);
            }
            else
            {
                char[] letters = this.getLetters();
                // The letter's character code is passed as the section number, for example 'A' as
                // 65, so the indexer must number sections by character. A result of -1 leaves the
                // list where it is.
                int section = sectionIndexer.getPositionForSection(letters[this.hasHeader ? index - 1 : index]);
                if (section != -1)
                {
                    // Adds one to step over the list's header view when the header row is shown.
                    listView.setSelection(this.hasHeader ? section + 1 : section);
                }
            }
        }
        // Always consumes the event, so later move events keep arriving.
        return true;
    }

    /**
     * Call after the list has its adapter. A header row is added only when the adapter wraps
     * header views and a header icon is configured. The indexer is looked up on the wrapped
     * adapter and stays null when that adapter is not a SectionIndexer.
     */
    public void setListView(ListView listView)
    {
        this.listView = listView;
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
        {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            if (headerIcon != null)
            {
                this.hasHeader = true;
                sectionCount++;
            }
        }
        this.sectionIndexer = (SectionIndexer) ConversionUtils.castIfInstance(adapter, SectionIndexer.class);
    }
}
