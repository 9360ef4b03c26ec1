/*
 * Runs an image guide over four pages and then opens MainActivity. initView binds the skip text,
 * the enter button and two banners. initData attaches the listeners before it loads the banner
 * images. While the user swipes the background banner, a scroll listener cross-fades skip into
 * enter on the way to the last page. Either control opens MainActivity and finishes the guide. The
 * foreground banner only has its over-scroll mode set here and is given no adapter or data.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.widget.bgabanner.BGABanner;

import java.util.Arrays;

public class GuideActivity extends BaseCommonActivity implements View.OnClickListener {
    private static final String TAG = GuideActivity.class.getSimpleName();
    /**
     * 跳过按钮
     */
    private TextView mSkipTv;


    /**
     * 进入应用的按钮
     */
    private TextView mEnterBtn;

    /**
     * 背景的广告条
     */
    private BGABanner mBackgroundBanner;

    /**
     * 前景的广告条
     */
    private BGABanner mForegroundBanner;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
    }
    @Override
    protected void initView() {
        mSkipTv = findViewById(R.id.tv_guide_skip);
        mEnterBtn = findViewById(R.id.btn_guide_enter);
        mBackgroundBanner = findViewById(R.id.banner_guide_background);
        mForegroundBanner = findViewById(R.id.banner_guide_foreground);
    }

    @Override
    protected void initData() {
        // The page listener is attached before processLogic calls setData, so it is already in
        // place when the pages are loaded.
        setListener();
        processLogic();
    }

    private void setListener() {
        mSkipTv.setOnClickListener(this);
        mEnterBtn.setOnClickListener(this);
        mBackgroundBanner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left during a swipe and positionOffset runs from 0
                // to 1. If getItemCount() is 4, this branch covers the swipe from page 2 to page
                // 3. At offset 0.3, enter gets alpha 0.3 and skip gets 0.7, and skip stays visible
                // because 0.3 ≤ 0.5. At 0.6 the two controls swap visibility.
                if (position == mBackgroundBanner.getItemCount() - 2) {
                    ViewCompat.setAlpha(mEnterBtn, positionOffset);
                    ViewCompat.setAlpha(mSkipTv, 1 - positionOffset);
                    if (positionOffset > 0.5) {
                        mEnterBtn.setVisibility(View.VISIBLE);
                        mSkipTv.setVisibility(View.GONE);
                    } else {
                        mEnterBtn.setVisibility(View.GONE);
                        mSkipTv.setVisibility(View.VISIBLE);
                    }
                } else if (position == mBackgroundBanner.getItemCount() - 1) {
                    mSkipTv.setVisibility(View.GONE);
                    mEnterBtn.setVisibility(View.VISIBLE);
                    ViewCompat.setAlpha(mEnterBtn, 1);
                } else {
                    mSkipTv.setVisibility(View.VISIBLE);
                    ViewCompat.setAlpha(mSkipTv, 1);
                    mEnterBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 处理逻辑
     */
    private void processLogic() {
        // OVER_SCROLL_NEVER removes the edge glow at the first and last pages of both banners.
        mBackgroundBanner.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mForegroundBanner.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mBackgroundBanner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View view, Object model, int position) {
                ((ImageView) view).setImageResource((Integer) model);
            }
        });
        mBackgroundBanner.setData(Arrays.asList(R.drawable.uoko_guide_background_1, R.drawable.uoko_guide_background_2, R.drawable.uoko_guide_background_3, R.drawable.uoko_guide_background_4), null);
    }


    @Override
    public void onClick(View view) {
        // Skip and enter take the same path, so skipping lands on the same screen as finishing the
        // guide.
        if (view.getId() == R.id.btn_guide_enter || view.getId() == R.id.tv_guide_skip) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so the background banner is white again
        // each time the screen returns.
        mBackgroundBanner.setBackgroundResource(android.R.color.white);
    }
}
