/*
 * Takes the relatives feature through its screens: one user searches for another by phone and
 * asks, the other agrees from the message list, and the first then sees that relative with their
 * orders and trips. StandIn.signIn switches the current user between steps, while the BackendStub
 * keeps its relations and messages tables across those switches, so each later step sees what
 * earlier steps stored. The payment test mixes direct API calls with screens. Opening screens,
 * reading rows and answering dialogs go through the Screens helpers.
 */
package com.welmerex.lxy.elder.person;

import static com.welmerex.lxy.elder.person.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.bradedor.net.pension.net.model.Order;
import com.google.gson.JsonObject;
import com.welmerex.lxy.elder.*;
import com.welmerex.lxy.elder.fragment.*;
import com.welmerex.lxy.elder.fragment.message.MessageFragment;
import com.welmerex.lxy.elder.ui.*;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;

/** Job 3: relatives (list, search and ask, their orders and trips, asking one to pay). */
@RunWith(RobolectricTestRunner.class)
public class RelativesTest {

    /**
     * Opens a new search screen on every call and starts the search, but does not wait for the
     * answer; callers wait on the list themselves.
     */
    private static AddIntimateActivity search(String phone) throws Exception {
        final AddIntimateActivity add = open(AddIntimateActivity.class, null);
        type(add, R.id.search_editText, phone);
        add.findViewById(R.id.search).performClick();
        return add;
    }

    @Test
    public void relativeIsAskedAgreedListedAndShowsOrdersAndTrips() throws Exception {
        BackendStub backend = StandIn.start();
        StandIn.signIn("13900000201");
        MockActivity centre = host(MockActivity.genIntent(UserCenterFragment.class, null));
        centre.findViewById(R.id.layout_my_intimate).performClick();
        final IntimateAccountActivity empty = open(IntimateAccountActivity.class, started(centre));
        StandIn.waitFor(() -> empty.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.add_btn).performClick();
        // With no relatives the no_data view shows, and its add button must start
        // AddIntimateActivity.
        assertEquals(AddIntimateActivity.class.getName(), target(started(empty)));

        final ListView found = list(search("13800000001"), R.id.list_view);
        StandIn.waitFor(() -> rows(found) == 1);
        assertEquals("张阿姨", text(row(found, 0), R.id.name));
        assertEquals("添加", text(row(found, 0), R.id.status));
        // Tapping the status text of a found row sends the request; the label then turns to the
        // waiting text and one relation row is stored.
        row(found, 0).findViewById(R.id.status).performClick();
        StandIn.waitFor(() -> "等待对方通过".equals(text(row(found, 0), R.id.status)));
        assertEquals(1, backend.table("relations").size());

        // Signs in as the searched phone, whose inbox holds the one request just sent.
        StandIn.signIn("13800000001");
        final MockActivity messages = host(MockActivity.genIntent(MessageFragment.class, null));
        final ListView inbox = list(messages, R.id.msg_list_view);
        StandIn.waitFor(() -> rows(inbox) == 1);
        row(inbox, 0).findViewById(R.id.agreeBtn).performClick();
        StandIn.waitFor(() -> "已同意".equals(text(row(inbox, 0), R.id.agree_status)));
        // Agreeing sets the stored relation's status to 1, the state in which it shows in the
        // asker's list.
        assertEquals(1, backend.table("relations").get(0).get("status").getAsInt());

        StandIn.signIn("13900000201");
        IntimateAccountActivity relatives = open(IntimateAccountActivity.class, null);
        final ListView list = list(relatives, R.id.list_view);
        StandIn.waitFor(() -> rows(list) == 1);
        click(list, 0);
        IntimateDetailActivity detail = open(IntimateDetailActivity.class, started(relatives));
        assertEquals("张阿姨", text(detail.getWindow().getDecorView(), R.id.title));
        // The detail screen's first fragment is taken as the orders tab and the second as the
        // trips tab, each holding a pull list.
        List<Fragment> tabs = detail.getSupportFragmentManager().getFragments();
        final ListView orders = list(tabs.get(0).getView().findViewById(R.id.list_view));
        final ListView trips = list(tabs.get(1).getView().findViewById(R.id.list_view));
        StandIn.waitFor(() -> rows(orders) == 2 && rows(trips) == 2);
    }

