/*
 * Shows the settings screen: push switch, cache size and clearing, feedback, update check, about
 * page, profile and mobile changes, and logout. Rows that need a signed-in user are visible only
 * when the user profile has a non-empty user id, and the logout dialog hides them again. Cache
 * size is measured on a background task from the fresco folder in the app cache dir. Clearing runs
 * on a plain thread, which reports back through the handler so the UI work happens on the main
 * thread. The switch stores its state in the app profile and, when turned on with phone-state
 * permission, sets a push alias.
 */
package com.welmerex.lxy.elder.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.DeviceUtil;
import cn.taldeno.core.util.FileUtil;

import com.bradedor.net.pension.net.model.BaseRoot;
import com.bradedor.net.pension.net.model.UserBean;
import com.bradedor.net.pension.net.url.Links;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.common.CustomDialogUtil;
import com.welmerex.lxy.elder.profile.AppProfile;
import com.welmerex.lxy.elder.task.UpgradeTask;
import com.welmerex.lxy.elder.ui.user.UserProfileActivity;

import java.io.File;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseCommonActivity implements View.OnClickListener {

    /**
     * Message what value sent by the cache-clearing thread and matched in the handler.
     */
    private final int CLEAR_CACHE_OK = 1; // 清楚缓存完成 ,hander 更新UI
    private TextView cacheSize;
    private Switch switchNotify;
    private RelativeLayout layout_personalinfo_modify;
    private MyApplication mApp;
    /**
     * The only request code onActivityResult accepts before refreshing the signed-in rows.
     */
    private static final int mRequestCode_PassportModifyActivity = 100;
    private TextView versionName; // 版本号


    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        mApp = (MyApplication) mApplication;
        switchNotify = findViewById(R.id.switch_notify);
        cacheSize = findViewById(R.id.cash_size);//缓存大小
        versionName = findViewById(R.id.version_name);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.layout_passport_modify).setOnClickListener(this);
        findViewById(R.id.layout_cash_clear).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_update).setOnClickListener(this);
        findViewById(R.id.layout_about).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not run onCheckedChanged.
        switchNotify.setChecked(mApp.appProfile.isEnablePushNotification());
        switchNotify.setOnCheckedChangeListener(onCheckedChangeListener);
        // Login state here is judged by a non-empty user id; onActivityResult judges it by
        // getUserInfo being non-null instead.
        if (!TextUtils.isEmpty(mApp.userProfile.getUserId())) {
            findViewById(R.id.layout_exit).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_personalinfo_modify).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_mobile_modify).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_exit).setVisibility(View.GONE);
            findViewById(R.id.layout_personalinfo_modify).setVisibility(View.GONE);
            findViewById(R.id.layout_mobile_modify).setVisibility(View.GONE);
        }
        // Listeners are attached whether or not the rows are visible; a row with visibility GONE
        // cannot receive clicks.
        findViewById(R.id.layout_personalinfo_modify).setOnClickListener(this);
        findViewById(R.id.layout_mobile_modify).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Runs asynchronously; the label is filled in later by the task callback.
        calculateCacheSize();

        try {
            versionName.setVisibility(View.VISIBLE);
            // Reads the app's own package info. On NameNotFoundException the version label is
            // hidden after having been made visible just above.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName.setText("当前版本：" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.layout_cash_clear:
                clearCache();
                break;
            case R.id.layout_feedback:
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_update: {
                // The permission check runs first, then the upgrade task starts with false as its
                // second argument.
                checkPermission();
                new UpgradeTask(this, false).execute();
                break;
            }
            case R.id.layout_about: {
                IntentRedirect.linkTo(1, "", Links.HTTP_ABOUT_URL, thisInstance);
                break;
            }
            case R.id.exit: //退出
                // Only the confirm button acts; cancel leaves the session untouched.
                CustomDialogUtil.showCustomDialog(this, R.string.text_login_dialog_title, R.string.text_login_dialog_msg, R.string.text_login_dialog_confirm, R.string.text_login_dialog_cancle, new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // The rows are hidden at once; the local user data is cleared when the
                        // quitLogin call ends, so the request still carries the token. Logout
                        // therefore finishes locally whatever the server returns.
                        findViewById(R.id.layout_exit).setVisibility(View.GONE);
                        findViewById(R.id.layout_personalinfo_modify).setVisibility(View.GONE);
                        findViewById(R.id.layout_mobile_modify).setVisibility(View.GONE);
                        mApp.getOkHttpApi().getCommonService().quitLogin().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseRoot>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mApp.userProfile.setUserInfo(null);
                            }

                            @Override
                            public void onNext(BaseRoot result) {
                                mApp.userProfile.setUserInfo(null);
                            }
                        });
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
                break;
            case R.id.layout_personalinfo_modify: {
                Intent passportModifyIntent = new Intent(this, UserProfileActivity.class);
                startActivity(passportModifyIntent);
                break;
            }
            case R.id.layout_mobile_modify: {
                Intent mobileModifyIntent = new Intent(this, ModifyMobileStepOneActivity.class);
                startActivity(mobileModifyIntent);
                break;
            }
            default:
                break;
        }
    }


    /**
     * 计算缓存大小
     */
    private void calculateCacheSize() {
        // onDoInBackground returns the total size of the fresco cache folder, and
        // onAfterDoInBackground formats it with FileUtil.convertFileSize.
        new CommonAsyncTask<Long>(this) {

            @Override
            public void onAfterDoInBackground(Long result) {
                String size = FileUtil.convertFileSize(result);
                // If the size formats to "0 B", the label keeps whatever text the layout gave it.
                if (!"0 B".equals(size)) {
                    cacheSize.setText(size);
                }
            }

            @Override
            public Long onDoInBackground() throws NetworkUnavailableException,
                    HttpApiException, HttpParseException {
                // Builds the path as the cache dir, the platform separator and the folder name
                // fresco.
                String path = mApp.getCacheDir() + File.separator + "fresco";
                File f = new File(path);
                return FileUtil.getDirSize(f);
            }
        }.execute();
    }

    // 更新UI

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built with the no-argument constructor while the activity is created,
            // so it is bound to the main looper. That lets the worker thread's message run the
            // toast, the dialog dismissal and the label reset on the UI thread.
            switch (msg.what) {
                case CLEAR_CACHE_OK: {
                    Toast.makeText(SettingActivity.this, R.string.text_clear, Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog();
                    cacheSize.setText("");
                }
                break;

                default:
                    break;
            }
            // Falls through to the base Handler after the switch, for matched and unmatched codes
            // alike.
            super.handleMessage(msg);
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The choice is stored in the app profile first; enablePush on AppProfile.instance is
            // then called with the same value.
            mApp.appProfile.enablePushNotification(isChecked);

            if (isChecked) {
                AppProfile.instance(getApplication()).enablePush(true);
                // The alias is set only when READ_PHONE_STATE is already granted, because it is
                // built from DeviceUtil.getDeviceId. When the permission is missing, no alias is
                // set and no permission is requested.
                boolean havePermission = ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

                if (havePermission) {
                    // The alias is the fixed prefix followed by the device id with every hyphen
                    // removed.
                    JPushInterface.setAlias(SettingActivity.this, "bjy_" + DeviceUtil.getDeviceId(SettingActivity.this).replaceAll("-", ""), null);
                }
            } else {
                AppProfile.instance(getApplication()).enablePush(false);
            }
        }
    };

    /**
     * 弹出框
     */
    private void clearCache() {

        // Clearing starts only after the user confirms in this dialog.
        CustomDialogUtil.showCustomDialog(this, R.string.app_title, R.string.text_clear_dialog_msg, R.string.dialog_button_ok, R.string.dialog_button_cancel, new ConfirmDialogListener() {

            @Override
            public void onPositive(DialogInterface dialog) {
                // The loading dialog is shown on the main thread before the worker starts; the
                // handler dismisses it after CLEAR_CACHE_OK arrives.
                showLoadingDialog(R.string.text_more_cache_clearing);
                new Thread() {
                    @Override
                    public void run() {
                        //清理保存的偏好设置
                        AppProfile.instance(mApplication.getApplicationContext()).clearPrefsCache();
                        //清理本地资源
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.clearCaches();

                        // 清除缓存完毕 更新UI
                        Message msg = new Message();
                        msg.what = CLEAR_CACHE_OK;
                        // Sent only after both the preference cache and the Fresco caches have
                        // been cleared, so the UI resets the size label to empty only once both
                        // are done.
                        handler.sendMessage(msg);
                    }
                }.start();
            }

            @Override
            public void onNegative(DialogInterface dialog) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only for RESULT_OK with request code 100. A non-null stored user shows the three
        // signed-in rows; a null user hides them.
        if (resultCode == RESULT_OK && requestCode == mRequestCode_PassportModifyActivity) {

            UserBean userBean = mApp.userProfile.getUserInfo();

            if (userBean != null) {
                findViewById(R.id.layout_exit).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_personalinfo_modify).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_mobile_modify).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_exit).setVisibility(View.GONE);
                findViewById(R.id.layout_personalinfo_modify).setVisibility(View.GONE);
                findViewById(R.id.layout_mobile_modify).setVisibility(View.GONE);
            }
        }
    }


}
