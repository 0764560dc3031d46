/*
 * Wraps caller-supplied content in an inflated layout between a pull-to-refresh header and a
 * load-more footer, and turns vertical drags at either end of the scroll range into header height
 * or footer bottom margin. On release, a header taller than its measured content height sets
 * refreshing and calls IPullScrollViewListener.onRefresh, and a footer margin above
 * PULL_LOAD_THRESHOLD calls onLoadMore. Both flags stay set until the caller invokes stopRefresh
 * or stopLoadMore. Header and footer spring back through one shared Scroller, and scrollTarget
 * tells computeScroll which of them each animation frame resizes.
 */
package com.taldedex.mobile.foundation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.taldedex.mobile.R;

public class PullScrollView extends ScrollView implements
		AbsListView.OnScrollListener {

	private LinearLayout rootView;
	private LinearLayout contentView;
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	// footer bottom margin beyond which releasing is shown as "ready"
	private static final int PULL_LOAD_THRESHOLD = 50;

	/**
	 * Raw Y of the previous touch event. -1 means no gesture is being tracked, and onTouchEvent
	 * then seeds it from the current event so the first delta is 0.
	 */
	private float lastTouchY = -1;
	RelativeLayout headerContent;
	private TextView refreshTimeView;
	/**
	 * Header content height read after the first layout pass. It stays 0 until then, so before
	 * that any visible header height counts as past the refresh point.
	 */
	int headerHeight;
	PullScrollViewFooter footer;

	private boolean pullRefreshEnable = true; // 是否处于下拉刷新可用状态
	private boolean refreshing = false; // 是否处于下拉刷新中
	private boolean pullLoadEnable = false; // 是否处于上拉加载可用状态
	boolean loadingMore = false; // 是否处于加载更多

	private Scroller scroller;
	private PullScrollViewHeader headerView;

	private AbsListView.OnScrollListener scrollListener;
	IPullScrollViewListener pullListener;
	private int totalItemCount;
	/**
	 * Holds SCROLLBACK_HEADER or SCROLLBACK_FOOTER and is set just before each
	 * scroller.startScroll, so computeScroll knows whether currY is a header height or a footer
	 * bottom margin. A new animation also takes over the target of any animation still running.
	 */
	private int scrollTarget;

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		rootView = (LinearLayout) View.inflate(context,
				R.layout.pullscrollview_layout, null);
		contentView = (LinearLayout) rootView
				.findViewById(R.id.pullscrollview_content);

		scroller = new Scroller(context, new DecelerateInterpolator());

		// 添加Header
		setOnScrollListener(this);
		headerView = new PullScrollViewHeader(context);
		headerContent = (RelativeLayout) headerView
				.findViewById(R.id.pullscrollview_header_content);
		refreshTimeView = (TextView) headerView
				.findViewById(R.id.pullscrollview_header_time);
		if (rootView != null) {
			LinearLayout headerLayout = (LinearLayout) rootView
					.findViewById(R.id.pullscrollview_header);
			headerLayout.addView(headerView);
		}

		// 添加Footer
		footer = new PullScrollViewFooter(context);
		if (rootView != null) {
			LinearLayout footerLayout = (LinearLayout) rootView
					.findViewById(R.id.pullscrollview_footer);
			footerLayout.addView(footer);
		}

		// headerHeight can only be read once the header has been laid out, so it is captured on
		// the first global layout and the listener then unregisters itself.
		ViewTreeObserver observer = headerView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				headerHeight = headerContent.getHeight();
				PullScrollView.this.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		});

		addView(rootView);
	}

	/**
	 * @param s
	 *            设置刷新时间
	 */
	public void setRefreshTime(String s) {
		refreshTimeView.setText(s);
	}

	/**
	 * 是否开启下拉刷新功能
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!pullRefreshEnable) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否开启加载更多功能
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		// Enabling resets loadingMore, so a load still in progress is forgotten and a new pull or
		// footer click can start another.
		pullLoadEnable = enable;
		if (!pullLoadEnable) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			loadingMore = false;
			footer.show();
			footer.setState(PullScrollViewFooter.STATE_NORMAL);
			// clicking the footer starts loading more
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		// Acts only while refreshing. Clearing the flag first makes resetHeaderHeight collapse the
		// header to 0 instead of holding it at headerHeight.
		if (refreshing) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footer.setState(PullScrollViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 开始加载更多
	 */
	private void startLoadMore() {
		// loadingMore is set before the listener runs, so a stopLoadMore called synchronously
		// inside onLoadMore still clears it.
		loadingMore = true;
		footer.setState(PullScrollViewFooter.STATE_LOADING);
		if (pullListener != null) {
			pullListener.onLoadMore();
		}
	}

	// 重置Header高度
	private void resetHeaderHeight() {
		// Picks the end height from the refreshing flag. While refreshing, a header taller than
		// headerHeight shrinks to headerHeight: 150 with headerHeight 100 animates by -50 over
		// ANIMATE_DURATION. Otherwise it collapses to 0. A hidden header, or a refreshing one at
		// or below headerHeight, is left alone.
		int height = headerView.getVisiableHeight();
		if (height == 0) {
			return;
		}
		if (refreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollTarget = SCROLLBACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, PullScrollViewHeader.ANIMATE_DURATION);
		invalidate();
	}

	/**
	 * 触摸滚动监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastTouchY == -1) {
			lastTouchY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float delta = ev.getRawY() - lastTouchY;
			lastTouchY = ev.getRawY();
			// At the top of the content, the header takes the move when it is already showing or
			// the finger moves down. It grows by delta / 1.8, so a 90 px drag adds 50 px.
			if (!canScrollVertically(-1)
					&& (headerView.getVisiableHeight() > 0 || delta > 0)) {
				updateHeaderHeight(delta / PullScrollViewHeader.OFFSET_RADIO);
			} else if (footer.getBottomMargin() > 0
					|| (delta < 0 && !canScrollVertically(1))) {
				// The footer takes the move while already stretched, or at the bottom of the
				// content when the finger moves up.
				updateFooterHeight(-delta / PullScrollViewHeader.OFFSET_RADIO);
			}
			break;
		// Any action other than down or move ends the pull, including up and cancel.
		default:
			lastTouchY = -1; // reset
			// Refreshing is set before resetHeaderHeight so the header settles at headerHeight
			// rather than collapsing. A refresh already running is not started again.
			if (pullRefreshEnable && !refreshing
					&& headerView.getVisiableHeight() > headerHeight) {
				refreshing = true;
				headerView.setState(PullScrollViewHeader.STATE_REFRESHING);
				if (pullListener != null) {
					pullListener.onRefresh();
				}
			}
			// Called on every release. It collapses a header that was not pulled far enough and
			// holds a refreshing one at headerHeight.
			resetHeaderHeight();
			// A footer pulled past the threshold starts loading more; it then springs back.
			if (pullLoadEnable && !loadingMore
					&& footer.getBottomMargin() > PULL_LOAD_THRESHOLD) {
				startLoadMore();
			}
			// Runs whether or not loading started, animating the margin from its current value
			// down to 0.
			if (footer.getBottomMargin() > 0) {
				scrollTarget = SCROLLBACK_FOOTER;
				scroller.startScroll(0, footer.getBottomMargin(), 0, -footer.getBottomMargin(),
						PullScrollViewHeader.ANIMATE_DURATION);
				invalidate();
			}
			break;
		}
		// The event still goes to ScrollView, so normal scrolling and flinging carry on alongside
		// the header and footer handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// send to user's listener
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void computeScroll() {
		// Advances the header's or footer's spring-back animation one frame at a time.
		// postInvalidate asks for the next frame until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == SCROLLBACK_HEADER) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyPullScrolling();
		}
		super.computeScroll();
	}

	// update state while scrolling
	private void notifyPullScrolling(){
		// Only a scroll listener that also implements OnPullScrollListener hears about header
		// drags and spring-back frames.
		if(scrollListener instanceof OnPullScrollListener)
			((OnPullScrollListener) scrollListener).onPullScrolling(this);
	}

	// 更新HeaderView
	private void updateHeaderHeight(float delta) {
		// Adds the damped delta to the header's current height, and setVisiableHeight clamps a
		// negative result to 0. READY versus NORMAL is judged against headerHeight. The state is
		// left alone while refreshing or when refresh is disabled.
		headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
		if (pullRefreshEnable && !refreshing) {
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(PullScrollViewHeader.STATE_READY);
			} else {
				headerView.setState(PullScrollViewHeader.STATE_NORMAL);
			}
		}
		notifyPullScrolling();
	}

	// 更新FooterView
	private void updateFooterHeight(float delta) {
		// Example: margin 30 and delta 25 give 55, which is past PULL_LOAD_THRESHOLD, so the
		// footer shows READY. setBottomMargin ignores a negative sum, so the margin then keeps its
		// old value.
		int height = footer.getBottomMargin() + (int) delta;
		if (pullLoadEnable && !loadingMore) {
			if (height > PULL_LOAD_THRESHOLD) {
				footer.setState(PullScrollViewFooter.STATE_READY);
			} else {
				footer.setState(PullScrollViewFooter.STATE_NORMAL);
			}
		}
		footer.setBottomMargin(height);
	}

	/**
	 * 设置View
	 * 
	 * @param view
	 */
	public void setView(View view) {
		// contentView is looked up in the constructor, and this lookup only repeats it if that
		// found nothing. setView appends to the content, while setContentView replaces it.
		if (rootView != null) {
			if (contentView == null) {
				contentView = (LinearLayout) rootView
						.findViewById(R.id.pullscrollview_content);
			}
			contentView.addView(view);
		}
	}

	/**
	 * 设置Layout NOTE：如果已经设置过一个layout，此方法会先移除一个layout，然后添加新的layout
	 * 
	 * @param viewGroup
	 */
	public void setContentView(ViewGroup viewGroup) {
		if (rootView != null) {
			if (contentView == null) {
				contentView = (LinearLayout) rootView
						.findViewById(R.id.pullscrollview_content);
			}
			if (contentView.getChildCount() > 0) {
				contentView.removeAllViews();
			}
			contentView.addView(viewGroup);
		}
	}

	/**
	 * 设置下拉刷新、加载更多监听
	 * 
	 * @param listener
	 */
	public void setIXScrollViewListener(IPullScrollViewListener listener) {
		pullListener = listener;
	}

	/**
	 * 设置滚动监听
	 * 
	 * @param listener
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * These callbacks fire on a release past the header or footer threshold, and on a footer click
	 * while load-more is enabled.
	 */
	public interface IPullScrollViewListener {
		public void onLoadMore();
		public void onRefresh();
	}

	public interface OnPullScrollListener extends AbsListView.OnScrollListener {

		/**
		 * Called while pull-scrolling.
		 * */
		void onPullScrolling(View view);
	}
}
