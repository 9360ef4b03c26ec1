package com.welmerex.lxy.elder.fragment.article;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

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
import com.bradedor.net.pension.net.model.Banner;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.RecommendBean;
import com.bradedor.net.pension.net.model.Tag;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.BannerAdapter;
import com.welmerex.lxy.elder.adapter.RecommendAdapter;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home recommendation list. A banner carousel sits in a list header, and the tags from each
 * successful response are handed to the adapter.
 */
public class RecommendFragment extends BaseCommonFragment implements View.OnClickListener {
  private static final String TAG = "RecommendFragment";

  private PullToRefreshListView recommend_listview;
  private RecommendAdapter recommendAdapter;
  private MyApplication mApp;
  private RefreshInfo refreshInfo = new RefreshInfo();
  private LinearLayout headView;
  private RollPagerView mRollViewPager;
  private BannerAdapter mLoopAdapter;

  private List<Banner> bannerList = new ArrayList<>();
  private ArrayList<Tag> tags = new ArrayList<>();

  public static RecommendFragment newInstance() {
    RecommendFragment fragment = new RecommendFragment();
    return fragment;
  }

  @Override
  protected int preparedCreate(Bundle savedInstanceState) {
    mApp = (MyApplication) mApplication;
    return R.layout.fragment_recommend;

  }

  @Override
  protected void initView() {
    // The header is inflated without a parent and is attached to the inner list further down with
    // addHeaderView.
    headView =
        (LinearLayout) LayoutInflater.from(getActivity()).inflate(
            R.layout.activity_home_head_new, null);

    recommend_listview = (PullToRefreshListView) findViewById(R.id.list_view);

    mRollViewPager =
        (RollPagerView) headView.findViewById(R.id.roll_view_pager);
    mLoopAdapter = new BannerAdapter(mRollViewPager, getActivity());
    mRollViewPager.setAdapter(mLoopAdapter);
    mRollViewPager.setPlayDelay(4000); //设置播放时间间隔
    mRollViewPager.setAnimationDurtion(1000); //动画时长
    //设置圆点指示器颜色
    mRollViewPager.setHintView(new ColorPointHintView(getActivity(), mApp
        .getResources().getColor(R.color.circle_fillcolor), mApp.getResources()
        .getColor(R.color.white_aplha_50)));

    recommendAdapter = new RecommendAdapter(getActivity());
    recommend_listview.setAdapter(recommendAdapter);

    recommend_listview
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
              int position, long id) {
            // The header view takes position 0 in the inner list, so list positions are one ahead
            // of adapter items. Tapping position 1 opens item 0.
            Article article =
                (Article) recommendAdapter.getItem(position - 1);
            Bundle bundle = new Bundle();
            bundle.putString("articleId", article.getGuid());
            startActivity(MockActivity.genIntent(
                ArticleDetailFragment.class, bundle));
          }
        });

    recommend_listview
        .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
          @Override
          public void onHeaderRefresh() {
            // Autoplay stops while reloading; renderBanner restarts it only when more than one
            // banner arrives.
            mRollViewPager.pause();
            refreshData();
          }

          @Override
          public void onFooterRefresh() {
            getMoreData();
          }
        }
        );

    recommend_listview.getActualListView().addHeaderView(headView);
  }

  @Override
  protected void initData() {
    refreshData();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      default:
        break;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    mRollViewPager.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A single banner is never auto-played, so autoplay is resumed only for two or more.
    if (bannerList != null && bannerList.size() > 1) {
      mRollViewPager.resume();
    }
  }

  private void refreshData() {
    refreshInfo.refresh = true;
    new GetHomeDataTask(thisInstance, recommend_listview, refreshInfo,
        recommendAdapter).execute();
  }

  private void getMoreData() {
    refreshInfo.refresh = false;
    new GetHomeDataTask(thisInstance, recommend_listview, refreshInfo,
        recommendAdapter).execute();
  }

  class GetHomeDataTask extends BaseListAsyncTask<Article> {

    private RefreshInfo refreshInfo;

    public GetHomeDataTask(Context context,
        PullToRefreshListView recommend_listview,
        RefreshInfo listRefresh, BaseListAdapter adapter) {
      super(context, recommend_listview, listRefresh, adapter);
      this.refreshInfo = listRefresh;
    }

    @Override
    public List<Article> onDoInBackground()
        throws NetworkUnavailableException, HttpApiException, HttpParseException {
      HttpResult<RecommendBean> recommendRoot = null;
      try {
        Map<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
        queryMap.put("pageSize", String.valueOf(refreshInfo.getAvgpage()));
        recommendRoot =
            mApp.getOkHttpApi().getHomeRecommend(queryMap);
      } catch (IOException e) {
        e.printStackTrace();
        throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
      }

      // Tags are cleared on every load, footer loads included. A failed response leaves them
      // empty.
      tags.clear();
      if (recommendRoot != null && recommendRoot.getCode() == 1 && recommendRoot.getData() != null) {

        if (recommendRoot.getData() != null && recommendRoot.getData()
            .getTags() != null && recommendRoot.getData().getTags().size() > 0) {
          tags.addAll(recommendRoot.getData().getTags());
        }

        // Banners are replaced by each successful page, not only by the first one.
        bannerList.clear();
        if (recommendRoot.getData().getBanners() != null
            && recommendRoot.getData().getBanners().size() > 0) {
          bannerList.addAll(recommendRoot.getData().getBanners());
        }
        // 通知主线程刷新轮播图
        mHandler.sendEmptyMessage(1);
      }

      // Code 1 with an articles list is success; any other outcome is raised as a parse error.
      if (recommendRoot == null || recommendRoot.getCode() != 1 || recommendRoot.getData() == null
          || recommendRoot.getData().getArticles() == null) {
        throw new HttpParseException("数据解析异常");
      }

      // An empty article page becomes null.
      return recommendRoot.getData().getArticles() != null
          && recommendRoot.getData().getArticles().size() > 0
          ? recommendRoot.getData().getArticles() : null;
    }

    @Override
    protected void onAfterRefresh(List<Article> entities) {
      super.onAfterRefresh(entities);

      if (entities != null && !entities.isEmpty()) {
        // Tags are pushed to the adapter only when the page has articles.
        recommendAdapter.setAllFocus(tags);
        recommendAdapter.notifyDataSetChanged();
      }
    }

  }

  /**
   * The message code is ignored; any message re-renders the banner.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      renderBanner();
    }
  };

  public void renderBanner() {

    if (bannerList != null && bannerList.size() > 0) {
      mRollViewPager.setVisibility(View.VISIBLE);
      mLoopAdapter.updateData(bannerList);
      mLoopAdapter.notifyDataSetChanged();
      // Autoplay is paused first, then resumed only for two or more banners. A single banner stays
      // still with its dot indicator removed.
      mRollViewPager.pause();
      if (bannerList.size() > 1) {
        mRollViewPager.resume();
      } else {
        mRollViewPager.setHintView(null);
      }
    } else {
      // With no banners only the carousel is hidden; the header stays in the list.
      mRollViewPager.setVisibility(View.GONE);
    }
  }
}
