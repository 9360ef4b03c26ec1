/*
 * Robolectric tests of the start path: the launcher intent opens SplashActivity, which leads to
 * GuideActivity or MainActivity depending on the application's first-use flags, and the main
 * screen is then checked for its tabs, config fetch, version check, login gate, tab switch by new
 * intent and double-back exit. Activities are built through Robolectric controllers and timers are
 * fired by advancing the main looper's clock. Started intents are read from the activity shadow's
 * queue, and each read removes one, so the order of reads matters. The MyApplication singleton's
 * flags, StandIn's backend and its sign-in state are shared by the steps of each test.
 */
package com.welmerex.lxy.elder.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.taldeno.core.action.ActionTag;

import com.bradedor.net.api.provider.ProviderPool;
import com.bradedor.net.pension.net.model.ModuleConfig;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.profile.AppProfile;
import com.welmerex.lxy.elder.ui.GuideActivity;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MainActivity;
import com.welmerex.lxy.elder.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application singleton; its first-use flags set by one screen are what the next screen
     * built in the same test reads.
     */
    private MyApplication app;

    @Before
    public void setUp() {
        app = MyApplication.getInstance();
    }

    /** The launcher the manifest names; first use (or first use of a new version) → guide, later → main. */
    @Test
    public void launchLeadsToGuideOnFirstUseElseToMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Four seconds of looper time runs past the three-second countdown, so the splash has
        // opened its next screen.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(GuideActivity.class.getName(), next(splash).getComponent().getClassName());
        // Reaching the guide clears both flags, which is why the next splash goes to the main
        // screen.
        assertFalse(app.isFirst() || app.isFirstVersion());

        assertEquals(MainActivity.class.getName(), skip().getComponent().getClassName());

        // Either flag alone is enough to send the splash back to the guide.
        app.setIsFirstVersion(true);
        assertEquals(GuideActivity.class.getName(), skip().getComponent().getClassName());
    }

    /** The counter counts down; neither a tap, a pause and resume nor a lost network opens a screen twice. */
    @Test
    public void splashCountsDownAndOpensTheNextScreenOnce() {
        // Both flags cleared so this splash heads to the main screen.
        app.setIsFirst(false);
        app.setIsFirstVersion(false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        TextView count = (TextView) controller.get().findViewById(R.id.tv_count);
        assertEquals("跳过(3s)", count.getText().toString());
        // Each second of looper time lowers the label by one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("跳过(2s)", count.getText().toString());
        // A pause and resume mid-count must not start a second timer; startedAll drains the whole
        // queue, so a count of 1 proves one screen over the full five seconds.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, startedAll(controller.get()).size());

        skip();

        // With no active network the splash finishes at once and opens the main screen without
        // waiting for the count.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(offline.isFinishing());
        assertEquals(MainActivity.class.getName(), next(offline).getComponent().getClassName());
    }

    /** Four guide pages; enter shows on the last one only; skip and enter both open the main screen. */
    @Test
    public void guideShowsFourPagesAndLeadsToMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(R.id.banner_guide_background)).getChildAt(0);
        assertEquals(4, pages.getAdapter().getCount());
        View skip = guide.findViewById(R.id.tv_guide_skip);
        View enter = guide.findViewById(R.id.btn_guide_enter);
        // Index 2 is the third of the four pages, where skip still shows.
        pages.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, enter.getVisibility());
        pages.setCurrentItem(3, false);
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());

        // A fresh guide, because the first one is already finishing after enter.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        again.findViewById(R.id.tv_guide_skip).performClick();
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    /** Four titled tabs; on start the app config reaches AppProfile and the version check offers 1.1.0. */
    @Test
    public void mainShowsTabsFetchesConfigAndChecksVersion() throws Exception {
        // Started before the main screen is built so the requests it makes on start get answers.
        StandIn.start();
        final AppProfile profile = AppProfile.instance(app);
        // An empty config has no data, so the wait below passes only once a fresh fetch has filled
        // it.
        profile.setModuleConfig(new ModuleConfig());
        // Removed so the later assertion shows the id was added during this start.
        ProviderPool.getParamMap().remove("deviceId");
        // Only READ_PHONE_STATE is granted, which leaves location as the permission the screen
        // asks for.
        Shadows.shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        String[] titles = {"首页", "目的地", "联系人", "我的"};
        for (int i = 0; i < titles.length; i++) {
            View tab = tabs.getTabWidget().getChildTabViewAt(i);
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.text)).getText().toString());
            assertNotNull(((android.widget.ImageView) tab.findViewById(R.id.icon)).getDrawable());
        }
        StandIn.waitFor(() -> profile.getModuleConfig().getData() != null);
        assertEquals("400-800-1234", profile.getModuleConfig().getData().getPhoneNum());
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView note = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("修复已知问题", note.getText().toString().trim());
        // READ_PHONE_STATE granted: the device id joins the shared request parameters; the rest is asked for
        assertNotNull(ProviderPool.getParamMap().get("deviceId"));
        // The first permission of the most recent request.
        assertEquals("android.permission.ACCESS_FINE_LOCATION",
                Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Tab "2" asks a logged-out user to log in and stays on the current tab; once logged in it opens. */
    @Test
    public void contactTabNeedsLogin() throws Exception {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);

        tap(tabs.getTabWidget().getChildTabViewAt(2));
        // The logged-out tap leaves the host on tab "0".
        assertEquals("0", tabs.getCurrentTabTag());
        // startedAll drains the queue here, so the check after sign-in sees only starts made by
        // the second tap.
        assertTrue(startedAll(main).contains(LoginActivity.class.getName()));

        StandIn.signIn("13800000001");
        tap(tabs.getTabWidget().getChildTabViewAt(2));
        assertEquals("2", tabs.getCurrentTabTag());
        assertFalse(startedAll(main).contains(LoginActivity.class.getName()));
    }

    /** A start with tab_tag_ready_set reaches the running main screen and switches tab; back twice logs out. */
    @Test
    public void newIntentSwitchesTabAndBackTwiceSendsLoggedOut() throws Exception {
        StandIn.start();
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0);
        // singleTask means a later start reaches the running instance through onNewIntent, which
        // controller.newIntent simulates.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        controller.newIntent(new Intent(app, MainActivity.class).putExtra(MainActivity.TAB_TAG, "3"));
        assertEquals("3", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and only shows the exit toast; nothing is broadcast yet.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(app.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(0, loggedOutBroadcasts());
        // The second back is the one that sends the logged-out broadcast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, loggedOutBroadcasts());
    }

    private int loggedOutBroadcasts() {
        int n = 0;
        // Counts over every broadcast the application sent during the test, so earlier sends would
        // raise the count.
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            n += ActionTag.INTENT_ACTION_LOGGED_OUT.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** A splash on a later launch, skipped by a tap; the timer must not open another screen. */
    private Intent skip() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A click on the counter skips the wait; the five idle seconds then give the timer its
        // chance to open a second screen.
        splash.findViewById(R.id.tv_count).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent opened = next(splash);
        // The queue must be empty after the one opened screen.
        assertNull(next(splash));
        return opened;
    }

    private static Intent next(Activity activity) {
        // Pops the oldest queued start, or null when none is left.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The classes of the screens the activity started (permission requests have none). */
    private static List<String> startedAll(Activity activity) {
        List<String> started = new ArrayList<String>();
        // Reads until the queue is empty; intents without a component, such as permission
        // requests, are skipped.
        for (Intent intent; (intent = next(activity)) != null; ) {
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getClassName());
            }
        }
        return started;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A real down and up pair at point (1, 1) goes through the view's touch handling rather
        // than performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the work the tap posted to the main looper, so the tab change and any started
        // screen are visible to the caller.
        ShadowLooper.idleMainLooper();
    }
}
