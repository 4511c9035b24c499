/*
 * Wraps a list in a frame that stacks a spinner row above and below it, and moves its vertical
 * scroll offset to pull either row into view before firing a refresh. Children are laid out top to
 * bottom with the bottom spinner kept last, and the first layout scrolls down by the top row's
 * height, making that offset the resting position. While the list reports it is at an edge,
 * gesture scrolls drag the frame at half speed. On release startScroll picks a target,
 * computeScroll drives the Scroller, and its end posts a delayed RefreshHandler message. Touches
 * are swallowed while an animation runs.
 */
package com.lanvelor.chat.ui.lib.widget.common.pull;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.lanvelor.chat.ui.lib.util.FNLog;

/** 重新设计可下拉上拉 */
public class PullLayout extends FrameLayout implements GestureDetector.OnGestureListener {
	private static final String TAG = "pull";

	/** 上拉刷新的view */
	private View mTopView;
	/** 下拉刷新的view */
	private View mBottomView;
	/** 滚动类 */
	private Scroller mScroller;
	/** listview */
	private ListView mListView;
	/** 上拉下拉的view的高度 */
	private int topViewHeight, bottomViewHeight;
	/** 下拉view的显示隐藏属性,默认隐藏 */
	private int bottomViewInitializeVisibility = View.INVISIBLE;
	/** 上拉view的显示隐藏属性,默认隐藏 */
	private int topViewInitializeVisibility = View.INVISIBLE;
	/** 添加上拉下拉View */
	private boolean hasAddLoadingView = false;
	/** 是否动态改变背景颜色透明度 */
	private boolean isTranparentBg = false;

	/** 顶部view揭开时listview的位置 */
	private int topViewHeightCurrentPotion = Integer.MIN_VALUE;
	/** 顶部view揭开时显示的透明颜色 */
	private static final int colorTranparent = Color.TRANSPARENT;
	/** 顶部view未揭开时显示的正常背景色 */
	private int bgColor;
	/** 当前顶部透明度颜色 */
	private int curBgColor;
	/** 是否滑动到顶部 */
	private boolean isScrollToTop = false;
	/** 是否滑动到底部 */
	private boolean isScrollFarTop = false;
	/** 是否上滑动 */
	private boolean isMoveTop = false;
	/** 是否下滑动 */
	private boolean isMoveDown = false;
	/** 动画是否结束 */
	private boolean isScrollStoped = false;
	/** 是否第一次点击 */
	private boolean isFristTouch = true;
	/** 顶部view是否已隐藏 */
	private boolean isHideTopView = false;
	/** 强制关闭上拉刷新 */
	private boolean isCloseTopAllowRefersh = true;
	/** 底部view默认显示隐藏 */
	private boolean hasbottomViewWithoutscroll = true;
	/** 滑动结束到刷新回调的延时 */
	private static final int timeInterval = 400;
	/** scroll type 0 means top view,1 means bottom view */
	int scrollType;
	/** gesture judge scroll up or down */
	private GestureDetector mGestureDetector;
	private Context mContext;
	/** listview 滚动距顶部的回调 */
	private OnGetAtTopOrBottomListener mOnGetIfAtTopOrBottomListener;
	/** 下拉刷新、上拉加载接口 */
	OnRefreshDataListener mOnRefreshAdapterDataListener;
	/** 监听手势 上拉/下拉是否松手并刷新数据 */
	private OnPullScrollChanteListener mOnPullScrollListener;

