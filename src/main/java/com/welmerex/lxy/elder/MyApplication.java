package com.welmerex.lxy.elder;

import android.os.Build;
import android.os.Handler;

import cn.taldeno.core.application.BaseApplication;

import com.bradedor.net.api.RetrofitSingleton;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welmerex.lxy.elder.http.OkHttpApi;
import com.welmerex.lxy.elder.jpush.JPushHelper;
import com.welmerex.lxy.elder.profile.AppProfile;
import com.welmerex.lxy.elder.profile.UserProfile;
import com.welmerex.lxy.elder.ui.SplashActivity;

/**
 * The app's Application. It holds the login and app profiles, the HTTP facade (dropped with the
 * built Retrofit and OkHttp client by setOkhttpNull() whenever the user changes and rebuilt on the
 * next getOkHttpApi()), the WeChat api, the wearable's last readings and the handler slots screens hand to each other.
 */
public class MyApplication extends BaseApplication {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static MyApplication instance;

    private static OkHttpApi okHttpApi;

    public static IWXAPI wxApi;

    public UserProfile userProfile;

    public AppProfile appProfile;

    private Handler socialHandler;

    private Handler mockHandler;

    private Handler backHandler;

    private String bleStep = "0";

    private String bleHeartrate = "0";

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void onAppCreate() {
        instance = this;
        userProfile = UserProfile.instance(this);
        appProfile = AppProfile.instance(this);

        // SimpleDraweeView needs Fresco before any layout inflates it. Under Robolectric there
        // are no native libraries, so SoLoader must run in test mode first and the pipeline keeps
        // and transcodes images in Java.
        if ("robolectric".equals(Build.FINGERPRINT)) {
            SoLoader.setInTestMode();
            Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .experiment().setNativeCodeDisabled(true)
                    .build());
        } else {
            Fresco.initialize(this);
        }

        JPushHelper.getInstance(this).init();

        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    @Override
    protected void onAppDestroy() {
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
    }

    @Override
    public void onAppCancel() {
        setOkhttpNull();
    }

    @Override
    public Class getRestartClass() {
        return SplashActivity.class;
    }

    /**
     * The app has no current-city setting, so push records share one scope.
     */
    @Override
    public String getCityName() {
        return "";
    }

    public OkHttpApi getOkHttpApi() {
        synchronized (MyApplication.class) {
            if (okHttpApi == null) {
                okHttpApi = new OkHttpApi(this);
            }
            return okHttpApi;
        }
    }

    public static void setOkhttpNull() {
        synchronized (MyApplication.class) {
            okHttpApi = null;
        }
        RetrofitSingleton.reset();
    }

    public void setSocialHandler(Handler handler) {
        socialHandler = handler;
    }

    public void setMockHandler(Handler handler) {
        mockHandler = handler;
    }

    /**
     * Nothing registers a back handler, so MockActivity's back key falls through to its default.
     */
    public Handler getBackHandler() {
        return backHandler;
    }

    public String getBleStep() {
        return bleStep;
    }

    public String getBleHeartrate() {
        return bleHeartrate;
    }
}
