/*
 * Runs a search screen made of an input box, a search label, a delete button, a grid of hot
 * keywords and a child SearchHistoryFragment. Every search path (the keyboard search action, a
 * label click, a hot keyword tap, or a SearchStatusListener callback) ends in showSearchResult,
 * which opens CityDetailFragment inside MockActivity with the keyword under "search_key". Those
 * paths also record the keyword in the application profile's "action.search" history and ask the
 * history child to refresh. Child fragments are hidden by detaching and shown again by attaching
 * through the child fragment manager. mSearchTrendsVisibility holds the last visibility given to
 * the trend views so that save and restore can apply it again.
 */
package com.welmerex.lxy.elder.fragment.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;

import com.bradedor.net.pension.net.model.ModuleConfig;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.HotSearchAdapter;
import com.welmerex.lxy.elder.fragment.TabFragment;
import com.welmerex.lxy.elder.fragment.place.CityDetailFragment;
import com.welmerex.lxy.elder.module.KeyItemArray;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.welmerex.lxy.elder.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchFragment extends TabFragment {

    private static final boolean DEBUG = true;
    private static final String TAG = "SearchFragment";
    /**
     * Boolean extra read by onNewBundle; when true, the input box takes focus and the soft
     * keyboard opens.
     */
    public static final String Intent_Extra_Boolean_Open_Keyboard = "LocationFragment.Intent_Extra_Boolean_Open_Keyboard";
    private SearchListener mSearchListener;
    private EditText mEditTextSearch;
    private TextView mTextViewSearch;
    private ArrayList<String> mTrendList;
    private SearchTrendTask mSearchTrendTask;
    private View mViewSearchTrends;
    /**
     * Written only by setSearchTrendsVisibility and by restore. onViewStateRestored applies it
     * again at the end, so the trend views come back as they were left.
     */
    private int mSearchTrendsVisibility;
    private FragmentManager mChildFragmentManager;
    private InputMethodManager mInputMethodManager;
    private ImageView mDeleteBtn;

    /**
     * Starts a separate activity, so this fragment and its input stay beneath it. The keyword is
     * passed exactly as given, and an empty string is not filtered out.
     */
    public void showSearchResult(String keyword) {
        // 显示搜索结果
        Bundle bundle = new Bundle();
        bundle.putString("search_key", keyword);
        Intent searchDetails = MockActivity.genIntent(CityDetailFragment.class,
                bundle);
        startActivity(searchDetails);
    }

    /**
     * Does nothing to the fragments if no child is tagged "SearchResultFragment", but the trend
     * visibility is still applied.
     */
    private void hideSearchResult(int visibility) {
        // 隐藏搜索结果
        hideFragmentByTag("SearchResultFragment");
        setSearchTrendsVisibility(visibility);
    }

    /**
     * Updating the field together with the views keeps the saved and restored visibility in step
     * with what the user last saw.
     */
    private void setSearchTrendsVisibility(int visibility) {
        mSearchTrendsVisibility = visibility;
        mViewSearchTrends.setVisibility(visibility);
        // trendLayout is assigned in onCreateView, so this can only run after the view exists.
        trendLayout.setVisibility(visibility);
    }

    private void showSearchHistory() {

        if(DEBUG)Log.v(TAG, "showSearchHistory()");
        // Detaches any result child and makes the trend views visible before the history child is
        // shown.
        hideSearchResult(View.VISIBLE);

        mTextViewSearch.setText("搜索");

        // 显示搜索历史
        Fragment fragment = mChildFragmentManager
                .findFragmentByTag("SearchHistoryFragment");
        FragmentTransaction ft = mChildFragmentManager.beginTransaction();
        // On the first call the history child is created and placed in its container. After that
        // it has only been detached, so attaching it builds its view again, and its
        // onViewStateRestored reloads the list.
        if (fragment == null) {
            fragment = SearchHistoryFragment.newInstance();
            ft.replace(R.id.fragment_search_history_container, fragment,
                    "SearchHistoryFragment");
        } else {
            ft.attach(fragment);
        }

        if (ft != null) {
            ft.commitAllowingStateLoss();
            // Runs the commit at once so that a findFragmentByTag or refreshHistoryList call made
            // right after this one sees the new state.
            mChildFragmentManager.executePendingTransactions();
        }
    }

    private void hideSearchHistory() {
        // 隐藏搜索历史
        hideFragmentByTag("SearchHistoryFragment");
        setSearchTrendsVisibility(View.GONE);
    }

    private void hideFragmentByTag(String fragmentTag) {
        // 隐藏碎片
        Fragment fragment = mChildFragmentManager.findFragmentByTag(fragmentTag);
        // A tag with no matching child is a no-op.
        if (fragment != null) {
            FragmentTransaction ft = mChildFragmentManager.beginTransaction();
            // Detach, not remove, keeps the fragment in the manager so findFragmentByTag can still
            // find it and showSearchHistory can attach it again.
            ft.detach(fragment);
            ft.commitAllowingStateLoss();
            mChildFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        if (DEBUG)
            Log.v(TAG, "onAttach()");

        super.onAttach(activity);

    }

    protected MyApplication mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG)
            Log.v(TAG, "onCreate(savedInstanceState)");

        super.onCreate(savedInstanceState);
        // initTrend reads the module config through mApplication; onCreate runs before
        // onCreateView, so the field is set before initTrend is first called.
        mApplication = (MyApplication) getActivity().getApplication();

    }

    private CustomProgressDialog dialog;

    private MyGridView hotGridView;
    private HotSearchAdapter hotAdapter;
    private LinearLayout trendLayout;
    private List<String> hotWords = new ArrayList<String>();
    private View mView;
    private String categoryId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DEBUG)
            Log.v(TAG, "onCreateView(inflater, container, savedInstanceState)");

        View rootView = inflater
                .inflate(R.layout.fragment_search, container, false);
        mView = rootView;
        hotGridView = rootView.findViewById(R.id.hot_girdview);
        trendLayout = rootView.findViewById(R.id.trend_layout);
        // Every attach and detach helper uses this manager, so none of them works before
        // onCreateView.
        mChildFragmentManager = getChildFragmentManager();
        mInputMethodManager = (InputMethodManager) getActivity()
                .getApplicationContext().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        mEditTextSearch = rootView
                .findViewById(R.id.fragment_search_editText);
        // The input starts empty with the delete button hidden; from then on afterTextChanged
        // switches the button according to the text.
        mEditTextSearch.setText("");
        mDeleteBtn = rootView
                .findViewById(R.id.fragment_search_editText_del);
        mDeleteBtn.setVisibility(View.GONE);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DEBUG)
                    Log.v(TAG, "onClick()");
                // Clearing the text fires afterTextChanged, which hides this button again and
                // refreshes the history list.
                mEditTextSearch.setText("");
            }
        });

        rootView.findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();

                    }
                });

        mViewSearchTrends = rootView
                .findViewById(R.id.fragment_search_trends);
        // The default before any restore; restore may replace it with the saved value.
        mSearchTrendsVisibility = View.VISIBLE;
        TextView textViewSearch = rootView
                .findViewById(R.id.fragment_search_textView);
        // When the view is rebuilt on the same fragment instance, the label text is carried over
        // from the old TextView before the field is pointed at the new one.
        if (mTextViewSearch != null) {
            textViewSearch.setText(mTextViewSearch.getText());
        }
        mTextViewSearch = textViewSearch;
        // A single listener object handles the keyboard action, text changes and label clicks, so
        // all three share the same search path.
        mSearchListener = new SearchListener();
        mEditTextSearch.setOnEditorActionListener(mSearchListener);
        mEditTextSearch.addTextChangedListener(mSearchListener);
        mTextViewSearch.setOnClickListener(mSearchListener);

        hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The grid's items are the Strings in hotWords, which initTrend gives to
                // HotSearchAdapter.
                String content = (String) adapterView.getItemAtPosition(position);
                showSearchResult(content);
                KeyItemArray history = new KeyItemArray(content);
                ((MyApplication) getActivity().getApplicationContext()).appProfile
                        .addKeySearchHistory(history, "action.search");

                // Setting the text fires afterTextChanged, which shows the delete button and
                // refreshes the history child, so the keyword just recorded appears there.
                mEditTextSearch.setText(content);
            }
        });

        dialog = new CustomProgressDialog(getActivity(), R.style.dialog);

        dialog.setResId(R.string.text_getting_loading);

        // Null unless a result child with this tag already exists, for example after a restore;
        // onViewStateRestored uses it to attach mSearchStatusListener.
        searchResultFragment = (SearchResultFragment) mChildFragmentManager
                .findFragmentByTag("SearchResultFragment");

        initTrend();
        return rootView;
    }

    /**
     * 设置搜索的类型
     *
     * @param type       搜索类型
     * @param categoryId 所搜索的频道编号
     */
    public void setSearchType(int type, String categoryId) {
        // HistoryListAdapter calls this with an empty categoryId before each search it starts from
        // the history list.
        this.categoryId = categoryId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG)
            Log.v(TAG, "onActivityResult()");

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DEBUG)
            Log.v(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (DEBUG)
            Log.v(TAG, "onStart()");

        super.onStart();
    }

    @Override
    public void onNewBundle(Bundle newBundle) {
        if (DEBUG)
            Log.v(TAG, "onNewBundle()");

        super.onNewBundle(newBundle);
        // A missing key reads as false, so the keyboard opens only when the extra is explicitly
        // true.
        if (newBundle != null) {
            boolean openKeyboard = newBundle.getBoolean(
                    Intent_Extra_Boolean_Open_Keyboard, false);
            if (openKeyboard) {
                mEditTextSearch.requestFocus();
                mInputMethodManager.showSoftInput(mEditTextSearch,
                        InputMethodManager.SHOW_IMPLICIT);

            }
        }

        Intent intent = new Intent();
        intent.putExtras(newBundle);
    }

    @Override
    public void onResume() {
        if (DEBUG)
            Log.v(TAG, "onResume()");

        super.onResume();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (DEBUG)
            Log.v(TAG, "onViewStateRestored()");

        super.onViewStateRestored(savedInstanceState);

        // Clearing the box first fires afterTextChanged; the saved input, if any, is then put
        // back.
        mEditTextSearch.setText("");
        if (savedInstanceState != null) {
            mTrendList = savedInstanceState.getStringArrayList("mSearchList");
            // If onSaveInstanceState skipped these keys because mTrendList was null, getInt
            // returns 0, which equals View.VISIBLE, and the trend views are shown.
            mSearchTrendsVisibility = savedInstanceState
                    .getInt("mSearchTrendsVisibility");
            String editInput = savedInstanceState.getString("mEditText");
            mEditTextSearch.setText(editInput);
            if (searchResultFragment != null) {
                // The restored result child is given the listener again, so its start and finish
                // callbacks reach this fragment.
                searchResultFragment.setSearchStatusListener(mSearchStatusListener);
            }
            initTrend();
            showSearchHistory();
        } else {
            // Without saved state, the grid is rebuilt here only when a trend list has already
            // been loaded.
            if (mTrendList != null) {
                initTrend();
            }

        }
        setSearchTrendsVisibility(mSearchTrendsVisibility);
        String text = mEditTextSearch.getText().toString();
        // Blank input such as "   " counts as empty, so the delete button is hidden and the
        // history is shown. Text such as "tea" shows the button and leaves the history as it is.
        if (text != null && !"".equals(text.trim())) {
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {// 输入为空时显示搜索历史
            mDeleteBtn.setVisibility(View.GONE);
            showSearchHistory();
        }
    }

    private void getTrendList() {

    }

    /**
     * Fills the hot keyword grid from the keyword list in the profile's module config, not from
     * mTrendList. A fresh adapter is set on each call.
     */
    private void initTrend() {

        int count;
        ModuleConfig config = mApplication.appProfile.getModuleConfig();

        // The list is cleared first, so repeated calls do not add the same words twice.
        hotWords.clear();
        // If the config, its data or its keyword list is null, the grid is set with an empty list.
        if (config != null && config.getData() != null && config.getData().getKeywords() != null) {
            if (config.getData().getKeywords().size() > 0) {
                count = config.getData().getKeywords().size();
                for (int i = 0; i < count; i++) {
                    hotWords.add(config.getData().getKeywords().get(i));
                }
            }
        }

        hotAdapter = new HotSearchAdapter(getActivity(), hotWords);
        hotGridView.setAdapter(hotAdapter);
        hotAdapter.notifyDataSetChanged();

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG)
            Log.v(TAG, "onSaveInstanceState()");

        // All three values are written only when mTrendList is non-null; otherwise restore falls
        // back to the defaults of the Bundle getters.
        if (mTrendList != null) {
            outState.putStringArrayList("mSearchList", mTrendList);
            outState.putInt("mSearchTrendsVisibility",
                    mViewSearchTrends.getVisibility());
            outState.putString("mEditText", mEditTextSearch.getText()
                    .toString());
        }

    }

    @Override
    public void onDestroyView() {
        if (DEBUG)
            Log.v(TAG, "onDestroyView()");

        super.onDestroyView();
        if (mSearchTrendTask != null) {
            mSearchTrendTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private class SearchListener implements TextView.OnEditorActionListener,
            View.OnClickListener, TextWatcher {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (DEBUG)
                Log.v(TAG, "onEditorAction()");
            boolean result = false;

            // Only the search action is consumed; any other action returns false so the normal
            // editor handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (DEBUG)
                    Log.v(TAG, "onEditorAction(v, IME_ACTION_SEARCH, event)");

                result = true;
                // The keyboard search goes through the same path as a click on the label.
                onClick(mEditTextSearch);
            }

            return result;
        }

        @Override
        public void onClick(View v) {
            if (DEBUG)
                Log.v(TAG, "onClick()");

            // The keyword is trimmed, so "  tea " is searched and recorded as "tea".
            String keyword = mEditTextSearch.getText().toString().trim();
            showSearchResult(keyword);
            KeyItemArray history = new KeyItemArray(keyword);

            ((MyApplication) getActivity().getApplicationContext()).appProfile
                    .addKeySearchHistory(history, "action.search");

            SearchHistoryFragment historyFragment = (SearchHistoryFragment) mChildFragmentManager
                    .findFragmentByTag("SearchHistoryFragment");
            if (historyFragment != null) {
                // The child may be detached; refreshHistoryList checks for that itself.
                historyFragment.refreshHistoryList();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (DEBUG)
                Log.v(TAG, "beforeTextChanged() s=" + s + ", start=" + start
                        + ". count=" + count + ", after=" + after);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (DEBUG)
                Log.v(TAG, "onTextChanged() s=" + s + ", start=" + start
                        + ". before=" + before + ", count=" + count);

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (DEBUG)
                Log.v(TAG, "afterTextChanged() s=" + s);
            // Trimmed text decides the delete button, so input made only of spaces keeps it
            // hidden.
            if (("").equals(s.toString().trim())) {
                mDeleteBtn.setVisibility(View.GONE);
            } else {
                mDeleteBtn.setVisibility(View.VISIBLE);
            }
            // The history list is reloaded from the profile after every change to the text.
            SearchHistoryFragment historyFragment = (SearchHistoryFragment) mChildFragmentManager
                    .findFragmentByTag("SearchHistoryFragment");
            if (historyFragment != null) {
                historyFragment.refreshHistoryList();
            }
        }

    }

    /**
     * 搜索状态监听器
     */
    private SearchResultFragment.SearchStatusListener mSearchStatusListener = new SearchResultFragment.SearchStatusListener() {

        // Called by the result child; it records the keyword, opens the result screen and
        // refreshes history, which are the same steps as onClick but in a different order.
        @Override
        public void onSearchStart(String keyword) {
            if (DEBUG)
                Log.v(TAG, "onSearchStart()");

            KeyItemArray history = new KeyItemArray(keyword);

            ((MyApplication) getActivity().getApplicationContext()).appProfile
                    .addKeySearchHistory(history, "action.search");

            showSearchResult(keyword);

            SearchHistoryFragment historyFragment = (SearchHistoryFragment) mChildFragmentManager
                    .findFragmentByTag("SearchHistoryFragment");

            if (historyFragment != null) {
                historyFragment.refreshHistoryList();
            }
        }

        @Override
        public void onSearchFinish(List<ProjectBean> projects) {
            if (DEBUG)
                Log.v(TAG, "onSearchFinish()");
            // The label changes once the result child reports that the search has finished;
            // onCreateView carries this text over if the view is rebuilt.
            mTextViewSearch.setText("取消");

        }

    };

    /**
     * Assigned in onCreateView from a lookup by tag; null when no result child is present.
     */
    private SearchResultFragment searchResultFragment;

    /**
     * onDoInBackground builds a list of keywords, and onAfterDoInBackground stores it in
     * mTrendList and rebuilds the grid.
     */
    public class SearchTrendTask extends
            CommonAsyncTask<ArrayList<String>> {

        private static final boolean DEBUG = false;
        private static final String TAG = "SearchTrendTask";

        public SearchTrendTask(Context context) {
            super(context);
        }

        @Override
        public void onAfterDoInBackground(ArrayList<String> result) {
            mTrendList = result;

            // A null result becomes an empty list, so the later mTrendList != null checks in save
            // and restore treat the trends as loaded.
            if (mTrendList == null) {
                mTrendList = new ArrayList<String>();
            }
            initTrend();
        }

        @Override
        public ArrayList<String> onDoInBackground()
                throws NetworkUnavailableException, HttpApiException,
                HttpParseException {

            try {
                String result = "";
                JSONArray resultArrayJsonArray = new JSONArray(result);
                ArrayList<String> arrayList = new ArrayList<String>();
                if (resultArrayJsonArray != null
                        && resultArrayJsonArray.length() > 0) {
                    for (int i = 0; i < resultArrayJsonArray.length(); i++) {
                        // Each array element must be an object with a "keyword" string; if not, a
                        // JSONException is thrown and caught below.
                        String keyword = resultArrayJsonArray.getJSONObject(i)
                                .getString("keyword");
                        arrayList.add(keyword);
                    }
                }

                return arrayList;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after any caught exception; onAfterDoInBackground turns this null into an
            // empty list.
            return null;
        }
    }

    /**
     * mView is set in onCreateView, so this and hideFrame only work once the view has been
     * created.
     */
    public void showFrame() {
        mView.findViewById(R.id.fragment_search_history_container).setVisibility(View.VISIBLE);
    }

    public void hideFrame() {
        mView.findViewById(R.id.fragment_search_history_container).setVisibility(View.GONE);
    }
}
