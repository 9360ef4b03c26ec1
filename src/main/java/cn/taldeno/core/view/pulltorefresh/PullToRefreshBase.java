/*
 * Lays out header, wrapped view and footer vertically, with negative top and bottom padding equal
 * to the header's height so both loading layouts sit outside the visible area.
 * onInterceptTouchEvent takes over a vertical drag once the wrapped view reports it is at a
 * pullable end; onTouchEvent then scrolls this layout by half the finger's travel through
 * pullEvent, and on release either starts a refresh or snaps back. While REFRESHING every touch is
 * refused until onRefreshComplete is called.
 */
package cn.taldeno.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import cn.taldeno.core.R;
import cn.taldeno.core.view.pulltorefresh.internal.LoadingLayout;

/**
 * Wraps a scrollable view between a header and a footer that sit hidden outside the bounds.
 * Pulled down at the top past the header's height and let go, it shows the header spinning and
 * calls onHeaderRefresh; pulled up at the bottom, the footer and onFooterRefresh. onRefreshComplete
 * hides them again and says whether the footer may be pulled (more rows to load).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onHeaderRefresh();

		void onFooterRefresh();
	}

	/**
	 * Passed to LoadingLayout to tell header from footer; currentMode records which end the
	 * present drag or refresh belongs to.
	 */
	static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	static final int MODE_PULL_UP_TO_REFRESH = 0x2;

	/**
	 * The layout scrolls finger travel divided by this, so it moves half as far as the finger.
	 */
	private static final float FRICTION = 2.0f;

	/**
	 * state moves to RELEASE_TO_REFRESH once the pull exceeds headerHeight, back when it falls
	 * under again, and to REFRESHING on release; onRefreshComplete returns it to PULL_TO_REFRESH.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private int state = PULL_TO_REFRESH;
	private int currentMode;
	/**
	 * When false, pulling up cannot start; onRefreshComplete sets it from hasMore.
	 */
	private boolean footerEnabled = true;
	private boolean isBeingDragged;
	private float initialY, lastY, lastX;
	private int touchSlop;
	private int headerHeight;

	protected T refreshableView;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerLayout = new LoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH,
				context.getString(R.string.core_pull_to_refresh_release_label),
				context.getString(R.string.core_pull_to_refresh_pull_label),
				context.getString(R.string.core_pull_to_refresh_refreshing_label));
		footerLayout = new LoadingLayout(context, MODE_PULL_UP_TO_REFRESH,
				context.getString(R.string.core_pull_to_refresh_footer_release_label),
				context.getString(R.string.core_pull_to_refresh_footer_pull_label),
				context.getString(R.string.core_pull_to_refresh_footer_refreshing_label));
		refreshableView = createRefreshableView(context, attrs);

		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Measuring with UNSPECIFIED gives the header's natural height before any layout pass; the
		// same value sets both paddings and the footer's scroll distance.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerLayout.measure(unspecified, unspecified);
		headerHeight = headerLayout.getMeasuredHeight();
		// Negative padding pushes the header above the top edge and the footer below the bottom
		// edge.
		setPadding(0, -headerHeight, 0, -headerHeight);
		headerLayout.reset();
		footerLayout.reset();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Shows the header spinning, as while a reload runs, without calling the listener. */
	public void showRefreshView() {
		currentMode = MODE_PULL_DOWN_TO_REFRESH;
		setRefreshingInternal();
	}

	/**
	 * Ends the pull or refresh state and hides header and footer; hasMore says whether pulling up
	 * may load more.
	 */
	public void onRefreshComplete(boolean hasMore) {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		footerEnabled = hasMore;
		headerLayout.reset();
		footerLayout.reset();
		// Scroll 0 puts header and footer back behind the padding.
		scrollTo(0, 0);
	}

	private void setRefreshingInternal() {
		state = REFRESHING;
		if (currentMode == MODE_PULL_UP_TO_REFRESH) {
			footerLayout.refreshing();
			// A positive scroll of headerHeight brings the footer up from below; the negative one
			// brings the header down.
			scrollTo(0, headerHeight);
		} else {
			headerLayout.refreshing();
			scrollTo(0, -headerHeight);
		}
	}

	private boolean isReadyForPull() {
		return isReadyForPullDown() || (footerEnabled && isReadyForPullUp());
	}

	/** Starts a drag once the finger has moved past the touch slop toward a pullable end. */
	private void checkDragStart(MotionEvent event) {
		float y = event.getY();
		float dy = y - lastY;
		float dx = event.getX() - lastX;
		// The move must pass the touch slop and be more vertical than horizontal; toward an end
		// that is not ready, lastY is kept and no drag starts, so a later move measures from the
		// same point.
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (dy > 0 && isReadyForPullDown()) {
				currentMode = MODE_PULL_DOWN_TO_REFRESH;
			} else if (dy < 0 && footerEnabled && isReadyForPullUp()) {
				currentMode = MODE_PULL_UP_TO_REFRESH;
			} else {
				return;
			}
			lastY = y;
			isBeingDragged = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (state == REFRESHING) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// Once dragging, each further event is intercepted, so the wrapped view gets a cancel and
		// the moves come to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			isBeingDragged = false;
			if (isReadyForPull()) {
				lastY = initialY = event.getY();
				lastX = event.getX();
			}
		} else if (action == MotionEvent.ACTION_MOVE && isReadyForPull()) {
			checkDragStart(event);
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				lastY = initialY = event.getY();
				lastX = event.getX();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				checkDragStart(event);
				// Returning true before the drag starts keeps the rest of the gesture coming here.
				return true;
			}
			lastY = event.getY();
			pullEvent();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				// With no listener set, a pull past the threshold snaps back like a short one.
				if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
					setRefreshingInternal();
					if (currentMode == MODE_PULL_UP_TO_REFRESH) {
						onRefreshListener.onFooterRefresh();
					} else {
						onRefreshListener.onHeaderRefresh();
					}
				} else {
					// Passes the current footer setting so a cancelled pull does not change it.
					onRefreshComplete(footerEnabled);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	private void pullEvent() {
		int newHeight;
		if (currentMode == MODE_PULL_UP_TO_REFRESH) {
			// Pulling up gives a positive scroll, clamped at 0 so dragging back past the start
			// does not reveal the header; pulling down gives a negative one. Example: initialY
			// 100, lastY 300, headerHeight 80: min(-200, 0) / 2 = -100, and 100 > 80 moves state
			// to RELEASE_TO_REFRESH.
			newHeight = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
		} else {
			newHeight = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
		}
		scrollTo(0, newHeight);
		// A headerHeight of 0 skips the state changes, so a header that measured to nothing never
		// enters release.
		if (newHeight != 0 && headerHeight > 0) {
			LoadingLayout layout = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
			layout.onPull(newHeight, headerHeight);
			if (state == PULL_TO_REFRESH && headerHeight < Math.abs(newHeight)) {
				state = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			} else if (state == RELEASE_TO_REFRESH && headerHeight >= Math.abs(newHeight)) {
				state = PULL_TO_REFRESH;
				layout.pullToRefresh();
			}
		}
	}
}