    @Test
    public void proxyPaymentAsksTheChosenRelative() throws Exception {
        BackendStub backend = StandIn.start();
        // The relative signs in first only so its guid is known; 202 then asks through the API
        // without any screen.
        String relative = StandIn.signIn("13900000203").getUser().getGuid();
        StandIn.signIn("13900000202");
        MyApplication app = MyApplication.getInstance();
        Map<String, String> ask = new HashMap<>();
        ask.put("guid", relative);
        app.getOkHttpApi().getService().addIntimate(ask).toBlocking().first();
        StandIn.signIn("13900000203");
        Map<String, String> agree = new HashMap<>();
        // The request is the only row in messages at this point, so index 0 is the one to answer;
        // flag 1 agrees.
        agree.put("guid", backend.table("messages").get(0).get("guid").getAsString());
        agree.put("flag", "1");
        app.getOkHttpApi().getService().bindHandle(agree).toBlocking().first();
        StandIn.signIn("13900000202");
        // The order is created through the API so the pay screen gets a real order bean to pass
        // on.
        Order order = app.getOkHttpApi().getCommonService().createOrder(json(
                "{\"proGuid\":\"p1\",\"startDate\":\"1767225600000\",\"peoNum\":2}")).toBlocking().first().getData();

        Intent payIntent = new Intent(RuntimeEnvironment.getApplication(), PrePayActivity.class);
        payIntent.putExtra(PrePayActivity.ORDER_BEAN, order);
        PrePayActivity pay = open(PrePayActivity.class, payIntent);
        // Choosing the proxy row before confirm makes confirm start the relative picker for a
        // result, flagged with DAIFU, instead of paying.
        pay.findViewById(R.id.proxy_rl).performClick();
        pay.findViewById(R.id.confirm_btn).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(pay).getNextStartedActivityForResult();
        assertTrue(choose.intent.getBooleanExtra(IntimateAccountActivity.DAIFU, false));
        final IntimateAccountActivity relatives = open(IntimateAccountActivity.class, choose.intent);
        final ListView list = list(relatives, R.id.list_view);
        StandIn.waitFor(() -> rows(list) == 1);
        click(list, 0);
        // In proxy mode, picking a relative finishes the picker with RESULT_OK and shows the
        // notice toast.
        StandIn.waitFor(relatives::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(relatives).getResultCode());
        assertEquals("已经通知对方进行代付", ShadowToast.getTextOfLatestToast());
        JsonObject asked = null;
        // Among this relative's messages, resourceType 2 marks the payment request; the loop keeps
        // the last such match, and its resourceId must be the order's guid.
        for (JsonObject m : backend.table("messages")) {
            if (m.get("userId").getAsString().equals(relative) && m.get("resourceType").getAsInt() == 2) {
                asked = m;
            }
        }
        assertEquals(order.getGuid(), asked.get("resourceId").getAsString());
        // Handing RESULT_OK back to the pay screen closes it.
        shadowOf(pay).receiveResult(choose.intent, Activity.RESULT_OK, null);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void searchRefusesEmptyOrMalformedPhoneAndShowsTheServersRefusal() throws Exception {
        StandIn.start();
        StandIn.signIn("13900000204");
        String malformed = RuntimeEnvironment.getApplication().getString(R.string.text_validate_mobile);
        // A phone made only of spaces counts as empty and gets the prompt toast, not the
        // malformed-number text.
        AddIntimateActivity add = search("  ");
        assertEquals("请输入搜索手机号", ShadowToast.getTextOfLatestToast());
        final ListView list = list(add, R.id.list_view);
        // The scroll offset is read from the pull view itself, not its inner list: it is non-zero
        // while the refresh header shows.
        final View pull = add.findViewById(R.id.list_view);
        EditText box = (EditText) add.findViewById(R.id.search_editText);
        box.setText("13800000001");
        // The keyboard's search action runs the same search as the button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // a search sent shows the spinning header at once, until its answer comes
        assertNotEquals(0, pull.getScrollY());
        StandIn.waitFor(() -> rows(list) == 1 && pull.getScrollY() == 0);

        // Each phone is wrong in one way: ten digits, twelve digits, a 12 prefix, a letter. Both
        // the button and the keyboard action must refuse it with the validation text and send
        // nothing, so the header never appears; the phone is the assertion message to tell the
        // cases apart.
        for (String phone : new String[]{"1380000000", "138000000011", "12800000001", "1380000000x"}) {
            box.setText(phone);
            add.findViewById(R.id.search).performClick();
            assertEquals(phone, malformed, ShadowToast.getTextOfLatestToast());
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(phone, malformed, ShadowToast.getTextOfLatestToast());
            assertEquals(phone, 0, pull.getScrollY());
        }
        // Refused searches leave the earlier result in place.
        assertEquals(1, rows(list));

        // A well-formed number the stub has no user for clears the list and shows the not-found
        // toast.
        box.setText("13900000299");
        add.findViewById(R.id.search).performClick();
        StandIn.waitFor(() -> rows(list) == 0);
        assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Two relatives' screens open at once: a reload on the first still lists the first one's orders and trips. */
    @Test
    public void eachRelativeScreenKeepsItsOwnRelative() throws Exception {
        BackendStub backend = StandIn.start();
        String aunt = StandIn.signIn("13800000001").getUser().getGuid();
        String other = StandIn.signIn("13900000205").getUser().getGuid();
        // The three sign-ins only collect guids; the last one, 206, stays signed in and owns both
        // relations added below.
        String me = StandIn.signIn("13900000206").getUser().getGuid();
        for (String relative : new String[]{aunt, other}) {
            JsonObject relation = new JsonObject();
            relation.addProperty("guid", "re" + relative);
            relation.addProperty("fromId", me);
            relation.addProperty("toId", relative);
            // Status 1 stores each relation as already agreed, so both relatives are listed
            // without the ask-and-agree steps.
            relation.addProperty("status", 1);
            backend.table("relations").add(relation);
        }
        IntimateAccountActivity relatives = open(IntimateAccountActivity.class, null);
        final ListView list = list(relatives, R.id.list_view);
        StandIn.waitFor(() -> rows(list) == 2);
        click(list, 0);
        IntimateDetailActivity first = open(IntimateDetailActivity.class, started(relatives));
        assertEquals("张阿姨", text(first.getWindow().getDecorView(), R.id.title));
        List<Fragment> tabs = first.getSupportFragmentManager().getFragments();
        final ListView orders = list(tabs.get(0).getView().findViewById(R.id.list_view));
        final ListView trips = list(tabs.get(1).getView().findViewById(R.id.list_view));
        StandIn.waitFor(() -> rows(orders) == 2 && rows(trips) == 2);
        // Opening the second relative's detail screen on top is the situation the first screen
        // must survive.
        click(list, 1);
        open(IntimateDetailActivity.class, started(relatives));

        // Both reloads go to the first screen's tabs, which must still hold the first relative's
        // two orders and two trips.
        pullDown(tabs.get(0).getView().findViewById(R.id.list_view));
        pullDown(tabs.get(1).getView().findViewById(R.id.list_view));
        assertEquals(2, rows(orders));
        assertEquals(2, rows(trips));
    }

    /** Drags a pull list down from its top, as a finger would, and waits for the reload to end. */
    private static void pullDown(final View pull) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The drag starts at y=20 and moves down 30 px every 10 ms, reaching y=320 after ten
        // steps: a 300 px pull, released at 120 ms.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 20 + 30 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 320, 0));
        // A pull this long leaves the refresh header showing; the wait ends once the reload is
        // done and the list scrolls back to 0.
        assertNotEquals(0, pull.getScrollY());
        StandIn.waitFor(() -> pull.getScrollY() == 0);
    }
}
