/*
 * Header for PullScrollView: an inflated container whose layout height is the visible pull height
 * that PullScrollView grows, animates and reads back. setState moves through normal, ready and
 * refreshing, swapping the arrow for a progress bar, rotating the arrow on transitions and
 * changing the hint text. OFFSET_RADIO and ANIMATE_DURATION are shared with PullScrollView for
 * drag damping and spring-back time.
 */
package com.taldedex.mobile.foundation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldedex.mobile.R;

/**
 * PullScrollView Header
 * */
public class PullScrollViewHeader extends LinearLayout {

	// 正常状态
	public static final int STATE_NORMAL = 0;
	// 准备刷新
	public static final int STATE_READY = 1;
	// 正在刷新
	public static final int STATE_REFRESHING = 2;

	/**
	 * Drag damping divisor that PullScrollView applies to both header and footer movement.
	 */
	public final static float OFFSET_RADIO = 1.8f;
	/**
	 * Spring-back duration in milliseconds, passed to Scroller.startScroll.
	 */
	static final int ANIMATE_DURATION = 400;

	private final int rotateDuration = 180;

	private LinearLayout container;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintTextView;

	private int state = STATE_NORMAL;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	public PullScrollViewHeader(Context context) {
		super(context);
		init(context);
	}

	public PullScrollViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The container starts at height 0, so the header stays invisible until a pull grows it.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);

		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pullscrollview_header, null);
		addView(container, lp);
		setGravity(Gravity.BOTTOM);

		arrowImage = (ImageView) findViewById(R.id.pullscrollview_header_arrow);
		hintTextView = (TextView) findViewById(R.id.pullscrollview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.pullscrollview_header_progressbar);

		// Both rotations turn about the arrow's centre, and fillAfter keeps the arrow at its end
		// angle once the 180 ms run is over.
		rotateUpAnimation = new RotateAnimation(0.0f, -180f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setDuration(rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Repeating the current state does nothing, so animations run only on transitions. NORMAL
		// to READY flips the arrow up, READY to NORMAL flips it back, and leaving REFRESHING
		// clears any rotation.
		if (state == this.state) {
			return;
		}

		if (state == STATE_REFRESHING) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			if (this.state == STATE_READY) {
				arrowImage.startAnimation(rotateDownAnimation);
			}
			if (this.state == STATE_REFRESHING) {
				arrowImage.clearAnimation();
			}
			hintTextView.setText(R.string.pullscrollview_header_hint_normal);
			break;
		case STATE_READY:
			if (this.state != STATE_READY) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				hintTextView.setText(R.string.pullscrollview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			hintTextView.setText(R.string.pullscrollview_header_hint_loading);
			break;
		default:
		}

		this.state = state;
	}

	/**
	 * 设置可见高度
	 * 
	 * @param height
	 */
	public void setVisiableHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	/**
	 * Returns the laid-out height, so a value set by setVisiableHeight shows up here only after
	 * the next layout pass.
	 */
	public int getVisiableHeight() {
		return container.getHeight();
	}
}
