/*
 * Runs the account screens end to end under Robolectric. Each test starts the backend stub, opens
 * activities and drives them with the shared Screens helpers. It then checks two things: what the
 * app shows (toasts, texts, dialogs, started intents) and the rows the stub stored. Screens are
 * chained by taking the intent an activity started with next or nextForResult and opening the
 * target with it. A child's result is handed back with receiveResult. Asserts that depend on a
 * server answer come after StandIn.waitFor or an idled main looper, so they read state only after
 * the round trip finishes.
 */
package com.welmerex.lxy.elder.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Switch;

import cn.jpush.android.api.JPushInterface;

import com.bradedor.net.pension.net.model.Order;
import com.bradedor.net.pension.net.model.UserInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.fragment.QuickLoginFragment;
import com.welmerex.lxy.elder.helper.VersionUpgradeHelper;
import com.welmerex.lxy.elder.ui.*;
import com.welmerex.lxy.elder.ui.user.AvatarCropActivity;
import com.welmerex.lxy.elder.ui.user.UserProfileActivity;
import com.welmerex.lxy.elder.web.CommonWebActivity;
import com.welmerex.lxy.elder.web.JavascriptInterface;
import com.welmerex.lxy.elder.wxapi.WXEntryActivity;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static com.welmerex.lxy.elder.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs of issue 4, each run from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Finds the stub's user row whose mobilePhone equals the given number by a linear scan of the
     * users table. It returns the first match, or null when no row has that phone, which the
     * phone-change test relies on to prove the old number is gone.
     */
    static JsonObject user(BackendStub b, String phone) {
        for (JsonObject u : b.table("users")) {
            if (phone.equals(u.get("mobilePhone").getAsString())) return u;
        }
        return null;
    }

    @Test
    public void smsCodeIsCheckedSentAndCountedDown() throws Exception {
        BackendStub b = start();
        LoginActivity a = open(LoginActivity.class);
        click(a, R.id.get_verify);
        // An empty phone is rejected first; the second attempt uses ten digits, one short of a
        // mobile number, so the format check fires.
        assertEquals(a.getString(R.string.text_mobile_empty), toast());
        type(a, R.id.mobile, "1351234567");
        click(a, R.id.get_verify);
        assertEquals(a.getString(R.string.text_validate_mobile), toast());
        // No code may exist for the rejected number, which shows the check stopped the request
        // before it reached the backend.
        assertNull(b.lastSmsCode("1351234567"));

        type(a, R.id.mobile, "13512345678");
        assertNotNull(askCode(a, R.id.get_verify, "13512345678"));
        waitToast(R.string.text_code_success);
        // Three seconds of main-looper time into the countdown the label must read 56 or 57
        // seconds, which allows one tick of slack for when the timer started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(text(a, R.id.get_verify).matches("5[67]秒"));
        assertFalse(a.findViewById(R.id.get_verify).isClickable());
        // Idling well past the remaining time lets the countdown end, after which the button shows
        // the retry text and takes clicks again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.text_register_getcode_retry), text(a, R.id.get_verify));
        assertTrue(a.findViewById(R.id.get_verify).isClickable());
    }

    @Test
    public void loginWithPhoneAndCode() throws Exception {
        BackendStub b = start();
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.mobile, "13511112222");
        String code = askCode(a, R.id.get_verify, "13511112222");
        // Types a code sure to differ from the real one: if the issued code is 000000 it types
        // 111111, otherwise 000000.
        type(a, R.id.verify, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.login_btn);
        waitToast("验证码错误");
        // A wrong code must leave the profile signed out, which shows as an empty user id.
        assertEquals("", app().userProfile.getUserId());

        type(a, R.id.verify, code);
        // Earlier broadcasts are dropped here so the search below can only find one sent by the
        // successful login.
        shadowOf(app()).clearBroadcastIntents();
        click(a, R.id.login_btn);
        StandIn.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.text_login_success), toast());
        assertEquals(user(b, "13511112222").get("guid").getAsString(), app().userProfile.getUserId());
        boolean broadcast = false;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            // The flag is ORed over every broadcast, so the action may appear anywhere in the
            // list.
            broadcast |= "com.welmerex_lxy_elder.intent.action.LOGOUT".equals(i.getAction());
        }
        assertTrue(broadcast);
    }

    @Test
    public void qqAndWeChatSignInAndFirstBinding() throws Exception {
        BackendStub b = start();
        LoginActivity a = open(LoginActivity.class);
        click(a, R.id.iv_login_qq);   // the QQ stand-in answers cancelled
        click(a, R.id.iv_login_wx);   // no WeChat app here
        ShadowLooper.idleMainLooper();
        assertEquals("", app().userProfile.getUserId());
        // Neither the QQ nor the WeChat button may start a screen or sign in when the answer is a
        // cancel or the app is absent.
        assertNull(next(a));
        assertFalse(a.isFinishing());

        WXEntryActivity wx = open(WXEntryActivity.class);   // not sent by WeChat: closes
        assertTrue(wx.isFinishing());
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The cancel response is fed straight to the entry activity to check its message, since no
        // real SDK callback runs here.
        wx.onResp(cancelled);
        assertEquals(wx.getString(R.string.text_login_cancel), toast());

        // what the QQ answer goes on with: an unknown account binds a phone first
        a.thirdLogin("1", "qq-open-7", "QQ老友", "");
        // A third-party id with no account must start the bind-phone screen for a result instead
        // of signing in.
        IntentForResult bind = nextForResult(a);
        ModifyMobileStepTwoActivity t = open(ModifyMobileStepTwoActivity.class, bind.intent);
        assertEquals("绑定手机号", text(t, R.id.title));
        type(t, R.id.mobile, "13733334444");
        type(t, R.id.et_verify, askCode(t, R.id.get_verify, "13733334444"));
        click(t, R.id.complete);
        StandIn.waitFor(t::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        JsonObject row = user(b, "13733334444");
        assertEquals("qq-open-7", row.get("openid1").getAsString());
        assertEquals("QQ老友", row.get("userName").getAsString());
        assertEquals(row.get("guid").getAsString(), app().userProfile.getUserId());
        // Passing RESULT_OK back to the login screen is what closes it once the phone is bound.
        shadowOf(a).receiveResult(bind.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerEncryptsAndAsksNameAndSex() throws Exception {
        BackendStub b = start();
        LoginActivity l = open(LoginActivity.class);
        click(l, R.id.register);
        RegisterActivity r = open(RegisterActivity.class, next(l));
        type(r, R.id.mobile, "13344445555");
        type(r, R.id.verify, askCode(r, R.id.get_verify, "13344445555"));
        type(r, R.id.passport, "abc12345");
        click(r, R.id.register_next);
        // Waiting on the second layout becoming visible marks the end of the first register call,
        // so the asserts below see the stored row.
        StandIn.waitFor(() -> r.findViewById(R.id.regFinishLayout).getVisibility() == View.VISIBLE);
        assertEquals("注册2/2", text(r, R.id.register_title));
        assertEquals(View.GONE, r.findViewById(R.id.regLayout).getVisibility());
        // the stand-in decrypted "phone&password" from RSAUtils + Base64Utils
        String hash = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest("abc12345".getBytes("UTF-8")));
        // The stored password must equal Base64 of SHA-256 over the typed password, so only a hash
        // is kept, never the plain text.
        assertEquals(hash, user(b, "13344445555").get("password").getAsString());

        type(r, R.id.real_name, "赵六");
        click(r, R.id.radio_female);
        click(r, R.id.register_finish);
        StandIn.waitFor(r::isFinishing);
        JsonObject row = user(b, "13344445555");
        assertEquals("赵六", row.get("userName").getAsString());
        // Choosing the female radio button is stored as userSex 2, both here and in the
        // profile-edit test.
        assertEquals(2, row.get("userSex").getAsInt());
        assertEquals(row.get("guid").getAsString(), app().userProfile.getUserId());
        assertEquals("赵六", app().userProfile.getUserInfo().getUserName());
    }

    @Test
    public void changeBoundPhoneAndCallService() throws Exception {
        BackendStub b = start();
        StandIn.signIn("13522220000");
        SettingActivity s = open(SettingActivity.class);
        click(s, R.id.layout_mobile_modify);
        ModifyMobileStepOneActivity one = open(ModifyMobileStepOneActivity.class, next(s));
        // Step one shows the signed-in number read-only, and the code is requested for that same
        // number.
        assertEquals("13522220000", text(one, R.id.mobile));
        type(one, R.id.et_verify, askCode(one, R.id.get_verify, "13522220000"));
        click(one, R.id.complete);
        // Step one starts step two for a result, and that result is relayed back to it further
        // down.
        IntentForResult step = nextForResult(one);
        ModifyMobileStepTwoActivity two = open(ModifyMobileStepTwoActivity.class, step.intent);
        type(two, R.id.mobile, "13699998888");
        type(two, R.id.et_verify, askCode(two, R.id.get_verify, "13699998888"));
        click(two, R.id.complete);
        StandIn.waitFor(two::isFinishing);
        assertNotNull(user(b, "13699998888"));
        // The change moves the existing row to the new phone rather than adding one, so a search
        // for the old number finds nothing.
        assertNull(user(b, "13522220000"));
        assertEquals("13699998888", app().userProfile.getMobile());
        shadowOf(one).receiveResult(step.intent, shadowOf(two).getResultCode(), null);
        assertTrue(one.isFinishing());

        // "number no longer used": customer service's number from the app config
        app().appProfile.setModuleConfig(app().getOkHttpApi().getService()
                .getAppConfig(new HashMap<String, String>()).toBlocking().first());
        click(one, R.id.mobile_unuse);
        confirm(R.id.dialog_ok);   // no grant yet: the app asks for it and dials nothing
        assertArrayEquals(new String[] { Manifest.permission.CALL_PHONE },
                shadowOf(one).getLastRequestedPermission().requestedPermissions);
        // Without the grant, nothing with ACTION_CALL may be started.
        assertNotEquals(Intent.ACTION_CALL, next(one).getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(one, R.id.mobile_unuse);
        assertEquals("400-800-1234", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_message)).getText().toString());
        confirm(R.id.dialog_ok);
        Intent call = next(one);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number shown as 400-800-1234 is dialed as tel:4008001234, with the hyphens dropped
        // from the URI.
        assertEquals("tel:4008001234", call.getData().toString());
    }

    @Test
    public void editProfileWithBirthday() throws Exception {
        BackendStub b = start();
        StandIn.signIn("13566667777");
        UserProfileActivity p = open(UserProfileActivity.class);
        type(p, R.id.user_name, "王五");
        type(p, R.id.nick_name, "老王");
        type(p, R.id.customer_ID, "11010519491231002X");
        click(p, R.id.radio_female);
        click(p, R.id.layout_user_birthday);
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.date_picker);
        // With no birthday stored yet, the picker opens on 1960.
        assertEquals(1960, picker.getYear());
        // DatePicker months count from zero, so 2 is March; the later test sees this day saved as
        // 1950-03-08.
        picker.updateDate(1950, 2, 8);
        confirm(R.id.picker_confirm);
        click(p, R.id.layout_user_birthday);   // reopens at the picked day
        picker = ShadowDialog.getLatestDialog().findViewById(R.id.date_picker);
        assertEquals(1950, picker.getYear());
        assertEquals(2, picker.getMonth());
        // Cancelling the reopened picker must keep the day picked before, which the save below
        // then sends.
        confirm(R.id.picker_cancel);

        click(p, R.id.save);
        StandIn.waitFor(p::isFinishing);
        // Saving ends the screen with RESULT_OK, which is how the screen that opened it learns the
        // profile changed.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        JsonObject row = user(b, "13566667777");
        assertEquals("王五", row.get("userName").getAsString());
        assertEquals("老王", row.get("nickName").getAsString());
        assertEquals("11010519491231002X", row.get("idNumber").getAsString());
        assertEquals(2, row.get("userSex").getAsInt());
        assertEquals("王五", app().userProfile.getUserInfo().getUserName());
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        BackendStub b = start();
        StandIn.signIn("13566668888");
        File picked = new File(app().getCacheDir(), "gallery.png");
        // Writes a 300 by 200 PNG of one colour into the cache, to be returned as the gallery
        // pick.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2277CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserProfileActivity p = open(UserProfileActivity.class);
        click(p, R.id.layout_user_avatar);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(1);   // gallery
        IntentForResult gallery = nextForResult(p);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Answering the pick with the file URI makes the profile screen start the crop screen for
        // a result next.
        shadowOf(p).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        IntentForResult crop = nextForResult(p);
        AvatarCropActivity c = open(AvatarCropActivity.class, crop.intent);
        click(c, R.id.rotateRight);
        click(c, R.id.crop_submit);
        // The crop screen returns the path of the cropped file in the cropUrl extra, and that file
        // must not be empty.
        String cropped = shadowOf(c).getResultIntent().getStringExtra("cropUrl");
        assertTrue(new File(cropped).length() > 0);
        // Relaying the crop result to the profile screen is what triggers the upload.
        shadowOf(p).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        waitToast(R.string.text_image_upload_success);

        String avatar = user(b, "13566668888").get("userAvatar").getAsString();
        // The stored avatar must be a path under files named avatar-*.png, starting with the
        // literal {base} prefix the stub writes.
        assertTrue(avatar, avatar.matches("\\{base}/files/avatar-.*\\.png"));
        String shown = ((SimpleDraweeView) p.findViewById(R.id.head_image)).getController().toString();
        // The drawee's controller text must hold the uploaded file name, meaning the new avatar is
        // shown without reopening the screen.
        assertTrue(shown, shown.contains(avatar.substring(avatar.lastIndexOf('/'))));
    }

    @Test
    public void settingsPushCacheFeedbackAboutLogout() throws Exception {
        BackendStub b = start();
        UserInfo signedIn = StandIn.signIn("13577778888");
        SettingActivity s = open(SettingActivity.class);
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_exit).getVisibility());
        Switch push = s.findViewById(R.id.switch_notify);
        // The switch is set on first so that turning it off is a real change; Android calls the
        // checked listener only on a change.
        push.setChecked(true);
        push.setChecked(false);
        assertTrue(JPushInterface.isPushStopped(app()));
        assertFalse(app().appProfile.isEnablePushNotification());
        push.setChecked(true);
        assertFalse(JPushInterface.isPushStopped(app()));
        assertTrue(app().appProfile.isEnablePushNotification());

        click(s, R.id.layout_cash_clear);
        confirm(R.id.dialog_ok);
        waitToast(R.string.text_clear);

        click(s, R.id.layout_feedback);
        FeedbackActivity f = open(FeedbackActivity.class, next(s));
        type(f, R.id.et_comment, "字再大一点");
        // Five characters typed leave 195 of the 200 allowed.
        assertEquals("195/200", text(f, R.id.word_remain));
        click(f, R.id.submit);
        StandIn.waitFor(f::isFinishing);
        assertEquals("字再大一点", b.table("feedback").get(0).get("content").getAsString());

        click(s, R.id.layout_about);
        CommonWebActivity about = open(CommonWebActivity.class, next(s));
        // The About page loads the introduce page over the web view, checked only by the URL's end
        // since the host is configurable.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl()
                .endsWith("/h5/convalesce/introduce.html"));

        click(s, R.id.exit);
        confirm(R.id.dialog_ok);
        assertEquals(View.GONE, s.findViewById(R.id.layout_exit).getVisibility());
        StandIn.waitFor(() -> app().userProfile.getUserId().isEmpty());
        // the logout went out with the token: the stand-in no longer takes it
        app().userProfile.setUserInfo(signedIn);
        assertEquals(2, app().getOkHttpApi().getService().queryUserCenterData().toBlocking().first().getCode());
        app().userProfile.setUserInfo((UserInfo) null);
    }

    @Test
    public void manualVersionCheckDownloadsAndInstalls() throws Exception {
        start();
        // The download writes to external storage, so the grant comes first; otherwise the app
        // would ask for it and fetch nothing.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity s = open(SettingActivity.class);
        click(s, R.id.layout_update);
        // Waits for the dialog with an OK button, which is the upgrade offer, not a progress
        // dialog shown while checking.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
        assertEquals("修复已知问题", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_message)).getText().toString().trim());
        confirm(R.id.dialog_ok);
        // The install intent is started only after the whole package has been written, so waiting
        // on it also waits for the download.
        StandIn.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("elder-1.1.0.apk"));
        File apk = new File(Environment.getExternalStorageDirectory(), "com.welmerex.lxy.elder/download/elder-1.1.0.apk");
        // The bytes on disk must be exactly the package body the stub serves.
        assertEquals("stand-in package 1.1.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void webPagesAndTheBridge() throws Exception {
        start();
        LoginActivity l = open(LoginActivity.class);
        click(l, R.id.user_agreements);
        assertTrue(next(l).getStringExtra("url").endsWith("/h5/SupportCure/htmls/userAgree.html"));

        StandIn.signIn("13800000001");
        OrderListActivity orders = open(OrderListActivity.class);
        android.widget.ListView list = ((cn.taldeno.core.view.pulltorefresh.PullToRefreshListView)
                orders.findViewById(R.id.list_view)).getActualListView();
        // Rows are loaded asynchronously; the wait ends when the adapter holds more than the
        // header views, meaning at least one order arrived.
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Adapter positions include the headers, so the first order sits at the header count, and
        // both getItem and performItemClick use that position.
        int at = list.getHeaderViewsCount();
        Order first = (Order) list.getAdapter().getItem(at);
        list.performItemClick(null, at, 0);
        CommonWebActivity web = open(CommonWebActivity.class, next(orders));
        WebView view = web.findViewById(R.id.web_view);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/orderInfo.html?id=" + first.getGuid()));

        // The page's bridge is the object the web view registered under the name android; its
        // methods are called here directly, as page script would call them.
        JavascriptInterface js = (JavascriptInterface) shadowOf(view).getJavascriptInterface("android");
        Uri ring = Uri.parse("content://media/internal/audio/media/7");   // the page's sound: the ringtone
        // The ringtone setting points at this URI, and the player is given media info for it
        // lasting 900 ms, so the sound has something to play.
        Settings.System.putString(web.getContentResolver(), Settings.System.RINGTONE, ring.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(web, ring), new ShadowMediaPlayer.MediaInfo(900, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures the player the bridge builds and makes it act on illegal
        // calls as a device does, so isPlaying reflects a real start.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {   // a player acts on calls as a device's does
            player[0] = p;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        js.sys_playSound();
        assertTrue(player[0].isPlaying());
        js.app_linkTo("1", "tr1", "http://h5.example/tripDetail.html");
        // app_linkTo appends ?id= and the given id to the given page, here producing ?id=tr1.
        assertEquals("http://h5.example/tripDetail.html?id=tr1", next(web).getStringExtra("url"));
        js.app_Login();
        assertEquals(LoginActivity.class.getName(), next(web).getComponent().getClassName());
        js.pay("{\"guid\":\"o9\",\"status\":1}");
        Intent pay = next(web);
        assertEquals(PrePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("o9", ((Order) pay.getSerializableExtra("order_bean")).getGuid());
        js.quitOrder();
        // quitOrder opens the order list on the tab tagged 3.
        assertEquals("3", next(web).getStringExtra("tab_tag_ready_set"));
        js.app_isLogin();
        // The login answer is posted to the main thread, so the looper is idled before the
        // callback URL can be read.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:appcallback('app_isLogin','true')", shadowOf(view).getLastLoadedUrl());
        // Handing the order as JSON closes the web page and opens the comment screen for that
        // order.
        js.comment(new Gson().toJson(first));   // the page hands the order as JSON
        assertTrue(web.isFinishing());
        CommentActivity comment = open(CommentActivity.class, next(web));
        // Fields are filled after a load, so the test waits for the steward name before checking
        // the question text built from the product title.
        StandIn.waitFor(() -> first.getStewardName().equals(text(comment, R.id.steward_name)));
        assertEquals("您对‘" + first.getProTitle() + "’感觉如何？", text(comment, R.id.title_question));
        assertFalse(comment.isFinishing());
    }

    /** The picked birthday is saved with the profile and the screen opens on it again. */
    @Test
    public void pickedBirthdayIsSavedAndShownAgain() throws Exception {
        BackendStub b = start();
        StandIn.signIn("13566669999");
        UserProfileActivity p = open(UserProfileActivity.class);
        type(p, R.id.user_name, "王五");
        click(p, R.id.layout_user_birthday);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(1950, 2, 8);
        confirm(R.id.picker_confirm);
        click(p, R.id.save);
        StandIn.waitFor(p::isFinishing);
        // Picker month 2 is saved as 03 because picker months start at zero and the saved date
        // counts from one.
        assertEquals("1950-03-08", user(b, "13566669999").get("birthday").getAsString());

        // A fresh screen must read the birthday back from the stored profile and open the picker
        // on 8 March 1950.
        UserProfileActivity again = open(UserProfileActivity.class);
        click(again, R.id.layout_user_birthday);
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.date_picker);
        assertEquals(1950, picker.getYear());
        assertEquals(2, picker.getMonth());
        assertEquals(8, picker.getDayOfMonth());
    }

    @Test
    public void versionCheckLeavesTheScreenFreeAndAFailedDownloadSaysSo() throws Exception {
        BackendStub b = start();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity s = open(SettingActivity.class);
        // Counts the dialogs already shown so the next assert can prove the check returned before
        // any server answer.
        int shown = ShadowDialog.getShownDialogs().size();
        new VersionUpgradeHelper(s).checkAndUpdateByHand();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());   // the screen's thread did not wait for the server
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);

        b.stop();   // the connection is lost before the package is fetched
        confirm(R.id.dialog_ok);
        // Right after confirming, the latest dialog is the download progress, kept here so it can
        // be checked once the failure is reported.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitToast(R.string.net_error);
        // After the network error toast, the progress dialog must be closed rather than left
        // spinning.
        assertFalse(progress.isShowing());
    }

    @Test
    public void quickLoginKeepsATypedNumberWhenThePageReturns() throws Exception {
        start();
        // The last phone used is what the quick-login field starts with.
        app().userProfile.setMobileLast("13800000001");
        // Hosts the quick-login fragment in MockActivity and takes it to the resumed state, so the
        // field is filled as on first show.
        ActivityController<MockActivity> page = Robolectric.buildActivity(MockActivity.class,
                MockActivity.genIntent(QuickLoginFragment.class, null)).setup();
        assertEquals("13800000001", text(page.get(), R.id.phone_quick));
        type(page.get(), R.id.phone_quick, "13511112222");
        page.pause().stop().restart().resume();   // away to read the SMS, and back
        assertEquals("13511112222", text(page.get(), R.id.phone_quick));
    }
}
