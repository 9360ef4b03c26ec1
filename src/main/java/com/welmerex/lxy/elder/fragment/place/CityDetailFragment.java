/*
 * Shows a summary for one city or search key: a few articles, a few projects and the total of
 * each, loaded in a single RxJava request. initView reads cityId, cityName and the search key from
 * the activity's extras and wires both lists. initData sends those values as the query, running
 * the call on the io scheduler and handling the result on the main thread. The "all articles" and
 * "all projects" links pass the same values on to ArticleAllFragment and ProjectAllFragment.
 * onDestroyView unsubscribes the stored subscription.
 */
package com.welmerex.lxy.elder.fragment.place;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.view.NoScrollListView;

import com.bradedor.net.pension.net.model.APByCity;
import com.bradedor.net.pension.net.model.Article;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.CityDetailArticleAdapter;
import com.welmerex.lxy.elder.adapter.ProjectAllAdapter;
import com.welmerex.lxy.elder.fragment.article.ArticleDetailFragment;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
城市分类信息
 */
public class CityDetailFragment extends BaseCommonFragment implements View.OnClickListener {
    private final static String TAG = "CityDetailFragment";
    private MyApplication mApp;

    public final static String SEARCH_KEY = "search_key";

    private NoScrollListView article_listview;
    private NoScrollListView project_listview;
    private LinearLayout layout_project;
    private LinearLayout layout_article;
    private TextView title;
    private TextView tv_all_article;
    private TextView tv_all_project;

    private ProjectAllAdapter projectAdapter;
    private CityDetailArticleAdapter articleAdapter;
    private CustomProgressDialog dialog;

