/*
 * Footer row for PullScrollView, built from an inflated layout. The pull distance lives in the
 * inner content view's bottom margin, which PullScrollView reads and writes through
 * getBottomMargin and setBottomMargin. hide and show collapse that view's height or restore it to
 * wrap content. setState switches between the hint text and the progress bar.
 */
package com.taldedex.mobile.foundation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedex.mobile.R;

public class PullScrollViewFooter extends LinearLayout {

	// 普通状态
	public static final int STATE_NORMAL = 0;
	// 准备加载
	public static final int STATE_READY = 1;
	// 正在加载
	public static final int STATE_LOADING = 2;

	private Context context;

	private View contentView;
	private View progressBar;
	private TextView hintTextView;

	public PullScrollViewFooter(Context context) {
		super(context);
		init(context);
	}

	public PullScrollViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		LinearLayout moreView = (LinearLayout) LayoutInflater.from(
				this.context).inflate(R.layout.pullscrollview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.pullscrollview_footer_content);
		progressBar = moreView.findViewById(R.id.pullscrollview_footer_progressbar);
		hintTextView = (TextView) moreView
				.findViewById(R.id.pullscrollview_footer_hint_textview);
	}

	/**
	 * Casts the content view's params to LinearLayout params, so that view must sit inside a
	 * LinearLayout in the inflated layout.
	 */
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * normal status
	 */
	public void normal() {
		hintTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * loading status
	 */
	public void loading() {
		hintTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * hide footer when disable pull load more
	 */
	public void hide() {
		// Collapses only the content view's height to 0. The bottom margin, and with it any pull
		// distance, is untouched.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	/**
	 * show footer
	 */
	public void show() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	/**
	 * A negative margin is dropped rather than clamped, so the previous margin stays. Because of
	 * this, drags and spring-back frames in PullScrollView never set it below 0.
	 */
	public void setBottomMargin(int margin) {
		if (margin < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = margin;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Hides both views first and then shows the one for the new state. Any value other than
		// STATE_READY or STATE_LOADING shows the normal hint.
		hintTextView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintTextView.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.pullscrollview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.pullscrollview_footer_hint_normal);
		}
	}
}
