/*
 * Hosts the app's four bottom tabs and runs start-up work: push setup, an upgrade check, a profile
 * load, a module-config fetch and, on each resume, runtime permission requests. The tabs are built
 * by index from three parallel arrays and tagged "0" to "3". Tab 2 is intercepted so that users
 * with no user id are sent to LoginActivity. A new intent can switch tabs through the TAB_TAG
 * extra and then reruns initData. Push broadcasts go to a receiver that is registered at creation
 * and unregistered in onDestroy, and mHandler is handed to the application to record an image
 * name.
 */
package com.welmerex.lxy.elder.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.anim.AnimBean;
import cn.taldeno.core.util.DeviceUtil;

import com.bradedor.net.api.provider.ProviderPool;
import com.bradedor.net.pension.net.model.ModuleConfig;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.fragment.HomeContactFragment;
import com.welmerex.lxy.elder.fragment.JianghuFragment;
import com.welmerex.lxy.elder.fragment.UserCenterFragment;
import com.welmerex.lxy.elder.fragment.place.PlaceFragment;
import com.welmerex.lxy.elder.jpush.JPushReceiver;
import com.welmerex.lxy.elder.permissions.EasyPermission;
import com.welmerex.lxy.elder.profile.AppProfile;
import com.welmerex.lxy.elder.task.UpgradeTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseCommonActivity implements EasyPermission.PermissionCallback {
    public static final String TAB_TAG = "tab_tag_ready_set";
    private static final String TAG = "MainActivity";
    /**
     * tabTitles, tabIcons and tabFragments are read with the same index in initTabHost, so all
     * three must keep the same length and order; index 2, for example, pairs home_order with
     * tab_call and HomeContactFragment.
     */
    private final int[] tabTitles = new int[]{R.string.home_page, R.string.home_social, R.string.home_order, R.string.mine};
    private final int[] tabIcons = {R.drawable.tab_home, R.drawable.tab_place,
            R.drawable.tab_call, R.drawable.tab_me};
    private FragmentTabHost mTabHost;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always falls outside the 2000 ms window.
     */
    private long mExitTime;
    private Class[] tabFragments;
    private LayoutInflater inflater;
    /*拍照*/
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    /*从相册中选择*/
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private String tel;
    private String imageName = "";

    private MyApplication mApp;
    /**
     * Registered for the PUSH_MSG action in preparedCreate and unregistered in onDestroy; its
     * onReceive does nothing with the broadcast.
     */
    private JPushReceiver pushReceiver = new JPushReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mApp = (MyApplication) mApplication;
        inflater = LayoutInflater.from(this);
        initTabHost();

        // Push keeps running unless the application setting turns it off, in which case JPush is
        // stopped for the whole application context.
        if (!mApplication.isEnablePushNotification()) {
            JPushInterface.stopPush(getApplicationContext());
        }
        registerReceiver(pushReceiver, new IntentFilter("com.welmerex__lxy_elder.intent.action.PUSH_MSG"));
        // mHandler is set by a field initializer, so it already exists when it is handed to the
        // application here.
        mApp.setSocialHandler(mHandler);
    }

    /**
     * 初始化TABHOST的内部东西
     */
    private void initTabHost() {
        tabFragments = new Class[]{JianghuFragment.class,
                PlaceFragment.class, HomeContactFragment.class, UserCenterFragment.class};
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);
        // 去掉tabwidget的分隔线
        mTabHost.getTabWidget().setDividerDrawable(null);
        // Each tag is its index as a string, "0" to "3", which is also the value that
        // setCurrentTab and the TAB_TAG extra must supply.
        for (int i = 0; i < tabTitles.length; i++) {
            addTabs(i, tabTitles[i], tabIcons[i], tabFragments[i]);
        }
        // 设置tab监听事件
        mTabHost.getTabWidget().getChildAt(2)
                .setOnTouchListener(new TabTouchListener("2"));
    }

    public void addTab(String tag, View view, Class intentClass) {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(view);
        mTabHost.addTab(tabSpec, intentClass, null);
    }

    private Map<String, TextView> messageCountViews = new HashMap<>();

    private void addTabs(int tab, int title, int icon, Class fragmentClass) {
        View view = inflater.inflate(R.layout.tab_item, null);
        ImageView imageView = view.findViewById(R.id.icon);
        TextView textView = view.findViewById(R.id.text);
        imageView.setImageResource(icon);
        textView.setText(title);
        // Each tab's badge TextView is stored under the same tag string as the tab itself.
        messageCountViews.put(tab + "", (TextView) view.findViewById(R.id.tv_message_count));
        addTab(tab + "", view, fragmentClass);
    }


    // 未登录时点击该标签跳转到登录页
    private class TabTouchListener implements View.OnTouchListener {
        String tab;

        public TabTouchListener(String index) {
            tab = index;
        }

        /**
         * Acts only on ACTION_UP when no user id is stored: it opens LoginActivity, clears the
         * pressed look and returns true so the tab host never switches to this tab; every other
         * event returns false and is handled normally.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    && TextUtils.isEmpty(mApp.userProfile.getUserId())) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                MainActivity.this.startActivity(intent);
                v.setPressed(false);
                return true;
            }
            return false;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press more than 2000 ms after the last recorded one shows the exit toast and
            // records the time, and a press within 2000 ms sends the logged-out broadcast; for
            // example, presses at 0 ms and 1500 ms give a toast and then a broadcast. Both
            // branches return true, so back never reaches the default handling.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToast(R.string.app_exit);
                mExitTime = System.currentTimeMillis();

            } else {
                Intent logOut = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
                sendBroadcast(logOut);
                //应用内部广播，退出登录
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public AnimBean getFinishAnim() {
        return null;
    }

    @Override
    protected void initView() {
        // The alias is set only when push is enabled and phone-state permission is already
        // granted; hyphens are removed from the device id, so "ab-12" becomes "bjy_ab12".
        if (mApp.appProfile.isEnablePushNotification() && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            String device = DeviceUtil.getDeviceId(this);
            JPushInterface.setAlias(this, "bjy_" + device.replaceAll("-", ""), null);
        }
    }

    @Override
    protected void initData() {
        //进行版本升级,检测更新
        UpgradeTask upgradeTask = new UpgradeTask(this, true);
        // Runs on the shared thread pool so the upgrade check does not wait behind other
        // AsyncTasks.
        upgradeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        autoLogin();
        getAppConfig();
    }

    private void getAppConfig() {
        Map<String, String> paramMap = new HashMap<>();

        // Sends an empty parameter map; the config is saved into AppProfile only when the reply
        // has code 1, and errors are dropped.
        mApp.getOkHttpApi().getService()
                .getAppConfig(paramMap)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Subscriber<ModuleConfig>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ModuleConfig moduleConfig) {
                        if (moduleConfig != null && moduleConfig.getCode() == 1) {
                            AppProfile.instance(MainActivity.this).setModuleConfig(moduleConfig);
                        }
                    }
                });
    }

    private void autoLogin() {
        // The return value is discarded; only the call on userProfile is made.
        mApp.userProfile.getUserInfo();
    }

    /**
     * Request codes for the four permission requests made in onResume and matched in
     * onPermissionGranted.
     */
    private static final int READ_PHONE_STATE = 124;
    private static final int WRITE_EXTERNAL_STORAGE = 123;
    private static final int CAMERA = 125;
    private static final int LOCATION = 126;

    @Override
    protected void onNewIntent(Intent intent) {
        Log.v(TAG, "onNewIntent(intent=" + intent + ")");
        super.onNewIntent(intent);

        String tab = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            tab = bundle.getString(TAB_TAG);
        }

        if (tab != null) {
            onHandlerTabSwitch(tab, intent);
        }
        // initData runs again for every new intent, so the upgrade check, profile load and config
        // fetch are repeated.
        initData();
    }

    private void onHandlerTabSwitch(String tabTag, Intent intent) {
        Log.v(TAG, "onHandlerTabSwich()");
        setCurrentTab(tabTag);
    }

    private void setCurrentTab(String tabTag) {
        mTabHost.setCurrentTabByTag(tabTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume issues all four permission requests unless EasyPermission is already showing
        // its dialog, which keeps a new round from starting over an open prompt.
        if (!EasyPermission.isAlertDialogShowing()) {
            EasyPermission.with(this)
                    .rationale(getString(R.string.rationale_write_external_storage))
                    .addRequestCode(WRITE_EXTERNAL_STORAGE)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request();
            EasyPermission.with(this)
                    .rationale(getString(R.string.rationale_camera))
                    .addRequestCode(CAMERA)
                    .permissions(Manifest.permission.CAMERA)
                    .request();
            EasyPermission.with(this)
                    .rationale(getString(R.string.rationale_read_phone_state))
                    .addRequestCode(READ_PHONE_STATE)
                    .permissions(Manifest.permission.READ_PHONE_STATE)
                    .request();
            EasyPermission.with(this)
                    .rationale(getString(R.string.rationale_location))
                    .addRequestCode(LOCATION)
                    .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .request();
        }

    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case READ_PHONE_STATE:
                // Checks the grant again before reading the device id, then stores the id on the
                // application and in the shared provider parameter map under "deviceId".
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    mApp.setDeviceId(DeviceUtil.getDeviceId(this));
                    ProviderPool.getParamMap().put("deviceId", DeviceUtil.getDeviceId(this));
                }
                break;
            case CAMERA:
                break;
            case WRITE_EXTERNAL_STORAGE:
                break;
            default:
                break;
        }

    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // Passes the denied perms to EasyPermission together with the ask-again rationale and the
        // labels for the settings and cancel buttons.
        EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.rationale_ask_again),
                R.string.permission_setting,
                R.string.cancel, null, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermission, with this activity as its
        // PermissionCallback.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pushReceiver);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries the name in its data bundle under "imageName"; every other message
            // is ignored.
            switch (msg.what) {
                case 1:
                    imageName = msg.getData().getString("imageName");
                    break;
                default:
                    break;
            }
        }
    };
}
