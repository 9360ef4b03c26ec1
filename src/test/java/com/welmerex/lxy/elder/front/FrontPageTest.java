package com.welmerex.lxy.elder.front;

import static com.welmerex.lxy.elder.front.Front.frontPage;
import static com.welmerex.lxy.elder.front.Front.list;
import static com.welmerex.lxy.elder.front.Front.page;
import static com.welmerex.lxy.elder.front.Front.pull;
import static com.welmerex.lxy.elder.front.Front.shows;
import static com.welmerex.lxy.elder.front.Front.started;
import static com.welmerex.lxy.elder.front.Front.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradedor.net.api.RetrofitSingleton;
import com.bradedor.net.pension.net.model.Article;
import com.google.gson.JsonObject;
import com.jude.rollviewpager.RollPagerView;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.fragment.article.ArticleDetailFragment;
import com.welmerex.lxy.elder.fragment.article.RecommendFragment;
import com.welmerex.lxy.elder.fragment.article.TopicFragment;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.ui.MainActivity;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 and 2: the front page tab and its recommendations (banner, articles, paging). */
@RunWith(RobolectricTestRunner.class)
public class FrontPageTest {

    /**
     * Its "articles" table is read and grown directly to control paging.
     */
    private BackendStub backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    /**
     * Data rows only; with 10 items counted and one header this gives 9.
     */
    private int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void frontPageShowsThreePagesUnderTheTabStrip() throws Exception {
        main = frontPage();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Three pages, the third titled "专题", the topic page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("专题", pager.getAdapter().getPageTitle(2));
        final View recommend = page(main, RecommendFragment.class);
        StandIn.waitFor(() -> shows(recommend, "心率手环怎么看"));

        // The tab strip is the first child of the tabs view; clicking its third tab moves the
        // pager to item 2, and the topic page may be made only then, hence the null check in the
        // wait.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        StandIn.waitFor(() -> page(main, TopicFragment.class) != null && shows(page(main, TopicFragment.class), "旅居"));
    }

    @Test
    public void recommendationsShowBannersAndArticlesThatOpenTheirDetail() throws Exception {
        main = frontPage();
        View recommend = page(main, RecommendFragment.class);
        final ListView list = list(recommend);
        StandIn.waitFor(() -> rows(list) == 9);
        assertEquals("a9", ((Article) list.getItemAtPosition(1)).getGuid());

        // both banners are in the pager; each opens what it names
        RollPagerView banner = recommend.findViewById(R.id.roll_view_pager);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ViewPager pages = banner.getViewPager();
        List<String> opened = new ArrayList<>();
        // Each banner page's ad_image starts a fragment intent; the id is under "articleId" or
        // "projectId" depending on the target, and the path without its leading "/" is the
        // fragment class name.
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).findViewById(R.id.ad_image).performClick();
            Intent intent = started(main);
            String id = intent.getStringExtra("articleId") != null ? intent.getStringExtra("articleId") : intent.getStringExtra("projectId");
            opened.add(intent.getData().getPath().substring(1) + " " + id);
        }
        assertTrue(opened.toString(), opened.contains(ArticleDetailFragment.class.getName() + " a1"));
        assertTrue(opened.toString(), opened.contains(ProductDetailFragment.class.getName() + " p1"));

        // list position 1 is the first article (position 0 is the banner header)
        tap(list, 1);
        Intent intent = started(main);
        assertEquals("/" + ArticleDetailFragment.class.getName(), intent.getData().getPath());
        assertEquals("a9", intent.getStringExtra("articleId"));
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilTheLastAndPullingDownStartsAgain() throws Exception {
        // Three copies of the first article, with guids a10 to a12, make 12 articles, so the first
        // load fills a page of 10 with a12 first.
        for (int i = 10; i <= 12; i++) {
            JsonObject copy = backend.table("articles").get(0).deepCopy();
            copy.addProperty("guid", "a" + i);
            backend.table("articles").add(copy);
        }
        main = frontPage();
        View recommend = page(main, RecommendFragment.class);
        final ListView list = list(recommend);
        StandIn.waitFor(() -> rows(list) == 10);
        assertEquals("a12", ((Article) list.getItemAtPosition(1)).getGuid());

        // Pulling up fetches the remaining 2 articles and appends them; position 12 (the 12th data
        // row, after the header) is a1.
        pull(recommend, true);
        StandIn.waitFor(() -> rows(list) == 12);
        assertEquals("a1", ((Article) list.getItemAtPosition(12)).getGuid());

        // the short second page was the last: a further pull up asks for nothing
        pull(recommend, true);
        // The list's parent does not scroll, so the pull started no loading and the row count
        // stays at 12.
        assertEquals(0, ((View) list.getParent()).getScrollY());
        assertEquals(12, rows(list));

        // Removes a12, the last row added, and pulls down to reload from page one: of the 11 left,
        // the first 10 come back, with a11 first.
        backend.table("articles").remove(11);
        pull(recommend, false);
        StandIn.waitFor(() -> rows(list) == 10);
        assertEquals("a11", ((Article) list.getItemAtPosition(1)).getGuid());
    }

    @Test
    public void recommendationsAnsweredWithoutDataAreReportedAsAParseError() throws Exception {
        // a server that answers every request with code 1 and no data object
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets HTTP 200 and a JSON body with code 1 but no data object.
        bare.createContext("/", exchange -> {
            byte[] body = "{\"code\":1,\"msg\":\"成功\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        try {
            // Retrofit's base URL property is pointed at this server, and both resets run before
            // the fragment opens, so its request goes here.
            System.setProperty(RetrofitSingleton.BASE_URL_PROPERTY, "http://127.0.0.1:" + bare.getAddress().getPort() + "/");
            RetrofitSingleton.reset();
            MyApplication.setOkhttpNull();
            Front.open(RecommendFragment.class, null);
            // The missing data object is reported as a parse error toast.
            StandIn.waitFor(() -> "数据解析异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally so a failed wait does not leave the server running.
            bare.stop(0);
        }
    }
}
