/*
 * A ListView with a pull-to-refresh header. The header is added as a non-selectable header view
 * and hidden by a negative top padding equal to its content height. onTouchEvent tracks a drag
 * that starts with the list at its top and moves the header through the pull, release and
 * refreshing states via setState. onScroll records the first visible item and, like the
 * scroll-state callback, passes it to the listener, which gets onRefresh when a drag past the
 * threshold ends in a lift. The owner must call onRefreshComplete afterwards to hide the header
 * and stamp the update time.
 */
package com.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shenyangbus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表: 在顶部下拉超过头部高度后松开即刷新，头部布局为 head
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;         // 头部隐藏
	private static final int PULL = 1;         // 下拉刷新
	private static final int RELEASE = 2;      // 松开刷新
	private static final int REFRESHING = 3;   // 正在刷新

	protected View mHeadView = null;
	private View mArrowImage = null;
	private View mProgressBar = null;
	private TextView mTipsText = null;
	private TextView mLastUpdatedText = null;
	/**
	 * Height of the content part only; it serves both as the hidden offset and as the drag
	 * distance needed to reach RELEASE.
	 */
	private int mHeadHeight = 0;
	private int mState = DONE;
	private int mStartY = 0;
	/**
	 * True while the current gesture counts as a pull from the top.
	 */
	private boolean mPulling = false;
	/**
	 * First visible position as reported by onScroll; 0 means the header row is at the top.
	 */
	private int mFirstItemIndex = 0;
	private OnRefreshListener mRefreshListener = null;

	public interface OnRefreshListener {
		public void onRefresh();

		public void onListViewScrollStateChanged(AbsListView view, int scrollState);

		public void onListViewScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	/**
	 * Constructor used when inflating from layouts; it supplies the default head layout ids.
	 */
	public DropDownListView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.head, R.id.head_contentLayout, R.id.head_arrowImageView,
				R.id.head_progressBar, R.id.head_tipsTextView, R.id.head_lastUpdatedTextView);
	}

	// 子类用自己的头部布局，contentId 为下拉时出现的部分
	protected DropDownListView(Context context, AttributeSet attrs, int layoutId, int contentId,
			int arrowId, int progressId, int tipsId, int lastUpdatedId) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(layoutId, null);
		mArrowImage = mHeadView.findViewById(arrowId);
		mProgressBar = mHeadView.findViewById(progressId);
		mTipsText = (TextView) mHeadView.findViewById(tipsId);
		mLastUpdatedText = (TextView) mHeadView.findViewById(lastUpdatedId);
		// Measuring with unspecified specs gives the content its natural height before layout, so
		// the threshold is known at construction.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.findViewById(contentId).getMeasuredHeight();
		// Added with selectable false, so taps on it are not item clicks; it takes list position
		// 0.
		addHeaderView(mHeadView, null, false);
		setOnScrollListener(this);
		setState(DONE);
		setLastUpdated();
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	// 刷新完成，收起头部
	public void onRefreshComplete() {
		setState(DONE);
		setLastUpdated();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
		if (mRefreshListener != null) {
			mRefreshListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mRefreshListener != null) {
			mRefreshListener.onListViewScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if it starts while the list is at its top.
			mPulling = (mFirstItemIndex == 0);
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下时不在顶部的，滑到顶部后从当前位置开始计算
			if (!mPulling && mFirstItemIndex == 0) {
				mPulling = true;
				mStartY = y;
			}
			// While refreshing, moves are ignored so the header stays fully shown.
			if (mPulling && mState != REFRESHING) {
				// Example: with a header height of 100, a drag of 60 sets PULL and padding -40,
				// showing 60 pixels; a drag of 120 sets RELEASE and padding 20.
				int dy = y - mStartY;
				if (dy <= 0) {
					// Dragging back to or above the start point hides the header again.
					setState(DONE);
				} else {
					setState(dy >= mHeadHeight ? RELEASE : PULL);
					mHeadView.setPadding(0, dy - mHeadHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a lift in RELEASE triggers a refresh; a cancel, or a lift in PULL, hides the
			// header.
			if (mState == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				setState(REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState != REFRESHING) {
				setState(DONE);
			}
			mPulling = false;
			break;
		}
		// The event is always passed on to ListView, so normal scrolling carries on during a pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case DONE:
			// DONE hides the header by shifting it up by its content height.
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mProgressBar.setVisibility(View.GONE);
			mArrowImage.setVisibility(View.VISIBLE);
			mTipsText.setText("下拉刷新");
			break;
		// PULL and RELEASE only change the tip text; the touch code sets the padding for these
		// states.
		case PULL:
			mTipsText.setText("下拉刷新");
			break;
		case RELEASE:
			mTipsText.setText("松开刷新");
			break;
		case REFRESHING:
			// REFRESHING shows the header in its natural place, with the progress bar in place of
			// the arrow.
			mHeadView.setPadding(0, 0, 0, 0);
			mProgressBar.setVisibility(View.VISIBLE);
			mArrowImage.setVisibility(View.GONE);
			mTipsText.setText("正在刷新...");
			break;
		}
	}

	private void setLastUpdated() {
		// The stamp uses the device's default locale and time zone.
		mLastUpdatedText.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}
}
