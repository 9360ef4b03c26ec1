/*
 * Registers the app with the JPush push SDK and binds a device alias and a tag set to it. A single
 * instance comes from getInstance, and init must then run. init sets up the SDK, installs a custom
 * notification layout, keeps the registration id in shared preferences and requests the alias.
 * Alias and tag requests go through a main-looper Handler, which calls setAliasAndTags. The result
 * callbacks either record success in preferences or post the same message again after 60 seconds
 * on timeout code 6002. The static updateFlag and tagSet are shared by every getInstance call.
 */
package com.welmerex.lxy.elder.jpush;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.taldeno.core.util.store.SharedPreferencesUtil;

import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.common.utils.NetUtil;
import com.welmerex.lxy.elder.tool.DeviceUUID;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

public class JPushHelper {
	protected static final String TAG = "JPushHelper";
	public static final String RegIdKey = "RegIdKey";
	public static final String AliasKey = "AliasKey";
	/**
	 * Overwritten by each getInstance call; when true, setAlias sends the alias request even if
	 * preferences already mark the alias as set.
	 */
	private static boolean updateFlag = false;

	// Handler 消息类型
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	private static final int MSG_SET_ALIAS_TAGS = 1003;

	private static JPushHelper instance;
	private Context mContext;
	private String alias;
	/**
	 * Static, created empty in the constructor and emptied again on every later getInstance call.
	 */
	private static Set<String> tagSet;
	private static boolean DEBUG=false;

	private static final String KEY_ALIAS_SET = "aliasHasSet";

	SharedPreferencesUtil preferencesUtil;

	public JPushHelper(Context context) {
		mContext = context;
		preferencesUtil = new SharedPreferencesUtil(mContext);

		// The alias is the device UUID with "_tf" appended, so a UUID "abc" gives the alias
		// "abc_tf".
		alias = DeviceUUID.getDeviceUUID(mContext)+"_tf";

		MyApplication application = (MyApplication) context.getApplicationContext();

		tagSet = new HashSet<String>();
	}

	public void init() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(mContext.getApplicationContext());
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				mContext,
				R.layout.customer_notitfication_layout,
				R.id.icon,
				R.id.title,
				R.id.text);
		builder.statusBarDrawable = R.drawable.logo;
		builder.layoutIconDrawable = R.drawable.logo;
		// Registers the layout under builder id 2; only notifications that ask for builder 2 use
		// it.
		JPushInterface.setPushNotificationBuilder(2, builder);

		//设置RegisterId
		String regId = JPushInterface.getRegistrationID(mContext);
		// Writes the registration id only when it differs from the stored one; an empty id removes
		// the stored key, so RegIdKey never keeps an id the SDK no longer reports.
		if (!TextUtils.isEmpty(regId)) {
			String oldRegId = preferencesUtil.getString(RegIdKey, "");
			if(!regId.equals(oldRegId)) {
				preferencesUtil.putString(RegIdKey, regId);
			}
		}else {
			preferencesUtil.clean(RegIdKey);
		}

		setAlias(alias);
	}

	private void setAlias(String alias) {
		// KEY_ALIAS_SET is set to 1 only after the alias and tags call succeeds. A nonzero value skips the
		// SDK call unless getInstance last ran with updateForce true.
		if(preferencesUtil.getInt(KEY_ALIAS_SET,0)!= 0 && !updateFlag){
			register();
		}else {
			// Posting to mHandler runs the SDK call on the main thread, whatever thread init was
			// called from.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS_TAGS, alias));
		}
	}

	public void stopPush() {
		JPushInterface.stopPush(mContext);
	}

	public void enablePush() {
		JPushInterface.resumePush(mContext);
	}

	private void register(){
		// Starts the background task with a tag containing both "new_icon" and "old", so both
		// checks in doInBackground match.
		new UpdateInfoTask("new_icon&old").execute();
	}


	public class UpdateInfoTask extends AsyncTask< Void, Void, Void> {

		private String mTag = "";

		public UpdateInfoTask(String tag) {
			mTag = tag;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				if (mTag.indexOf("new_icon") != -1){
				}
				if (mTag.indexOf("old") != -1){
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}



	}

	/**
	 * 获取JPushThe Instance
	 */
	public static JPushHelper getInstance(Context context) {
		return getInstance(context, false);
	}

	/**
	 * Only the first call's context builds the instance; later contexts are ignored, but
	 * updateForce still replaces updateFlag every time.
	 */
	public static JPushHelper getInstance(Context context, boolean updateForce) {
		updateFlag = updateForce;
		if (instance == null) {
			instance = new JPushHelper(context);
		} else {
			MyApplication application = (MyApplication) context.getApplicationContext();

			tagSet.removeAll(tagSet);
		}
		return instance;
	}

	/**
	 * Bound to the main looper, so queued and delayed alias and tag requests always run on the
	 * main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				if(DEBUG)
					Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(mContext.getApplicationContext(), (String) msg.obj, null, mTagsCallback);
				break;

			case MSG_SET_TAGS:
				if(DEBUG)
					Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(mContext.getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;

			case MSG_SET_ALIAS_TAGS:
				if(DEBUG)
					Log.d(TAG, "Set alias in handler.");
				// tagSet is passed as the live shared set, so tags added before this message runs
				// are sent too.
				JPushInterface.setAliasAndTags(mContext.getApplicationContext(), (String) msg.obj, tagSet, mAliasCallback);
				break;

			default:
				if(DEBUG)
					Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
	/**
	 * retryCount is compared with <=, so with retryMaxCount 3 the alias is resent at counts 0, 1,
	 * 2 and 3, which is four retries, and the fifth timeout stops.
	 */
	private int retryCount=0;
	private int retryMaxCount=3;
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias,Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				if(DEBUG)
					Log.i(TAG, logs);
				// On success the flag and the alias returned by the SDK are stored, so a later
				// setAlias without updateForce skips straight to register.
				preferencesUtil.putInt(KEY_ALIAS_SET, 1);
				preferencesUtil.putString(AliasKey, alias);
				register();
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				if(DEBUG)
					Log.i(TAG, logs);
				MobclickAgent.onEvent(mContext,"Jpush reg alias failed : " + alias +":"+DeviceUUID.getDeviceUUID(mContext));
				// A retry is queued only while the network is connected and the retry budget
				// remains; otherwise the timeout is only logged.
				if(NetUtil.isConnected(mContext) && retryCount<=retryMaxCount) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS_TAGS, alias), 1000*60);
					retryCount++;
				}else{
					if(DEBUG)
						Log.i(TAG, "No network or retry exceed max retry");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				// Codes other than 0 and 6002 are logged and never retried.
				Log.e(TAG, logs);
			}
		}

	};

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias,Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				if(DEBUG)
					Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				if(DEBUG)
					Log.i(TAG, logs);
				if(NetUtil.isConnected(mContext)){
					// Tag-only requests are retried every 60 seconds on each timeout while
					// connected, with no retry counter.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000*60);
				}else{
					if(DEBUG)
						Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};
}
