package cn.taldeno.core.view.pulltorefresh.internal;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The header (mode 1) or footer (mode 2) of a pull-to-refresh view. The constructor hands its
 * arguments to init, where the subclass builds its views.
 */
public abstract class AbstractLoadingLayout extends FrameLayout {

	public AbstractLoadingLayout(Context context, int mode, String releaseLabel, String pullLabel,
			String refreshingLabel) {
		super(context);
		init(context, mode, releaseLabel, pullLabel, refreshingLabel);
	}

	public abstract void init(Context context, int mode, String releaseLabel, String pullLabel,
			String refreshingLabel);

	/** Pulled currentHeight pixels (negative upward) of height needed to release. */
	public abstract void onPull(int currentHeight, int height);

	public abstract void setLastUpdate(CharSequence label);

	public abstract void reset();

	public abstract void pullToRefresh();

	public abstract void releaseToRefresh();

	public abstract void refreshing();
}
