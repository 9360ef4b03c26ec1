/*
 * Robolectric tests of the subscribe page on the front page, run against a BackendStub whose
 * tables the tests read and edit directly. Each test gets a fresh backend, may sign in, and opens
 * the page with openFrontPage, which waits until the tag grid shows all four tags in choosing
 * mode. Tags are toggled with pick and sent with confirmBtn. The stored likes of type "2" and the
 * switch between layout_subscribe and layout_list show the outcome. Login and logout are expected
 * to reload the page on their own, so the tests poll with StandIn.waitFor instead of asserting at
 * once.
 */
package com.welmerex.lxy.elder.front;

import static com.welmerex.lxy.elder.front.Front.frontPage;
import static com.welmerex.lxy.elder.front.Front.page;
import static com.welmerex.lxy.elder.front.Front.shows;
import static com.welmerex.lxy.elder.front.Front.started;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.fragment.article.SubscribeFragment;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MainActivity;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 3: the front page's subscriptions, the login gate on confirm, the reload on login and logout. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    private BackendStub backend;
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        // A new backend for every test, so rows added or removed by one test never reach the next.
        backend = StandIn.start();
    }

    private void openFrontPage() throws Exception {
        main = frontPage();
        screen = page(main, SubscribeFragment.class);
        // Four children means every tag has loaded; a test that removes a tag waits for three
        // instead.
        StandIn.waitFor(() -> choosing() && grid().getChildCount() == 4);
    }

    private GridView grid() {
        return screen.findViewById(R.id.girdview);
    }

    /**
     * Choosing mode is the tag panel shown and the article list gone. The article view is checked
     * as its negation.
     */
    private boolean choosing() {
        return screen.findViewById(R.id.layout_subscribe).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.layout_list).getVisibility() == View.GONE;
    }

    private void pick(int position) {
        // Runs pending main-thread work first, so the grid is laid out and getChildAt returns the
        // row to click.
        ShadowLooper.idleMainLooper();
        // Position and id are both the index. A second click on the same index unselects it again,
        // which the picks at 84 and 85 rely on.
        grid().performItemClick(grid().getChildAt(position), position, position);
    }

    /**
     * Keeps table order, so the string "[t1, t3]" also checks the order in which the subscriptions
     * were stored.
     */
    private List<String> subscribed(String userId) {
        List<String> tags = new ArrayList<>();
        for (JsonObject like : backend.table("likes")) {
            if (like.get("userId").getAsString().equals(userId) && like.get("type").getAsString().equals("2")) {
                tags.add(like.get("id").getAsString());
            }
        }
        return tags;
    }

    @Test
    public void chosenTagsAreSubscribedAndTheirArticlesListed() throws Exception {
        String me = StandIn.signIn("13900000002").getUser().getGuid();
        openFrontPage();
        screen.findViewById(R.id.confirmBtn).performClick();
        // Nothing picked yet, so confirming only warns and sends no subscription.
        assertEquals("请至少选择一项订阅内容", ShadowToast.getTextOfLatestToast());

        pick(0); // 海边 t1
        pick(2); // 饮食 t3
        pick(1); // 温泉 t2, picked and dropped again
        pick(1);
        screen.findViewById(R.id.confirmBtn).performClick();

        // This title belongs to an article of the 饮食 tag, so it appears only once the subscribed
        // list has loaded.
        StandIn.waitFor(() -> shows(screen, "少盐少油的一日三餐"));
        assertEquals("[t1, t3]", subscribed(me).toString());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_subscribe).getVisibility());
        // a1, a6 (海边) and a5, a8 (饮食)
        assertEquals(4, Front.list(screen).getCount());
    }

    @Test
    public void confirmingNeedsLoginAndTheScreenFollowsLoginAndLogout() throws Exception {
        openFrontPage();
        pick(0);
        screen.findViewById(R.id.confirmBtn).performClick();
        // Without a login, confirming opens LoginActivity and leaves the likes table untouched.
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals(0, backend.table("likes").size());

        // a user with subscriptions sees their articles as soon as the login is stored
        JsonObject like = new JsonObject();
        like.addProperty("userId", "u1");
        like.addProperty("type", "2");
        like.addProperty("id", "t2");
        // The like is inserted before the login, under u1, the user that 13800000001 signs in as
        // in this test. The reload after the login must then find an existing subscription.
        backend.table("likes").add(like);
        StandIn.signIn("13800000001");
        StandIn.waitFor(() -> !choosing() && shows(screen, "泡温泉的五个注意事项"));

        // the settings screen's logout: back to choosing tags
        MyApplication.getInstance().userProfile.setUserInfo(null);
        StandIn.waitFor(this::choosing);
    }

    @Test
    public void tagsPickedBeforeALoginAreDroppedWhenTheListReloads() throws Exception {
        openFrontPage();
        pick(3); // 运动 t4
        // Index 3 is t4, the tag just picked. The reload after the login shows three tags and
        // drops the earlier pick, so the confirm below finds nothing chosen.
        backend.table("tags").remove(3);
        StandIn.signIn("13900000002");
        StandIn.waitFor(() -> choosing() && grid().getChildCount() == 3);
        screen.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请至少选择一项订阅内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.table("likes").size());
    }

    @Test
    public void aRefusedSubscriptionShowsTheTagsAgain() throws Exception {
        StandIn.signIn("13900000002");
        openFrontPage();
        pick(0);
        backend.table("tags").remove(0);   // 海边 is gone from the server meanwhile
        screen.findViewById(R.id.confirmBtn).performClick();
        // The refusal must return to the tag panel rather than showing an empty article list.
        StandIn.waitFor(this::choosing);
        assertEquals(0, backend.table("likes").size());
    }
}
