/*
 * Keypad that places its first 12 children in a grid of 4 rows by 3 columns, in row-major XML
 * order. The cell size comes from measuring the first child unconstrained after inflation. Each
 * click passes the child's tag string to the listener.
 */
package com.taldedex.mobile.yjdh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taldedex.mobile.R;

public class DialPanel extends ViewGroup implements View.OnClickListener {
	public interface OnDialListener {
		void onDial(String key);
	}
	
	private View[] buttons = new View[12];
	private int cellWidth, cellHeight;
	private int rowGap, columnGap; 
	private int totalWidth, totalHeight;
	private DialPanel.OnDialListener dialListener = null;

	public DialPanel(Context context, AttributeSet attrs) {
		super(context,attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialPanel);
		// Attribute 0 is the row gap and 1 the column gap, defaulting to 1 and 2 px.
		rowGap = (int)a.getDimension(0, 1);
		columnGap = (int)a.getDimension(1, 2);
		a.recycle();
	}

	public DialPanel(Context context) {
		super(context);
	}
	
	@Override
	public void onClick(View view) {
		if (null != dialListener) {
			// Every button needs a tag; its string form is what the listener receives as the key.
			dialListener.onDial(view.getTag().toString());
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i=0; i<12; ++i) {
			buttons[i] = getChildAt(i);
			buttons[i].measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		
		View button = buttons[0];
		cellWidth = button.getMeasuredWidth();
		cellHeight = button.getMeasuredHeight();

		// For example, 100 px cells with no padding and a column gap of 2 give 304 px.
		totalWidth = cellWidth * 3 + getPaddingLeft() + getPaddingRight() + 2 * columnGap;
		totalHeight = cellHeight * 4 + getPaddingTop() + getPaddingBottom() + 3 * rowGap;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = getPaddingTop();
		int width = r - l;
		// When there is more width than needed, cells widen to fill it while the height stays the
		// same; for example, 400 px with gap 2 gives (400 - 4) / 3 = 132.
		if (width > totalWidth) {
			cellWidth = (width - getPaddingLeft() - getPaddingRight() - 2 * columnGap) / 3;
		}
		int index = 0;
		for (int row=0; row< 4; ++row) {
			int x = getPaddingLeft();
			for (int column=0; column < 3; ++column,++index,x += cellWidth + columnGap) {
				buttons[index].layout(x, y, x + cellWidth, y + cellHeight);
				// The click listener is reattached on every layout pass.
				buttons[index].setOnClickListener(this);
			}
			y += cellHeight + rowGap;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(
				resolveSize(totalWidth, widthMeasureSpec),
				resolveSize(totalHeight, heightMeasureSpec));
	}
	
	public void setOnDialListener(OnDialListener listener) {
		dialListener = listener;
	}

}
