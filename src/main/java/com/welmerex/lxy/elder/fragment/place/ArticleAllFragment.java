/*
 * Lists articles for a city or a search term in a pull-to-refresh list that pages through the
 * server's results. initData reads the city id, city name and search key from the hosting
 * activity's intent, sets the title and starts the first load. Pulling down reloads and pulling up
 * asks for more, both through GetArticleDataTask sharing one RefreshInfo. The task builds its
 * query from that RefreshInfo's page values plus the optional city and title filters. Tapping an
 * article opens its detail screen by guid.
 */
package com.welmerex.lxy.elder.fragment.place;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.Article;
import com.bradedor.net.pension.net.model.ArticlesClassic;
import com.bradedor.net.pension.net.model.HttpResult;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.CityDetailArticleAdapter;
import com.welmerex.lxy.elder.fragment.article.ArticleDetailFragment;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleAllFragment extends BaseCommonFragment implements View.OnClickListener {
    private final static String TAG = "ArticleAllFragment";
    private MyApplication mApp;

    /**
     * Intent extra keys read in initData; CityDetailFragment puts its values under these same
     * strings.
     */
    public final static String CITY_ID = "city_id";
    public final static String CITY_NAME = "city_name";
    public final static String SEARCH_KEY = "search_key";

    private TextView title;
    private PullToRefreshListView article_listview;
    /**
     * Shared by every GetArticleDataTask; it holds the refresh flag and the paging values the
     * query reads.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();
    private CityDetailArticleAdapter articleAdapter;
    private CustomProgressDialog dialog;

    private  String categoryId = "";
    private String cityId;
    private String cityName;
    private String  searchKey;
    private View no_data;
    private TextView tv_nodata;

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication) mApplication;
        return R.layout.fragment_article_all;
    }

    @Override
    protected void initView() {
        dialog = new CustomProgressDialog(getActivity(), R.style.dialog);
        dialog.setResId(R.string.text_getting_loading);
        findViewById(R.id.back).setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        article_listview = (PullToRefreshListView) findViewById(R.id.list_view);
        articleAdapter = new CityDetailArticleAdapter(getActivity());
        article_listview.setAdapter(articleAdapter);

        article_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                Article item = articleAdapter.getItem(position);
                Bundle bundle = new Bundle();
                // The detail screen receives only the article guid, under "articleId".
                bundle.putString("articleId", item.getGuid());
                startActivity(MockActivity.genIntent(ArticleDetailFragment.class, bundle));
            }
        });

        article_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                refreshData();
            }

            @Override
            public void onFooterRefresh() {
                // Unlike the header pull, this clears the refresh flag before the task runs.
                getMoreData();
            }
        });
        no_data = findViewById(R.id.no_data);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_nodata.setText("暂无文章！");
    }

    @Override
    protected void initData() {
        cityId = getActivity().getIntent().getStringExtra(CITY_ID);
        cityName = getActivity().getIntent().getStringExtra(CITY_NAME);
        searchKey = getActivity().getIntent().getStringExtra(SEARCH_KEY);
        // The search key wins because it is set after the city name: with city "A" and key "B" the
        // title ends as "文章—B".
        if (!TextUtils.isEmpty(cityName)) {
            title.setText("文章—"+cityName);
        }
        if (!TextUtils.isEmpty(searchKey)) {
            title.setText("文章—"+searchKey);
        }
        // The first load starts only after the fields are read, so its query already carries the
        // city and title filters.
        refreshData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void refreshData(){
        // refresh is true for a reload and false in getMoreData; the task holds this same object,
        // so the flag set here is the one it sees.
        refreshInfo.refresh = true;
        new GetArticleDataTask(thisInstance, article_listview, refreshInfo, articleAdapter).execute();
    }

    private void getMoreData(){
        refreshInfo.refresh = false;
        new GetArticleDataTask(thisInstance, article_listview, refreshInfo, articleAdapter).execute();
    }

    class GetArticleDataTask extends BaseListAsyncTask<Article>{
        private RefreshInfo refreshInfo;
        public GetArticleDataTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
            this.refreshInfo = listRefresh;
        }

        @Override
        public List<Article> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
            HttpResult<ArticlesClassic> root = null;
            try {
                Map<String,String> queryMap = new HashMap<>();
                // pageNum and pageSize come from RefreshInfo's getPage and getAvgpage. cityId and
                // title are sent only when non-empty, so a search without a city sends just the
                // title filter.
                queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
                queryMap.put("pageSize", String.valueOf(refreshInfo.getAvgpage()));
                if (!TextUtils.isEmpty(cityId)) {
                    queryMap.put("cityId", cityId);
                }
                if (!TextUtils.isEmpty(searchKey)) {
                    queryMap.put("title", searchKey);
                }
                root = mApp.getOkHttpApi().getArticles(queryMap);
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException becomes NetworkUnavailableException with the core library's
                // network-unavailable text.
                throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
            }

            // Code 1 with data returns the articles if there is at least one, and null otherwise.
            // Any other code, or a null root, becomes HttpParseException; unlike the contact list,
            // no code is turned into a login error here.
            if (root != null && root.getCode() == 1 && root.getData() != null) {
                if (root.getData() != null && root.getData().getArticles().size() > 0) {
                    return root.getData().getArticles();
                }
            } else {
                throw new HttpParseException("数据解析异常");
            }

            return null;
        }

        @Override
        protected void onAfterRefresh(List<Article> data) {
            super.onAfterRefresh(data);
            // A null or empty reload clears the adapter and shows "no articles" (a load-more that
            // brings nothing does not come here).
            if (data == null || data.isEmpty()) {
                articleAdapter.clear();
                articleAdapter.notifyDataSetChanged();
                no_data.setVisibility(View.VISIBLE);
                article_listview.setEmptyView(no_data);
            }else{
                // At least one article came back on a reload, so the "no articles" view is hidden
                // again.
                no_data.setVisibility(View.GONE);
            }
        }

    }
}
