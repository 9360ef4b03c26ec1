/*
 * Robolectric tests of the topic tab, the topic detail screen with its article grid, and the
 * follow toggle, against a fresh BackendStub per test. A topic is reached from the topic list or
 * from an article's tag button. The started Intent is checked and then turned into a
 * TopicDetailActivity by openTopic, which waits for the grid to hold the expected number of
 * articles. Following is read from the focus_status label and its left icon, and from the likes
 * rows of type "2". Login and logout are expected to reload the topic screen by themselves.
 */
package com.welmerex.lxy.elder.front;

import static com.welmerex.lxy.elder.front.Front.frontPage;
import static com.welmerex.lxy.elder.front.Front.list;
import static com.welmerex.lxy.elder.front.Front.page;
import static com.welmerex.lxy.elder.front.Front.pull;
import static com.welmerex.lxy.elder.front.Front.shows;
import static com.welmerex.lxy.elder.front.Front.started;
import static com.welmerex.lxy.elder.front.Front.tap;
import static com.welmerex.lxy.elder.front.Front.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.fragment.article.RecommendFragment;
import com.welmerex.lxy.elder.fragment.article.TopicDetailActivity;
import com.welmerex.lxy.elder.fragment.article.TopicFragment;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MainActivity;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 4: topics, a topic's articles in the staggered grid, and the follow toggle. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    private BackendStub backend;
    private MainActivity main;
    private TopicDetailActivity topic;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    /**
     * Collects every type "2" like of any user, so it counts both category follows (k2) and tag
     * follows (t4).
     */
    private List<String> follows() {
        List<String> ids = new ArrayList<>();
        for (JsonObject like : backend.table("likes")) {
            if (like.get("type").getAsString().equals("2")) {
                ids.add(like.get("id").getAsString());
            }
        }
        return ids;
    }

    /**
     * Robolectric does not launch started intents, so the activity is built here from the Intent.
     * The poll for the item count waits out the asynchronous article load.
     */
    private void openTopic(Intent intent, final int articles) throws Exception {
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        final RecyclerView grid = topic.findViewById(R.id.pullLoadMoreRecyclerView);
        // Both the adapter and its count are checked, because the adapter may not be set yet when
        // polling begins.
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == articles);
    }

    private String follow() {
        // Trimmed so that spacing around the label text does not affect the comparison.
        return text(topic.getWindow().getDecorView(), R.id.focus_status).trim();
    }

    private Drawable icon() {
        // Index 0 is the left drawable. The test expects null while followed and an icon while not
        // followed.
        return ((TextView) topic.findViewById(R.id.focus_status)).getCompoundDrawables()[0];
    }

    private void tapFollow() {
        topic.findViewById(R.id.focus_status).performClick();
    }

    @Test
    public void aTopicFromTheTopicListShowsItsArticlesAndIsFollowedAndUnfollowed() throws Exception {
        StandIn.signIn("13900000002");
        main = frontPage();
        // The first child of the tabs view is the strip of tab views; child 2 is the topic tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(2).performClick();
        StandIn.waitFor(() -> page(main, TopicFragment.class) != null && shows(page(main, TopicFragment.class), "养生"));
        // Row 1 of the topic list opens 养生, as the title check after openTopic confirms.
        tap(list(page(main, TopicFragment.class)), 1);

        // The 养生 topic is expected to hold three articles.
        openTopic(started(main), 3);
        assertEquals("养生", text(topic.getWindow().getDecorView(), R.id.topic));
        StandIn.waitFor(() -> shows(topic.getWindow().getDecorView(), "泡温泉的五个注意事项"));
        assertEquals("关注", follow());

        tapFollow();
        StandIn.waitFor(() -> follow().equals("已关注"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Following the category stores exactly one like, with the category id k2.
        assertEquals("[k2]", follows().toString());

        // unfollowing asks first
        tapFollow();
        // Tapping while followed opens a confirm dialog instead of unfollowing at once; the change
        // happens only after dialog_ok.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("取消关注？", ((android.widget.TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.dialog_ok).performClick();
        StandIn.waitFor(() -> follow().equals("关注"));
        assertEquals(0, follows().size());

        // followed, then signed out: the reload shows "关注" with its plus icon again
        tapFollow();
        StandIn.waitFor(() -> follow().equals("已关注"));
        // While followed, the label carries no left icon.
        assertNull(icon());
        MyApplication.getInstance().userProfile.setUserInfo(null);
        StandIn.waitFor(() -> follow().equals("关注"));
        // After the logout reload the follow label and its icon are restored.
        assertNotNull(icon());
    }

    @Test
    public void theTopicListComesWholeSoPullingUpReloadsIt() throws Exception {
        // Nine copies of the first category, k4 to k12, are added to the three seeded ones: 3 + 9
        // = 12 rows.
        for (int i = 4; i <= 12; i++) {
            JsonObject copy = backend.table("categories").get(0).deepCopy();
            copy.addProperty("guid", "k" + i);
            backend.table("categories").add(copy);
        }
        main = frontPage();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        StandIn.waitFor(() -> page(main, TopicFragment.class) != null && rows(page(main, TopicFragment.class)) == 12);
        // Index 11 is the last copy. Pulling up must reload the whole list rather than append a
        // page, so the count falls from 12 to 11.
        backend.table("categories").remove(11);
        pull(page(main, TopicFragment.class), true);
        StandIn.waitFor(() -> rows(page(main, TopicFragment.class)) == 11);
    }

    private static int rows(View page) {
        ListView list = list(page);
        // The pull list adds header and footer views, so they are subtracted to count real topic
        // rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aTagTopicNeedsLoginToFollowAndIsReloadedOnLogin() throws Exception {
        main = frontPage();
        final View recommend = page(main, RecommendFragment.class);
        StandIn.waitFor(() -> shows(recommend, "心率手环怎么看"));
        // the first article (a9) carries the tag 运动 (t4)
        Front.list(recommend).getChildAt(1).findViewById(R.id.tag1).performClick();
        Intent intent = started(main);
        assertEquals("t4", intent.getStringExtra("tagId"));
        // The t4 topic is expected to list five articles.
        openTopic(intent, 5);

        tapFollow();
        // Without a login, following starts LoginActivity from the topic screen and stores
        // nothing.
        assertEquals(LoginActivity.class.getName(), started(topic).getComponent().getClassName());
        assertEquals(0, follows().size());

        // a user who follows the tag already: the login reloads the topic with its state
        JsonObject like = new JsonObject();
        like.addProperty("userId", "u1");
        like.addProperty("type", "2");
        like.addProperty("id", "t4");
        backend.table("likes").add(like);
        // The like for u1 is in place before the login, so the reload shows the tag as followed
        // already.
        StandIn.signIn("13800000001");
        StandIn.waitFor(() -> follow().equals("已关注"));
    }

    @Test
    public void aTopicReloadWithoutNetworkKeepsTheTopicsAndSaysSo() throws Exception {
        main = frontPage();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        StandIn.waitFor(() -> page(main, TopicFragment.class) != null && rows(page(main, TopicFragment.class)) == 3);
        // With the backend stopped, the pull reload must fail.
        backend.stop();
        final String lost = main.getString(cn.taldeno.core.R.string.core_network_unavailable);
        // false pulls down, the refresh direction; the topic list is still expected to keep its
        // three rows.
        pull(page(main, TopicFragment.class), false);
        StandIn.waitFor(() -> lost.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, rows(page(main, TopicFragment.class)));
        // A failed reload must not show the empty-state view over the rows that stay.
        assertEquals(View.GONE, page(main, TopicFragment.class).findViewById(R.id.no_data).getVisibility());
    }
}
