/*
 * Dial bar made of a dial button and a horizontal scroll view holding a text view that shows
 * either the number or a placeholder. The outer setNumber updates the text and enables the button
 * only while a number is shown. Touches on the number area are forwarded to the dial button, and
 * the bar measures itself to the button's size.
 */
package com.taldedex.mobile.yjdh.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.widget.ImageButtonEx;

public class DialNumber extends FrameLayout {
	
	MyHorizontalScrollView scrollView;
	ImageButtonEx dialButton;
	View.OnClickListener dialListener;

	static class MyHorizontalScrollView extends HorizontalScrollView {
		private View contentView;
		private TextView numberView;
		private ColorStateList defaultTextColor;
		private float defaultTextSize;
		/**
		 * True while the placeholder is shown; DialNumber reads it to enable the button and to
		 * ignore clicks.
		 */
		boolean empty = true;
		final DialNumber dialNumber;
		
		public MyHorizontalScrollView(final DialNumber dialNumber, Context context) {
			super(context);
			this.dialNumber = dialNumber;
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			int leftMargin = DeviceUtils.dpToPx(context, 30);
			int rightMargin = DeviceUtils.dpToPx(context, 20);
			params.setMargins(leftMargin, 0, rightMargin, 0);
			setLayoutParams(params);
		
			setHorizontalScrollBarEnabled(false);
			setHorizontalFadingEdgeEnabled(false);

			LayoutInflater.from(context).inflate(
					R.layout.dial_number_textview, this, true);
			numberView = ((TextView)findViewById(R.id.tvNumber));
			numberView.setPadding(0, 0, rightMargin, 0);
			defaultTextColor = numberView.getTextColors();
			// setTextSize(float) takes scaled units, so the pixel size is converted back before
			// setEmptyState reapplies it.
			defaultTextSize = DeviceUtils.pxToDp(context, numberView.getTextSize());
			// Runs only after the default color and size have been captured, since leaving the
			// empty state restores them.
			setEmptyState(true);
			numberView.setText("请输入号码");
			contentView = getChildAt(0);
		}

		private void setEmptyState(boolean empty) {
			this.empty = empty;
			if (empty) {
				numberView.setTextColor(Color.argb(255, 125, 125, 125));
				numberView.setTextSize(16);
			} else {
				numberView.setTextColor(defaultTextColor);
				numberView.setTextSize(defaultTextSize);
			}
		}
		
		/**
		 * While empty this returns the placeholder text, so callers need to check isEmpty.
		 */
		public String getNumber() {
			return numberView.getText().toString();
		}
		
		public boolean isEmpty() {
			return empty;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every touch is also passed to the dial button, so the button reacts to touches on
			// the number area.
			dialNumber.dialButton.onTouchEvent(event);
			return super.onTouchEvent(event);
		}
		
		public void setNumber(String number) {
			if (number.length() > 0) {
				setEmptyState(false);
				numberView.setText(number);
				// Scrolls to the content width so that the end of a long number stays visible.
				scrollTo(contentView.getWidth(), 0);
			} else {
				setEmptyState(true);
				numberView.setText("请输入号码");
			}
		}
	}
	
	public DialNumber(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.dial_number, this, true);
		FrameLayout root = (FrameLayout)findViewById(R.id.rootLayout);
		scrollView = new MyHorizontalScrollView(this, context);
		root.addView(scrollView);
		
		dialButton = (ImageButtonEx)findViewById(R.id.btnDial);
		// Starts disabled and is enabled while setNumber shows a number. Clicks are ignored while
		// empty, and dialListener must be set before a non-empty click.
		dialButton.setEnabled(false);
		dialButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!scrollView.empty) {
					dialListener.onClick(DialNumber.this);
				}
			}
		});
	}
	
	public String getNumber() {
		return scrollView.getNumber();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The final size is the dial button's measured size resolved against the specs; the scroll
		// view does not affect it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(
				resolveSize(dialButton.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(dialButton.getMeasuredHeight(), heightMeasureSpec));
	}

	public void setNumber(String number) {
		scrollView.setNumber(number);
		dialButton.setEnabled(!scrollView.empty);
	}
	
	public void setOnDialListener(View.OnClickListener dialListener) {
		this.dialListener = dialListener;
	}
}
