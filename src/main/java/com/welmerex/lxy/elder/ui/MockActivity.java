/*
 * Hosts one Fragment chosen at run time: genIntent builds an Intent whose data Uri has the scheme
 * "fragment" and the Fragment's fully qualified class name as its path. onCreate turns that path
 * back into a class, instantiates it and passes the Intent extras to it as arguments. The Fragment
 * is only added when the content container is empty, so a Fragment restored after recreation is
 * kept. onCreate also registers the message handler with the application, and the back key is
 * forwarded to the application's back handler whenever one is set.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.fragment.TabFragment;

public class MockActivity extends FragmentActivity implements TabFragment.TabCallback {
    private static final String TAG = "MockActivity";
    private static final boolean DEBUG = false;

    private MyApplication mApp;
    private String imageName = "";
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity;
     * a message with what 1 stores the bundle's "imageName" string, and all other codes are
     * ignored.
     */
    private Handler mockHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://图片名称返回
                    imageName = msg.getData().getString("imageName");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 解析目标Fragment的Key
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a configuration change the FragmentManager has already restored the earlier
        // Fragment into android.R.id.content; adding another here would stack a second copy on
        // top.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // 得到需要现实的Fragment
            Class<? extends Fragment> fragmentClass = null;
            try {
                // A null data Uri, an unknown class or a non-Fragment class all land in the catch
                // below, so every bad Intent ends in the same RuntimeException.
                String fragmentName = intent.getData().getPath();
                // Strips one leading slash if the path carries it, e.g. "/com.example.FooFragment"
                // becomes "com.example.FooFragment" before the class lookup.
                if (fragmentName.startsWith("/"))
                    fragmentName = fragmentName.substring(1);

                // The false argument loads the class without running its static initializers;
                // asSubclass throws ClassCastException when the class does not extend the support
                // Fragment.
                fragmentClass = Class.forName(fragmentName, false, getClassLoader()).asSubclass(Fragment.class);
            } catch (Exception e) {
                throw (new RuntimeException("Target class must be a subclass of android.support.v4.app.Fragment." + " Or directly use StubFragmentActivity.genIntent(Class<? extends Fragment> fragmentClass, Bundle dateForFragment) to to generate intent."));
            }

            // 检测Fragment是否为NULL
            if (fragmentClass == null)
                throw (new NullPointerException("Target Fragment class can not be NULL,Target type must not be empty, use intent.putExtra (StubFragmentActivity." + "TARGET_FRAGMENT_CLASS, fragmentClass) method to add target Fragment. Or directly use StubFragmentActivity.genIntent(Class<? extends Fragment> fragmentClass, Bundle dateForFragment) to to generate intent."));

            // 实例化Fragment
            Fragment fragment = null;
            try {
                // Requires an accessible no-argument constructor; any reflection failure is
                // rethrown unchecked, so the activity cannot start without its Fragment.
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                throw (new RuntimeException(e));
            }

            // 为Fragment添加数据
            fragment.setArguments(extras);

            // 添加Fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Commits even if the state has already been saved, instead of throwing
            // IllegalStateException.
            ft.add(android.R.id.content, fragment).commitAllowingStateLoss();
        }

        mApp = (MyApplication) getApplication();
        // Hands the application this activity's handler, so other code can deliver image names to
        // it through message code 1.
        mApp.setMockHandler(mockHandler);
    }

    /**
     * 生成Frament对应的Uri
     */
    public static Uri getFragmentUri(Class<? extends Fragment> clazz) {
        // For a class com.example.FooFragment this yields a Uri with scheme "fragment" and path
        // "com.example.FooFragment", which onCreate reads back.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("fragment");
        builder.path(clazz.getName());

        return builder.build();
    }

    /**
     * The extras copied here become the Fragment's arguments in onCreate; a null bundle simply
     * adds no extras.
     */
    public static Intent genIntent(Class<? extends Fragment> fragmentClass, Bundle dataForFragment) {
        Intent intent = new Intent("com.welmerex.lxy.intent.action.Fragment");
        intent.setData(MockActivity.getFragmentUri(fragmentClass));

        if (dataForFragment != null)
            intent.putExtras(dataForFragment);

        return intent;
    }

    @Override
    public void onUpdateTabTips(String label, boolean isReset, Integer msgCount) {
    }

    @Override
    public void onSetCurrentTab(String label, Bundle newBundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        switch (keyCode) {
            // With a back handler set, it receives message 1 and super.onKeyDown is not called, so
            // ret stays false; without one the default handling runs.
            case KeyEvent.KEYCODE_BACK:
                // 有返回处理器时交给它处理
                if (mApp.getBackHandler() != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    mApp.getBackHandler().sendMessage(msg);
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
