// Stands in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no Maven
// repository serves as a jar: a layout around one scrolling view; pulling it down by a fifth of
// its height while it shows its top calls the refresh listener once, until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum State { RESET, REFRESHING }

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private State mState = State.RESET;
	private OnRefreshListener<T> mListener;
	private float mDownY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPull();

	public State getState() {
		return mState;
	}

	public void onRefreshComplete() {
		mState = State.RESET;
	}

	/**
	 * In the library this turns on its own over-scroll, which lets the list be pulled past its
	 * edge to show the header, not Android's edge glow; this stub only sets the list's Android
	 * over-scroll mode.
	 */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mRefreshableView.setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = isReadyForPull() ? event.getY() : -1;
		}
		return mDownY >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() > mDownY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP && mDownY >= 0 && event.getY() - mDownY > getHeight() / 5
				&& mState == State.RESET) {
			mState = State.REFRESHING;
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDownY = -1;
		}
		return mDownY >= 0;
	}
}
