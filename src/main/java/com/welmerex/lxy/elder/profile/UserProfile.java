/*
 * Keeps the logged-in user's session across three stores. The user bean is saved through
 * ObjectSaveUtil, the last mobile number and token go to preferences, and userId, phone and token
 * go into ProviderPool's shared parameter map. Setting a user or clearing it with null always
 * broadcasts the logout action and calls MyApplication.setOkhttpNull before the stores change.
 * Getters read the saved bean on each call and return "" when none is saved.
 */
package com.welmerex.lxy.elder.profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bradedor.net.api.provider.ProviderPool;
import com.bradedor.net.pension.net.model.UserBean;
import com.bradedor.net.pension.net.model.UserInfo;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.action.ActionCode;
import com.welmerex.lxy.elder.tool.ObjectSaveUtil;
import com.welmerex.lxy.elder.tool.PreferenceUtil;
import com.welmerex.lxy.elder.ui.LoginActivity;

public class UserProfile{
	private static UserProfile instance;
	private final String KEY_MOBILE_LAST="moblie_last";
	public final String KEY_TOKEN_LAST="token_last";
	
	private Context context;
	public UserProfile(Context context){
		this.context = context;
	}
	
	/**
	 * The first context passed is kept; later calls return the same instance with that context.
	 */
	public static UserProfile instance(Context context){
		if(instance == null)
			instance = new UserProfile(context);
		return instance;
	}

	
	/**
	 * 上次登录TOKEN
	 */
	public  String getTokenLast(){
		return PreferenceUtil.getInstance(context).getString(KEY_TOKEN_LAST, "");
	}
	
	public void setTokenLast(String token){
		PreferenceUtil.getInstance(context).putString(KEY_TOKEN_LAST, token);
	}
	
	/**
     * 上次登录电话
     */
    public  String getMobileLast(){
        return PreferenceUtil.getInstance(context).getString(KEY_MOBILE_LAST, "");
    }
    
    public void setMobileLast(String mobile){
    	PreferenceUtil.getInstance(context).putString(KEY_MOBILE_LAST, mobile);
    }
	
	
	/**
	 * 获取登录用户信息
	 */
	public UserBean  getUserInfo() {
		return (UserBean)ObjectSaveUtil.readObject(context.getApplicationContext());
	}
	
	public void  setUserInfo(UserInfo userInfo) {
		
		// The logout broadcast goes out on every call, including a new login, so receivers see
		// each session change before the new state is stored.
		Intent intent = new Intent(ActionCode.INTENT_ACTION_LOGOUT);
        context.sendBroadcast(intent);
        MyApplication.setOkhttpNull();
        
		// Each field is written only when non-empty; a field that is empty leaves any earlier map
		// value for that key untouched.
		if (userInfo != null && userInfo.getUser()!= null) {
            if(!TextUtils.isEmpty(userInfo.getUser().getGuid())) {
                ProviderPool.getParamMap().put("userId",userInfo.getUser().getGuid());
            }
             if(!TextUtils.isEmpty(userInfo.getUser().getMobilePhone())) {
                ProviderPool.getParamMap().put("phone",userInfo.getUser().getMobilePhone());
                setMobileLast(userInfo.getUser().getMobilePhone());
             }
            if (!TextUtils.isEmpty(userInfo.getACCESS_TOKEN())) {
                ProviderPool.getParamMap().put("token", userInfo.getACCESS_TOKEN());
                setTokenLast(userInfo.getACCESS_TOKEN());
            }
            ObjectSaveUtil.saveObject(context.getApplicationContext(), userInfo.getUser());
		} else {
			// Clearing removes the saved bean, blanks the stored token and drops all three request
			// parameters, but leaves the last mobile number in preferences.
			ObjectSaveUtil.removeObject(context.getApplicationContext());
			 setTokenLast("");
             ProviderPool.getParamMap().remove("userId");
             ProviderPool.getParamMap().remove("token");
             ProviderPool.getParamMap().remove("phone");
		}

	}


    /**
     * Unlike setUserInfo, a non-null bean updates only userId in the parameter map; existing token
     * and phone entries and the stored last token and mobile stay as they are.
     */
    public void setUserBean(UserBean userInfo) {

        Intent intent = new Intent(ActionCode.INTENT_ACTION_LOGOUT);
        context.sendBroadcast(intent);
        MyApplication.setOkhttpNull();

        if (userInfo != null) {
            if(!TextUtils.isEmpty(userInfo.getGuid())) {
                ProviderPool.getParamMap().put("userId",userInfo.getGuid());
            }
            ObjectSaveUtil.saveObject(context.getApplicationContext(), userInfo);
        } else {
            ObjectSaveUtil.removeObject(context.getApplicationContext());
            setTokenLast("");
            ProviderPool.getParamMap().remove("userId");
            ProviderPool.getParamMap().remove("token");
            ProviderPool.getParamMap().remove("phone");
        }

    }

	/**
	 * 获取用户id
	 */
	public String  getUserId() {
		UserBean mUserInfoBean = getUserInfo();

		if (mUserInfoBean != null) {

			return mUserInfoBean.getGuid();
		}
		return "";
	}
	
	/**
	 * 获取用户名
	 */
	public String getUserName(){
		UserBean mUserInfoBean = getUserInfo();

		if (mUserInfoBean != null) {

			return mUserInfoBean.getUserName();
		}
		return "";
	}
	
	/**
	 * 获取号码 
	 */
	public String getMobile(){
		UserBean mUserInfo = getUserInfo();

		if (mUserInfo != null) {

			return mUserInfo.getMobilePhone();
		}
		return "";
	}
	
	
	/**
	 * 重新登陆 
	 */
	public void reLogin() {
		
		// Clears the whole session first, then opens the login screen. FLAG_ACTIVITY_NEW_TASK lets
		// startActivity work from a non-Activity context, and the screen is kept out of the
		// recent-tasks list.
		setUserInfo(null);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
		
	}
}
