package com.welmerex.lxy.elder.front;

import static com.welmerex.lxy.elder.front.Front.list;
import static com.welmerex.lxy.elder.front.Front.open;
import static com.welmerex.lxy.elder.front.Front.shows;
import static com.welmerex.lxy.elder.front.Front.started;
import static com.welmerex.lxy.elder.front.Front.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.bradedor.net.api.provider.ProviderPool;
import com.google.gson.JsonObject;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.fragment.article.ArticleDetailFragment;
import com.welmerex.lxy.elder.fragment.collection.ArticleCollectionFragment;
import com.welmerex.lxy.elder.fragment.collection.CollectionFragment;
import com.welmerex.lxy.elder.fragment.collection.ProjectCollectionFragment;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MainActivity;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the collections (liked articles, type 3, and projects, type 4) from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    /**
     * Its "likes" table is filled directly to stand for earlier likes.
     */
    private BackendStub backend;
    private MockActivity screen;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    /**
     * Adds a like for user u1; type is the string "3" for an article or "4" for a project.
     */
    private void like(String type, String id) {
        JsonObject like = new JsonObject();
        like.addProperty("userId", "u1");
        like.addProperty("type", type);
        like.addProperty("id", id);
        backend.table("likes").add(like);
    }

    /**
     * CollectionFragment sits in MockActivity's android.R.id.content and its tabs are child
     * fragments, so this returns the view of the first child of the given class, or null while
     * that tab is not made yet.
     */
    private View tab(Class<? extends Fragment> type) {
        Fragment host = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void likedArticlesAndProjectsAreListedAndOpenTheirDetail() throws Exception {
        // Likes are added in this order, so p3 is the newer project like and comes first in the
        // list.
        like("3", "a2");
        like("4", "p2");
        like("4", "p3");
        StandIn.signIn("13800000001");
        final MainActivity main = Front.frontPage();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        StandIn.waitFor(() -> main.findViewById(R.id.layout_collection) != null);
        main.findViewById(R.id.layout_collection).performClick();
        // The collection entry starts a fragment intent, which Front.start runs in a MockActivity.
        screen = Front.start(started(main));
        assertEquals("收藏夹", Front.text(screen.getWindow().getDecorView(), R.id.title));

        final View articles = tab(ArticleCollectionFragment.class);
        StandIn.waitFor(() -> list(articles).getCount() == 1 && shows(articles, "桂林慢游的三条线路"));
        tap(list(articles), 0);
        Intent intent = started(screen);
        assertEquals("/" + ArticleDetailFragment.class.getName(), intent.getData().getPath());
        assertEquals("a2", intent.getStringExtra("articleId"));

        // The first child of the tabs view is the strip of tab buttons; child 1 is the project
        // tab, whose fragment may be made only once selected, hence the null check in the wait.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        StandIn.waitFor(() -> tab(ProjectCollectionFragment.class) != null
                && list(tab(ProjectCollectionFragment.class)).getCount() == 2);
        View projects = tab(ProjectCollectionFragment.class);
        // newest like first
        assertTrue(shows(list(projects).getChildAt(0), "昆明温泉养生10天"));
        // Row 1 is p2, the older project like.
        tap(list(projects), 1);
        intent = started(screen);
        assertEquals("/" + ProductDetailFragment.class.getName(), intent.getData().getPath());
        assertEquals("p2", intent.getStringExtra("projectId"));
    }

    @Test
    public void anEmptyCollectionSaysSoAndAnExpiredLoginAsksForANewOne() throws Exception {
        StandIn.signIn("13800000001");
        // Opened with no arguments; each tab loads its own list.
        screen = open(CollectionFragment.class, null);
        final View articles = tab(ArticleCollectionFragment.class);
        StandIn.waitFor(() -> articles.findViewById(R.id.no_data).getVisibility() == View.VISIBLE
                && tab(ProjectCollectionFragment.class).findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertTrue(shows(articles, "暂时没有数据"));

        // both tabs are told to log in again (waited for, so no answer outlives the test)
        ProviderPool.getParamMap().put("token", "expired");
        screen = open(CollectionFragment.class, null);
        // Two toasts, one per tab; waiting for both means no answer is still pending when the test
        // ends.
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
        // The expired login also clears the stored user id.
        assertEquals("", MyApplication.getInstance().userProfile.getUserId());
    }
}
