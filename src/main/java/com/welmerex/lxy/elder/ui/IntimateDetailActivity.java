/*
 * Shows one IntimateBean, passed under INTIMATEBEAN, as two tabs, orders and trips, titled with
 * the user's nickname. initView reads the bean and builds a FragmentPagerAdapter. Its getItem
 * creates IntimateOrderFragment for position 0 and IntimateTripFragment for position 1, and both
 * get the same bean. A PagerSlidingTabStrip is bound to the pager and styled. initData reads the
 * bean that initView assigns, so initView has to run first. A listener on the strip records the
 * selected tab index.
 */
package com.welmerex.lxy.elder.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.bradedor.net.pension.net.model.IntimateBean;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.fragment.intimate.IntimateOrderFragment;
import com.welmerex.lxy.elder.fragment.intimate.IntimateTripFragment;
import com.welmerex.lxy.elder.widget.PagerSlidingTabStrip;

public class IntimateDetailActivity extends BaseCommonActivity implements View.OnClickListener {
    public static final String INTIMATEBEAN = "intimate_bean";
    private IntimateBean intimate;
    private TextView title;

    /**
     * Index of the selected tab, 0 for orders and 1 for trips, updated from onPageSelected.
     */
    private int currentPosition = 0;


    private FragmentPagerAdapter fragmentPagerAdapter;


    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_intimate_detail);
    }

    @Override
    protected void initView() {
        // If the extra is missing, intimate is null and both the fragments and initData's
        // getUser() call get null.
        intimate = (IntimateBean) getIntent().getSerializableExtra(INTIMATEBEAN);
        findViewById(R.id.back).setOnClickListener(this);
        title = findViewById(R.id.title);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The guard keeps a single adapter for this activity instance if initView runs again.
        if (fragmentPagerAdapter == null) {

            fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                // getCount comes from this array's length, so adding a tab needs a title here and
                // a matching branch in getItem; any position without a branch returns null.
                String[] titles = {"订单", "行程"};

                @Override
                public Fragment getItem(int position) {
                    Fragment fragment = null;
                    if (position == 0) {
                        // FragmentPagerAdapter calls getItem only when no fragment for that
                        // position is already held by the FragmentManager, so newInstance runs at
                        // most once per page while the fragment survives.
                        fragment = IntimateOrderFragment.newInstance(intimate);
                    } else if (position == 1) {
                        fragment = IntimateTripFragment.newInstance(intimate);
                    }
                    return fragment;
                }

                @Override
                public int getCount() {
                    return titles.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return titles[position];
                }
            };
        }
        viewPager.setAdapter(fragmentPagerAdapter);
        PagerSlidingTabStrip tabStrip = findViewById(R.id.tabs);

        // The strip is bound only after the pager has its adapter, because it builds its tab
        // labels from that adapter's getPageTitle.
        tabStrip.setViewPager(viewPager);
        tabStrip.setUnderlineColorResource(R.color.white_alhpa_00);
        tabStrip.setIndicatorColorResource(R.color.text_green);
        tabStrip.setTabBackground(R.drawable.background_tab);
        tabStrip.setTabCheckedTextColor(getResources().getColor(R.color.text_green));
        tabStrip.setTabUncheckedTextColor(getResources().getColor(R.color.text_gray_81));
        tabStrip.setTextSize(16);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Hard-coded to 2, the same count as the titles array in the adapter.
     */
    private int getFragmentCount() {
        return 2;
    }

    @Override
    protected void initData() {
        // Reads intimate's user, so this fails when initView found no INTIMATEBEAN extra.
        title.setText(intimate.getUser().getNickName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
