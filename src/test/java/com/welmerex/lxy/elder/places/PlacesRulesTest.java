package com.welmerex.lxy.elder.places;

import static com.welmerex.lxy.elder.places.PlacesJobsTest.*;
import static com.welmerex.lxy.elder.places.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.*;

import com.alipay.sdk.app.PayTask;
import com.bradedor.net.pension.net.model.CustomerBean;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unionpay.UPPayAssistEx;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.fragment.place.ArticleAllFragment;
import com.welmerex.lxy.elder.fragment.place.CityDetailFragment;
import com.welmerex.lxy.elder.fragment.place.PlaceFragment;
import com.welmerex.lxy.elder.fragment.place.ProjectAllFragment;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.ui.AddCustomerActivity;
import com.welmerex.lxy.elder.ui.GroupSelectActivity;
import com.welmerex.lxy.elder.ui.HotCityActivity;
import com.welmerex.lxy.elder.ui.IntimateAccountActivity;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.ui.OptimizeCustomerActivity;
import com.welmerex.lxy.elder.ui.OrderListActivity;
import com.welmerex.lxy.elder.ui.PayResultActivity;
import com.welmerex.lxy.elder.ui.PrePayActivity;
import com.welmerex.lxy.stub.BackendStub;

import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** Issue 6: the rules the places jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlacesRulesTest {

    /** A pull reloads the cities; past four, the fourth cell opens the full list of them. */
    @Test
    public void fifthHotCityIsReachedThroughTheMoreCell() throws Exception {
        BackendStub backend = StandIn.start();
        MockActivity places = open(MockActivity.genIntent(PlaceFragment.class, null));
        final GridView hot = places.findViewById(R.id.hot_girdview);
        final GridView classic = places.findViewById(R.id.classic_girdview);
        // Three hot and two classic cities come from the seed data; the two copies are added only
        // after this first load, so only the pull below can show them.
        StandIn.waitFor(() -> hot.getCount() == 3 && classic.getCount() == 2);
        // Adds rows c1x0 and c1x1 named with suffixes 0 and 1, bringing the cities to five.
        copies(backend, "cities", "c1", 2, "cityName", "大理");
        final SwipeRefreshLayout swipe = places.findViewById(R.id.swipe_container);
        // The drag alone only puts the layout into its refreshing state, as the next assertion
        // checks; the reload itself comes from the listener call below.
        drag(swipe, 20, 420);
        assertTrue(swipe.isRefreshing());
        // The spinner's settle animation (it needs frames drawn by a window) ends by calling this:
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener field is private, so it must be made accessible before it can be read.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StandIn.waitFor(() -> hot.getCount() == 4 && !swipe.isRefreshing());
        // With five cities the hot grid stops at four cells, and the fourth has its name hidden
        // because it acts as the link to the full list.
        assertEquals(View.GONE, hot.getChildAt(3).findViewById(R.id.name).getVisibility());

        // Tapping that fourth cell starts the full city screen instead of picking a city.
        hot.performItemClick(hot.getChildAt(3), 3, 3);
        HotCityActivity cities = open(started(places));
        GridView all = cities.findViewById(R.id.grid_city);
        assertEquals(5, all.getCount());
        // Index 4 is the fifth city, the copy c1x1, so the chosen intent carries the name with
        // suffix 1.
        all.performItemClick(all.getChildAt(4), 4, 4);
        assertEquals("大理1", started(cities).getStringExtra("cityName"));
    }

    /** "All projects" and "all articles" load ten rows, then the next page on a pull up. */
    @Test
    public void allListsLoadTheNextPageOnPullUp() throws Exception {
        BackendStub backend = StandIn.start();
        // Nine extra projects and nine extra articles make the lists longer than one page of ten,
        // so a second page exists.
        copies(backend, "projects", "p1", 9, "proTitle", "项目");
        copies(backend, "articles", "a1", 9, "title", "文章");
        MockActivity projects = open(MockActivity.genIntent(ProjectAllFragment.class, null));
        ListView rows = list(projects, R.id.list_view);
        waitRows(rows, 10);
        pullUp((PullToRefreshListView) projects.findViewById(R.id.list_view));
        // After one pull up the project list holds 13 rows, so the second page was appended after
        // the first ten.
        waitRows(rows, 13);

        Bundle city = new Bundle();
        // The article list is scoped to one city, so the copies made from a1 must belong to c1 for
        // them to be counted here.
        city.putString(ArticleAllFragment.CITY_ID, "c1");
        MockActivity articles = open(MockActivity.genIntent(ArticleAllFragment.class, city));
        rows = list(articles, R.id.list_view);
        waitRows(rows, 10);
        pullUp((PullToRefreshListView) articles.findViewById(R.id.list_view));
        waitRows(rows, 12);
    }

    /** Nothing found: the city screen closes with its notice, the project list shows its empty view. */
    @Test
    public void searchWithoutMatchesShowsTheEmptyCase() throws Exception {
        StandIn.start();
        Bundle key = new Bundle();
        key.putString(CityDetailFragment.SEARCH_KEY, "北极");
        final MockActivity city = open(MockActivity.genIntent(CityDetailFragment.class, key));
        StandIn.waitFor(city::isFinishing);
        assertEquals("暂无相关信息", ShadowToast.getTextOfLatestToast());

        // The same bundle is passed on, so the project list searches for the same key and its
        // title shows it.
        MockActivity projects = open(MockActivity.genIntent(ProjectAllFragment.class, key));
        final View empty = projects.findViewById(R.id.no_data);
        StandIn.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("项目—北极", text(projects, R.id.title));
    }

    /** Booking and liking ask for login first; a signed-in user without a group picks one first. */
    @Test
    public void projectAsksForLoginThenForAGroup() throws Exception {
        BackendStub backend = StandIn.start();
        // The groups array is edited in place inside the stored row, so the detail screen loads
        // the extra groups.
        JsonArray groups = row(backend, "projects", "p1").getAsJsonArray("groups");
        for (int i = 0; i < 6; i++) {
            JsonObject group = groups.get(0).getAsJsonObject().deepCopy();
            // Each copy starts one day (86400000 ms) later than the one before it, giving six
            // distinct start dates.
            group.addProperty("startDate", String.valueOf(1770000000000L + i * 86400000L));
            groups.add(group);
        }
        Bundle extras = new Bundle();
        extras.putString("projectId", "p1");
        MockActivity detail = open(MockActivity.genIntent(ProductDetailFragment.class, extras));
        final GridView cells = detail.findViewById(R.id.grid_tuanqi);
        // The detail grid is waited on until it shows six cells, which means the project with its
        // groups has loaded.
        StandIn.waitFor(() -> cells.getAdapter() != null && cells.getCount() == 6);
        detail.findViewById(R.id.make_order).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(detail));
        detail.findViewById(R.id.favorateBtn).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(detail));
        // Draining the main looper lets any like request the tap queued run, so an empty likes
        // table proves none was sent.
        ShadowLooper.idleMainLooper();
        assertTrue(backend.table("likes").isEmpty());

        // Once signed in, booking without a chosen group shows a notice and opens the group
        // chooser instead of the login screen.
        StandIn.signIn("13900000043");
        detail.findViewById(R.id.make_order).performClick();
        assertEquals("请选择团期", ShadowToast.getTextOfLatestToast());
        assertEquals(GroupSelectActivity.class.getName(), startedClass(detail));
        // Tapping the sixth cell in the detail grid is what opens the chooser that lists every
        // group.
        cells.performItemClick(cells.getChildAt(5), 5, 5);
        GroupSelectActivity select = open(started(detail));
        GridView all = select.findViewById(R.id.grid_tuanqi);
        // The chooser lists all eight groups while the detail grid showed only six cells.
        assertEquals(8, all.getCount());
        all.performItemClick(all.getChildAt(7), 7, 7);
        Intent booking = started(select);
        assertEquals(AddCustomerActivity.class.getName(), booking.getComponent().getClassName());
        // 1770432000000 is 1770000000000 + 5 × 86400000, the start date of the copy made when i
        // was 5, which is the group in the last cell.
        assertEquals("1770432000000", ((ProjectBean.Group) booking.getSerializableExtra("group_bean")).getStartDate());
        assertEquals("p1", ((ProjectBean) booking.getSerializableExtra("product_bean")).getGuid());
    }

    /** Every row needs a traveller and the terms must be agreed; the order prices what is left. */
    @Test
    public void bookingNeedsEveryTravellerAndTheTerms() throws Exception {
        BackendStub backend = StandIn.start();
        StandIn.signIn("13900000044");
        // The booking form opens for project p1 with one traveller row; the tap below adds a
        // second row.
        AddCustomerActivity add = open(bookingIntent("p1", 1));
        add.findViewById(R.id.add_customer).performClick();
        // The looper is drained so the added row exists before row 1 is filled.
        ShadowLooper.idleMainLooper();
        // Only row 1 is filled and row 0 stays empty, so the submit below is refused even with the
        // terms agreed.
        traveller(add, 1, "赵六", "13911114444", "110105194501010011");
        ((CheckBox) add.findViewById(R.id.agree_checkbox)).setChecked(true);
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals("请完善成员信息", ShadowToast.getTextOfLatestToast());

        traveller(add, 0, "钱七", "13911115555", "110105194601010022");
        ListView rows = add.findViewById(R.id.list_view);
        // Deleting row 0 after filling it leaves the second traveller alone in the list, now at
        // position 0.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("赵六", text(rows.getChildAt(0), R.id.item_order));
        // The price line shows one traveller at 5200.0 because the deleted row is no longer
        // counted.
        assertEquals("¥ 5200.0 * 1人", text(add, R.id.order_detail));
        ((CheckBox) add.findViewById(R.id.agree_checkbox)).setChecked(false);
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals("请阅读并同意预订协议", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.table("orders").size());

        ((CheckBox) add.findViewById(R.id.agree_checkbox)).setChecked(true);
        add.findViewById(R.id.submit_btn).performClick();
        StandIn.waitFor(() -> backend.table("orders").size() == 3);
        // The new order is the third row, index 2, and is priced for the one remaining traveller.
        JsonObject order = backend.table("orders").get(2);
        assertEquals(5200.0, order.get("amount").getAsDouble(), 0);
        assertEquals("赵六", order.getAsJsonArray("members").get(0).getAsJsonObject().get("contactName").getAsString());
    }

    /** The same ID number again: the stand-in answers 300 and the user keeps or overrides the traveller. */
    @Test
    public void existingTravellerIsKeptOrOverridden() throws Exception {
        BackendStub backend = StandIn.start();
        StandIn.signIn("13900000045");
        String first = saveTraveller("孙八", "13911116666", null);
        // Cancelling the overwrite dialog still returns the existing guid but leaves the stored
        // name unchanged.
        assertEquals(first, saveTraveller("孙八八", "13911117777", R.id.dialog_cancel));
        assertEquals("孙八", row(backend, "customers", first).get("contactName").getAsString());
        // Confirming the dialog rewrites the same row, and the table keeps a single customer.
        assertEquals(first, saveTraveller("孙八八", "13911117777", R.id.dialog_ok));
        assertEquals("孙八八", row(backend, "customers", first).get("contactName").getAsString());
        assertEquals(1, backend.table("customers").size());
    }

    /** Unpaid stand-ins: nothing chosen, UnionPay cancelled, UnionPay failed, proxy payment asked for. */
    @Test
    public void paymentBranchesWhileUnpaid() throws Exception {
        BackendStub backend = StandIn.start();
        // The signed-in user's guid becomes the relative in the relation row added further down.
        String relative = StandIn.signIn("13900000046").getUser().getGuid();
        PrePayActivity pay = open(payIntent(backend));
        // Confirming before a payment way is chosen only shows a notice.
        pay.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.unionpay_rl).performClick();
        pay.findViewById(R.id.confirm_btn).performClick();
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper();
        // The recorded payment row has payWay "1" for UnionPay.
        assertEquals("1", backend.table("payments").get(0).get("payWay").getAsString());
        // A cancel leaves the user on the pay screen: nothing started, not finishing and no alert.
        assertNull(Shadows.shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A "fail" answer fed straight in produces the failure alert.
        unionPayAnswers(pay, "fail");
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付失败！", Shadows.shadowOf(failed).getMessage().toString());
        // A fresh pay screen is used because the first one is still needed for the proxy branch
        // below.
        final PrePayActivity unpaid = open(payIntent(backend));
        unionPayAnswers(unpaid, "success");   // the plugin says paid, the stand-in's order query says not
        StandIn.waitFor(unpaid::isFinishing);
        assertEquals("支付失败！", text(open(started(unpaid)), R.id.pay_result));

        // The relation row links user u1 to the signed-in user with status 1, making that user
        // appear once in the relatives list.
        backend.table("relations").add(new JsonParser().parse(
                "{guid:'re1',fromId:'u1',toId:'" + relative + "',status:1}").getAsJsonObject());
        pay.findViewById(R.id.proxy_rl).performClick();
        pay.findViewById(R.id.confirm_btn).performClick();
        Intent ask = started(pay);
        assertEquals(IntimateAccountActivity.class.getName(), ask.getComponent().getClassName());
        final IntimateAccountActivity relatives = open(ask);
        ListView rows = list(relatives, R.id.list_view);
        waitRows(rows, 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        StandIn.waitFor(relatives::isFinishing);
        // The last message row is the notice sent to the chosen relative about order o2.
        JsonObject notice = backend.table("messages").get(backend.table("messages").size() - 1);
        assertEquals(relative, notice.get("userId").getAsString());
        assertEquals("o2", notice.get("resourceId").getAsString());
        // Feeding the relatives screen's OK result back to the pay screen makes it finish.
        Shadows.shadowOf(pay).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(pay.isFinishing());
    }

    /** Billing stand-ins set paid by this test: the result screen, and the order list refreshed. */
    @Test
    public void paidPathsReachTheResultScreen() throws Exception {
        final BackendStub backend = StandIn.start();
        try {
            PayTask.PAID_FOR_TESTS = true;
            final PrePayActivity alipay = open(payIntent(backend));
            alipay.findViewById(R.id.alipay_rl).performClick();
            alipay.findViewById(R.id.confirm_btn).performClick();
            StandIn.waitFor(alipay::isFinishing);
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
            Intent result = started(alipay);
            // The result screen is opened for order o2, the order the pay intent is built from.
            assertEquals("o2", result.getStringExtra(PayResultActivity.ORDER_ID));
            PayResultActivity shown = open(result);
            assertEquals("支付成功！", text(shown, R.id.pay_result));
            final GridView recommended = shown.findViewById(R.id.classic_girdview);
            // Two recommended classic cities load on the result screen.
            StandIn.waitFor(() -> recommended.getCount() == 2);

            UPPayAssistEx.PAID_FOR_TESTS = true;
            OrderListActivity orders = unpaidOrderList(backend);
            final ListView rows = list(orders, R.id.list_view);
            // The right-hand button of the first unpaid order opens the pay screen for it.
            rows.getChildAt(0).findViewById(R.id.tv_right).performClick();
            final PrePayActivity union = open(started(orders));
            union.findViewById(R.id.unionpay_rl).performClick();
            union.findViewById(R.id.confirm_btn).performClick();
            // Waits up to 500 × 20 ms, about ten seconds, for a second payment row, so the
            // UnionPay request has been made before the order is marked paid.
            for (int i = 0; i < 500 && backend.table("payments").size() < 2; i++) {
                Thread.sleep(20);
            }
            row(backend, "orders", "o2").addProperty("status", 2);
            StandIn.waitFor(union::isFinishing);
            assertEquals(PayResultActivity.class.getName(), startedClass(union));
            // The order list behind the pay screen reloads and shows the row as paid.
            StandIn.waitFor(() -> "已支付".equals(text(rows.getChildAt(0), R.id.status)));
        } finally {
            // Both flags are reset even when an assertion fails, since they are static and would
            // leak into later tests.
            PayTask.PAID_FOR_TESTS = false;
            UPPayAssistEx.PAID_FOR_TESTS = false;
        }
    }

    /** Cancel asks first, then the stand-in cancels the order and the list reloads without it. */
    @Test
    public void cancelledOrderLeavesTheList() throws Exception {
        BackendStub backend = StandIn.start();
        OrderListActivity orders = unpaidOrderList(backend);
        ListView rows = list(orders, R.id.list_view);
        // The first row starts as order o2, unpaid.
        assertEquals("待支付", text(rows.getChildAt(0), R.id.status));
        rows.getChildAt(0).findViewById(R.id.tv_left).performClick();
        // The left button only opens a confirm dialog; confirming it is what sends the cancel.
        answer(R.id.dialog_ok);
        waitRows(rows, 1);
        // The cancelled order's status becomes 0, and the reloaded list keeps one row, now a
        // different order.
        assertEquals(0, row(backend, "orders", "o2").get("status").getAsInt());
        assertEquals("待评价", text(rows.getChildAt(0), R.id.status));
    }

    /** Adds count copies of a seed row under new guids and names. */
    private static void copies(BackendStub backend, String table, String guid, int count, String nameKey, String name) {
        List<JsonObject> rows = backend.table(table);
        for (int i = 0; i < count; i++) {
            // The seed row is looked up on each pass, but the copies all have new guids, so the
            // seed is the row found every time.
            JsonObject copy = row(backend, table, guid).deepCopy();
            copy.addProperty("guid", guid + "x" + i);
            copy.addProperty(nameKey, name + i);
            rows.add(copy);
        }
    }

    /** Saves a traveller with ID 110105194912310029 in the form; answers the 300 dialog if one comes. */
    private static String saveTraveller(String name, String phone, Integer answer) throws Exception {
        // setup() takes the form through create, start and resume so its views exist before they
        // are filled.
        final OptimizeCustomerActivity form = Robolectric.buildActivity(OptimizeCustomerActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.customer_name)).setText(name);
        ((EditText) form.findViewById(R.id.customer_mobile)).setText(phone);
        ((EditText) form.findViewById(R.id.customer_ID)).setText("110105194912310029");
        form.findViewById(R.id.customer_add).performClick();
        // A null answer means a new traveller is expected and no dialog is waited for.
        if (answer != null) {
            StandIn.waitFor(() -> confirmShown("旅客已存在，是否更新覆盖？"));
            answer(answer);
        }
        // The form finishes once saved, and its result intent carries the saved traveller.
        StandIn.waitFor(form::isFinishing);
        return ((CustomerBean) Shadows.shadowOf(form).getResultIntent()
                .getSerializableExtra(OptimizeCustomerActivity.CUSTOMERBEAN)).getGuid();
    }

    /** Hands PrePayActivity a UnionPay answer the stand-in never gives (it only answers cancel). */
    private static void unionPayAnswers(PrePayActivity pay, String answer) throws Exception {
        // getDeclaredMethod finds only methods PrePayActivity declares itself, and the method is
        // made accessible because it is not public.
        Method result = PrePayActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        // The request code and RESULT_OK match a real UnionPay return, and the answer rides in the
        // pay_result extra.
        result.invoke(pay, UPPayAssistEx.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("pay_result", answer));
    }

    /** Whether the confirm dialog on top shows the message. */
    private static boolean confirmShown(String message) {
        // While waiting there may be no dialog yet, or one without a message view, so both are
        // checked for null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_message);
        // contentEquals compares the text by its characters, since getText may return any
        // CharSequence.
        return text != null && dialog.isShowing() && message.contentEquals(text.getText());
    }

    /** Opened without extras, the project screen still takes a booking tap to the group chooser. */
    @Test
    public void projectOpenedWithoutExtrasStillLeadsToTheGroups() throws Exception {
        StandIn.start();
        StandIn.signIn("13800000001");
        // No bundle is passed, so the screen has no project id.
        MockActivity detail = open(MockActivity.genIntent(ProductDetailFragment.class, null));
        detail.findViewById(R.id.make_order).performClick();
        // A signed-in tap on booking still opens the group chooser, with the same notice as when a
        // group is missing.
        assertEquals(GroupSelectActivity.class.getName(), startedClass(detail));
        assertEquals("请选择团期", ShadowToast.getTextOfLatestToast());
    }

    /** The city and project screens, left before their answer comes, take it without a failure. */
    @Test
    public void screensLeftBeforeTheirAnswerTakeItQuietly() throws Exception {
        StandIn.start();
        Bundle nothingFound = new Bundle();
        nothingFound.putString(CityDetailFragment.SEARCH_KEY, "北极");
        Bundle project = new Bundle();
        project.putString("projectId", "p1");
        // The search with no matches would normally close the screen and show a notice, the answer
        // that now arrives late.
        assertLateAnswerTakenQuietly(MockActivity.genIntent(CityDetailFragment.class, nothingFound));
        assertLateAnswerTakenQuietly(MockActivity.genIntent(ProductDetailFragment.class, project));
    }

    /** Opens and leaves the screen while the stand-in holds its answer back, then lets the answer come. */
    private static void assertLateAnswerTakenQuietly(Intent intent) throws Exception {
        // The screen is created, shown, paused, stopped and destroyed before its answer is
        // released, and any failure the answer then causes is collected into the list, which must
        // stay empty.
        assertEquals(Collections.emptyList(), StandIn.failuresOfLateAnswers(
                () -> Robolectric.buildActivity(MockActivity.class, intent).setup().pause().stop().destroy()));
    }
}
