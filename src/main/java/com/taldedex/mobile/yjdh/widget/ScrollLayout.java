/*
 * A horizontal pager that lays its visible children side by side and scrolls between them one
 * screen at a time. Each child is measured with the layout's own specs, so it normally spans the
 * full width. Dragging scrolls the content directly. On release, a fast fling moves one screen and
 * otherwise the layout snaps to the nearest screen. The Scroller animates the snap through
 * computeScroll, and currentScreen links snapping to onMeasure, which restores the scroll offset.
 */
package com.taldedex.mobile.yjdh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup
{
	/**
	 * Index of the screen last snapped to; only snapToScreen changes it.
	 */
	private int currentScreen;
	private float lastX;
	private OnViewChangeListener listener;
	private Scroller scroller;
	private VelocityTracker velocityTracker;

	public ScrollLayout(Context context)
	{
		super(context);
		initView(context);
	}

	public ScrollLayout(Context context, AttributeSet attr)
	{
		super(context, attr);
		initView(context);
	}

	public ScrollLayout(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		initView(context);
	}

	private void initView(Context context)
	{
		currentScreen = 0;
		scroller = new Scroller(context);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener)
	{
		this.listener = listener;
	}

	public void computeScroll()
	{
		// Called during drawing. Each step applies the scroller's position and requests another
		// frame until the animation ends.
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Children are positioned only when this view's own bounds changed.
		if (changed)
		{
			int childCount = getChildCount();
			int currentWidth = 0;
			for(int i=0;i<childCount;){

				View currentChild = getChildAt(i);
				
				if (currentChild.getVisibility() != View.GONE)
				{
					int width = currentChild.getMeasuredWidth();
					// GONE children take no space. Example: with children 480 px wide, they sit at
					// 0, 480 and 960.
					currentChild.layout(currentWidth, 0, currentWidth + width, currentChild.getMeasuredHeight());
					currentWidth += width;
				}
				
				i++;
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View currentChild = getChildAt(i);
			// Children get the parent's specs unchanged, so with an exact width each child is as
			// wide as the layout.
			currentChild.measure(widthMeasureSpec, heightMeasureSpec);
		}
		
		// Keeps the current screen in view after a size change. Example: screen 2 at width 480
		// gives scrollX 960.
		scrollTo(currentScreen * width, 0);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		int velocity = 0;
		int action = event.getAction();
		float x = event.getX();
		
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				if (velocityTracker == null)
				{
					// The tracker is created only on ACTION_DOWN and released on ACTION_UP or
					// ACTION_CANCEL.
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				if (!scroller.isFinished())
				{
					scroller.abortAnimation();
				}
				
				lastX = x;
				break;

			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves left, which scrolls toward later screens.
				int deltaX = (int)(lastX - x);
				boolean canMove = true;
				// Stops dragging left of the first screen or past the start of the last one. The
				// bound counts all children, including GONE ones.
				if (getScrollX() <= 0 && deltaX < 0)
					canMove = false;
				else if (getScrollX() >= (getChildCount() - 1) * getWidth() && deltaX > 0)
					canMove = false;
				
				if (canMove)
				{
					if (velocityTracker != null)
					{
						velocityTracker.addMovement(event);
					}
					// lastX advances only when the move is applied, so a blocked drag keeps its
					// original reference point.
					lastX = x;
					scrollBy(deltaX, 0);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (velocityTracker != null)
				{
					velocityTracker.addMovement(event);
					// Units of 1000 give pixels per second, and a positive value means the finger
					// moved right. Example: 800 px/s on screen 1 snaps to screen 0.
					velocityTracker.computeCurrentVelocity(1000);
					velocity = (int) velocityTracker.getXVelocity();
				}
				
				if (velocity > 600 && currentScreen > 0)
				{
					snapToScreen(currentScreen - 1);
				}
				else if (velocity < -600 && currentScreen < getChildCount() - 1)
				{
					snapToScreen(currentScreen + 1);
				}
				else
				{
					snapToDestination();
				}
				
				if (velocityTracker != null)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
		}
		return true;
	}

	public void snapToDestination()
	{
		int screenWidth = getWidth();
		// Rounds to the nearest screen. Example: width 480 and scrollX 250 give (250+240)/480 = 1,
		// and scrollX 200 gives 0.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
	}

	public void snapToScreen(int whichScreen)
	{
		// Clamps to a valid index, and with no children the result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// When already aligned, nothing animates and neither currentScreen nor the listener is
		// updated.
		if (getScrollX() != whichScreen * getWidth())
		{
			int delta = whichScreen * getWidth() - getScrollX();
			// The duration is twice the distance in milliseconds. Example: 480 px takes 960 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			currentScreen = whichScreen;
			invalidate();
			
			if (listener != null)
			{
				listener.OnViewChange(currentScreen);
			}
		}
	}

	public static abstract interface OnViewChangeListener
	{
		public abstract void OnViewChange(int screen);
	}
}
