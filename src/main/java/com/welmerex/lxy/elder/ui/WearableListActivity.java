/*
 * Lists the user's wearable devices with pull-to-refresh paging and lets the user bind a scanned
 * device or unbind a listed one. Loading runs through GetWearableDataTask, which uses the same
 * RefreshInfo that refreshData and getMoreData set before each run. Binding starts
 * CaptureActivity, reads the device id it returns and asks for confirmation. Unbinding asks for
 * confirmation from the adapter's callback. Both go through manageDevice, which reloads the list
 * through refreshData when the server reports success.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.bradedor.net.pension.net.model.CommonRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.WearableBean;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.DeviceAdapter;
import com.welmerex.lxy.elder.common.CustomDialogUtil;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设备列表
 */
public class WearableListActivity extends BaseCommonActivity implements View.OnClickListener {

	/**
	 * Extra key under which the capture screen's result carries the device id, read in
	 * onActivityResult.
	 */
	public final static String WEARABLEDEVICEID="deviceId";
	
	private MyApplication mApp;

	private PullToRefreshListView listview;

	private View no_device;

	/**
	 * Request code for CaptureActivity; onActivityResult acts only on results with this code.
	 */
	private final int mRequestCode_BindingWearable = 101;
	
	private DeviceAdapter adapter;
	
