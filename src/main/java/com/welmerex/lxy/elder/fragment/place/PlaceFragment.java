/*
 * Shows a place screen with two grids, hot cities and featured projects, filled by two chained
 * RxJava requests that run on the IO scheduler and deliver on the main thread. initData turns on
 * the swipe spinner and starts getHotCitys. Whether the city request succeeds or fails, it then
 * calls getClassics, and that step stops the spinner and dismisses the loading dialog, so every
 * load or pull-to-refresh runs both requests in that order. Taps open product or city detail
 * screens through MockActivity, the full hot-city list, the all-projects list or search.
 */
package com.welmerex.lxy.elder.fragment.place;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import cn.taldeno.core.activity.BaseCommonFragment;

import com.bradedor.net.pension.net.model.Category;
import com.bradedor.net.pension.net.model.City;
import com.bradedor.net.pension.net.model.CityRoot;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.bradedor.net.pension.net.model.ProjectRoot;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.PlaceClassicAdapter;
import com.welmerex.lxy.elder.adapter.PlaceHotAdapter;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.fragment.search.SearchFragment;
import com.welmerex.lxy.elder.ui.HotCityActivity;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.welmerex.lxy.elder.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlaceFragment extends BaseCommonFragment implements View.OnClickListener {

    private static final String TAG = "PlaceFragment";


    private CustomProgressDialog loadingDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PlaceClassicAdapter placeClassicAdapter;
    private List<Category> classicList = new ArrayList<>();
    private PlaceHotAdapter placeHotAdapter;
    private MyGridView placeClassicGridView, placeHotGridView;
    private MyApplication mApp;
    /**
     * Full city list from the last successful city response. The hot grid shows at most four of
     * these cities, but the click handler checks this list's size and hands all of it to
     * HotCityActivity. It is declared as ArrayList so it can go into a Bundle through
     * putSerializable.
     */
    private ArrayList<City> hotCityList = new ArrayList<>();
    /**
     * Overwritten by each request, so it refers only to the latest one, which is the
     * featured-projects request once the city request has finished.
     */
    private Subscription subscription;


    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        // The cast to MyApplication is what exposes getOkHttpApi, which both requests use.
        mApp = (MyApplication) mApplication;
        return R.layout.fragment_places;
    }


    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        placeClassicGridView = (MyGridView) findViewById(R.id.classic_girdview);
        placeHotGridView = (MyGridView) findViewById(R.id.hot_girdview);
        // Both adapters start empty and are filled only by the network callbacks, so an item click
        // before data arrives has nothing to index.
        placeClassicAdapter = new PlaceClassicAdapter(getActivity(), new ArrayList<ProjectBean>());
        placeClassicGridView.setAdapter(placeClassicAdapter);
        placeHotAdapter = new PlaceHotAdapter(getActivity(), new ArrayList<City>());
        placeHotGridView.setAdapter(placeHotAdapter);

        placeClassicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the project from the adapter at the tapped position and passes its guid as
                // projectId to the product detail screen.
                ProjectBean project = placeClassicAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("projectId", project.getGuid());
                startActivity(MockActivity.genIntent(ProductDetailFragment.class, bundle));
            }
        });
        placeHotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With more than four cities the grid holds only the first four, and position 3 is
                // turned into the entry to the full list. For example, with 7 cities, tapping
                // index 3 opens HotCityActivity with all 7, while indexes 0 to 2 open that city's
                // detail. With four or fewer, every position opens detail.
                if (hotCityList.size() > 4) {
                    if (position == 3) {
                        //查看更多
                        Intent intent = new Intent(getActivity(), HotCityActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cities", hotCityList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        jumpToCityDetail(position);
                    }
                } else {
                    jumpToCityDetail(position);
                }
            }
        });

        findViewById(R.id.searchLayout).setOnClickListener(this);
        findViewById(R.id.allProject).setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.text_green, R.color.light_green, R.color.light_blue, R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Scaling is off and the spinner travels down to an offset of 150 pixels.
        swipeRefreshLayout.setProgressViewEndTarget(false, 150);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull runs the city request and then, through it, the featured request, so both
                // grids reload.
                getHotCitys();
            }
        });

    }

    /**
     * Takes the city from the hot adapter rather than from hotCityList, so the position must index
     * what the adapter was last given. The guid and name go to CityDetailFragment as cityId and
     * cityName.
     */
    private void jumpToCityDetail(int position) {
        City city = placeHotAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("cityId", city.getGuid());
        bundle.putString("cityName", city.getCityName());
        startActivity(MockActivity.genIntent(CityDetailFragment.class, bundle));
    }

    @Override
    protected void initData() {
        loadingDialog = new CustomProgressDialog(getActivity(), R.style.dialog);
        loadingDialog.setResId(R.string.loadinging);
        // The spinner is switched on by hand because this first load does not come from a pull.
        // Only getClassics's callbacks switch it off.
        swipeRefreshLayout.setRefreshing(true);
        getHotCitys();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.allProject:
                startActivity(MockActivity.genIntent(ProjectAllFragment.class, null));
                break;
            case R.id.searchLayout:
                startActivity(MockActivity.genIntent(SearchFragment.class, null));
                break;
            default:
                break;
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
        // Only the most recent request is unsubscribed here, because each request replaces the
        // field.
        if (subscription != null) subscription.unsubscribe();
    }

    public void getHotCitys() {//获取城市列表
        subscription = mApp.getOkHttpApi().getService().getCityList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CityRoot>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Even when cities fail, the featured request still runs, and its
                        // callbacks are what clear the spinner and dialog.
                        getClassics();
                    }

                    @Override
                    public void onNext(CityRoot cityRoot) {
                        // Only code 1 with non-null data replaces the list. Any other response
                        // keeps the previous cities and grid contents.
                        if (cityRoot != null && cityRoot.getCode() == 1 && cityRoot.getData() != null) {
                            hotCityList.clear();
                            hotCityList.addAll(cityRoot.getData());

                            List<City> cities = new ArrayList<City>();
                            // Example: 7 cities gives the adapter the first 4 with setSize(5). 3
                            // cities gives all 3 with setSize(3).
                            if (hotCityList.size() > 4) {
                                for (int i = 0; i < 4; i++) {
                                    cities.add(hotCityList.get(i));
                                }
                                placeHotAdapter.setSize(5);
                                placeHotAdapter.updateData(cities);
                            } else {
                                placeHotAdapter.setSize(hotCityList.size());
                                placeHotAdapter.updateData(cityRoot.getData());
                            }
                        }
                        // Chains the second request from inside the first callback so that the two
                        // responses are handled in a fixed order on the main thread.
                        getClassics();
                    }
                });
    }

    public void getClassics() {//获取精选项目
        Map<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("isBoutique", "1");//1为是精华项目
        subscription = mApp.getOkHttpApi().getService().getProjectClassic(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProjectRoot>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinner and dialog are cleared but the featured grid
                        // keeps whatever it showed before.
                        swipeRefreshLayout.setRefreshing(false);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(ProjectRoot projectRoot) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Only code 1 with non-null data replaces the featured grid. Any other
                        // response leaves it unchanged.
                        if (projectRoot != null && projectRoot.getCode() == 1 && projectRoot.getData() != null) {
                            placeClassicAdapter.updateData(projectRoot.getData());
                        }
                    }
                });
    }

}
