/*
 * Shows a horizontal strip of inflated quick-action items in a popup placed over a caller-given
 * rectangle. The constructor takes the popup's height and position from that rectangle, addItem
 * may be called any number of times to append items, and show places the popup at the rectangle's
 * top-left corner.
 */
package com.evvito.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.taldedex.mobile.R;

/**
 * Popup that shows a row of QuickActionItem views over the anchor's frame.
 */
public class QuickActionWindow extends PopupWindow {
    private final Context context;
    private final View anchor;
    private final Rect frame;
    private final LinearLayout items;

    public QuickActionWindow(Context context, View anchor, Rect frame) {
        super(context);
        this.context = context;
        this.anchor = anchor;
        this.frame = frame;
        this.items = new LinearLayout(context);
        setContentView(items);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(frame.height());
        // A background lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xff404040));
        // Being focusable lets the popup take key focus, so the back key can close it as well as
        // an outside touch.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void addItem(Drawable icon, String text, View.OnClickListener listener) {
        // The layout's root must be a QuickActionItem or this cast throws; passing items as parent
        // without attaching gives the view layout params suited to the LinearLayout.
        QuickActionItem item = (QuickActionItem) LayoutInflater.from(context).inflate(
                R.layout.quickaction_item, items, false);
        item.setImageDrawable(icon);
        item.setText(text);
        item.setOnClickListener(listener);
        // Items appear left to right in the order addItem is called.
        items.addView(item);
    }

    public void show() {
        // The anchor supplies only the window token; frame's left and top must be in that window's
        // coordinates.
        showAtLocation(anchor, Gravity.NO_GRAVITY, frame.left, frame.top);
    }
}