	/**
	 * Set by every gesture scroll and cleared by RefreshHandler, which is why it is
	 * package-visible.
	 */
	boolean isMoveWhenRefreshing = false;

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	/** 当前是否在递归 */
	private boolean isAdding = false;

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {

		// Guard against recursion: removeView and the super adds below must not come back here.
		if (!isAdding) {
			isAdding = true;

			// Re-adding the bottom spinner after each new child keeps it last, so onLayout stacks
			// top spinner, content, bottom spinner; on init's first call it has no parent yet and
			// the remove does nothing.
			removeView(mBottomView);

			super.addView(child, index, params);

			// add bottom layout childCount-1
			super.addView(mBottomView, -1, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));

			if (child instanceof ListView) {
				initListView((ListView) child);
			}

			isAdding = false;
		}
	}

	public PullLayout(Context context) {
		this(context, null);
	}

	public PullLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullLayout(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		curBgColor = bgColor;
		bgColor = Color.WHITE;
		init(ctx);
	}

	/**
	 * Builds one spinner row: 5 dp padding around a centered 20 dp indeterminate ProgressBar,
	 * starting invisible.
	 */
	private View getLoadingView(Context context) {
		LinearLayout v = new LoadingLayout(context);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		v.setGravity(Gravity.CENTER);
		v.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp2px(5);
		v.setPadding(pad, pad, pad, pad);
		ProgressBar pb = new ProgressBar(context);
		LinearLayout.LayoutParams pblp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pblp.width = dp2px(20);
		pblp.height = dp2px(20);
		pb.setLayoutParams(pblp);
		pb.setIndeterminate(true);
		v.addView(pb);
		v.setVisibility(View.INVISIBLE);
		return v;
	}

	/**
	 * 初始化
	 * 
	 * 
	 * @param context
	 */
	private void init(Context context) {

		mContext = context;
		mScroller = new Scroller(context, new AccelerateInterpolator());
		mGestureDetector = new GestureDetector(this);
		mTopView = getLoadingView(context);
		// Both spinners must exist before the first addView, since the override removes and
		// re-appends mBottomView.
		mBottomView = getLoadingView(context);
		addView(mTopView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// The override above appends mBottomView after the top view.
		setFadingEdgeLength(0);
	}

	private Handler mHandler = new RefreshHandler(this);

	/**
	 * init listview
	 * 
	 * 
	 * @param listView
	 */
	private void initListView(ListView listView) {
		FNLog.i("initListView");
		mListView = listView;
		listView.setOnScrollListener(mOnScrollListener);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		setTopViewVisibility(true);
		setIsCloseTopAllowRefersh(false);
		setHasbottomViewWithoutscroll(false);

		setOnListViewTopListener(new OnListViewGetAtTopOrBottomListener(
				listView));
	}

	private AbsListView.OnScrollListener mOnScrollListener = new ListScrollListener(
			this);

	/**
	 * start scroll
	 * 
	 * 
	 */
	private void startScroll() {
		// Called on release and from finishRefresh; it picks where the Scroller takes the offset
		// over 200 ms.
		if (mOnPullScrollListener != null) {
			mOnPullScrollListener.onStartScroll();
		}
		// An offset below topViewHeight means the top spinner is partly pulled in; with top
		// refresh allowed, a visible spinner is revealed fully by animating to 0, and an invisible
		// one returns to rest.
		if (getScrollY() - topViewHeight < 0) {
			if (!isCloseTopAllowRefersh) {
				if (mTopView.getVisibility() != View.VISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, topViewHeight
							- getScrollY(), 200);
				}
				if (mTopView.getVisibility() == View.VISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY(),
							200);
				}
				// In both of those cases scrollType 0 and isScrollStoped make computeScroll post
				// the top refresh when the animation ends, and isFristTouch false blocks touches
				// until then.
				scrollType = 0;
				isScrollStoped = true;
				isFristTouch = false;
			} else {
				// With top refresh closed the frame only springs back and queues no refresh.
				mScroller.startScroll(0, getScrollY(), 0, topViewHeight
						- getScrollY(), 200);
			}
			postInvalidate();
		}
		if (getScrollY() > bottomViewHeight) {
			if (!hasbottomViewWithoutscroll) {
				if (mBottomView.getVisibility() != View.VISIBLE) {
					mScroller.startScroll(0, getScrollY(), 0, bottomViewHeight
							- getScrollY(), 200);
				}
				if (mBottomView.getVisibility() == View.VISIBLE) {
					// The target works out to 2 × bottomViewHeight: with 60 px rows and an offset
					// of 90 the frame moves +30 to 120, one row past rest, so the bottom spinner
					// stays shown.
					mScroller.startScroll(0, getScrollY(), 0, bottomViewHeight
							- getScrollY() + bottomViewHeight, 200);
				}
				scrollType = 1;
				isScrollStoped = true;
				isFristTouch = false;
			} else {
				mScroller.startScroll(0, getScrollY(), 0, bottomViewHeight
						- getScrollY(), 200);
			}
			postInvalidate();
		}
		isMoveTop = false;
		isMoveDown = false;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else {
			// Only animations flagged by isScrollStoped queue the refresh message, once, 400 ms
			// after the offset settles.
			if (isScrollStoped) {
				isScrollStoped = false;
				mHandler.sendEmptyMessageDelayed(0, timeInterval);
			}
		}
		isFristTouch = mScroller.isFinished();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch halts any running snap; returning false leaves the down event to the
		// children.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		isMoveTop = true;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		// isFristTouch is false while a snap runs (computeScroll resets it from the Scroller), so
		// events are then consumed here and never reach the children.
		if (isFristTouch) {
			if (mOnGetIfAtTopOrBottomListener != null) {
				isScrollToTop = mOnGetIfAtTopOrBottomListener.isAtTop();
			} else {
				isScrollToTop = false;
			}
			if (mOnGetIfAtTopOrBottomListener != null)
				isScrollFarTop = mOnGetIfAtTopOrBottomListener.isAtBottom();
			else
				isScrollFarTop = false;
			// 顶部初始化隐藏
			if (topViewInitializeVisibility == View.VISIBLE) {
				// A spinner configured visible is hidden while its pull direction is closed;
				// startScroll later reads this visibility to choose between revealing and
				// springing back.
				if (!isCloseTopAllowRefersh)
					mTopView.setVisibility(View.VISIBLE);
				else
					mTopView.setVisibility(View.INVISIBLE);
			}
			// 隐藏底部View
			if (bottomViewInitializeVisibility == View.VISIBLE) {
				if (!hasbottomViewWithoutscroll)
					mBottomView.setVisibility(View.VISIBLE);
				else
					mBottomView.setVisibility(View.INVISIBLE);
			}

			if (ev.getAction() == MotionEvent.ACTION_UP) {
				startScroll();
				result = super.dispatchTouchEvent(ev);
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				startScroll();
			} else if (!mGestureDetector.onTouchEvent(ev)) {
				result = super.dispatchTouchEvent(ev);
			} else {
				// When onScroll moved the frame, the children get a cancel instead of the move, so
				// the list stops tracking this gesture.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				result = super.dispatchTouchEvent(ev);
			}

		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached when no child handles the gesture; returning true keeps the later events of that
		// gesture coming here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (getScrollY() - topViewHeight < 0)
				isScrollToTop = true;
			if (getScrollY() > bottomViewHeight)
				isScrollFarTop = true;
			startScroll();
			break;
		}

		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Stacks the children vertically at their measured heights, ignoring gravity and skipping
		// GONE ones: spinner 40, list 800, spinner 40 give tops 0, 40 and 840.
		int top_bottom = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int preHeight = child.getMeasuredHeight();
			if (child.getVisibility() != View.GONE) {
				child.layout(0, top_bottom, child.getMeasuredWidth(), top_bottom
						+ preHeight);
				top_bottom = top_bottom + preHeight;
			}
		}
		topViewHeight = mTopView.getHeight();
		bottomViewHeight = mBottomView.getHeight();

		topViewHeightCurrentPotion = topViewHeight;
		if (!isHideTopView && topViewHeight != 0) {
			isHideTopView = true;
			scrollTo(0, topViewHeight);
		}

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With transparency enabled the background is transparent while the offset is at most
		// topViewHeightCurrentPotion and bgColor beyond it: a height of 60 makes t = 60
		// transparent and t = 61 white.
		if (isTranparentBg) {
			if (topViewHeightCurrentPotion == Integer.MIN_VALUE) {
				topViewHeightCurrentPotion = topViewHeight;
			}
			// 顶部view揭开时背景透明，否则显示正常背景色
			if (t <= topViewHeightCurrentPotion && curBgColor != colorTranparent) {
				setBackgroundColor(colorTranparent);
				curBgColor = colorTranparent;
			} else if (t > topViewHeightCurrentPotion && curBgColor != bgColor) {
				setBackgroundColor(bgColor);
				curBgColor = bgColor;
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		isMoveWhenRefreshing = true;
		// True makes dispatchTouchEvent cancel the event for the children; false lets the list
		// scroll itself.
		boolean result = true;
		if (mOnPullScrollListener != null) {
			mOnPullScrollListener.onScrollChange(distanceY);
		}
		if (distanceY <= 0) {
			isMoveDown = false;
		} else {
			isMoveDown = true;
		}
		// Positive distanceY means the finger moves up and the offset grows. This branch drags at
		// the list's bottom, and allows moving back while the offset is still past topViewHeight.
		if (isMoveDown && isScrollFarTop || !isMoveDown
				&& (getScrollY() - topViewHeight) > 0 && isScrollFarTop) {
			// Drags at half speed with at least 1 px in the drag's direction: distanceY 1.5 gives
			// (int) 0.75 = 0, raised to 1; distanceY −9 gives −4.
			int scrollDistance = (int) (distanceY * 0.5);
			scrollDistance = scrollDistance != 0 ? scrollDistance : distanceY > 0 ? 1 : -1;
			// Moving back may not cross rest: with topViewHeight 60, offset 63 and a step of −4,
			// the step becomes −3 and lands exactly on 60.
			scrollDistance = (scrollDistance + getScrollY() < topViewHeight && !isMoveDown) ? topViewHeight
					- getScrollY()
					: scrollDistance;
			scrollBy(0, scrollDistance);
		} else if (!isMoveDown && isScrollToTop || isMoveDown
				&& (getScrollY() - topViewHeight) < 0 && isScrollToTop) {
			// Mirrors the bottom branch at the list's top: pulling down shrinks the offset to
			// reveal the top spinner, and pushing back stops at topViewHeight, so offset 55 with a
			// step of 10 moves only 5.
			int scrollDistance = (int) (distanceY * 0.5);
			scrollDistance = scrollDistance != 0 ? scrollDistance : distanceY > 0 ? 1 : -1;
			scrollDistance = (scrollDistance + getScrollY() > topViewHeight) ? topViewHeight
					- getScrollY() : scrollDistance;
			scrollBy(0, scrollDistance);
		} else {
			// 控制listview滚动
			result = false;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	public int dp2px(float dp) {
		// Rounds to the nearest pixel: 20 dp at density 1.5 is 30 + 0.5, truncated to 30.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 设置判断列表是否滚动到顶部/底部的回调
	 * 
	 * 
	 * @param observer
	 */
	public final void setOnListViewTopListener(
			OnGetAtTopOrBottomListener observer) {
		mOnGetIfAtTopOrBottomListener = observer;
	}

	/**
	 * 设置下拉刷新、上拉加载回调接口
	 * 
	 * 
	 * @param observer
	 */
	public final void setOnRefreshAdapterDataListener(
			OnRefreshDataListener observer) {
		mOnRefreshAdapterDataListener = observer;
	}

	public final void setOnPullScrollListener(
			OnPullScrollChanteListener listener) {
		mOnPullScrollListener = listener;
	}

	/**
	 * 允许动态改变背景透明度
	 */
	public final void enableTranparent() {
		isTranparentBg = true;
	}

	public final void setIsCloseTopAllowRefersh(boolean isClose) {
		isCloseTopAllowRefersh = isClose;
	}

	public final void setHasbottomViewWithoutscroll(boolean flag) {
		hasbottomViewWithoutscroll = flag;
	}

	public final void setTopViewVisibility(boolean isShow) {
		topViewInitializeVisibility = isShow ? View.VISIBLE : View.INVISIBLE;
		if (mTopView != null)
			mTopView.setVisibility(topViewInitializeVisibility);
	}

	public final int getTopViewHeight() {
		return topViewHeight;
	}

	public void finishAndRefresh(int posit) {
		// Closes the spinner, then repositions the list. For posit > 0 row posit + 1 goes to child
		// 1's top plus topViewHeight: posit 10, top 35 and height 60 put row 11 at 95 px.
		// Otherwise row 1 goes to topViewHeight. A ListView child is needed, since only
		// initListView sets mListView.
		finishRefresh();
		if (posit > 0) {
			int top = 0;
			if (mListView.getChildCount() > 1)
				top = mListView.getChildAt(1).getTop();
			mListView.setSelectionFromTop(posit + 1, top + getTopViewHeight());
		} else
			mListView.setSelectionFromTop(1, getTopViewHeight());
	}

	/**
	 * 手动关闭下拉刷新动画
	 * 
	 * 
	 */
	public void finishRefresh() {
		// Does nothing unless the spinner for the last scrollType is visible; otherwise it jumps
		// to that height's offset and startScroll settles from there, so with equal row heights
		// only onStartScroll fires.
		if (scrollType == 0) {
			if (mTopView.getVisibility() != View.VISIBLE)
				return;
			scrollTo(0, topViewHeight);
		} else if (scrollType == 1) {
			if (mBottomView.getVisibility() != View.VISIBLE)
				return;
			scrollTo(0, bottomViewHeight);
		}
		startScroll();
	}

	/**
	 * 手动打开执行并上滑到头部
	 * 
	 */
	public final void startTopScroll() {
		// Same top decision as startScroll but without a release: when the list settles at its top
		// with refresh allowed and the spinner visible, the frame animates to 0 and the top
		// refresh follows 400 ms after the animation.
		if (!isCloseTopAllowRefersh) {
			if (mTopView.getVisibility() != View.VISIBLE) {
				mScroller.startScroll(0, getScrollY(), 0, topViewHeight
						- getScrollY(), 200);
			}
			if (mTopView.getVisibility() == View.VISIBLE) {
				mScroller.startScroll(0, getScrollY(), 0, -getScrollY(),
						200);
			}
			scrollType = 0;
			isScrollStoped = true;
			isFristTouch = false;
		} else {
			mScroller.startScroll(0, getScrollY(), 0, topViewHeight
					- getScrollY(), 200);
		}
		postInvalidate();
	}

	/**监听listview滚动方位*/
	public interface OnGetAtTopOrBottomListener {
		public boolean isAtTop();
		public boolean isAtBottom ();
	}

	public static class OnListViewGetAtTopOrBottomListener implements OnGetAtTopOrBottomListener
	{
		ListView listView;

		public OnListViewGetAtTopOrBottomListener(ListView listView)
		{
			this.listView = listView;
		}

		public boolean isAtBottom() {
			View lastChild = listView.getChildAt(listView.getChildCount() - 1);
			if (lastChild == null) {
				return false;
			}
			if ((lastChild.getBottom() <= listView.getHeight()) && (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1)) {
				return true;
			}

			return false;
		}

		public boolean isAtTop() {
			// getChildAt takes a child index, so passing first visible position 0 checks child 0;
			// a null child reports false.
			View firstChild = listView.getChildAt(listView.getFirstVisiblePosition());
			if ((firstChild != null) && (firstChild.getTop() == 0)) {
				return true;
			}

			return false;
		}
	}

	/**监听手势 上拉/下拉是否松手并刷新数据*/
	public interface OnPullScrollChanteListener
	{
		public void onStartScroll();
		/**手势滑动的纵向距离*/
		public void onScrollChange(float distanceY);
	}

	/**更新数据*/
	public interface OnRefreshDataListener{
		/**刷新数据*/
		public void refreshDataAtTop();
		/**加载数据*/
		public void refreshDataAtBottom();
	}
}
