package com.welmerex.lxy.elder.fragment.article;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradedor.net.pension.net.model.Article;
import com.bradedor.net.pension.net.model.ArticleInfoRoot;
import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.ArticleCommentAdapter;
import com.welmerex.lxy.elder.adapter.ArticleProjectAdapter;
import com.welmerex.lxy.elder.fragment.TabFragment;
import com.welmerex.lxy.elder.fragment.message.MessageFragment;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.tool.ShareOperation;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.ui.ObservableScrollView;
import com.welmerex.lxy.elder.ui.ScrollViewListener;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.welmerex.lxy.elder.widget.ListViewForScrollview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleDetailFragment extends TabFragment implements ScrollViewListener {
    public enum Location {
        TOP,
        LEFT,
        RIGHT,
        BOTTOM
    }

    private static final String TAG = "LocationFragment";
    private static final boolean DEBUG = true;

    private RelativeLayout title_layout, title_btn_layout;
    private WebView webView;
    private TextView likeView, commentView, commentCount;
    private LinearLayout scrollRootView;

    private ImageView top_menu;
    private ObservableScrollView scrollView;
    private PopupWindow mPopupWindow;
    private TextView make_order;
    private ArticleCommentAdapter commentAdapter;
    private ListViewForScrollview comment_list, projectList;
    private ArticleProjectAdapter projectAdapter;
    private CustomProgressDialog dialog;

    private SimpleDraweeView pro_img;
    private TextView pro_title, author, time, tag1, tag2;
    private ObservableScrollView scrollview;
    private ImageView share_btn;
    private String projectId = "";
    private Bundle bundle = new Bundle();

    private String articleId = "";
    private Article article;
    private Subscription articleSubscription;
    private MyApplication mApplication;
    /**
     * Owned by this fragment and handed to the project adapter after each successful load.
     */
    private List<ProjectBean> projectData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) Log.v(TAG, "onCreate(savedInstanceState)");
        super.onCreate(savedInstanceState);
        // The application holds the logged-in user profile and the HTTP service used by every
        // request here.
        mApplication = (MyApplication) getActivity().getApplication();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) Log.v(TAG, "onCreateView(inflater, container, savedInstanceState)");

        View rootView = inflater.inflate(R.layout.fragment_article_detail, container, false);
        title_layout = (RelativeLayout) rootView.findViewById(R.id.title_layout);

        // The article id comes from the hosting activity's intent extras, not from fragment
        // arguments. A missing key leaves articleId as "", and the request below is still sent
        // with an empty guid.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            articleId = bundle.getString("articleId");
            if (articleId == null) {
                articleId = "";
            }
        }

        webView = (WebView) rootView.findViewById(R.id.webview);

        likeView = (TextView) rootView.findViewById(R.id.likeView);
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id means nobody is logged in. In that case the login screen opens
                // and no like request is sent.
                if (TextUtils.isEmpty(mApplication.userProfile.getUserId())){
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    // Taps made before the article has loaded do nothing. The like state decides
                    // which request is sent: 0 means not liked, anything else means liked.
                    if (article!=null){
                        if (article.getIsLike()==0){
                            likeArticle();
                        }else{
                            unlikeArticle();
                        }
                    }
                }
            }
        });

        commentView = (TextView) rootView.findViewById(R.id.commentView);
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("articleId", articleId);
                // Each field falls back to "" so the comment screen can open before the article
                // has loaded. The comment count is passed as text, for example "12".
                bundle.putString("articleImg", article != null ? article.getPicUrl() : "");
                bundle.putString("articleIntro", article != null ? article.getIntroduce() : "");
                bundle.putString("commentCount", article != null ? "" + article.getCommentCount() : "");
                bundle.putString("author", article != null ? article.getAuthorName() : "");
                bundle.putString("avatar", article != null ? article.getAvatar() : "");
                startActivity(MockActivity.genIntent(ArticleCommentFragment.class, bundle));
            }
        });


        scrollRootView = (LinearLayout) rootView.findViewById(R.id.scroll_root_view);
        rootView.findViewById(R.id.viewAllComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("articleId", articleId);
                bundle.putString("articleImg", article != null ? article.getPicUrl() : "");
                bundle.putString("articleIntro", article != null ? article.getIntroduce() : "");
                bundle.putString("commentCount", article != null ? "" + article.getCommentCount() : "");
                bundle.putString("author", article != null ? article.getAuthorName() : "");
                bundle.putString("avatar", article != null ? article.getAvatar() : "");
                startActivity(MockActivity.genIntent(ArticleCommentFragment.class, bundle));
            }
        });
        comment_list = (ListViewForScrollview) rootView.findViewById(R.id.comment_list);
        commentAdapter = new ArticleCommentAdapter(getActivity());
        comment_list.setAdapter(commentAdapter);

        projectList = (ListViewForScrollview) rootView.findViewById(R.id.project_list);
        projectAdapter = new ArticleProjectAdapter(getActivity());
        projectList.setAdapter(projectAdapter);
        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Items in this list are ProjectBean. Their guid is passed on as the product
                // detail's projectId.
                bundle.putString("projectId", ((ProjectBean) projectAdapter.getItem(position)).getGuid());
                startActivity(MockActivity.genIntent(ProductDetailFragment.class, bundle));
            }
        });

        title_btn_layout = (RelativeLayout) rootView.findViewById(R.id.title_btn_layout);
        scrollview = (ObservableScrollView) rootView.findViewById(R.id.scrollview);
        scrollview.setScrollViewListener(this);
        share_btn = (ImageView) rootView.findViewById(R.id.share_btn);
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before the article has loaded do nothing, as for the like button.
                if (article != null) {
                    popupSharePanel();
                }
            }
        });
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        View popupView = inflater.inflate(R.layout.pop_product_menu, null);
        // The true flag makes the popup focusable. Together with the two lines below, a tap
        // outside it closes it.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow可触摸
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true); //设置非PopupWindow区域可触摸
        // 需要设置一下此参数，点击外边可消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        popupView.findViewById(R.id.myMessage).setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (TextUtils.isEmpty(mApplication.userProfile.getUserId())){
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    // Passes a null bundle, so the message screen opens without extras.
                    startActivity(MockActivity.genIntent(MessageFragment.class, null));
                }
            }
        });
        popupView.findViewById(R.id.myFavorite).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // When a user is logged in, this entry only closes the popup.
                if (TextUtils.isEmpty(mApplication.userProfile.getUserId())){
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        popupView.findViewById(R.id.frontPage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // The front page entry simply closes this screen.
                getActivity().finish();
            }
        });

        pro_img = (SimpleDraweeView) rootView.findViewById(R.id.pro_img);
        pro_title = (TextView) rootView.findViewById(R.id.pro_title);
        author = (TextView) rootView.findViewById(R.id.author);
        time = (TextView) rootView.findViewById(R.id.time);
        tag1 = (TextView) rootView.findViewById(R.id.tag1);
        tag2 = (TextView) rootView.findViewById(R.id.tag2);
        commentCount = (TextView) rootView.findViewById(R.id.commentCount);
        dialog = new CustomProgressDialog(getActivity(), R.style.dialog);

        initWebView();//初始化webview
        getArticleInfo();
        return rootView;
    }

    /**
     * Runs once per view creation, so a recreated view fetches the article again. A network error,
     * a null body, a code other than 1 or a null data field all show a toast and close the whole
     * activity. The screen never stays open without an article. The request is unsubscribed in
     * onDestroyView, so a screen left before the answer is not touched by it.
     */
    public void getArticleInfo() {
        dialog.setResId(R.string.loadinging);
        dialog.show();
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("guid", articleId);
        articleSubscription = mApplication.getOkHttpApi().getService()
                .getArticleById(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArticleInfoRoot>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                    @Override
                    public void onNext(ArticleInfoRoot infoRoot) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Only code 1 with non-null data counts as success. Because article is
                        // assigned only here and only to a non-null value, it never goes back to
                        // null once loaded.
                        if (infoRoot != null && infoRoot.getCode() == 1 && infoRoot.getData() != null) {
                            article = infoRoot.getData();
                            refreshArticleUI();
                        } else {
                            Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Lists are only replaced when the new data is non-empty. An article with no comments or
     * projects leaves the adapters as they were. Only the first two tags are shown, and any
     * further tags are ignored.
     */
    public void refreshArticleUI() {
        if (article != null) {
            if (!TextUtils.isEmpty(article.getContentDetail())) {
                // Hides the on-screen zoom buttons for the article content.
                webView.getSettings().setDisplayZoomControls(false);
                // Content is an HTML string, not a URL. It is loaded with no base URL and treated
                // as UTF-8.
                webView.loadDataWithBaseURL(null, article.getContentDetail(), "text/html", "UTF-8", null);
            }
            if (article.getComments() != null && article.getComments().size() > 0) {
                commentAdapter.updateData(article.getComments());
            }
            if (article.getProjects() != null && article.getProjects().size() > 0) {
                // Cleared before refilling so that a second load does not append duplicates.
                projectData.clear();
                projectData.addAll(article.getProjects());
                projectAdapter.updateData(projectData);
            }
            // A null picture URL becomes "" so that Uri.parse is never given null.
            pro_img.setImageURI(Uri.parse(article.getPicUrl() != null ? article.getPicUrl() : ""));
            pro_title.setText(article.getTitle());
            author.setText(article.getAuthorName());
            time.setText(article.getCreateTime());
            if (article.getTagList() != null && article.getTagList().size() > 0) {
                if (article.getTagList().size() == 1) {
                    tag1.setVisibility(View.VISIBLE);
                    tag1.setText(article.getTagList().get(0).getTagName());
                    tag2.setVisibility(View.GONE);
                } else {
                    tag1.setVisibility(View.VISIBLE);
                    tag1.setText(article.getTagList().get(0).getTagName());
                    tag2.setVisibility(View.VISIBLE);
                    tag2.setText(article.getTagList().get(1).getTagName());
                }
            } else {
                tag1.setVisibility(View.GONE);
                tag2.setVisibility(View.GONE);
            }

            likeView.setText(String.valueOf(article.getLikeCount()));
            commentView.setText(String.valueOf(article.getCommentCount()));
            if (article.getIsLike() == 0) {
                // setCompoundDrawables uses the drawable's own bounds. Without setBounds the icon
                // would have zero size and not show. The same applies to every like and unlike
                // icon swap below.
                Drawable drawable = getResources().getDrawable(R.drawable.like_detail);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                likeView.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.heartfill);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                likeView.setCompoundDrawables(drawable, null, null, null);
            }

            // Shows the count in brackets with a leading space. For example, 12 comments becomes "
            // (12)".
            commentCount.setText(" (" + article.getCommentCount() + ")");
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        webView.setBackgroundColor(getResources().getColor(R.color.white));
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // JavaScript is enabled for the article HTML loaded from the server.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never follows a link by itself. Links whose
                // hit type is an image, an image link or type 8 are dropped. Every other URL is
                // loaded into this same WebView, replacing the article HTML.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // 如果是图片类型或者是带有图片链接的类型则不加载
                if (hitTestResult != null
                        && (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                        || hitTestResult.getType() == 8)) {
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Returning false at the end passes every event on, so the WebView still scrolls and
        // handles taps normally. The timing check only looks at presses shorter than 500 ms.
        webView.setOnTouchListener(new View.OnTouchListener() {
            long upTime;
            long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = 0, y = 0;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis(); // 开始时间
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upTime = System.currentTimeMillis();// 结束时间
                        WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                        // 当按下的时间-抬起的时间<500认为是点击事件,否则是长按事件
                        if ((upTime - downTime < 500)
                                && ((x - event.getX()) < 5)
                                && ((y - event.getY()) < 5)) {
                            if (hitTestResult != null
                                    && (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                                    || hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                                    || hitTestResult.getType() == 8)) {
                                //获取点击图片的地址

                                String url = hitTestResult.getExtra();
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Marks the article as liked on the server with "ids" set to the article id and "type" set to
     * "3". Local state changes only after the server returns code 1. On failure the dialog closes
     * and the icon and count stay as they were, with no message.
     */
    public void likeArticle() {
        dialog.setResId(R.string.text_submit_loading);
        dialog.show();
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("ids", articleId);
        queryMap.put("type", "3");
        mApplication.getOkHttpApi().getService()
                .subscribe(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonRoot>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(CommonRoot commonRoot) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (commonRoot != null && commonRoot.getCode() == 1) {
                            Drawable drawable = getResources().getDrawable(R.drawable.like_detail_press);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            likeView.setCompoundDrawables(drawable, null, null, null);
                            article.setIsLike(1);
                            // The count is adjusted locally rather than refetched. For example, 5
                            // likes becomes 6.
                            article.setLikeCount(article.getLikeCount() + 1);
                            likeView.setText(String.valueOf(article.getLikeCount()));
                        }
                    }
                });
    }

    /**
     * Reverses likeArticle with the same "ids" and "type" values. On code 1 the heart is cleared
     * and the local count drops by one. For example, 6 likes becomes 5.
     */
    public void unlikeArticle() {
        dialog.setResId(R.string.text_submit_loading);
        dialog.show();
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("ids", articleId);
        queryMap.put("type", "3");
        mApplication.getOkHttpApi().getService()
                .unsubscribe(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonRoot>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(CommonRoot commonRoot) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (commonRoot != null && commonRoot.getCode() == 1) {
                            Drawable drawable = getResources().getDrawable(R.drawable.like_detail);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            likeView.setCompoundDrawables(drawable, null, null, null);
                            article.setIsLike(0);
                            article.setLikeCount(article.getLikeCount() - 1);
                            likeView.setText(String.valueOf(article.getLikeCount()));
                        }
                    }
                });
    }

    /**
     * Shares the loaded article's title, introduction, picture and share URL, anchored to the
     * activity's content view.
     */
    public void popupSharePanel() {
        ShareOperation.shareMessageDirect(getActivity(), getActivity().findViewById(android.R.id.content), article.getTitle(), article.getIntroduce(), article.getPicUrl(), article.getShareUrl(), mApplication, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) Log.v(TAG, "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DEBUG) Log.v(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (DEBUG) Log.v(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onNewBundle(Bundle newBundle) {
        if (DEBUG) Log.v(TAG, "onNewBundle()");
        super.onNewBundle(newBundle);


        Intent intent = new Intent();
        intent.putExtras(newBundle);
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.v(TAG, "onResume()");
        super.onResume();

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (DEBUG) Log.v(TAG, "onViewStateRestored()");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG) Log.v(TAG, "onSaveInstanceState()");
    }


    @Override
    public void onDestroyView() {
        if (DEBUG) Log.v(TAG, "onDestroyView()");
        super.onDestroyView();
        if (articleSubscription != null) articleSubscription.unsubscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
    }

    /**
     * BOTTOM gets a full-width window and every other location a full-height one. Only LEFT and
     * BOTTOM get an animation style. The background is dimmed to half as soon as the popup is
     * shown.
     */
    protected void initPopupWindow(Location from) {
        //通过 layout id 找到popup 窗口
        View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.pop, null);
        //既然是 pop 就要有 pop 窗口，此处     如下创建
        PopupWindow popupWindow;
        if (Location.BOTTOM == from) {
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        }
        //为pop 添加 启动／退出 动画
        if (Location.LEFT == from) {
            popupWindow.setAnimationStyle(R.style.AnimationLeftFade);
        } else if (Location.BOTTOM == from)
            popupWindow.setAnimationStyle(R.style.AnimationBottomFade);

        // Opaque white background. A background drawable is needed for outside taps to dismiss the
        // popup.
        ColorDrawable dw = new ColorDrawable(0xFFffffff);
        popupWindow.setBackgroundDrawable(dw);

        if (Location.LEFT == from)
            popupWindow.showAtLocation(getActivity().getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.LEFT, 0, 500);//在最左边弹出
        else if (Location.RIGHT == from)
            popupWindow.showAtLocation(getActivity().getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.RIGHT, 0, 500);
        else if (Location.BOTTOM == from)
            popupWindow.showAtLocation(getActivity().getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dims the whole activity window while the popup is up. popupDismissListener restores it
        // to 1 however the popup is closed.
        backgroundAlpha(0.5F);//设置背景色的透明度
        // Covers both the open_share button and an outside tap, so the dim is always undone.
        popupWindow.setOnDismissListener(new popupDismissListener());//为popupWindow 窗口的退出事件绑定监听器
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //Buton 的click事件
        Button open_share = (Button) popupWindowView.findViewById(R.id.open_share);
        // Final copy so the click listener can close this particular window.
        final PopupWindow window = popupWindow;
        open_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    /**
     * Undoes the dimming set in initPopupWindow by restoring full window opacity.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1F);
        }
    }

    /**
     * 设置透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the activity's whole window. For example, 0.5 makes it half
        // transparent and 1 makes it fully opaque.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();

        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }
}
