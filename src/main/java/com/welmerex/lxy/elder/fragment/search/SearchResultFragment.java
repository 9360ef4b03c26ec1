/*
 * Shows product search results in a grid, fetched either by category or by keyword depending on
 * the type given to setType. A caller sets the type and category, then calls updateKeyWord, which
 * stores the keyword, clears the grid and calls getSearchResult. getSearchResult sends either a
 * JSON keyword body or a paged category query through the application's service, running the
 * request on an IO thread and handling the reply on the main thread. A successful reply goes to
 * refreshSearchResult, which toggles the no-data view, reports the list to the
 * SearchStatusListener and refills the adapter. The grid, adapter and progress dialog are created
 * in onCreateView, so the search methods need the view to exist first.
 */
package com.welmerex.lxy.elder.fragment.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.util.JsonUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.LxyProductBean;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.bradedor.net.pension.net.model.ProjectRoot;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.LxyProductAdapter;
import com.welmerex.lxy.elder.fragment.BaseFragment;
import com.welmerex.lxy.elder.fragment.PensionDialogFragment;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchResultFragment extends BaseFragment {
    private static final String TAG = "SearchResultFragment";
    private static final boolean DEBUG = false;
    RefreshInfo refreshInfo = new RefreshInfo();
    private GridView resultGridView;
    private LxyProductAdapter adapter;
    /**
     * 1.分类查询 2.关键字搜索
     */
    private int type = 1;
    /**
     * Sent as the categoryId query value in queryCategoryResult; it stays empty until setType
     * supplies one.
     */
    private String categoryId = "";
    /**
     * Set by updateKeyWord and put into the JSON body of a keyword search; also saved to and
     * restored from the instance state.
     */
    public String mCurrentKeyword;
    /**
     * Written to the saved state as a JSON string in onSaveInstanceState and parsed back in
     * onViewStateRestored.
     */
    private List<ProjectBean> mSearch;
    private MyApplication mApplication;
    /**
     * Progress dialog shown when a request starts; each onNext and onError callback dismisses it.
     */
    private CustomProgressDialog dialog;
    private PensionDialogFragment mDialogFragment;
    private PullToRefreshListView mListView;
    private View no_data;
    private ImageView iv_nodata;
    private TextView tv_nodata;
    /**
     * For what == 1, dismisses the loading dialog if it is showing, empties the grid and shows the
     * no-data view with msg.obj as its text. A null or empty obj falls back to the default failure
     * text, because TextUtils.isEmpty is true for both.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mDialogFragment.isVisible()) {
                    mDialogFragment.dismissAllowingStateLoss();
                }
                adapter.clear();
                adapter.notifyDataSetChanged();
                String message = !TextUtils.isEmpty((String) msg.obj) ? (String) msg.obj : "数据加载失败";
                no_data.setVisibility(View.VISIBLE);
                tv_nodata.setText(message);
            }
        }

    };

    public SearchResultFragment() {

    }

    /**
     * Optional: every call through it is null-checked, so no events are reported while it is
     * unset.
     */
    SearchStatusListener mSearchStatusListener;

    /**
     * Creates the fragment with an arguments bundle that holds num = 0.
     */
    public static SearchResultFragment newInstance() {
        SearchResultFragment f = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putInt("num", 0);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt("num");
        }
        Log.i(TAG, "SearchResultFragment.onCreate()");
        // The service calls in getSearchResult and queryCategoryResult go through this application
        // object, so the fragment must be attached when onCreate runs.
        mApplication = (MyApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "SearchResultFragment.onCreateView()");
        View v = inflater.inflate(R.layout.fragment_search_result, container, false);

        mDialogFragment = PensionDialogFragment.newInstance(getResources().getString(R.string.loadinging));
        resultGridView = v.findViewById(R.id.result_gridview);
        adapter = new LxyProductAdapter(getActivity());
        // Opens the product detail screen for the tapped item, passing its guid as projectId in
        // the bundle for MockActivity's intent.
        resultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProjectBean project = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("projectId", project.getGuid());
                startActivity(MockActivity.genIntent(ProductDetailFragment.class, bundle));
            }
        });
        no_data = v.findViewById(R.id.no_data);
        iv_nodata = v.findViewById(R.id.iv_nodata);
        tv_nodata = v.findViewById(R.id.tv_nodata);
        // Default empty-state text; the handler replaces it with a failure message.
        tv_nodata.setText("暂无搜索内容");

        resultGridView.setAdapter(adapter);
        // The dialog is built here, so getSearchResult and queryCategoryResult can only run after
        // onCreateView.
        dialog = new CustomProgressDialog(getActivity(), R.style.dialog);
        dialog.setResId(R.string.text_submit_loading);
        return v;
    }

    /**
     * Clears old results before fetching new ones. The start event fires only for keyword searches
     * (type 2), and only after the request has been issued, so a category query never reports a
     * start.
     */
    public void updateKeyWord(String keyword) {
        mCurrentKeyword = keyword;
        if (adapter.getList() != null) {
            adapter.clear();
        }
        getSearchResult();
        if (type == 2 && mSearchStatusListener != null) {
            mSearchStatusListener.onSearchStart(keyword);
        }
    }
    /*
* 设置搜索类型和分类id
* */
    public void setType(int type, String categoryId) {
        // Type 1 selects the category query and type 2 the keyword search; getSearchResult does
        // nothing for any other value.
        this.type = type;
        this.categoryId = categoryId;
    }

    /**
     * Forwards the final list to onSearchFinish; refreshSearchResult always passes a non-null
     * list.
     */
    public void updateSearchList(List<ProjectBean> search) {
        if (mSearchStatusListener != null)
            mSearchStatusListener.onSearchFinish(search);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs only when saved state exists, and restores the keyword and the list from the values
        // saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            String searchResult = savedInstanceState.getString("mSearch");
            Gson gson = new Gson();
            Type type=new TypeToken<List<LxyProductBean>>() {}.getType();
            mSearch = gson.fromJson(searchResult, type);
            mCurrentKeyword = savedInstanceState.getString("mCurrentKeyword");

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A String stored with putSerializable can still be read back with getString, which is
        // what onViewStateRestored does.
        outState.putSerializable("mSearch", JsonUtil.toJsonString(mSearch));
        outState.putSerializable("mCurrentKeyword", mCurrentKeyword);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setSearchStatusListener(SearchStatusListener listener) {
        mSearchStatusListener = listener;
    }

    /**
     * 搜索开始和结束事件。
     */
    public interface SearchStatusListener {
        /**
         * Called by updateKeyWord, for keyword searches only.
         */
        public void onSearchStart(String keyword);

        /**
         * Receives the list from refreshSearchResult; an empty list stands for no results.
         */
        public void onSearchFinish(List<ProjectBean> searchList);
    }

    /*
    * 获取检索结果
    * */
    public void getSearchResult() {
        // Keyword search: the keyword goes in a JSON body, unlike the category query, which sends
        // a query map.
        if (type == 2) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                // For the keyword "tea" the body becomes {"keyword":"tea"}; with a null keyword,
                // org.json's put removes the key, so the body is {}.
                jsonObject.put("keyword", mCurrentKeyword);
            } catch (Exception e) {

            }
            dialog.show();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            // The request runs on the IO scheduler and the callbacks run on the main thread,
            // because they touch the dialog, the views and the adapter.
            mApplication.getOkHttpApi().getService().searchProject(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ProjectRoot>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dialog.dismiss();
                            // Only a toast is shown here; the grid was already cleared by
                            // updateKeyWord, and the listener gets no finish event.
                            Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ProjectRoot projectRoot) {
                            dialog.dismiss();
                            // A failed code leaves the no-data view as it was and sends no finish
                            // event. Null data or an empty list shows the no-data view, as for a
                            // category.
                            if (projectRoot != null && projectRoot.getCode() == 1) {
                                refreshSearchResult(projectRoot.getData());
                            }
                        }
                    });
        } else {
            // Category mode is type 1; other values fall through without a request.
            if (type == 1) {
                queryCategoryResult();
            }
        }
    }

    /**
     *                        查询分类下的检索结果。
     */
    public void queryCategoryResult() {
        // Always asks for page 1 with up to 100 items, so a category shows at most that many
        // results, with no further paging.
        dialog.show();
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("pageNum", "1");
        queryMap.put("pageSize", "100");
        queryMap.put("categoryId", categoryId);
        mApplication.getOkHttpApi().getService().getCategoryResult(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProjectRoot>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed category request only dismisses the dialog: no toast and no
                        // finish event.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(ProjectRoot projectRoot) {
                        dialog.dismiss();
                        // Null or empty data still reaches refreshSearchResult, so the no-data
                        // view is shown and the listener gets an empty list.
                        if (projectRoot != null && projectRoot.getCode() == 1) {
                                refreshSearchResult(projectRoot.getData());
                        }
                    }
                });
    }

    /*
   * 刷新数据
   * */
    public void refreshSearchResult(List<ProjectBean> searchList) {
        // Visibility is decided before a null list is replaced. For example, null shows the
        // no-data view, then becomes an empty list, so the listener receives an empty list and the
        // grid is cleared.
        if (searchList != null && !searchList.isEmpty()) {
            no_data.setVisibility(View.GONE);
        } else {
            no_data.setVisibility(View.VISIBLE);
        }
        if (searchList == null) {
            searchList = new ArrayList<ProjectBean>();
        }
        // The listener is notified before the adapter is refilled.
        updateSearchList(searchList);
        adapter.clear();
        adapter.addAll(searchList);
        adapter.notifyDataSetChanged();
    }

}
