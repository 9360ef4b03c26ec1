/*
 * Checks the rules under the account screens under Robolectric, against the same backend stub and
 * Screens helpers. Local checks on phone, code, feedback text and ID number must stop before any
 * request; the backend's messages and its code 2 answer must reach the user. The RSA helper must
 * produce blocks that a standard cipher decrypts back to the input, and the update check must
 * offer only a newer version. Each test reads the UI (toasts, visibilities, started intents) and,
 * where the server could have been reached, the stub's tables.
 */
package com.welmerex.lxy.elder.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.widget.EditText;

import com.bradedor.net.pension.net.model.UserCenterBean;
import com.bradedor.net.pension.net.model.UserInfo;
import com.google.gson.JsonObject;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.common.Base64Utils;
import com.welmerex.lxy.elder.common.RSAUtils;
import com.welmerex.lxy.elder.task.UpgradeTask;
import com.welmerex.lxy.elder.ui.*;
import com.welmerex.lxy.elder.ui.user.UserProfileActivity;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import rx.Subscriber;

import static com.welmerex.lxy.elder.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: input checks, re-login, encryption, limits, version compare. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void phoneAndCodeChecksStopBeforeTheServer() throws Exception {
        BackendStub b = start();
        // The user count is taken first so the end of the test can prove no failed step created an
        // account.
        int users = b.table("users").size();
        LoginActivity l = open(LoginActivity.class);
        click(l, R.id.login_btn);
        assertEquals(l.getString(R.string.text_mobile_empty), toast());
        // Eleven digits but not starting with 1, so the format check rejects it. 13512345678 then
        // passes, and the missing code is reported next.
        type(l, R.id.mobile, "23512345678");
        click(l, R.id.login_btn);
        assertEquals(l.getString(R.string.text_validate_mobile), toast());
        type(l, R.id.mobile, "13512345678");
        click(l, R.id.login_btn);
        assertEquals(l.getString(R.string.text_hint_verifycode), toast());

        RegisterActivity r = open(RegisterActivity.class);
        type(r, R.id.mobile, "13512345678");
        click(r, R.id.register_next);
        // On the register screen, a valid phone with no code is stopped before the first step is
        // sent.
        assertEquals(r.getString(R.string.text_hint_verifycode), toast());

        StandIn.signIn("13500000002");
        ModifyMobileStepOneActivity one = open(ModifyMobileStepOneActivity.class);
        click(one, R.id.complete);
        assertEquals(one.getString(R.string.text_code_input), toast());
        ModifyMobileStepTwoActivity two = open(ModifyMobileStepTwoActivity.class);
        // Ten digits: step two must refuse to request a code, which the null check at the end
        // confirms.
        type(two, R.id.mobile, "1350000000");
        click(two, R.id.get_verify);
        assertEquals(two.getString(R.string.text_validate_mobile), toast());
        type(two, R.id.mobile, "13500000003");
        click(two, R.id.complete);
        assertEquals(two.getString(R.string.text_code_input), toast());
        assertEquals(users + 1, b.table("users").size());   // only the sign-in's user
        assertNull(b.lastSmsCode("1350000000"));
    }

    @Test
    public void registeringAKnownPhoneShowsTheServerMessage() throws Exception {
        BackendStub b = start();
        RegisterActivity r = open(RegisterActivity.class);
        type(r, R.id.mobile, "13800000001");
        type(r, R.id.verify, askCode(r, R.id.get_verify, "13800000001"));
        type(r, R.id.passport, "abc12345");
        click(r, R.id.register_next);
        waitToast("该手机号已注册");
        // After the refusal the first register layout stays visible and nobody is signed in.
        assertEquals(android.view.View.VISIBLE, r.findViewById(R.id.regLayout).getVisibility());
        assertEquals("", app().userProfile.getUserId());
    }

    @Test
    public void code2ClearsTheUserAndOpensLogin() throws Exception {
        start();
        UserInfo user = StandIn.signIn("13588889999");
        // An unknown token makes the backend answer code 2, the case tested here.
        user.setACCESS_TOKEN("expired");
        app().userProfile.setUserInfo(user);
        final String[] error = new String[1];
        app().getOkHttpApi().queryUserCenterData(new Subscriber<UserCenterBean>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                error[0] = e.getMessage();
            }

            public void onNext(UserCenterBean bean) {
            }
        });
        StandIn.waitFor(() -> error[0] != null);
        assertEquals("请先登录", error[0]);
        assertEquals("", app().userProfile.getUserId());
        // The login screen is started from the application context, not from an activity, which is
        // why the test also requires FLAG_ACTIVITY_NEW_TASK.
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void rsaRoundTripOverSeveralBlocks() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte cipher blocks, and PKCS#1 padding leaves at most 117 plain
        // bytes per block.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        StringBuilder text = new StringBuilder("13512345678&");
        // The 12-byte prefix plus 30 times 8 bytes (two 3-byte UTF-8 characters and two letters)
        // is 252 bytes, which splits as 117, 117 and 18, so three blocks.
        for (int i = 0; i < 30; i++) text.append("密码pw");   // 252 bytes: three blocks
        byte[] plain = text.toString().getBytes("UTF-8");
        String sent = Base64Utils.encode(RSAUtils.encryptByPublicKey(plain,
                Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())));

        // The MIME decoder skips any line breaks in the encoded text, so only the cipher bytes are
        // counted.
        byte[] data = Base64.getMimeDecoder().decode(sent);
        assertEquals(3 * 128, data.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each 128-byte block is decrypted on its own and the plain parts are joined in order, the
        // inverse of the block-wise encryption.
        for (int off = 0; off < data.length; off += 128) out.write(cipher.doFinal(data, off, 128));
        assertEquals(text.toString(), out.toString("UTF-8"));
    }

    @Test
    public void feedbackKeeps200CharactersAndNeedsText() throws Exception {
        BackendStub b = start();
        StandIn.signIn("13511110000");
        FeedbackActivity f = open(FeedbackActivity.class);
        EditText input = f.findViewById(R.id.et_comment);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) text.append('好');
        input.setText(text);
        assertEquals("0/200", text(f, R.id.word_remain));
        // The caret is put at the end so the extra character is inserted where a user would type
        // it.
        input.setSelection(200);
        input.getText().insert(200, "!");   // one more, typed at the end
        assertEquals("你输入的字数已经超过了限制！", toast());
        // The over-limit character must be dropped, leaving exactly the 200 characters set before.
        assertEquals(text.toString(), input.getText().toString());

        // Only spaces count as no text: nothing is sent and the screen stays open.
        input.setText("   ");
        click(f, R.id.submit);
        assertEquals("说点什么吧", toast());
        assertFalse(f.isFinishing());
        assertTrue(b.table("feedback").isEmpty());
    }

    @Test
    public void idNumberIsCheckedOnlyWhenChanged() throws Exception {
        BackendStub b = start();
        StandIn.signIn("13522221111");
        JsonObject row = null;
        // Keeps the last user row with this phone; the JSON object is the stub's live row, so
        // later reads see updates.
        for (JsonObject u : b.table("users")) if ("13522221111".equals(u.get("mobilePhone").getAsString())) row = u;
        UserProfileActivity p = open(UserProfileActivity.class);
        type(p, R.id.user_name, "李四");
        // A 13-digit ID number fails the check, and the row keeps its empty value.
        type(p, R.id.customer_ID, "1101051949123");
        click(p, R.id.save);
        assertEquals(p.getString(R.string.text_validate_ID), toast());
        assertFalse(p.isFinishing());
        assertEquals("", row.get("idNumber").getAsString());

        // a stored number is not checked again
        com.bradedor.net.pension.net.model.UserBean stored = app().userProfile.getUserInfo();
        // Storing the same number in the profile makes it unchanged on the next screen, so saving
        // skips the ID check and succeeds.
        stored.setIdNumber("1101051949123");
        app().userProfile.setUserBean(stored);
        p = open(UserProfileActivity.class);
        type(p, R.id.user_name, "李四");
        click(p, R.id.save);
        final UserProfileActivity saved = p;
        StandIn.waitFor(saved::isFinishing);
        assertEquals("1101051949123", row.get("idNumber").getAsString());
        assertEquals("李四", row.get("userName").getAsString());
    }

    @Test
    public void onlyANewerVersionIsOfferedAndTheCheckAtStartIsSilent() throws Exception {
        start();
        SettingActivity s = open(SettingActivity.class);
        runCheckAtStart(s);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));   // 1.0.0 < 1.1.0
        ShadowDialog.getLatestDialog().dismiss();

        PackageInfo installed = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName());
        // Raising the installed version to 1.1.0 with version code 2 makes it match the server's,
        // so the silent check must show nothing new.
        installed.versionCode = 2;
        installed.versionName = "1.1.0";
        int shown = ShadowDialog.getShownDialogs().size();
        runCheckAtStart(s);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        click(s, R.id.layout_update);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // The by-hand check still answers when nothing is newer, with an alert naming the current
        // version.
        assertTrue(shadowOf(latest).getMessage().toString().contains("1.1.0\n已是最新版本"));
    }

    /**
     * Runs the update task with true as its second argument, waits until it has FINISHED, then
     * idles the main looper so any dialog it posted is shown before the caller checks.
     */
    private static void runCheckAtStart(SettingActivity s) throws Exception {
        final UpgradeTask task = new UpgradeTask(s, true);
        task.execute();
        StandIn.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        ShadowLooper.idleMainLooper();
    }
}
