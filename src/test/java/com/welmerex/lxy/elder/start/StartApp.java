package com.welmerex.lxy.elder.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabWidget;

import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.stub.BackendStub;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (not a test; the test command leaves it out): starts the backend
 * stand-in, launches the launcher activity the manifest names, follows the splash and the guide
 * to the main screen, opens each tab (tab "2" signs the sample user in through the login screen
 * first) and writes a PNG of each screen to target/screens/, printing their names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final String PHONE = "13800000001";

    private File dir;

    private int count;

    @Test
    public void start() throws Exception {
        BackendStub backend = StandIn.start();
        Application app = MyApplication.getInstance();
        // the build directory holds the resource table the build wrote into test_config.properties
        Properties config = new Properties();
        config.load(StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        dir = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launch);
        shot(splash.getWindow().getDecorView(), "splash");
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        Activity guide = open(next(splash));
        ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(R.id.banner_guide_background)).getChildAt(0);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i, false);
            shot(guide.getWindow().getDecorView(), "guide-" + (i + 1));
        }
        guide.findViewById(R.id.btn_guide_enter).performClick();

        Activity main = open(next(guide));
        settle();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        if (upgrade != null && upgrade.isShowing()) {
            shot(upgrade.getWindow().getDecorView(), "main-version-check");
            upgrade.dismiss();
        }
        while (next(main) != null) {
            // the permission requests of onResume: none is answered here
        }
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tap(tabs.getChildTabViewAt(i));
            Intent login = Shadows.shadowOf(main).getNextStartedActivity();
            if (login != null) {
                signIn(open(login), backend);
                tap(tabs.getChildTabViewAt(i));
            }
            settle();
            shot(main.getWindow().getDecorView(), "main-tab-" + i);
        }
    }

    /** The sample user signs in on the login screen with the code the stand-in sent. */
    private void signIn(Activity login, BackendStub backend) throws Exception {
        shot(login.getWindow().getDecorView(), "login");
        ((EditText) login.findViewById(R.id.mobile)).setText(PHONE);
        login.findViewById(R.id.get_verify).performClick();
        StandIn.waitFor(() -> backend.lastSmsCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.verify)).setText(backend.lastSmsCode(PHONE));
        login.findViewById(R.id.login_btn).performClick();
        StandIn.waitFor(login::isFinishing);
        // one emergency contact on the stand-in for the contacts tab, sent as the contact form sends it
        MyApplication.getInstance().getOkHttpApi().getUserSettingService().addContact(RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                "{\"nickName\":\"儿子\",\"userName\":\"李建国\",\"mobilePhone\":\"13900000009\",\"isEmergent\":\"1\"}"))
                .toBlocking().first();
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Lets the screens' requests to the stand-in answer and their pictures load. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private void shot(View view, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // pictures fade in from the first draw on: draw again once the fade is over
        view.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
