/*
 * TextView whose text scrolls by touch through ScrollingMovementMethod, with
 * setScrollContainer(false) so the window doesn't resize it as a scroll container.
 */
package com.taldedex.mobile.foundation.widget;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollableTextView extends TextView {

	public ScrollableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setMovementMethod(ScrollingMovementMethod.getInstance());
		setScrollContainer(false);
	}
}
