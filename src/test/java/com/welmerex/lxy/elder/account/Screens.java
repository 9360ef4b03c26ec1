package com.welmerex.lxy.elder.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.stub.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests do on a screen: start it, type, click, read toasts and dialogs. */
final class Screens {

    static BackendStub backend;

    private Screens() {
    }

    static BackendStub start() throws Exception {
        return backend = StandIn.start();
    }

    static MyApplication app() {
        return MyApplication.getInstance();
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the screen another one started, with the intent it was started with. */
    static <T extends Activity> T open(Class<T> type, Intent started) throws Exception {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The screen the activity started last; forgets the ones before. */
    static Intent next(Activity a) {
        Intent started = shadowOf(a).getNextStartedActivity();
        shadowOf(a).clearNextStartedActivities();
        return started;
    }

    /** Waits for the activity to start another for a result. */
    static IntentForResult nextForResult(final Activity a) throws Exception {
        StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).clearNextStartedActivities();
        return started;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(final int res) throws Exception {
        waitToast(app().getString(res));
    }

    static void waitToast(final String text) throws Exception {
        StandIn.waitFor(() -> text.equals(toast()));
    }

    /** Asks the stand-in for a code from the screen's "get code" button and returns the code sent. */
    static String askCode(Activity a, int getCodeId, final String phone) throws Exception {
        final String before = backend.lastSmsCode(phone);
        click(a, getCodeId);
        StandIn.waitFor(() -> backend.lastSmsCode(phone) != null
                && !backend.lastSmsCode(phone).equals(before));
        return backend.lastSmsCode(phone);
    }

    /** The shown confirm dialog of CustomDialogUtil, by its button. */
    static void confirm(int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(buttonId).performClick();
    }
}