	private CustomProgressDialog dialog;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		mApp = (MyApplication) mApplication;
		setContentView(R.layout.activity_list_wearable);
	}

	/**
	 * One paging state shared by every GetWearableDataTask; refreshData and getMoreData only flip
	 * its refresh flag before each run.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();

	@Override
	protected void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.add_wearable).setOnClickListener(this);
		listview = findViewById(R.id.list_view);
		adapter = new DeviceAdapter(this);
		listview.setAdapter(adapter);
		
		dialog = new CustomProgressDialog(this,R.style.dialog);
		
		adapter.setOnUnbindClickListener(new DeviceAdapter.OnUnbindClickListener() {
			
			@Override
			public void unBind(int position) {
				// The item is read at tap time, so the confirm callback acts on the device that
				// was tapped even if the list is reloaded before the user answers.
				final WearableBean item = adapter.getItem(position);
				CustomDialogUtil.showCustomDialog(WearableListActivity.this, "", "解绑设备？", "确定", "取消", new ConfirmDialogListener() {
					@Override
					public void onPositive(DialogInterface dialog) {
						manageDevice("0",item.getDeviceId(),item.getDeviceName());
					}

					@Override
					public void onNegative(DialogInterface dialog) {

					}
				});
			}
		});
		
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});
		no_device = findViewById(R.id.no_device);
	}

	@Override
	protected void initData() {
		refreshData();
	}
	
	/**
	 * 设备管理，绑定、解绑
	 * 
	 * @param type  0：解绑，1：绑定
	 * @param deviceId
	 * @param deviceName
	 */
	public void manageDevice(final String type, String deviceId, String deviceName) {
		
		// The type chooses the progress text here and the success toast in onNext.
		if(type.equals("0")){
			dialog.setResId(R.string.text_unbinding);
		}else {
			dialog.setResId(R.string.text_binding);
		}
		dialog.show();

		// The values are sent as query parameters. The request runs on the io scheduler, and its
		// result comes back on the main thread, where the dialog and toasts are handled.
		Map<String, String> queryMap = new HashMap<>();
		queryMap.put("type", type);
		queryMap.put("deviceId", deviceId);
		queryMap.put("deviceName", deviceName);  // 设备名称

		// 设备管理
		mApp.getOkHttpApi().getService()
				.manageDevice(queryMap)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<CommonRoot>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// The progress dialog is dismissed on both the error path and the reply
						// path.
						if(dialog!=null) {
							dialog.dismiss();
						}
						showToast("请求错误");
					}

					@Override
					public void onNext(CommonRoot commonRoot) {

						if(dialog!=null) {
							dialog.dismiss();
						}
						
						// Code 1 means success. Any other code, or a null reply, shows the server
						// message when there is one and a generic failure toast otherwise.
						if (commonRoot != null && commonRoot.getCode() == 1) {
							
							if(type.equals("0")){
								showToast("解绑成功");
							}else {
								showToast("绑定成功");
							}
							
							refreshData();
						} else {
							if (commonRoot != null && !TextUtils.isEmpty(commonRoot.getMsg())) {
								showToast(commonRoot.getMsg());
							} else {
								showToast("请求失败");
							}
						}
					}
				});

	}

	/**
	 * 下拉刷新
	 */
	private void refreshData() {
		// Marks the shared RefreshInfo as a header refresh before the task reads it; getMoreData
		// clears the same flag for a footer load.
		refreshInfo.refresh = true;
		new GetWearableDataTask(thisInstance, listview,refreshInfo, adapter).execute();
	}

	/**
	 * 上拉加载
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetWearableDataTask(thisInstance, listview, refreshInfo, adapter).execute();
	}

	/**
	 * List task that builds the device-list request from the shared RefreshInfo, turns server
	 * codes into the library's exceptions, and toggles the no-device placeholder after a refresh.
	 */
	class GetWearableDataTask extends BaseListAsyncTask<WearableBean>{

		private RefreshInfo refreshInfo;
		public GetWearableDataTask(Context mContext, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(mContext, listView, listRefresh, adapter);
			refreshInfo = listRefresh;
		}

		@Override
		public List<WearableBean> onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
			try {
				Map<String, String> queryMap = new HashMap<>();
				// The page number and page size come from the shared RefreshInfo, so each request
				// asks for whatever page it holds at that moment.
				queryMap.put("pageNum", String.valueOf(refreshInfo.getPage()));
				queryMap.put("pageSize", String.valueOf(refreshInfo.getAvgpage()));
				
				HttpResult<List<WearableBean>> wearableRoot = mApp.getOkHttpApi().queryDeviceList(queryMap);
				// A success code with an empty list falls through and returns null. Code 2 throws
				// HttpApiException to ask for a new login. Any other failure throws
				// HttpParseException, and an IOException NetworkUnavailableException.
				if (wearableRoot != null && wearableRoot.getCode() == 1 && wearableRoot.getData() != null) {
					if(wearableRoot.getData()!=null && wearableRoot.getData().size()>0){
						return wearableRoot.getData();
					}
					
				} else {
					if (wearableRoot != null && wearableRoot.getCode() == 2) {
						throw new HttpApiException("请重新登录");
					}
					throw new HttpParseException("数据解析异常");
				}
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException from the call is reported with the library's network-unavailable
				// message.
				throw new NetworkUnavailableException(context.getString(cn.taldeno.core.R.string.core_network_unavailable));
			}
			return null;
		}
		
		@Override
		protected void onAfterRefresh(List<WearableBean> data) {
			super.onAfterRefresh(data);
			// A null result also clears the list and shows the empty view.
			if(data==null || data.isEmpty()){
				adapter.clear();
				adapter.notifyDataSetChanged();
				
				// The placeholder is made visible and set as the list's empty view, so it shows
				// while the adapter has no items.
				no_device.setVisibility(View.VISIBLE);
				listview.setEmptyView(no_device);
			}else {
				no_device.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onHttpRequestError() {
			// Shows a login prompt and hands control to userProfile.reLogin().
			super.onHttpRequestError();
			showToast("请重新登录");
			mApp.userProfile.reLogin();
		}
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// The add button and the add-wearable view both open the scanner with the same request
		// code.
		if(vId==R.id.back){	
			finish();
		}else if(vId==R.id.add_btn){
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, mRequestCode_BindingWearable);
		}else if(vId==R.id.add_wearable){
			// CaptureActivity
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, mRequestCode_BindingWearable);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// A cancelled scan returns here, before the intent data is read.
		if (resultCode != RESULT_OK) {
			return;
		}

		// 绑定首页智能手表
		if (requestCode == mRequestCode_BindingWearable) {
			final String deviceId=data.getStringExtra(WEARABLEDEVICEID);
			CustomDialogUtil.showCustomDialog(this, "", "绑定此设备？", "确定", "取消", new ConfirmDialogListener() {
				@Override
				public void onPositive(DialogInterface dialog) {
					// The bind request uses the fixed name "watch" for the scanned device.
					manageDevice("1",deviceId,"watch");
				}

				@Override
				public void onNegative(DialogInterface dialog) {

				}
			});
		}
	}

}
