/*
 * Shows three article pages, recommendations, subscriptions and topics, in a ViewPager with a
 * PagerSlidingTabStrip above it. The page adapter is created once per fragment instance and reused
 * whenever the view is inflated again. The tab strip is bound to the pager after the adapter is
 * set, then styled.
 */
package com.welmerex.lxy.elder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.fragment.article.RecommendFragment;
import com.welmerex.lxy.elder.fragment.article.SubscribeFragment;
import com.welmerex.lxy.elder.fragment.article.TopicFragment;
import com.welmerex.lxy.elder.widget.PagerSlidingTabStrip;

/**
 * The front page (MainActivity's tab "0"): recommendations, subscriptions and topics in a
 * ViewPager under a sliding tab strip.
 */
public class JianghuFragment extends Fragment {
	private static final String TAG = "JianghuFragment";
	private FragmentPagerAdapter fragmentPagerAdapter;

	public JianghuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_jianghu, container, false);
		ViewPager viewPager = rootView.findViewById(R.id.viewPager);
		// Created once, so the pages stay attached to the child fragment manager when the tab host
		// rebuilds this view.
		if (null == fragmentPagerAdapter) {
			fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

				// Tab titles: "Recommend", "Subscribe", "Topics"; their number is also the page
				// count.
				String[] title = {"推荐", "订阅", "专题"};

				@Override
				public Fragment getItem(int position) {
					// Positions 0 to 2 map to the three pages; getCount keeps the pager within
					// them, so the null default is not reached.
					Fragment fragment = null;
					if (position == 0) {
						fragment = RecommendFragment.newInstance();
					} else if (position == 1) {
						fragment = SubscribeFragment.newInstance();
					} else if (position == 2) {
						fragment = TopicFragment.newInstance();
					}
					return fragment;
				}

				@Override
				public int getCount() {
					// Adding a page needs both a title in the array and a branch in getItem.
					return title.length;
				}

				@Override
				public CharSequence getPageTitle(int position) {
					return title[position];
				}
			};
		}
		viewPager.setAdapter(fragmentPagerAdapter);
		PagerSlidingTabStrip tabs = rootView.findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		tabs.setUnderlineColorResource(R.color.white_alhpa_00);
		tabs.setIndicatorColorResource(R.color.text_green);
		tabs.setTabBackground(R.drawable.background_tab);
		// Checked tabs use the same green as the indicator.
		tabs.setTabCheckedTextColor(getResources().getColor(R.color.text_green));
		tabs.setTabUncheckedTextColor(getResources().getColor(R.color.text_black_21));
		tabs.setTextSize(16);
		return rootView;
	}
}
