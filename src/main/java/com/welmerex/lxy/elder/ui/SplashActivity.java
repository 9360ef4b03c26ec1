/*
 * Shows a launch screen with a three-second skip countdown, then leaves for the guide or main
 * screen. onResume starts the countdown only when the network is connected. The skip label, the
 * end of the timer and an offline device all lead to intentPageMain. intentPageMain picks the
 * destination from the application's first-run flags and finishes this activity.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.DeviceUtil;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;

public class SplashActivity extends BaseCommonActivity
{
	private long startTime;

	/**
	 * Countdown length in milliseconds; the timer runs for this plus 100 ms, and the label shows
	 * the time left in whole seconds.
	 */
	private int loadtime = 3000;

	/**
	 * Kept in a field so the skip label, a repeated resume and onDestroy can cancel it before it
	 * navigates.
	 */
	private CountDownTimer countDown;

	private TextView tv_count;

	private SimpleDraweeView iv_splash;

	private MyApplication myApplication;

	@Override
	protected void preparedCreate(Bundle savedInstanceState)
	{
		int intentFlags = getIntent().getFlags();
		// A launch that only brings an existing task to the front finishes at once instead of
		// showing the splash again.
		if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.splash);
			tv_count = findViewById(R.id.tv_count);
			tv_count.setVisibility(View.VISIBLE);

			tv_count.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// Cancelling first keeps onFinish from calling intentPageMain a second time
					// after this navigation.
					if (countDown != null)
					{
						countDown.cancel();
					}
					intentPageMain();
				}
			});

			iv_splash = findViewById(R.id.loading_adv);
			myApplication = (MyApplication) mApplication;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (countDown != null)
		{
			countDown.cancel();
			countDown = null;
		}
	}

	@Override
	protected void initView()
	{

	}

	@Override
	protected void initData()
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 检测网络
		if (!DeviceUtil.isNetConnect(this))
		{
			intentPageMain();
		}
		else
		{
			intentPage();
		}
	}

	/**
	 * 界面跳转
	 */
	private void intentPage()
	{
		tv_count.setText("跳过(" + loadtime / 1000 + "s)");
		// A resume during the countdown must not leave a second timer running.
		if (countDown != null)
		{
			countDown.cancel();
		}
		// Example: the timer runs 3100 ms with 1000 ms ticks. A tick near 3100 shows
		// (3100+100)/1000 = 3, one near 2100 shows 2 and one near 1100 shows 1. The added 100 ms
		// keeps a slightly late tick, such as 2990, from rounding down to the next second.
		countDown = new CountDownTimer(loadtime + 100, 1000) {

			@Override
			public void onTick(long millisUntilFinished)
			{
				tv_count.setText("跳过(" + (millisUntilFinished + 100) / 1000 + "s)");
			}

			@Override
			public void onFinish()
			{
				tv_count.setText("跳过(0s)");
				intentPageMain();
			}
		}.start();

	}

	private void intentPageMain()
	{
		// Either first-run flag sends the user to the guide. Both flags are cleared before
		// leaving, so the next launch goes straight to MainActivity.
		if (!mApplication.isFirst() && !mApplication.isFirstVersion())
		{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		else
		{
			mApplication.setIsFirst(false);
			mApplication.setIsFirstVersion(false);
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);

		}
		// Finishing on every path keeps the splash out of the back stack.
		finish();

	}

}
