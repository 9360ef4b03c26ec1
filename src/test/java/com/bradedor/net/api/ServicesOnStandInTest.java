/*
 * Runs the login and home services against a BackendStub over HTTP. Each test builds a fresh
 * Retrofit instance in @Before. @After resets it and removes userId and token from ProviderPool's
 * shared parameter map, so sign-in state does not leak between tests. smsCode and phoneLogin
 * follow the app's two-step SMS sign-in, and signIn copies a user into the shared parameters that
 * later requests carry, as the code-2 test shows.
 */
package com.bradedor.net.api;

import com.bradedor.net.api.provider.ProviderPool;
import com.bradedor.net.pension.net.model.ArticlesClassic;
import com.bradedor.net.pension.net.model.BaseRoot;
import com.bradedor.net.pension.net.model.HttpResult;
import com.bradedor.net.pension.net.model.UserCenterBean;
import com.bradedor.net.pension.net.model.UserInfo;
import com.bradedor.net.pension.net.service.HomeService;
import com.bradedor.net.pension.net.service.LoginService;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The services built by RetrofitSingleton (its client and interceptors) against the backend
 * stand-in on a free loopback port, which api.base.url points at. Retrofit picks its Android
 * platform when android.os.Build is on the class path, hence Robolectric; a plain Application
 * keeps the app's own start-up out of this module's test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServicesOnStandInTest {

    /**
     * One backend for the whole class, started before the first test and stopped after the last.
     */
    private static BackendStub backend;
    private LoginService login;
    private HomeService home;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 picks a free port; the property is set before any Retrofit is built so
        // RetrofitSingleton targets this backend.
        backend = new BackendStub().start(0);
        System.setProperty(RetrofitSingleton.BASE_URL_PROPERTY, backend.url());
    }

    @AfterClass
    public static void stopStandIn() {
        backend.stop();
        // Clearing the property keeps later test classes from pointing at the stopped backend.
        System.clearProperty(RetrofitSingleton.BASE_URL_PROPERTY);
    }

    @Before
    public void buildServices() {
        // Dropping any cached instance makes getInstance build a new one from the current
        // property.
        RetrofitSingleton.reset();
        Retrofit retrofit = RetrofitSingleton.getInstance(RuntimeEnvironment.getApplication());
        login = retrofit.create(LoginService.class);
        home = retrofit.create(HomeService.class);
    }

    @After
    public void signOut() {
        RetrofitSingleton.reset();
        // Leaves the next test signed out; the first assert of the code-2 test relies on that.
        ProviderPool.getParamMap().remove("userId");
        ProviderPool.getParamMap().remove("token");
    }

    private static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
    }

    /** Asks for a code the way OkHttpApi.getVerifyCode does and reads it from the stand-in's SMS log. */
    private String smsCode(String phone) throws Exception {
        // Checks that the backend accepted the request before reading the code from its SMS log.
        BaseRoot sent = login.getVerifyCode(json("{'phone':'" + phone + "'}")).execute().body();
        assertEquals(1, sent.getCode());
        return backend.lastSmsCode(phone);
    }

    private HttpResult<UserInfo> phoneLogin(String phone, String code) {
        // toBlocking().first() waits for the Observable's first answer.
        return login.phoneLogin(json("{\"phone\":\"" + phone + "\",\"code\":\"" + code + "\"}")).toBlocking().first();
    }

    /** What UserProfile.setUserInfo puts into the shared request parameters. */
    private static void signIn(UserInfo info) {
        ProviderPool.getParamMap().put("userId", info.getUser().getGuid());
        ProviderPool.getParamMap().put("token", info.getACCESS_TOKEN());
    }

    @Test
    public void smsCodeLogsInWithUserAndToken() throws Exception {
        // smsCode runs first, as the argument, so the code exists before the login.
        HttpResult<UserInfo> result = phoneLogin("13812340001", smsCode("13812340001"));

        assertEquals(1, result.getCode());
        UserInfo info = result.getData();
        assertEquals("13812340001", info.getUser().getMobilePhone());
        assertNotNull(info.getUser().getGuid());
        assertFalse(info.getACCESS_TOKEN().isEmpty());

        signIn(info);
        // With userId and token set, the user-bound call succeeds.
        assertEquals(1, home.queryUserCenterData().toBlocking().first().getCode());
    }

    @Test
    public void wrongOrSpentCodeIsRefusedWithMessage() throws Exception {
        String code = smsCode("13812340002");
        // Picks 000000 unless that is the real code, then 111111, so it always differs from the
        // issued code.
        String wrong = code.equals("000000") ? "111111" : "000000";

        HttpResult<UserInfo> refused = phoneLogin("13812340002", wrong);
        assertNotEquals(1, refused.getCode());
        assertFalse(refused.getMsg().isEmpty());
        // A refusal carries a non-1 code, a message and no data.
        assertEquals(null, refused.getData());

        assertEquals(1, phoneLogin("13812340002", code).getCode());
        // The same code used a second time is refused.
        assertNotEquals("a code is good for one login", 1, phoneLogin("13812340002", code).getCode());
        // smsCode issues a fresh code for phone 0002, which is then refused for phone 0003.
        assertNotEquals("a code is bound to its phone", 1, phoneLogin("13812340003", smsCode("13812340002")).getCode());
    }

    @Test
    public void articleListPagesAsAsked() throws Exception {
        Set<String> seen = new HashSet<>();
        int total = 0;
        // Pages until one comes back short; with 10 articles the sizes are 4, 4 and 2, and with 8
        // they are 4, 4 and 0.
        for (int page = 1; ; page++) {
            Map<String, String> query = new HashMap<>();
            query.put("pageNum", String.valueOf(page));
            query.put("pageSize", "4");
            HttpResult<ArticlesClassic> result = home.getArticles(query).execute().body();
            assertEquals(1, result.getCode());
            int size = result.getData().getArticles().size();
            assertTrue(size <= 4);
            for (int i = 0; i < size; i++) seen.add(result.getData().getArticles().get(i).getGuid());
            total += size;
            if (size < 4) break;
        }
        // The total equals the table size, so every article was served; equal to the guid set
        // size, so none was served twice.
        assertEquals(backend.table("articles").size(), total);
        assertEquals("no article on two pages", total, seen.size());
    }

    @Test
    public void userBoundCallWithoutValidTokenAnswersCode2() throws Exception {
        // Signed out after @After, the call answers code 2.
        assertEquals(2, home.queryUserCenterData().toBlocking().first().getCode());

        UserInfo info = phoneLogin("13812340004", smsCode("13812340004")).getData();
        ProviderPool.getParamMap().put("userId", info.getUser().getGuid());
        // Appending a character means the token no longer matches the one issued.
        ProviderPool.getParamMap().put("token", info.getACCESS_TOKEN() + "x");
        assertEquals("forged token", 2, home.queryUserCenterData().toBlocking().first().getCode());

        UserInfo other = phoneLogin("13812340005", smsCode("13812340005")).getData();
        // userId stays 0004's while the token is 0005's, and the mismatch is refused.
        ProviderPool.getParamMap().put("token", other.getACCESS_TOKEN());
        HttpResult<UserCenterBean> mixed = home.queryUserCenterData().toBlocking().first();
        assertEquals("another user's token", 2, mixed.getCode());
    }
}
