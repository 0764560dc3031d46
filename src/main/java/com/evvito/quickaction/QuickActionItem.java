/*
 * A LinearLayout that keeps a checked flag and adds state_checked to its drawable state while the
 * flag is set, so state-list backgrounds and icons can follow it; its icon and label are child
 * views looked up by id.
 */
package com.evvito.quickaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedex.mobile.R;

/**
 * Checkable item view showing an icon and an optional text label.
 */
public class QuickActionItem extends LinearLayout
        implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;

    public QuickActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that state_checked can be merged in without the array running
        // out of room.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is rebuilt only on a real change, so repeated calls with the same
        // value do no work.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    /**
     * Expects a child ImageView with id quickaction_icon, because the found view is cast without a
     * check.
     */
    public void setImageDrawable(Drawable drawable) {
        ((ImageView) findViewById(R.id.quickaction_icon)).setImageDrawable(drawable);
    }

    public void setText(String text) {
        // Null or empty text hides the label; other text is set and shows it again.
        if (TextUtils.isEmpty(text)) {
            findViewById(R.id.quickaction_text).setVisibility(GONE);
        } else {
            ((TextView) findViewById(R.id.quickaction_text)).setText(text);
            findViewById(R.id.quickaction_text).setVisibility(VISIBLE);
        }
    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }
}
