/*
 * A button whose background is a state list built from up to four drawables given in layout
 * attributes. When it has no text, it measures to the normal drawable's minimum size.
 */
package com.taldedex.mobile.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.taldedex.mobile.R;

public class ImageButtonEx extends Button
{
    private int normalWidth = 0;
    private int normalHeight = 0;

    @SuppressWarnings("deprecation")
    public ImageButtonEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray arrays = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonEx);
        Drawable normal = arrays.getDrawable(R.styleable.ImageButtonEx_normalDrawable);
        Drawable pressed = arrays.getDrawable(R.styleable.ImageButtonEx_pressedDrawable);
        Drawable focused = arrays.getDrawable(R.styleable.ImageButtonEx_focusedDrawable);
        Drawable disabled = arrays.getDrawable(R.styleable.ImageButtonEx_disabledDrawable);

        if (normal != null)
        {
            normalWidth = normal.getMinimumWidth();
            normalHeight = normal.getMinimumHeight();
        }

        arrays.recycle();

        StateListDrawable sld = new StateListDrawable();
        // StateListDrawable uses the first matching row, so the order decides. Enabled and pressed
        // shows pressed, enabled and focused shows focused, and other enabled states show normal.
        // Disabled shows the disabled drawable when one is given; only without it does a disabled,
        // focused button reach the focused row. Anything else falls to normal.
        sld.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        sld.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
        sld.addState(new int[] { android.R.attr.state_enabled }, normal);
        if (disabled != null)
        {
            sld.addState(new int[] { -android.R.attr.state_enabled }, disabled);
        }
        sld.addState(new int[] { android.R.attr.state_focused }, focused);
        sld.addState(new int[] { }, normal);

        // Horizontal padding is saved first because setting a background can replace the padding
        // with the drawable's own. Vertical padding is then zeroed.
        int left = this.getPaddingLeft();
        int right = this.getPaddingRight();
        this.setBackgroundDrawable(sld);
        this.setPadding(left, 0, right, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heigthMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heigthMeasureSpec);
        // Without text, the size comes from the normal drawable. A 48 by 32 drawable under
        // wrap_content within 200 px measures 48 by 32, and an exact spec wins. With no normal
        // drawable, the requested size is 0.
        if (TextUtils.isEmpty(this.getText()))
        {
            int width = resolveSize(normalWidth, widthMeasureSpec);
            int heigth = resolveSize(normalHeight, heigthMeasureSpec);
            setMeasuredDimension(width, heigth);
        }
    }
}
