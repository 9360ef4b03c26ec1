/*
 * Shows one topic, with the header image and name taken from the intent, its articles in a
 * two-column staggered grid, and a follow button. onCreate reads the categoryId, tagId, headImg
 * and topic extras, then refreshData loads page 1 through getArticleByCategory, whose reply also
 * sets the button from isLike. focus and unFocus send the same ids map and change the button
 * label, and onClick uses that label to pick which of the two to call. A logout broadcast reloads,
 * registered in onCreate and removed in onDestroy.
 */
package com.welmerex.lxy.elder.fragment.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.inter.ConfirmDialogListener;

import com.bradedor.net.pension.net.model.Article;
import com.bradedor.net.pension.net.model.ArticlesClassic;
import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.action.ActionCode;
import com.welmerex.lxy.elder.adapter.WaterfallAdapter;
import com.welmerex.lxy.elder.common.CustomDialogUtil;
import com.welmerex.lxy.elder.common.utils.SpannableStringUtils;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.welmerex.lxy.elder.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView focus_status;

    private TextView titleView;
    private SimpleDraweeView headImg;
    private TextView topicView;
    private TextView tv_refresh;
    private RelativeLayout head_layout;

    private RecyclerView recyclerView;
    private WaterfallAdapter adapter;

    private CollapsingToolbarLayout mCollapsingToolbarLayout;


    private String categoryId = "";
    private String tagId = "";
    private CustomProgressDialog dialog;

    /**
     * Articles for the grid; refreshData clears it and each successful reply appends to it before
     * it is handed to a new adapter.
     */
    private List<Article> articleList = new ArrayList<>();

    private MyApplication mApp;

    /**
     * Sent as pageNum; refreshData resets it to 1 before each load.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        mApp = (MyApplication) getApplication();

        // Removed in onDestroy; a logout reloads so the follow state matches the new session.
        registerReceiver(mLogoutReceiver, new IntentFilter(ActionCode.INTENT_ACTION_LOGOUT));

        categoryId = getIntent().getStringExtra("categoryId");
        tagId = getIntent().getStringExtra("tagId");
        String head_img = getIntent().getStringExtra("headImg");
        String categoryName = getIntent().getStringExtra("topic");

        headImg = findViewById(R.id.headImg);
        topicView = findViewById(R.id.topic);
        tv_refresh = findViewById(R.id.tv_refresh);
        focus_status = findViewById(R.id.focus_status);
        focus_status.setOnClickListener(this);
        tv_refresh.setOnClickListener(this);
        // A missing headImg extra becomes an empty string because Uri.parse does not accept null.
        headImg.setImageURI(Uri.parse(head_img == null ? "" : head_img));
        topicView.setText(categoryName);

        AppBarLayout app_bar_layout = findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        head_layout = findViewById(R.id.head_layout);
        mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset goes negative as the bar collapses; with a head_layout 400 px
                // tall the topic name appears once the offset reaches -200, and a blank title is
                // set above that.
                if (verticalOffset <= -head_layout.getHeight() / 2) {
                    mCollapsingToolbarLayout.setTitle(categoryName);
                } else {
                    mCollapsingToolbarLayout.setTitle(" ");
                }
            }
        });

        // Created before refreshData, which shows it.
        dialog = new CustomProgressDialog(TopicDetailActivity.this, R.style.dialog);
        dialog.setResId(R.string.loadinging);

        refreshData();

        // Underlines characters 5 to 9 of the prompt, the tap-to-refresh part, in text_black_32.
        tv_refresh.setText(SpannableStringUtils.getUnderlineSpan(this,"空空如也~点击刷新",5,9, R.color.text_black_32));
    }

    /**
     * 关注
     */
    public void focus() {
        dialog.show();
        Map<String, String> queryMap = new HashMap<String, String>();
        // The id sent is categoryId, or tagId when categoryId is empty; unFocus builds the same
        // map so both act on the same topic.
        queryMap.put("ids", (TextUtils.isEmpty(categoryId) ? tagId : categoryId));
        queryMap.put("type", "2");
        mApp.getOkHttpApi().getService().subscribe(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonRoot>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the dialog goes away; the label and icon keep their
                        // previous state.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(CommonRoot commonRoot) {
                        dialog.dismiss();
                        if (commonRoot != null && commonRoot.getCode() == 1) {
                            Toast.makeText(TopicDetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                            // The followed state has no icon. unFocus and a reload as unfollowed
                            // put the plus icon back.
                            focus_status.setText("已关注");
                            focus_status.setCompoundDrawables(null, null, null, null);
                        }
                    }
                });
    }


    /**
     * 取消关注
     */
    public void unFocus() {
        dialog.show();
        Map<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("ids", (TextUtils.isEmpty(categoryId) ? tagId : categoryId));
        queryMap.put("type", "2");
        mApp.getOkHttpApi().getService().unsubscribe(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonRoot>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(CommonRoot commonRoot) {
                        dialog.dismiss();
                        if (commonRoot != null && commonRoot.getCode() == 1) {
                            Toast.makeText(TopicDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                            focus_status.setText("关注");
                            // setCompoundDrawables draws nothing without bounds, so the bounds are
                            // set from the drawable's minimum size first.
                            Drawable drawable = getResources().getDrawable(R.drawable.plus_img);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            focus_status.setCompoundDrawables(drawable, null, null, null);
                        }
                    }
                });
    }

    /**
     * Shows the dialog, empties the list and resets the page before loading; either callback of
     * getArticleByCategory dismisses the dialog.
     */
    private void refreshData() {
        dialog.show();
        articleList.clear();
        mPage = 1;
        getArticleByCategory();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            this.finish();
        } else if (id == R.id.focus_status) {
            // An empty user id sends the user to log in instead of changing the follow state.
            if (TextUtils.isEmpty(mApp.userProfile.getUserId())) {
                Intent intent = new Intent(TopicDetailActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                // The label is the follow state: "关注" means not followed and calls focus; any
                // other label asks for confirmation, and only the positive button calls unFocus.
                if (focus_status.getText().toString().trim().equals("关注")) {
                    focus();
                } else {
                    CustomDialogUtil.showCustomDialog(TopicDetailActivity.this, "", "取消关注？", "确定", "取消", new ConfirmDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialogInterface) {
                            unFocus();
                        }

                        @Override
                        public void onNegative(DialogInterface dialogInterface) {

                        }
                    });

                }
            }
        } else if (id == R.id.tv_refresh) {
            refreshData();
        }
    }

    /**
     * Asks for pageNum mPage with a fixed pageSize of 100; categoryId and tagId are each added
     * only when non-empty, so both can be sent together.
     */
    public void getArticleByCategory() {
        Map<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("pageNum", String.valueOf(mPage));
        queryMap.put("pageSize", "100");
        if (!TextUtils.isEmpty(categoryId)) {
            queryMap.put("categoryId", categoryId);
        }
        if (!TextUtils.isEmpty(tagId)) {
            queryMap.put("tagId", tagId);
        }
        mApp.getOkHttpApi().getService().getArticleListByCategory(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<ArticlesClassic>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // On error the refresh prompt appears so the user can retry through
                        // refreshData.
                        tv_refresh.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(HttpResult<ArticlesClassic> articleRoot) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Success needs code 1 and at least one article; an empty article list
                        // shows the refresh prompt like an error, and isLike is only read on
                        // success, so a topic with no articles leaves the follow button as it was.
                        if (articleRoot != null && articleRoot.getData() != null && articleRoot.getData().getArticles() != null && articleRoot.getCode() == 1 && articleRoot.getData().getArticles().size() > 0) {
                            tv_refresh.setVisibility(View.GONE);

                            articleList.addAll(articleRoot.getData().getArticles());
                            recyclerView = findViewById(R.id.pullLoadMoreRecyclerView);
                            // Each successful load sets a layout manager and a new adapter; the
                            // spacing decoration is added only when none exists, so a second
                            // refresh sees a count of 1 and does not stack spacing.
                            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                            SpacesItemDecoration decoration = new SpacesItemDecoration(26);
                            if (recyclerView.getItemDecorationCount() == 0) {
                                recyclerView.addItemDecoration(decoration);
                            }
                            adapter = new WaterfallAdapter(TopicDetailActivity.this, articleList);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // isLike 0 means not followed, so the plus icon is drawn with its
                            // intrinsic bounds; any other value shows the followed label with no
                            // icon.
                            if (articleRoot.getData().getIsLike() == 0) {
                                focus_status.setText("关注");
                                focus_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus_img, 0, 0, 0);
                            } else {
                                focus_status.setText("已关注");
                                focus_status.setCompoundDrawables(null, null, null, null);
                            }
                        } else {
                            tv_refresh.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * 【广播接收者】接收退出消息
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A logout reloads page 1 so the follow button follows the new session's isLike.
            refreshData();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mLogoutReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
