/*
 * Hosts two swipeable tabs, the article and project collections, under a title bar whose back
 * button finishes the host activity. initView builds a FragmentPagerAdapter that creates an
 * ArticleCollectionFragment at position 0 and a ProjectCollectionFragment at position 1. It
 * attaches that adapter to the ViewPager, then binds the PagerSlidingTabStrip to the pager and
 * styles it.
 */
package com.welmerex.lxy.elder.fragment.collection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;

import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.widget.PagerSlidingTabStrip;

public class CollectionFragment extends BaseCommonFragment {
	private static final String TAG = "CollectionFragment";
	private static final boolean DEBUG = false;
	private int currentPosition = 0;
	private FragmentPagerAdapter fragmentPagerAdapter;
	private TextView title;

	@Override
	protected int preparedCreate(Bundle bundle) {
		return R.layout.fragment_collection;
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getActivity().finish();
					}
				});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The adapter is built only once per fragment instance, so a rebuilt view reuses it. It
		// uses the child fragment manager because the pages are nested inside this fragment.
		if (null == fragmentPagerAdapter) {
			fragmentPagerAdapter = new FragmentPagerAdapter(
					getChildFragmentManager()) {

				// This array sets the page count: getCount returns its length, 2, so getItem is
				// only asked for positions 0 and 1. Inside the adapter, this array hides the
				// TextView field of the same name.
				String[] title = {"文章","项目"};

				@Override
				public Fragment getItem(int position) {
					Fragment fragment = null;
					if(position == 0){
						fragment = ArticleCollectionFragment.newInstance();
					} else if (position == 1){
						fragment = ProjectCollectionFragment.newInstance();
					}
					return fragment;
				}
				
				@Override
				public int getCount() {
					return title.length;
				}
				@Override
				public CharSequence getPageTitle(int position) {
					return title[position];
				}
				
			};
		}
		viewPager.setAdapter(fragmentPagerAdapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		tabs.setUnderlineColorResource(R.color.white_alhpa_00);
		tabs.setIndicatorColorResource(R.color.text_green);
		tabs.setTabBackground(R.drawable.background_tab);
		tabs.setTabCheckedTextColor(getActivity().getResources().getColor(R.color.text_green));
		tabs.setTabUncheckedTextColor(getResources().getColor(R.color.text_black_21));
		tabs.setTextSize(16);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
		// This title is the TextView field, not the adapter's string array.
		title.setText("收藏夹");
	}

	private int getFragmentCount() {
		return 3;
	}
	@Override
	protected void initData() {
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
