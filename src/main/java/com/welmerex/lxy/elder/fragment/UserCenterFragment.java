/*
 * Drives the personal center page: a header with avatar and nickname, a message-count badge, and
 * entries to the user's other screens. initView registers a receiver for the logout action and
 * wires the clicks. initData builds refreshDataOnNext and then runs refreshUserInfo, which draws
 * the header from the stored user info and requests center data. onResume requests the data again
 * whenever a user id is stored, and both requests report to refreshDataOnNext, which sets the
 * badges. Every entry except settings first checks the stored user id and opens LoginActivity
 * instead of its target screen when that id is empty.
 */
package com.welmerex.lxy.elder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;

import com.bradedor.net.pension.net.model.UserBean;
import com.bradedor.net.pension.net.model.UserCenterBean;
import com.bradedor.net.pension.net.subscribers.ProgressSubscriber;
import com.bradedor.net.pension.net.subscribers.SubscriberOnNextListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.action.ActionCode;
import com.welmerex.lxy.elder.fragment.collection.CollectionFragment;
import com.welmerex.lxy.elder.fragment.health.HealthFragment;
import com.welmerex.lxy.elder.fragment.message.MessageFragment;
import com.welmerex.lxy.elder.fragment.person.FragmentContact;
import com.welmerex.lxy.elder.fragment.trip.TripFragment;
import com.welmerex.lxy.elder.ui.IntimateAccountActivity;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.ui.OrderListActivity;
import com.welmerex.lxy.elder.ui.SettingActivity;
import com.welmerex.lxy.elder.ui.WearableListActivity;
import com.welmerex.lxy.elder.ui.user.UserProfileActivity;

import java.io.IOException;

public class UserCenterFragment extends BaseCommonFragment implements View.OnClickListener{

    /**
     * Request code used when onClick opens LoginActivity for a result; the news entry starts
     * LoginActivity without it.
     */
    private final int mRequestCode_UserLoginActivity = 100;
    private static final int mRequestCode_UserProfileActivity = 102;
    public static final String WEARABLEDEVICEID = "deviceId";

    private MyApplication mApp;
    private SimpleDraweeView simpleDraweeView;
    private TextView nickName;
    private TextView news_count;
    private TextView order_count;
    private TextView trip_count;
    private RelativeLayout layout_headview;

    private String deviceId;
    private SubscriberOnNextListener refreshDataOnNext; //获取信息完成响应

