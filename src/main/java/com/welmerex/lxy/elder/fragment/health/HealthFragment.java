/*
 * Shows step and heart-rate values held by the application and tracks the device position on a
 * Baidu map, posting each position together with those values. initView registers
 * MyLocationListener and starts the location client. Each callback that carries an address stops
 * the client, stores lat and lon, recenters the map with one marker, shows the address and uploads
 * the data. A handler then restarts the client 5000 ms later. lat and lon are the state shared by
 * the callback, the map methods and the upload, and onDestroyView ends the cycle by dropping the
 * pending restart and stopping the client.
 */
package com.welmerex.lxy.elder.fragment.health;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;

import com.bradedor.net.pension.net.model.CommonRoot;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.ui.ObservableScrollView;
import com.welmerex.lxy.elder.ui.ScrollViewListener;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthFragment extends BaseCommonFragment implements ScrollViewListener, View.OnClickListener {
    private static final String TAG = "HealthFragment";
    /**
     * A constant true, so every lifecycle override below that checks it logs at verbose level.
     */
    private static final boolean DEBUG = true;
    private MyApplication mApp;
    private TextView steps;
    private TextView heartrate;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView location_tv;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Read only by InitLocation, so a change to this or tempcoor takes effect at the next
     * startLocating call.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "gcj02";
    /**
     * The last position that came with an address; the listener sets both before it calls
     * setUserMapCenter and updateHealthData, and they stay 0.0 until then.
     */
    private double lat;
    private double lon;
    /**
     * The only thing posted to it here is the delayed client restart from the listener.
     */
    private Handler mHandler = new Handler();

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication) mApplication;
        return R.layout.fragment_health;
    }

    @Override
    protected void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        steps = (TextView) findViewById(R.id.steps);
        heartrate = (TextView) findViewById(R.id.heartrate);
        location_tv = (TextView) findViewById(R.id.location_tv);
        findViewById(R.id.back).setOnClickListener(this);
        // The client must exist before startLocating configures and starts it, and the listener is
        // registered first so callbacks from that first start reach it.
        mLocationClient = new LocationClient(getActivity());
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);
        startLocating();

        // Set once at view creation and not refreshed here afterwards, although each upload reads
        // the application values again.
        steps.setText(mApp.getBleStep());
        heartrate.setText(mApp.getBleHeartrate());
    }

    @Override
    protected void initData() {
    }
    public void startLocating() {
        InitLocation();
        mLocationClient.start();
        location_tv.setText("定位中...");
    }

    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);// 返回的定位结果坐标系
        // With 1000 ms between requests, the client keeps asking every second until a result with
        // an address arrives.
        int span = 1000;
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为ms
        // The address is required because the listener acts only on results whose address string
        // is non-empty.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    private void setMarker(){
        //定义Maker坐标点
        LatLng point = new LatLng(lat, lon);
        // Clearing first removes the previous marker, so repeated fixes leave a single marker on
        // the map.
        mBaiduMap.clear();
//构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.marker1);
//构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
//在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    private void setUserMapCenter(){
        // Each fix recenters at a fixed zoom of 18, which undoes any pan or zoom the user made,
        // and then redraws the marker at the same point.
        LatLng cenpt = new LatLng(lat,lon);  //获取到的纬度设置进去
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .zoom(18)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        setMarker();
    }
    /**
     * 实现实位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A result without an address is ignored entirely: the client keeps running and lat
            // and lon keep their old values.
            String str_addr = location.getAddrStr();
            if(!TextUtils.isEmpty(str_addr)){
                // Locating is paused while this fix is handled; for example, a fix at t=0 leads to
                // the next start at about t=5 s.
                mLocationClient.stop();
                lat = location.getLatitude();
                lon = location.getLongitude();
                setUserMapCenter();
                location_tv.setText(str_addr);
                // Uploads the lat and lon just stored, so it must stay after the two assignments.
                updateHealthData();

                // The restart is dropped when the view goes (onDestroyView).
                mHandler.postDelayed(new Runnable(){
                    public void run() {
                        mLocationClient.start();
                    }
                }, 5000);
            }
        }

    }

    public void updateHealthData() {
        // All values go as strings, so a longitude of 116.5 becomes "116.5"; steps and heart rate
        // are read from the application at upload time.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("longitude",""+lon);
        queryMap.put("latitude",""+lat);
        queryMap.put("daySteps",MyApplication.getInstance().getBleStep());
        queryMap.put("heartRate",MyApplication.getInstance().getBleHeartrate());

        // The request runs on the io scheduler and its result comes back on the main thread; the
        // response changes no state in this fragment.
        mApp.getOkHttpApi().getService().updateHealthData(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonRoot>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CommonRoot commonRoot) {
                        if(commonRoot!=null && commonRoot.getCode()==1){
                        }
                    }
                });
    }

    public void getDemoData(){
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Back closes the whole hosting activity, not just this fragment.
            case R.id.back:
                getActivity().finish();
                break;

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(DEBUG){
            Log.v(TAG, "onActivityResult()");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if(DEBUG){
            Log.v(TAG, "onActivityCreated()");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        if(DEBUG){
            Log.v(TAG, "onStart()");
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if(DEBUG){
            Log.v(TAG, "onResume()");
        }
        super.onResume();
        // Resumed after the fragment itself; the map view is destroyed in onDestroyView.
        mMapView.onResume();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if(DEBUG){
            Log.v(TAG, "onViewStateRestored()");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(DEBUG){
            Log.v(TAG, "onSaveInstanceState()");
        }
    }

    @Override
    public void onDestroyView() {
        if(DEBUG){
            Log.v(TAG, "onDestroyView()");
        }
        super.onDestroyView();
        // Locating and uploading end with the screen.
        mHandler.removeCallbacksAndMessages(null);
        mLocationClient.stop();
        // The map is released only after locating has stopped and no restart is pending.
        mMapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