    private  String categoryId = "";
    /**
     * Start as empty strings; initView overwrites them from the extras, where a missing key gives
     * null.
     */
    private String cityId = "";
    private String cityName = "";
    private String  searchKey;
    /**
     * Kept so onDestroyView can unsubscribe the request started in initData.
     */
    private Subscription subscription;

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication) mApplication;
        return R.layout.fragment_project_city_detail;
    }

    @Override
    protected void initView() {
        dialog = new CustomProgressDialog(getActivity(), R.style.dialog);
        dialog.setResId(R.string.loadinging);
        // The fields filled here are the ones initData puts in the query and onClick passes on, so
        // they must be read before either runs.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            cityId = bundle.getString("cityId");
            cityName = bundle.getString("cityName");
            searchKey = bundle.getString(SEARCH_KEY);
        }

        findViewById(R.id.back).setOnClickListener(this);
        layout_project = (LinearLayout) findViewById(R.id.layout_project);
        layout_article = (LinearLayout) findViewById(R.id.layout_article);
        title = (TextView) findViewById(R.id.title);
        tv_all_article = (TextView) findViewById(R.id.tv_all_article);
        tv_all_project = (TextView) findViewById(R.id.tv_all_project);
        tv_all_article.setOnClickListener(this);
        tv_all_project.setOnClickListener(this);

        article_listview = (NoScrollListView) findViewById(R.id.article_listview);
        project_listview = (NoScrollListView) findViewById(R.id.project_listview);
        projectAdapter = new ProjectAllAdapter(getActivity());
        articleAdapter = new CityDetailArticleAdapter(getActivity());
        article_listview.setAdapter(articleAdapter);
        project_listview.setAdapter(projectAdapter);

        article_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                Article item = articleAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("articleId", item.getGuid());
                // The article detail screen receives only the guid, under "articleId".
                startActivity(MockActivity.genIntent(ArticleDetailFragment.class, bundle));
            }
        });

        project_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                ProjectBean item = projectAdapter.getItem(position);
                Bundle bundle = new Bundle();
                // The project detail screen receives only the project guid, under "projectId".
                bundle.putString("projectId", item.getGuid());
                startActivity(MockActivity.genIntent(ProductDetailFragment.class, bundle));
            }
        });

        // The city name is the title when present; otherwise the search key is shown.
        if (!TextUtils.isEmpty(cityName)) {
            title.setText(cityName);
        }else{
            title.setText(searchKey);
        }
    }

    @Override
    protected void initData() {
        // The progress dialog stays up until onNext or onError dismisses it; onCompleted does
        // nothing.
        dialog.show();
        Map<String,String> queryMap = new HashMap<>();
        // key and cityId are added only when non-empty, so a search without a city sends just the
        // key.
        if (!TextUtils.isEmpty(searchKey)) {
            queryMap.put("key", searchKey);
        }
        if (!TextUtils.isEmpty(cityId)) {
            queryMap.put("cityId", cityId);
        }
        // subscribeOn runs the call on the io scheduler and observeOn delivers results on the main
        // thread, so the callbacks below can touch views.
        subscription = mApp.getOkHttpApi().getService().getAPByCity(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<APByCity>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only closes the dialog; the screen stays open with no message.
                        if (dialog != null) dialog.dismiss();
                    }

                    @Override
                    public void onNext(HttpResult<APByCity> cityRoot) {
                        if (dialog != null) dialog.dismiss();
                        // Success is code 1 with data. The two headers then show the server's
                        // totals, for example "全部文章( 12 )" when the article count is 12.
                        if (cityRoot != null && cityRoot.getCode() == 1 && cityRoot.getData() != null) {
                            //成功
                            tv_all_article.setText("全部文章( "+cityRoot.getData().getArticleNum()+" )");
                            tv_all_project.setText("全部项目( "+cityRoot.getData().getProjectNum()+" )");
                            // Each section is shown and filled only when its list has items,
                            // otherwise it is hidden; addAll appends to whatever the adapter
                            // already holds.
                            if (cityRoot.getData().getArticles() != null && cityRoot.getData().getArticles().size() > 0) {
                                layout_article.setVisibility(View.VISIBLE);
                                articleAdapter.addAll(cityRoot.getData().getArticles());
                            }else{
                                layout_article.setVisibility(View.GONE);
                            }

                            if (cityRoot.getData().getProjects() != null && cityRoot.getData().getProjects().size() > 0) {
                                layout_project.setVisibility(View.VISIBLE);
                                projectAdapter.addAll(cityRoot.getData().getProjects());
                            }else{
                                layout_project.setVisibility(View.GONE);
                            }

                            // Both adapters are redrawn once, after both lists have been added.
                            articleAdapter.notifyDataSetChanged();
                            projectAdapter.notifyDataSetChanged();

                            // The screen closes only when both lists are present and empty. A null
                            // list does not count, so null articles with an empty project list
                            // hide both sections but keep the screen open.
                            if (cityRoot.getData().getArticles() != null && cityRoot.getData().getArticles().size() == 0
                                    && cityRoot.getData().getProjects() != null && cityRoot.getData().getProjects().size() == 0) {
                                showToast("暂无相关信息");
                                getActivity().finish();
                            }
                        }else{
                            // A null result, null data or any code other than 1 shows "data load
                            // failed" and closes the screen.
                            showToast("数据加载失败");
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        int id = v.getId();
        if (id == R.id.tv_all_article) {
            bundle = new Bundle();
            // These keys match ArticleAllFragment's CITY_ID, CITY_NAME and SEARCH_KEY. The city id
            // is always put, while the name and key are put only when non-empty.
            bundle.putString("city_id", cityId);
            if (!TextUtils.isEmpty(cityName)) {
                bundle.putString("city_name", cityName);
            }
            if (!TextUtils.isEmpty(searchKey)) {
                bundle.putString("search_key", searchKey);
            }
            startActivity(MockActivity.genIntent(ArticleAllFragment.class, bundle));
        } else if (id == R.id.tv_all_project) {
            bundle = new Bundle();
            // The same bundle as the article link, sent to the project list.
            bundle.putString("city_id", cityId);
            if (!TextUtils.isEmpty(cityName)) {
                bundle.putString("city_name", cityName);
            }
            if (!TextUtils.isEmpty(searchKey)) {
                bundle.putString("search_key", searchKey);
            }
            startActivity(MockActivity.genIntent(ProjectAllFragment.class, bundle));
        } else if (id == R.id.back) {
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops a response that arrives after the views are destroyed from reaching
        // onNext.
        if (subscription != null) subscription.unsubscribe();
    }
}
