/*
 * Searches for one account by mobile phone number and lets the user add the matched user as an
 * intimate. The search button and the keyboard's search action run the same checks on the trimmed
 * input: it must be non-empty and pass the mobile-number check. The text is stored in `mobile`,
 * and `refreshData` sends that value as "mobilePhone". A search returns at most one
 * `IntimateBean`, which replaces the list contents. The adapter's add callback posts that user's
 * guid to `addIntimate`. On success it runs the search again with the stored number. Requests run
 * on the io scheduler and their callbacks run on the main thread.
 */
package com.welmerex.lxy.elder.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.util.RegexUtil;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.IntimateBean;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.AddIntimateAdapter;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles the back, search and clear-text clicks itself; the keyboard search action goes through
 * `SearchListener`, which repeats the search-button checks.
 */
public class AddIntimateActivity extends BaseCommonActivity implements
        View.OnClickListener{
    private MyApplication mApp;
    private CustomProgressDialog dialog;
    private PullToRefreshListView listview;
    private EditText search_editText;
    private AddIntimateAdapter adapter;
    private RefreshInfo refreshInfo = new RefreshInfo();
    private View no_data;
    private ImageView iv_nodata;
    private TextView tv_nodata;
    /**
     * Trimmed text from the latest search attempt. It is assigned before validation, and pull-down
     * refresh and the post-add refresh both reuse it.
     */
    private String mobile;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        // The cast exposes `getOkHttpApi`, which every request in this screen goes through.
        mApp = (MyApplication) mApplication;
        setContentView(R.layout.activity_add_intimate);
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.editText_del).setOnClickListener(this);

        search_editText = findViewById(R.id.search_editText);
        search_editText.setOnEditorActionListener(new SearchListener());

        listview = findViewById(R.id.list_view);
        adapter = new AddIntimateAdapter(this);
        listview.setAdapter(adapter);
        // Pulling the header repeats the current search. The footer callback does nothing, since a
        // search yields at most one row and there is no further page to load.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                refreshData();
            }

            @Override
            public void onFooterRefresh() {
            }
        });


        adapter.setOnAddClickListener(new AddIntimateAdapter.OnClickListener() {
            @Override
            public void onAdd(int position) {
                // `position` indexes the adapter's current items, which after a search are at most
                // the single match.
                IntimateBean bean = adapter.getItem(position);
                Map<String, String> queryMap = new HashMap<String, String>();
                // The server identifies the user to add only by the matched user's guid.
                queryMap.put("guid",bean.getUser().getGuid());
                // `subscribeOn(io)` keeps the request off the UI thread, and
                // `observeOn(mainThread)` lets the callbacks touch views and show toasts.
                mApp.getOkHttpApi().getService().addIntimate(queryMap)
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
                                showToast("添加失败");
                            }

                            @Override
                            public void onNext(CommonRoot result) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (result != null) {
                                    // Code 1 means the add succeeded. Re-running the search with
                                    // the same `mobile` reloads the row so it reflects the new
                                    // state; any other code shows the server's message.
                                    if (result.getCode() == 1) {
                                        refreshData();
                                    } else {
                                        showToast(result.getMsg());
                                    }
                                } else {
                                    showToast("添加失败");
                                }
                            }
                        });
            }
        });

        no_data = findViewById(R.id.no_data);
        iv_nodata = findViewById(R.id.iv_nodata);
        tv_nodata = findViewById(R.id.tv_nodata);
        // Text for the empty-result view found just above.
        tv_nodata.setText("暂无搜索信息！");

    }

    @Override
    protected void initData() {
        // Dismissed from the request callbacks, which check it for null first.
        dialog = new CustomProgressDialog(this, R.style.dialog);
        dialog.setResId(R.string.text_submit_loading);
    }

    private void refreshData() {
        // Shows the header spinner so that searches started by button or keyboard look like a
        // pull. Both callbacks call `onRefreshComplete` to hide it again.
        listview.showRefreshView();
        Map<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("mobilePhone",mobile);
        mApp.getOkHttpApi().getCommonService().searchIntimate(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<IntimateBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listview.onRefreshComplete(true);
                        // As for a failed response, the previous match is not left listed.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showToast("账号搜索失败");
                    }

                    @Override
                    public void onNext(HttpResult<IntimateBean> result) {
                        listview.onRefreshComplete(true);
                        // Cleared before the response code is checked. A failed search, an error
                        // code or a null data field therefore leaves the list empty rather than
                        // showing the previous match.
                        adapter.clear();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (result != null) {
                            if (result.getCode() == 1) {
                                if (result.getData() != null) {
                                    // The response carries a single object, so it is wrapped in a
                                    // one-element list for `addAll`.
                                    List<IntimateBean> dataList = new ArrayList<IntimateBean>();
                                    dataList.add(result.getData());
                                    adapter.addAll(dataList);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Prefers the server's message; when it is empty the generic
                                // search-failed text is shown.
                                if (!TextUtils.isEmpty(result.getMsg())) {
                                    showToast(result.getMsg());
                                } else {
                                    showToast("账号搜索失败");
                                }

                            }
                        } else {
                            showToast("账号搜索失败");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.editText_del:
                //清除搜索的内容
                search_editText.setText("");
                break;
            case R.id.search:
                // Trimmed so surrounding spaces neither fail the format check nor reach the
                // server.
                mobile = search_editText.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showToast("请输入搜索手机号");
                    return;
                }
                // Format check from `RegexUtil`. A non-empty value that fails it is rejected with
                // the validation string resource, and no request is sent.
                if (!RegexUtil.isMobileNumber(mobile)) {
                    showToast(R.string.text_validate_mobile);
                    return;
                }
                refreshData();

                break;
        }
    }

    /**
     * Reacts only to `IME_ACTION_SEARCH`. Other actions return false, so the widget applies its
     * default handling.
     */
    private class SearchListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes the action. Both validation failures return true after
            // showing their toast, and a valid search sets `result` before querying.
            boolean result = false;

            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    mobile = search_editText.getText().toString().trim();
                    if (TextUtils.isEmpty(mobile)) {
                        showToast("请输入搜索手机号");
                        return true;
                    }
                    if (!RegexUtil.isMobileNumber(mobile)) {
                        showToast(R.string.text_validate_mobile);
                        return true;
                    }
                    result = true;
                    refreshData();
                    break;
                default:
                    break;
            }
            return result;
        }
    }
}
