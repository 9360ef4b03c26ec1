/*
 * Shows the outcome of a payment and suggests other products. The outcome text and order id arrive
 * as intent extras, normally put there by PrePayActivity.jumpToPayResult. Three buttons lead back,
 * to the main screen, or to the order detail page, and the last two also close this screen. After
 * the views are wired, getRecommend fetches the first four recommended projects into a grid.
 * Tapping a project opens ProductDetailFragment for it.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.bradedor.net.pension.net.model.ProjectBean;
import com.bradedor.net.pension.net.model.ProjectRoot;
import com.bradedor.net.pension.net.url.Links;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.PlaceClassicAdapter;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 该activity为支付结果activity
 *
 */
public class PayResultActivity extends BaseCommonActivity implements View.OnClickListener {

    /**
     * Key for the order guid. It holds the same string as PrePayActivity.ORDER_ID, so the value
     * put there is what becomes the id in the order detail link.
     */
    public static final String ORDER_ID = "order_id";
    /**
     * The outcome text PrePayActivity puts; the screen shows it in place of the layout's line.
     */
    public static final String PAY_RESULT = "pay_result";

    private MyGridView recommendGridView;
    private PlaceClassicAdapter placeClassicAdapter;
    /**
     * The base class's mApplication cast to MyApplication, which getRecommend needs for its
     * network service.
     */
    private MyApplication mApp;
    /**
     * Read once in initView and later appended after "?id=" when the order detail button is
     * pressed.
     */
    private String orderId;
    private Bundle bundle;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_result);
        mApp = (MyApplication) mApplication;
    }

    @Override
    protected void initView() {
        orderId = getIntent().getStringExtra(ORDER_ID);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.back_to_mainactivity).setOnClickListener(this);
        findViewById(R.id.order_detail).setOnClickListener(this);
        bundle = getIntent().getExtras();
        // The layout's own text stays unless the extras carry a non-null string under PAY_RESULT.
        if (bundle != null && bundle.getString(PAY_RESULT) != null) {
            ((TextView) findViewById(R.id.pay_result)).setText(bundle.getString(PAY_RESULT));
        }
        recommendGridView = (MyGridView) findViewById(R.id.classic_girdview);
        // The grid starts empty and stays empty until getRecommend's response fills the adapter
        // through updateData.
        placeClassicAdapter = new PlaceClassicAdapter(this, new ArrayList<ProjectBean>());
        recommendGridView.setAdapter(placeClassicAdapter);
        recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which is the list getRecommend
                // last supplied.
                ProjectBean project = placeClassicAdapter.getItem(position);
                Bundle bundle = new Bundle();
                // The project's guid travels under "projectId" in the bundle handed with
                // ProductDetailFragment to MockActivity.genIntent.
                bundle.putString("projectId", project.getGuid());
                startActivity(MockActivity.genIntent(ProductDetailFragment.class, bundle));
            }
        });
    }

    @Override
    protected void initData() {
        getRecommend();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.back_to_mainactivity:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra(MainActivity.TAB_TAG, "0");
                startActivity(intent);
                // Finishing here keeps the result screen out of the back stack once the main
                // screen is open.
                finish();
                break;
            case R.id.order_detail:
                IntentRedirect.linkTo(1, "?id=" + orderId, Links.HTTP_ORDER_DETAIL_URL,
                        thisInstance);
                // The result screen closes after the detail page is opened, just as in the main
                // screen case.
                finish();
                break;
        }
    }

    /**
     * Asks for page 1 with a page size of 4, so the grid shows at most four items.
     */
    public void getRecommend() {
        Map<String,String> queryMap = new HashMap<>();
        queryMap.put("pageNum", "1");
        queryMap.put("pageSize", "4");
        queryMap.put("isBoutique", "1");//精品推荐
        Subscriber subscriber = new Subscriber<ProjectRoot>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ProjectRoot projectRoot) {
                // Only a response with code 1 and non-null data replaces the grid contents.
                if (projectRoot != null && projectRoot.getCode() == 1 && projectRoot.getData() != null) {
                    placeClassicAdapter.updateData(projectRoot.getData());
                }
            }
        };
        // The request runs on the io scheduler and delivers on the main thread, so updateData can
        // touch the grid's views.
        mApp.getOkHttpApi().getService()
                .getProjectClassic(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
