/*
 * Shows up to eight of the most recent "action.search" keywords from the application profile,
 * newest first, in a ListView with a header and a footer. Clicking the footer clears all history.
 * Tapping a row asks the parent SearchFragment to show results for it, and the row's button
 * deletes that entry. The list is reloaded in onViewStateRestored, which refreshHistoryList and
 * the delete handler also call directly with a null Bundle. When the list is empty, both the
 * ListView and the history container in the activity are hidden.
 */
package com.welmerex.lxy.elder.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldeno.core.reflect.ReflectException;

import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.ArrayAdapter;
import com.welmerex.lxy.elder.fragment.BaseFragment;
import com.welmerex.lxy.elder.module.KeyItemArray;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

public class SearchHistoryFragment extends BaseFragment {

	private static final boolean DEBUG = true;
	private static final String TAG = "SearchHistoryFragment";
	private ListView mListView;
	private HistoryListAdapter mHistoryListAdapter;
	private ArrayList<KeyItemArray> mHistoryList;
	private View mNoDataView;
	/**
	 * Create a new instance, providing "num" as an argument.
	 */
	public static SearchHistoryFragment newInstance() {
		SearchHistoryFragment f = new SearchHistoryFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", 0);
		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	int mNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mNum is 0 when the fragment is made by newInstance and 1 when it has no arguments; it
		// appears only in log output.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		if (DEBUG)
			Log.i(TAG, TAG + ".onCreate()" + mNum);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG)
			Log.i(TAG, TAG + ".onCreateView()" + mNum);

		View rootView = inflater.inflate(R.layout.fragment_search_history,
				container, false);

		mListView = rootView
				.findViewById(R.id.fragment_search_history_listView);

		View mHistoryListFooterView = View.inflate(getActivity(),
				R.layout.view_search_history_list_footer, null);
		View mHistoryListHeaderView = View.inflate(getActivity(),
				R.layout.view_search_history_list_header, null);
		// The header and footer are added here, before initHistoryView sets the adapter.
		mListView.addFooterView(mHistoryListFooterView);
		mListView.addHeaderView(mHistoryListHeaderView);

		mHistoryListFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyApplication) getActivity().getApplicationContext()).appProfile.cleanKeySearchHistory("action.search");
				// Calling initHistoryView directly with a null list hides the list and its
				// container without reading the profile again.
				mHistoryList = null;
				initHistoryView();
			}
		});

		return rootView;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (DEBUG)
			Log.v(TAG, "onViewStateRestored()");
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			mHistoryList = (ArrayList<KeyItemArray>) savedInstanceState
					.getSerializable("mHistoryList");
		}

		initHistoryList();

	}

	/**
	 * 刷新历史搜索列表
	 */
	public void refreshHistoryList() {
		// The list is nulled and reloaded from the profile. This is skipped while the fragment is
		// detached, because attaching it again rebuilds the view and reloads the list then.
		mHistoryList = null;
		// 当不是onStart、onResume、onViewStateRestored调用时也需要刷新
		if (!isDetached()) {
			onViewStateRestored(null);
		}
	}

	/**
	 * 根据搜索历史列表初始化历史列表视图
	 */
	private void initHistoryView() {
		if (DEBUG)
			Log.v(TAG, "initHistoryView()");
		// A non-empty list gets a new adapter each time. An empty or null list hides the ListView
		// and the container, which is looked up through the activity's view tree.
		if (mHistoryList != null && mHistoryList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.fragment_search_history_container)
					.setVisibility(View.VISIBLE);
			mHistoryListAdapter = new HistoryListAdapter(getActivity());
			mListView.setAdapter(mHistoryListAdapter);
			mHistoryListAdapter.addAll(mHistoryList);
		} else {
			mListView.setVisibility(View.GONE);
			getActivity().findViewById(R.id.fragment_search_history_container)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化历史搜索列表，最新的在前，最多8条
	 */
	private void initHistoryList() {
		if (DEBUG)
			Log.v(TAG, "initHistoryList()");
		try {

			ArrayList<KeyItemArray> search_list;
			search_list = (ArrayList<KeyItemArray>) ((MyApplication) getActivity().getApplicationContext()).appProfile.getKeySearchHistory("action.search");

			mHistoryList = new ArrayList<KeyItemArray>();
			if(search_list != null){
				int total = search_list.size();
				// Walks the stored list from its end. With 10 entries it takes indices 9 down to
				// 2, which is 8 items; with 3 entries it takes 2, 1, 0. A null or empty store
				// gives an empty list, so the view is hidden.
				for(int i = 1;i < 9 && i <=total;i++){
					mHistoryList.add(search_list.get(total-i));
				}
			}

			initHistoryView();
		} catch (ReflectException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	private class HistoryListAdapter extends ArrayAdapter<KeyItemArray> {

		private static final boolean DEBUG = false;
		private static final String TAG = "HistoryListAdapter";
		private View.OnClickListener mItemOnclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The keyword is taken from the row's text view, which attachDataToView filled
				// with getArray().
				TextView textView = v
						.findViewById(R.id.view_search_history_item_textView);
				String keyword = textView.getText().toString();
				// This cast requires the parent fragment to be a SearchFragment.
				SearchFragment searchFragment = (SearchFragment) getParentFragment();
				searchFragment.setSearchType(2, "");
				searchFragment.showSearchResult(keyword);
			}
		};

		private View.OnClickListener mImageButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the KeyItemArray itself, because attachDataToView's last setTag
				// replaces the id it stored first.
				KeyItemArray keyHistory = (KeyItemArray) v.getTag();
				((MyApplication) SearchHistoryFragment.this.getActivity().getApplicationContext()).appProfile.delKeyHistory(keyHistory, "action.search");

				mHistoryList = null;
				onViewStateRestored(null);
			}
		};

		private View.OnLongClickListener mItemOnLongclickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				ImageButton imageButton = v
						.findViewById(R.id.view_search_history_item_imageButton);
				imageButton.setVisibility(View.VISIBLE);
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		};

		public HistoryListAdapter(Context context) {
			super(context, R.layout.view_search_history_list_item);
		}

		@Override
		public View attachDataToView(int position, KeyItemArray content, View view) {
			TextView textView = view.findViewById(R.id.view_search_history_item_textView);
			ImageButton imageButton = view.findViewById(R.id.view_search_history_item_imageButton);
			textView.setText(content.getArray());
			imageButton.setTag(content.getId());
			imageButton.setVisibility(View.VISIBLE);
			view.setOnClickListener(mItemOnclickListener);
			view.setOnLongClickListener(mItemOnLongclickListener);
			imageButton
					.setOnClickListener(mImageButtonListener);
			// This replaces the id tag set above; mImageButtonListener expects a KeyItemArray
			// here.
			imageButton.setTag(content);
			imageButton.setVisibility(View.VISIBLE);
			return view;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG)
			Log.v(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		// mHistoryList may be null here, for example after the footer has cleared the history.
		outState.putSerializable("mHistoryList", mHistoryList);
	}

}
