/*
 * ListView with two paging triggers that share one listener. A touch that starts with the list at
 * its top and ends more than 60dp lower calls onRefresh, and no further refresh fires until
 * onRefreshComplete. The footer button calls onLoadMore and stays disabled until
 * onLoadMoreComplete, which also hides it when noMore is true.
 */
package cn.zenvomex.littlesdk.imp.middle.control.pushtorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 列表: 在顶部下拉刷新, 底部"加载更多"按钮加载下一页
 */
public class ListViewRefreshMore extends ListView {

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉多少dp算刷新
	private static final int PULL_DP = 60;
	private OnRefreshLoadingMoreListener listener;
	private Button moreButton;
	private boolean refreshing = false;
	private float downY;
	/**
	 * Set on ACTION_DOWN; a pull counts only if the list was already at its top when the finger
	 * went down.
	 */
	private boolean downAtTop;

	public ListViewRefreshMore(Context context) {
		super(context);
		init(context);
	}

	public ListViewRefreshMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout footer = new LinearLayout(context);
		moreButton = new Button(context);
		moreButton.setText("加载更多");
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Disabling blocks repeat taps, and so duplicate onLoadMore calls, until
					// onLoadMoreComplete enables it again.
					moreButton.setEnabled(false);
					moreButton.setText("加载中...");
					listener.onLoadMore();
				}
			}
		});
		footer.addView(moreButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Added as not selectable, so the footer does not act as a list item.
		addFooterView(footer, null, false);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// An empty list counts as at the top; otherwise the first child must not be scrolled
			// above the top padding.
			downAtTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downAtTop && !refreshing && listener != null
				&& ev.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density) {
			// The threshold is PULL_DP converted to pixels: at density 2.0 that is 120px, so from
			// downY 100 the finger must lift below y 220. The flag blocks further refreshes until
			// onRefreshComplete.
			refreshing = true;
			listener.onRefresh();
		}
		// Every event is passed on, so normal scrolling and item clicks still work during a pull.
		return super.dispatchTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	// noMore为true时没有更多数据, 隐藏"加载更多"
	public void onLoadMoreComplete(boolean noMore) {
		moreButton.setEnabled(true);
		moreButton.setText("加载更多");
		moreButton.setVisibility(noMore ? View.GONE : View.VISIBLE);
	}
}
