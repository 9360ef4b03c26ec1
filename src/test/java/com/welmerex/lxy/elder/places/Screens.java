package com.welmerex.lxy.elder.places;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.ui.OrderListActivity;
import com.welmerex.lxy.stub.BackendStub;

import com.google.gson.JsonObject;

import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the places tests do on screens: open what the app started, read lists, pull, answer dialogs. */
final class Screens {

    private Screens() {
    }

    /** Starts the activity an intent names (MockActivity for the fragment intents) and lets it load. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> type = MockActivity.class;
        if (intent.getComponent() != null) {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the screen started (fails if none). */
    static Intent started(Activity a) {
        Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started");
        }
        return intent;
    }

    /** The started activity's class name, or for a MockActivity intent the fragment it hosts. */
    static String startedClass(Activity a) {
        Intent intent = started(a);
        return intent.getComponent() == null ? intent.getData().getPath().replaceFirst("^/", "") : intent.getComponent().getClassName();
    }

    static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getActualListView();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows the number of rows. */
    static void waitRows(final ListView list, final int rows) throws Exception {
        StandIn.waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
    }

    /** Drags the list up from its bottom end, as a finger would, to load the next page. */
    static void pullUp(PullToRefreshListView view) {
        ListView list = view.getActualListView();
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        drag(view, view.getHeight() - 10, view.getHeight() - 410);
    }

    /** A finger drag on the view from one height to another. */
    static void drag(View view, float from, float to) {
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] ys = {from, from + Math.signum(to - from) * 40, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Taps a button (R.id.dialog_ok or dialog_cancel) of the confirm dialog on top. */
    static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signs in the seed user, makes its order o2 unpaid (status 1, as a fresh booking is) and
     * opens the order list, whose first row is then o2 with its cancel and pay buttons.
     */
    static OrderListActivity unpaidOrderList(BackendStub backend) throws Exception {
        StandIn.signIn("13800000001");
        row(backend, "orders", "o2").addProperty("status", 1);
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        waitRows(list(list, R.id.list_view), 2);
        return list;
    }

    /** The PrePayActivity intent the order list's pay button makes for the unpaid order o2. */
    static Intent payIntent(BackendStub backend) throws Exception {
        OrderListActivity orders = unpaidOrderList(backend);
        list(orders, R.id.list_view).getChildAt(0).findViewById(R.id.tv_right).performClick();
        return started(orders);
    }

    static JsonObject row(BackendStub backend, String table, String guid) {
        for (JsonObject r : backend.table(table)) {
            if (r.has("guid") && guid.equals(r.get("guid").getAsString())) {
                return r;
            }
        }
        return null;
    }
}
