/*
 * Robolectric tests of the message list, the user centre's entries and JPush delivery. Message and
 * centre tests use a fresh BackendStub, sign in, and open fragments inside MockActivity through
 * the Screens helpers, which follow the Intents each screen starts. Push tests build JPush
 * broadcasts and deliver them to the receiver the manifest declares, as the system would. They
 * then check the stored notification records, the shown notifications and the page opened by the
 * notification's content intent. Read state is checked both in the backend table and in
 * MyApplication's notification store.
 */
package com.welmerex.lxy.elder.person;

import static com.welmerex.lxy.elder.person.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;
import cn.taldeno.core.util.store.SharedPreferencesUtil;

import com.bradedor.net.pension.net.url.Links;
import com.google.gson.JsonParser;
import com.welmerex.lxy.elder.*;
import com.welmerex.lxy.elder.fragment.*;
import com.welmerex.lxy.elder.fragment.collection.CollectionFragment;
import com.welmerex.lxy.elder.fragment.health.HealthFragment;
import com.welmerex.lxy.elder.fragment.message.MessageFragment;
import com.welmerex.lxy.elder.fragment.person.FragmentContact;
import com.welmerex.lxy.elder.fragment.trip.TripFragment;
import com.welmerex.lxy.elder.jpush.JPushHelper;
import com.welmerex.lxy.elder.tool.DeviceUUID;
import com.welmerex.lxy.elder.ui.*;
import com.welmerex.lxy.elder.ui.user.UserProfileActivity;
import com.welmerex.lxy.elder.web.CommonWebActivity;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

/** Jobs 6, 7 and 8: messages, the user centre, push. */
@RunWith(RobolectricTestRunner.class)
public class CentreMessagesPushTest {

    /**
     * ENTRIES and SCREENS run in parallel: once signed in, clicking ENTRIES[i] must open
     * SCREENS[i]. The two arrays must therefore keep the same length and order.
     */
    private static final int[] ENTRIES = {R.id.layout_wearable, R.id.layout_my_intimate, R.id.layout_my_contacts,
            R.id.layout_news, R.id.layout_order, R.id.layout_trip, R.id.layout_collection, R.id.layout_headview,
            R.id.layout_health};
    private static final Class<?>[] SCREENS = {WearableListActivity.class, IntimateAccountActivity.class,
            FragmentContact.class, MessageFragment.class, OrderListActivity.class, TripFragment.class,
            CollectionFragment.class, UserProfileActivity.class, HealthFragment.class};

    /**
     * Returns the index of the first row whose title2 text starts with the prefix. It fails the
     * test with an AssertionError when no row matches.
     */
    private static int rowTitled(ListView list, String start) {
        for (int i = 0; i < rows(list); i++) {
            if (text(row(list, i), R.id.title2).startsWith(start)) {
                return i;
            }
        }
        throw new AssertionError("no message " + start);
    }

