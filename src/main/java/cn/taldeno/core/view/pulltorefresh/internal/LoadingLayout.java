/*
 * Header view for a pull-to-refresh list that shows a rotating image, a progress spinner and a
 * text label, and swaps between them as the pull state changes. init inflates the layout into this
 * view and keeps the three views and three labels in fields, which every other method reads, so
 * init must have run first. onPull turns the image with the pull distance, reset and refreshing
 * trade image against spinner, and the remaining state methods change only the text.
 */
package cn.taldeno.core.view.pulltorefresh.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.taldeno.core.R;

public class LoadingLayout extends AbstractLoadingLayout{

	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;

	private TextView mHeaderText;

	private String mPullLabel;
	private String mRefreshingLabel;
	private String mReleaseLabel;
	
	private int mode;

	public LoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
		super(context, mode, releaseLabel, pullLabel, refreshingLabel);
	}


	@Override
	public void onPull(int currentHeight,int height) {
		// This is float arithmetic, so fractions are kept: pulling 100 of a 200 height gives
		// 100*0.5/200*360 = 90 degrees, and a full pull gives 180. The sign of currentHeight is
		// dropped, so pulling either way rotates the image the same direction.
		mHeaderImage.setRotation(Math.abs(currentHeight) * 0.5f / height * 360);
	}

	@Override
	public void init(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
		this.mode = mode;
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mHeaderText = header.findViewById(R.id.pull_to_refresh_text);
		mHeaderImage = header.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = header.findViewById(R.id.pull_to_refresh_progress);
		mReleaseLabel = releaseLabel;
		mPullLabel = pullLabel;
		mRefreshingLabel = refreshingLabel;

		switch (mode) {
		case 2:
			mHeaderImage.setImageResource(R.drawable.ic_refresh);
			break;
		default:
			mHeaderImage.setImageResource(R.drawable.ic_refresh);
			break;
		}
	}

	@Override
	public void setLastUpdate(CharSequence label) {

	}

	@Override
	public void reset() {
		// Modes 1 and 2 each match one block, and mode 3 runs both blocks with the same result.
		// Any other mode leaves the views as they are.
		if (mode == 1 || mode == 3) {
			mHeaderText.setText(mPullLabel);
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
		}
		if (mode == 2 || mode == 3) {
			mHeaderText.setText(mPullLabel);
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	@Override
	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
	}
}
