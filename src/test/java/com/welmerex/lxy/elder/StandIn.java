package com.welmerex.lxy.elder;

import com.bradedor.net.api.RetrofitSingleton;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.UserInfo;
import com.bradedor.net.pension.net.service.LoginService;
import com.welmerex.lxy.elder.profile.UserProfile;
import com.welmerex.lxy.stub.BackendStub;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

/**
 * Shared by the app's screen tests: a fresh backend stand-in on a free loopback port that
 * api.base.url points at, a real sign-in through it, and a wait for the app's requests.
 */
public final class StandIn {

    private static BackendStub backend;

    private StandIn() {
    }

    /** Stops the previous stand-in, starts a fresh one from the seed, drops the built clients. */
    public static BackendStub start() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        backend = new BackendStub().start(0);
        System.setProperty(RetrofitSingleton.BASE_URL_PROPERTY, backend.url());
        RetrofitSingleton.reset();
        MyApplication.setOkhttpNull();
        // UserProfile.instance() keeps the Application of the first test run in this JVM (and its
        // broadcasts go there): give this test's Application its own, logged-out profile.
        MyApplication app = MyApplication.getInstance();
        app.userProfile = new UserProfile(app);
        app.userProfile.setUserInfo(null);
        return backend;
    }

    /** Signs the phone in on the stand-in with its SMS code and stores the user as LoginActivity does. */
    public static UserInfo signIn(String phone) throws Exception {
        LoginService login = RetrofitSingleton.getInstance(MyApplication.getInstance()).create(LoginService.class);
        login.getVerifyCode(json("{\"phone\":\"" + phone + "\"}")).execute();
        HttpResult<UserInfo> result = login.phoneLogin(json("{\"phone\":\"" + phone + "\",\"code\":\""
                + backend.lastSmsCode(phone) + "\"}")).toBlocking().first();
        MyApplication.getInstance().userProfile.setUserInfo(result.getData());
        return result.getData();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on a background thread). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A step of a test that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step while the stand-in answers no request, then lets the answers come for up to
     * 2 s and gives what RxJava reported (an error thrown in the app's callbacks ends there).
     */
    public static List<Throwable> failuresOfLateAnswers(Step step) throws Exception {
        final List<Throwable> failures = new ArrayList<>();
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                failures.add(e);
            }
        });
        try {
            synchronized (backend) {   // the stand-in answers no request while this is held
                step.run();
            }
            for (long end = System.currentTimeMillis() + 2000; failures.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            return failures;
        } finally {
            RxJavaPlugins.getInstance().reset();
        }
    }

    private static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
    }
}