    /**
     * A custom-message broadcast with a fixed title and text. extra carries the JSON extras, and a
     * null extra leaves out any target resource.
     */
    private static Intent message(String id, String extra) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MSG_ID, id);
        intent.putExtra(JPushInterface.EXTRA_TITLE, "行程提醒");
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "明天八点集合");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        return intent;
    }

    /** Delivers the broadcast as the system would: to the receiver the manifest declares for it. */
    private static void broadcast(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Exactly one receiver must match, which checks the manifest declaration itself. That
        // receiver is created with its no-argument constructor and run synchronously.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(context, intent);
    }

    @Test
    public void messagesOpenTheirOrderOrTripAndTurnRead() throws Exception {
        BackendStub backend = StandIn.start();
        String user = StandIn.signIn("13900000401").getUser().getGuid();
        // The order is placed through the app's own service and its call is blocked on. Creating
        // the order is expected to add a second message titled 订单已提交 for this user.
        String order = MyApplication.getInstance().getOkHttpApi().getCommonService().createOrder(json(
                "{\"proGuid\":\"p1\",\"startDate\":\"1767225600000\",\"peoNum\":1}")).toBlocking().first()
                .getData().getGuid();
        // A trip message with resourceType 3 and resource id tr9, inserted unread.
        backend.table("messages").add(new JsonParser().parse("{\"guid\":\"me-trip\",\"userId\":\"" + user
                + "\",\"title\":\"行程已出团\",\"resourceType\":3,\"resourceId\":\"tr9\",\"handleResult\":0,\"read\":0,"
                + "\"createTime\":\"2026-01-01 08:00:00\"}").getAsJsonObject());
        ActivityController<MockActivity> centreController = Robolectric.buildActivity(MockActivity.class,
                MockActivity.genIntent(UserCenterFragment.class, null)).setup();
        final MockActivity centre = centreController.get();
        // The badge counts the two unread messages: the order message and the trip message.
        StandIn.waitFor(() -> "2".equals(text(centre.getWindow().getDecorView(), R.id.news_count)));

        centre.findViewById(R.id.layout_news).performClick();
        MockActivity messages = host(started(centre));
        final ListView list = list(messages, R.id.msg_list_view);
        StandIn.waitFor(() -> rows(list) == 2);
        // Rows are found by title, because the list order is not fixed by this test.
        click(list, rowTitled(list, "行程已出团"));
        // resourceType 3 opens the trip page with ?id= and the resource id.
        assertEquals(Links.HTTP_TRIP_URL + "?id=tr9", started(messages).getStringExtra(CommonWebActivity.EXTRA_URL));
        click(list, rowTitled(list, "订单已提交"));
        assertEquals(Links.HTTP_ORDER_DETAIL_URL + "?id=" + order, started(messages).getStringExtra(CommonWebActivity.EXTRA_URL));
        // Opening a message must mark it read in the backend, and both were opened.
        StandIn.waitFor(() -> backend.table("messages").stream().allMatch(m -> m.get("read").getAsInt() == 1));

        // Pausing and resuming refreshes the count. With nothing unread the badge is hidden.
        centreController.pause().resume();
        StandIn.waitFor(() -> centre.findViewById(R.id.news_count).getVisibility() == View.GONE);
    }

    @Test
    public void userCentreAsksLoginThenShowsTheUserOpensEveryEntryAndFollowsLogout() throws Exception {
        StandIn.start();
        final MockActivity centre = host(MockActivity.genIntent(UserCenterFragment.class, null));
        final View page = centre.getWindow().getDecorView();
        assertEquals("您还未登录，请点击登录", text(page, R.id.tv_nickname));
        // Before a login, every entry, the header included, leads to LoginActivity.
        for (int id : ENTRIES) {
            centre.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), target(started(centre)));
        }

        StandIn.signIn("13800000001");
        StandIn.waitFor(() -> "张阿姨".equals(text(page, R.id.tv_nickname)));
        centre.findViewById(R.id.img_setting).performClick();
        Intent settings = started(centre);
        assertEquals(SettingActivity.class.getName(), target(settings));
        for (int i = 0; i < ENTRIES.length; i++) {
            centre.findViewById(ENTRIES[i]).performClick();
            assertEquals(SCREENS[i].getName(), target(started(centre)));
        }

        SettingActivity setting = open(SettingActivity.class, settings);
        setting.findViewById(R.id.exit).performClick();
        // answer(true) confirms the logout dialog. The centre, still alive, must then show the
        // logged-out name and hide the badge.
        answer(true);
        StandIn.waitFor(() -> "您还未登录，请点击登录".equals(text(page, R.id.tv_nickname)));
        assertEquals(View.GONE, centre.findViewById(R.id.news_count).getVisibility());
    }

    @Test
    public void pushSetsAliasKeepsTheMessageShowsItAndOpensItsPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyApplication app = MyApplication.getInstance();
        app.appProfile.enablePushNotification(true);
        app.appProfile.enablePush(true);
        // one helper per process: start it afresh for this test's Application, as MyApplication does
        java.lang.reflect.Field instance = JPushHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JPushHelper.getInstance(app).init();
        ShadowLooper.idleMainLooper();
        // The expected alias is the device UUID plus "_tf", with no tags. It is also saved under
        // AliasKey.
        String alias = DeviceUUID.getDeviceUUID(app) + "_tf";
        assertEquals(alias, JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().isEmpty());
        assertEquals(alias, new SharedPreferencesUtil(app).getString(JPushHelper.AliasKey, ""));
        // A plain init leaves an alias set elsewhere in place. getInstance(app, true) sets the
        // helper's alias again.
        JPushInterface.setAlias(context, "other", null);
        JPushHelper.getInstance(app).init();
        ShadowLooper.idleMainLooper();
        assertEquals("other", JPushInterface.getAlias());
        JPushHelper.getInstance(app, true).init();
        ShadowLooper.idleMainLooper();
        assertEquals(alias, JPushInterface.getAlias());

        // resourceType 3 with tr1 is stored as a notification record, shown once with the push
        // title, and not yet read.
        broadcast(message("p1", "{\"resourceType\":3,\"resourceId\":\"tr1\"}"));
        assertEquals("明天八点集合", app.queryNotificationDataRec().get(0).getMessage());
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("行程提醒", shadowOf(shown.get(0)).getContentTitle());
        assertFalse(app.isNotificationAlreadyRead("p1"));

        // The shown notification's content intent is delivered as a broadcast, which is what a tap
        // on it would do. It opens the trip page for tr1 and marks p1 read.
        broadcast(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Links.HTTP_TRIP_URL + "?id=tr1", page.getStringExtra(CommonWebActivity.EXTRA_URL));
        assertTrue(app.isNotificationAlreadyRead("p1"));
    }

    @Test
    public void pushSwitchedOffInSettingsKeepsAndShowsNothing() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        MyApplication app = MyApplication.getInstance();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        app.appProfile.enablePushNotification(true);
        SettingActivity settings = open(SettingActivity.class, null);
        Switch push = (Switch) settings.findViewById(R.id.switch_notify);
        // The finally turns push back on even when an assertion fails, so the rest of the test
        // runs with push enabled.
        try {
            push.setChecked(false);
            // Turning the switch off must stop JPush. A message that then arrives is neither
            // stored nor shown.
            assertTrue(JPushInterface.isPushStopped(context));
            broadcast(message("p2", null));
            assertTrue(app.queryNotificationDataRec().isEmpty());
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        } finally {
            push.setChecked(true);
        }
        assertFalse(JPushInterface.isPushStopped(context));
        broadcast(message("p3", null));
        assertEquals(1, app.queryNotificationDataRec().size());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // A message without extras opens the message list when its notification is tapped.
        broadcast(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertEquals(MessageFragment.class.getName(), target(shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()));
    }
}
