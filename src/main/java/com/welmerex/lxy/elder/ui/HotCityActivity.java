/*
 * Displays the City list passed under CITIES as a grid. Tapping a city opens CityDetailFragment
 * through MockActivity.genIntent, with the city's guid and name in a Bundle. Unlike the group
 * picker, this screen stays open after a tap, so back returns to it. The back button finishes it.
 */
package com.welmerex.lxy.elder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.bradedor.net.pension.net.model.City;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.HotCityAdapter;
import com.welmerex.lxy.elder.fragment.place.CityDetailFragment;
import com.welmerex.lxy.elder.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class HotCityActivity extends BaseCommonActivity implements View.OnClickListener {
    public static final String CITIES = "cities";
    private MyGridView hotGridView;
    private TextView title;
    private HotCityAdapter adapter;
    private List<City> cityList = new ArrayList<>();

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hot_city);
    }


    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        hotGridView = findViewById(R.id.grid_city);
        title = findViewById(R.id.title);
        title.setText("热门城市");
    }

    @Override
    protected void initData() {
        // A missing CITIES extra makes addAll throw NullPointerException, so every caller must
        // send the list.
        cityList.addAll((ArrayList<City>) getIntent().getSerializableExtra(CITIES));
        adapter = new HotCityAdapter(this, cityList);
        hotGridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns a typed City here, so no cast is needed.
                City city = adapter.getItem(position);
                Bundle bundle = new Bundle();
                // These are literal keys; CityDetailFragment has to read exactly "cityId" and
                // "cityName".
                bundle.putString("cityId", city.getGuid());
                bundle.putString("cityName", city.getCityName());
                startActivity(MockActivity.genIntent(CityDetailFragment.class, bundle));
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}
