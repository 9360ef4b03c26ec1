/*
 * Shows a grid of groups handed in by the caller and passes the chosen one, together with the
 * project, on to AddCustomerActivity. initData reads both objects from the launching Intent and
 * wraps the list in a TuanQiAdapter. A tap on a cell packs the tapped group and the project into a
 * Bundle, starts the next screen and closes this one. The back button only closes the screen.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.bradedor.net.pension.net.model.ProjectBean;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.adapter.TuanQiAdapter;
import com.welmerex.lxy.elder.widget.MyGridView;

import java.util.ArrayList;

public class GroupSelectActivity extends BaseCommonActivity implements View.OnClickListener {
    public static final String GROUPS = "groups";
    private MyGridView groupGridView;
    /**
     * The adapter is built over this list in initData, after the Intent's groups have been copied
     * into it.
     */
    private ArrayList<ProjectBean.Group> groups = new ArrayList<>();

    private TextView title;
    private ProjectBean project;
    private TuanQiAdapter tuanQiAdapter;
    private ProjectBean.Group selectedGroup;
    private MyApplication mApp;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tuanqi);
        mApp = (MyApplication) mApplication;
    }


    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        groupGridView = findViewById(R.id.grid_tuanqi);
        title = findViewById(R.id.title);
        title.setText("选择团期");
    }

    @Override
    protected void initData() {
        // The caller must always supply a GROUPS extra: ArrayList.addAll throws
        // NullPointerException when it is missing, and the cast is unchecked.
        groups.addAll((ArrayList<ProjectBean.Group>) getIntent().getSerializableExtra(GROUPS));
        // The caller must use this literal key; it is not tied to a constant the way the outgoing
        // keys are.
        project = (ProjectBean) getIntent().getSerializableExtra("product_bean");
        tuanQiAdapter = new TuanQiAdapter(this, groups);
        groupGridView.setAdapter(tuanQiAdapter);
        tuanQiAdapter.notifyDataSetChanged();
        groupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group is read back from the adapter by grid position, so the cell order
                // matches the order of the passed list.
                selectedGroup = (ProjectBean.Group) tuanQiAdapter.getItem(position);
                Intent intent = new Intent(GroupSelectActivity.this, AddCustomerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(AddCustomerActivity.GROUP_BEAN, selectedGroup);
                bundle.putSerializable(AddCustomerActivity.PRODUCT_BEAN, project);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing here drops the picker from the back stack, so going back from
                // AddCustomerActivity skips this screen.
                finish();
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