    //从login界面返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Registered in initView for INTENT_ACTION_LOGOUT and removed in onDestroy. Each broadcast
     * redraws the header from whatever user info the profile holds at that moment.
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserInfo();
        }
    };

    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (MyApplication) mApplication;
        return R.layout.fragment_user_center;
    }

    @Override
    protected void initView() {
        registerReceiver(mLogoutReceiver, new IntentFilter(ActionCode.INTENT_ACTION_LOGOUT));

        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.head_view);
        layout_headview = (RelativeLayout)findViewById(R.id.layout_headview);
        nickName = (TextView)findViewById(R.id.tv_nickname);

        news_count = (TextView)findViewById(R.id.news_count);
        order_count = (TextView)findViewById(R.id.order_count);
        trip_count = (TextView)findViewById(R.id.trip_count);

        // All three badges start hidden, and only the news badge can be shown again, by
        // refreshDataOnNext.
        news_count.setVisibility(View.GONE);
        order_count.setVisibility(View.GONE);
        trip_count.setVisibility(View.GONE);

        layout_headview.setOnClickListener(this);

        findViewById(R.id.layout_trip).setOnClickListener(this);
        findViewById(R.id.layout_news).setOnClickListener(this);
        findViewById(R.id.layout_order).setOnClickListener(this);
        findViewById(R.id.layout_collection).setOnClickListener(this);
        findViewById(R.id.img_setting).setOnClickListener(this);
        findViewById(R.id.layout_wearable).setOnClickListener(this);
        findViewById(R.id.layout_my_contacts).setOnClickListener(this);
        findViewById(R.id.layout_my_intimate).setOnClickListener(this);
        findViewById(R.id.layout_health).setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // Both data requests, from refreshUserInfo and from onResume, report here, so this
        // listener must exist before either one runs.
        refreshDataOnNext = new SubscriberOnNextListener<UserCenterBean>() {
            @Override
            public void onNext(UserCenterBean centerData) {
                // A null reply leaves every badge as it was.
                if(centerData != null){
                    // A count of 0 hides the badge and any other value shows it; for example, 5 is
                    // shown as "5". The order and trip badges are hidden on every reply.
                    if(centerData.getMsgNum() == 0){
                        news_count.setVisibility(View.GONE);
                    }else{
                        news_count.setVisibility(View.VISIBLE);
                        news_count.setText(String.valueOf(centerData.getMsgNum()));
                    }
                    order_count.setVisibility(View.GONE);
                    trip_count.setVisibility(View.GONE);
                }
            }

            // A request error leaves the badges as they are and shows nothing.
            @Override
            public void onError(String msg) {
            }
        };

        // Runs last so the listener above is already set when refreshUserInfo passes it to the
        // request.
        refreshUserInfo();
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()){
            case R.id.img_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_wearable:
                // Here the user counts as logged in when the stored user id is not empty. Without
                // an id, LoginActivity opens with INTENT_TO_LOGIN set to FROM_TYPE_INTENT_TO_LOGIN
                // and request code 100, and every entry below except news follows the same
                // pattern.
                if(TextUtils.isEmpty(mApp.userProfile.getUserId())){
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra(LoginActivity.INTENT_TO_LOGIN, LoginActivity.FROM_TYPE_INTENT_TO_LOGIN);
                    startActivityForResult(intent, mRequestCode_UserLoginActivity);
                }else {
                    intent = new Intent(getActivity(), WearableListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_my_intimate:
                if (TextUtils.isEmpty(mApp.userProfile.getUserId())){
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra(LoginActivity.INTENT_TO_LOGIN, LoginActivity.FROM_TYPE_INTENT_TO_LOGIN);
                    startActivityForResult(intent, mRequestCode_UserLoginActivity);
                }else {
                    intent = new Intent(getActivity(), IntimateAccountActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_my_contacts:
                if(TextUtils.isEmpty(mApp.userProfile.getUserId())){
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra(LoginActivity.INTENT_TO_LOGIN, LoginActivity.FROM_TYPE_INTENT_TO_LOGIN);
                    startActivityForResult(intent, mRequestCode_UserLoginActivity);
                }else{
                    // Contacts, messages, trips, collections and health open as fragments, through
                    // the intent that MockActivity.genIntent builds from the fragment class with a
                    // null second argument.
                    startActivity(MockActivity.genIntent(FragmentContact.class, null));
                }
                break;
            case R.id.layout_news:
                if(TextUtils.isEmpty(mApp.userProfile.getUserId())){
                    // Unlike the other entries, this login launch is a plain startActivity with no
                    // extra and no request code.
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    startActivity(MockActivity.genIntent(MessageFragment.class, null));
                }
                break;
            case R.id.layout_order:
                if(TextUtils.isEmpty(mApp.userProfile.getUserId())){
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra(LoginActivity.INTENT_TO_LOGIN, LoginActivity.FROM_TYPE_INTENT_TO_LOGIN);
                    startActivityForResult(intent, mRequestCode_UserLoginActivity);
                }else{
                    intent = new Intent(getActivity(), OrderListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_trip:
                if(TextUtils.isEmpty(mApp.userProfile.getUserId())){
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra(LoginActivity.INTENT_TO_LOGIN, LoginActivity.FROM_TYPE_INTENT_TO_LOGIN);
                    startActivityForResult(intent, mRequestCode_UserLoginActivity);
                }else{
                    startActivity(MockActivity.genIntent(TripFragment.class, null));
                }
                break;
            case R.id.layout_collection:
                if(TextUtils.isEmpty(mApp.userProfile.getUserId())){
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra(LoginActivity.INTENT_TO_LOGIN, LoginActivity.FROM_TYPE_INTENT_TO_LOGIN);
                    startActivityForResult(intent, mRequestCode_UserLoginActivity);
                }else{
                    startActivity(MockActivity.genIntent(CollectionFragment.class, null));
                }
                break;
            case R.id.layout_headview:
                if(TextUtils.isEmpty(mApp.userProfile.getUserId())){
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra(LoginActivity.INTENT_TO_LOGIN, LoginActivity.FROM_TYPE_INTENT_TO_LOGIN);
                    startActivityForResult(intent, mRequestCode_UserLoginActivity);
                }else{
                    intent = new Intent(getActivity(), UserProfileActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_health:
                if(TextUtils.isEmpty(mApp.userProfile.getUserId())){
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra(LoginActivity.INTENT_TO_LOGIN, LoginActivity.FROM_TYPE_INTENT_TO_LOGIN);
                    startActivityForResult(intent, mRequestCode_UserLoginActivity);
                }else{
                    startActivity(MockActivity.genIntent(HealthFragment.class, null));
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 获取个人中心数据
     */
    @Override
    public void onResume() {
        // Runs after super.onResume. When a user id is stored, the center data is requested again
        // each time the page resumes.
        super.onResume();

        if(!TextUtils.isEmpty(mApp.userProfile.getUserId())){
            try {
                mApp.getOkHttpApi().queryUserCenterData(new ProgressSubscriber<UserCenterBean>(refreshDataOnNext, getActivity(), -1));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initView, so the receiver stays registered from view
        // setup until the fragment is destroyed.
        unregisterReceiver(mLogoutReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 刷新个人信息
     */
    private void refreshUserInfo(){
        // Here login is judged by whether a stored user info object exists, not by the user id
        // that onResume and onClick test.
        UserBean userInfo = mApp.userProfile.getUserInfo();
        if(userInfo != null){
            try {
                // The data request starts before the header is drawn, and its result goes to
                // refreshDataOnNext.
                mApp.getOkHttpApi().queryUserCenterData(new ProgressSubscriber<UserCenterBean>(refreshDataOnNext, getActivity(), -1));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An empty nickname falls back to the mobile phone number, so a user who never set one
            // sees their number.
            nickName.setText(TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getMobilePhone() : userInfo.getNickName());
            if(!TextUtils.isEmpty(userInfo.getUserAvatar())){
                // The avatar string is parsed as a URI and set directly, then replaced by a
                // controller built for the same URI with tap-to-retry on. Passing the old
                // controller lets Fresco reuse it.
                Uri imageUri = Uri.parse(userInfo.getUserAvatar());
                simpleDraweeView.setImageURI(imageUri);

                DraweeController controller= Fresco.newDraweeControllerBuilder()
                        .setUri(imageUri)
                        .setTapToRetryEnabled(true)
                        .setOldController(simpleDraweeView.getController())
                        .build();
                simpleDraweeView.setController(controller);
            }else{
                // Without an avatar, the default drawable is loaded through a res-scheme URI whose
                // path is the drawable id.
                simpleDraweeView.setImageURI(new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.avatar_default_not_logged_in))
                        .build());
            }
        }else{
            simpleDraweeView.setImageURI(new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.avatar_default_not_logged_in))
                    .build());

            // The logged-out state shows the default avatar, the login prompt and a hidden news
            // badge. The order and trip badges need no reset because this code never shows them.
            nickName.setText("您还未登录，请点击登录");
            news_count.setVisibility(View.GONE);
        }
    }

}
