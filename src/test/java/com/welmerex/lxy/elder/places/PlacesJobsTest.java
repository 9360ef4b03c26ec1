/*
 * Runs each places job through its screens against the BackendStub that StandIn.start returns:
 * browsing from the main tab, a city's lists, search with history, a project's detail, booking,
 * payment, rating an order and trips. Most tests open a screen, wait for its lists to fill from
 * the stub, tap a row or button, then check the intent that tap started or the row the stub
 * stored. bookingIntent and traveller chain screens: the first returns the intent a project screen
 * makes for a group, the second fills one traveller through its form and returns the result to the
 * booking screen. Jobs done for a user sign in first.
 */
package com.welmerex.lxy.elder.places;

import static com.welmerex.lxy.elder.places.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.*;

import com.bradedor.net.pension.net.model.Article;
import com.bradedor.net.pension.net.model.Order;
import com.bradedor.net.pension.net.model.ProjectBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.fragment.place.ArticleAllFragment;
import com.welmerex.lxy.elder.fragment.place.CityDetailFragment;
import com.welmerex.lxy.elder.fragment.place.ProjectAllFragment;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.fragment.search.SearchFragment;
import com.welmerex.lxy.elder.fragment.search.SearchResultFragment;
import com.welmerex.lxy.elder.fragment.trip.TripFragment;
import com.welmerex.lxy.elder.module.KeyItemArray;
import com.welmerex.lxy.elder.ui.AddCustomerActivity;
import com.welmerex.lxy.elder.ui.CommentActivity;
import com.welmerex.lxy.elder.ui.MainActivity;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.elder.ui.OrderListActivity;
import com.welmerex.lxy.elder.ui.PrePayActivity;
import com.welmerex.lxy.elder.web.CommonWebActivity;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.util.ArrayList;
import java.util.List;

/** Issue 6: each job run once from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    /** Job 1: tab "1" of the main screen lists the hot cities and boutique projects and leads on. */
    @Test
    public void placesTabShowsCitiesAndBoutiqueProjects() throws Exception {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        // Runs the tab switch posted to the main thread, so the places page is showing before its
        // grids are read.
        ShadowLooper.idleMainLooper();
        final GridView hot = main.findViewById(R.id.hot_girdview);
        final GridView classic = main.findViewById(R.id.classic_girdview);
        // The stub serves three hot cities and two boutique projects; the grids are read only once
        // both have filled.
        StandIn.waitFor(() -> hot.getCount() == 3 && classic.getCount() == 2);
        assertEquals("桂林", text(hot.getChildAt(1), R.id.name));

        // Position 1 is the second city, so the intent it starts carries cityId c2; the boutique
        // grid works the same way and gives projectId p2.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        Intent city = started(main);
        assertEquals("c2", city.getStringExtra("cityId"));
        classic.performItemClick(classic.getChildAt(1), 1, 1);
        assertEquals("p2", started(main).getStringExtra("projectId"));
        main.findViewById(R.id.allProject).performClick();
        assertEquals(ProjectAllFragment.class.getName(), startedClass(main));
        main.findViewById(R.id.searchLayout).performClick();
        assertEquals(SearchFragment.class.getName(), startedClass(main));
    }

    /** Job 2: a city's articles and projects, then its full project and article lists. */
    @Test
    public void cityShowsItsArticlesAndProjects() throws Exception {
        StandIn.start();
        Bundle extras = new Bundle();
        extras.putString("cityId", "c1");
        extras.putString("cityName", "三亚");
        // cityId picks what the stub returns; cityName is only displayed, as in the all-projects
        // title checked below.
        MockActivity city = open(MockActivity.genIntent(CityDetailFragment.class, extras));
        final ListView articles = city.findViewById(R.id.article_listview);
        final ListView projects = city.findViewById(R.id.project_listview);
        StandIn.waitFor(() -> articles.getCount() == 3 && projects.getCount() == 2);
        // The all-projects label includes the project count, 2 here.
        assertEquals("全部项目( 2 )", text(city, R.id.tv_all_project));

        city.findViewById(R.id.tv_all_project).performClick();
        MockActivity allProjects = open(started(city));
        waitRows(list(allProjects, R.id.list_view), 2);
        assertEquals("项目—三亚", text(allProjects, R.id.title));
        city.findViewById(R.id.tv_all_article).performClick();
        Intent allArticles = started(city);
        // A MockActivity intent names its fragment at the end of its data, which is how the
        // article list is recognised before it is opened.
        assertTrue(allArticles.getDataString().endsWith(ArticleAllFragment.class.getName()));
        waitRows(list(open(allArticles), R.id.list_view), 3);
    }

    /** Job 3: hot words, a keyword to the city screen with search_key, history kept and cleared. */
    @Test
    public void searchOpensResultsAndKeepsHistory() throws Exception {
        StandIn.start();
        final MyApplication app = MyApplication.getInstance();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits for the module config before touching the tab, since the hot-word count
        // is checked right after the search screen opens, with no wait.
        StandIn.waitFor(() -> app.appProfile.getModuleConfig() != null && app.appProfile.getModuleConfig().getData() != null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.searchLayout).performClick();
        MockActivity search = open(started(main));

        GridView hotWords = search.findViewById(R.id.hot_girdview);
        assertEquals(4, hotWords.getCount());
        // Tapping a hot word opens the city screen with the word as SEARCH_KEY, and the word also
        // enters the history checked below.
        hotWords.performItemClick(hotWords.getChildAt(1), 1, 1);
        assertEquals("温泉", started(search).getStringExtra(CityDetailFragment.SEARCH_KEY));
        EditText box = search.findViewById(R.id.fragment_search_editText);
        box.setText("桂林");
        search.findViewById(R.id.fragment_search_textView).performClick();
        // A typed keyword sent with the search text opens the result screen, whose one matching
        // project comes from the stub.
        MockActivity result = open(started(search));
        final ListView projects = result.findViewById(R.id.project_listview);
        StandIn.waitFor(() -> projects.getCount() == 1);
        assertEquals("桂林", text(result, R.id.title));

        // Clearing the box brings the history list back.
        box.setText("");
        ListView history = search.findViewById(R.id.fragment_search_history_listView);
        // Items 1 and 2 hold the keywords newest first: the typed one, then the hot word tapped
        // before it. The last item is the clear control; after it is pressed the container hides
        // and the history stored under action.search is empty.
        assertEquals("桂林", ((KeyItemArray) history.getAdapter().getItem(1)).getArray());
        assertEquals("温泉", ((KeyItemArray) history.getAdapter().getItem(2)).getArray());
        history.getAdapter().getView(history.getCount() - 1, null, history).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.fragment_search_history_container).getVisibility());
        assertTrue(app.appProfile.getKeySearchHistory("action.search").isEmpty());
    }

    /** Job 4: a project's information, a like stored for the signed-in user, a group to booking. */
    @Test
    public void projectDetailLikesAndBooksAGroup() throws Exception {
        final BackendStub backend = StandIn.start();
        StandIn.signIn("13900000041");
        Bundle extras = new Bundle();
        extras.putString("projectId", "p1");
        MockActivity detail = open(MockActivity.genIntent(ProductDetailFragment.class, extras));
        final GridView groups = detail.findViewById(R.id.grid_tuanqi);
        // The grid has no adapter until the project has loaded, so the wait checks for null before
        // counting.
        StandIn.waitFor(() -> groups.getAdapter() != null && groups.getCount() == 2);
        assertEquals("三亚海边旅居15天", text(detail, R.id.pro_title));
        // The price is shown as a double's text, so 4800 reads "4800.0".
        assertEquals("4800.0", text(detail, R.id.pro_price));

        detail.findViewById(R.id.favorateBtn).performClick();
        // The like is stored for the signed-in user, with the project id as its id.
        StandIn.waitFor(() -> backend.table("likes").size() == 1);
        assertEquals("p1", backend.table("likes").get(0).get("id").getAsString());

        // Tapping the second group while signed in starts booking with both the group and the
        // project as serializable extras.
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        Intent booking = started(detail);
        assertEquals(AddCustomerActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("1768435200000", ((ProjectBean.Group) booking.getSerializableExtra("group_bean")).getStartDate());
        assertEquals("p1", ((ProjectBean) booking.getSerializableExtra("product_bean")).getGuid());
    }

    /** Job 5: two travellers filled in, the terms agreed, the order priced by the stand-in. */
    @Test
    public void bookingCreatesTheOrderForTheTravellers() throws Exception {
        BackendStub backend = StandIn.start();
        StandIn.signIn("13900000042");
        // bookingIntent opens the project screen for p1 and returns the booking intent made by its
        // first group.
        AddCustomerActivity add = open(bookingIntent("p1", 0));
        traveller(add, 0, "李四", "13911112222", "110105194912310029");
        // A second traveller row exists only after add_customer; the looper is idled so the new
        // row is laid out before traveller looks it up.
        add.findViewById(R.id.add_customer).performClick();
        ShadowLooper.idleMainLooper();
        traveller(add, 1, "王五", "13911113333", "11010519500101001X");
        // The summary multiplies the price by the number of travellers: 4800.0 * 2.
        assertEquals("¥ 4800.0 * 2人", text(add, R.id.order_detail));

        ((CheckBox) add.findViewById(R.id.agree_checkbox)).setChecked(true);
        add.findViewById(R.id.submit_btn).performClick();
        StandIn.waitFor(add::isFinishing);
        Intent pay = started(add);
        // Submitting finishes the booking screen and hands the created order to the pay screen.
        Order order = (Order) pay.getSerializableExtra(PrePayActivity.ORDER_BEAN);
        JsonObject stored = row(backend, "orders", order.getGuid());
        // The stub prices the order at 4800.0 per traveller times 2, giving 9600.0, and stores
        // both travellers as members.
        assertEquals(9600.0, stored.get("amount").getAsDouble(), 0);
        assertEquals(2, stored.getAsJsonArray("members").size());
        assertEquals("¥ 9600.0", text(open(pay), R.id.order_amount));
    }

    /** Job 6: Alipay on the unpaid order asks the stand-in for payment, which answers unpaid. */
    @Test
    public void alipayUnpaidStaysOnThePayScreen() throws Exception {
        BackendStub backend = StandIn.start();
        final PrePayActivity pay = open(payIntent(backend));
        assertEquals("¥ 4800.0", text(pay, R.id.order_amount));
        // Alipay is chosen before confirm, so confirm asks the stub for that payment.
        pay.findViewById(R.id.alipay_rl).performClick();
        pay.findViewById(R.id.confirm_btn).performClick();
        // The stub answers unpaid, so the screen shows the failure toast and stays open.
        StandIn.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(pay.isFinishing());
        JsonObject payment = backend.table("payments").get(0);
        assertEquals("o2", payment.get("orderGuid").getAsString());
        assertEquals("2", payment.get("payWay").getAsString());
        // The unpaid answer leaves the order at status 1.
        assertEquals(1, row(backend, "orders", "o2").get("status").getAsInt());
    }

    /** Job 7: the order list by status, a finished order rated, the list refreshed. */
    @Test
    public void ordersListAndFinishedOrderIsRated() throws Exception {
        BackendStub backend = StandIn.start();
        StandIn.signIn("13800000001");
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final ListView list = list(orders, R.id.list_view);
        // This user has two orders, one running and one waiting for a rating, in that row order.
        waitRows(list, 2);
        assertEquals("进行中", text(list.getChildAt(0), R.id.status));
        assertEquals("待评价", text(list.getChildAt(1), R.id.status));
        // A row tap opens the order's web page by its id; the row's right button opens the detail
        // page of that order's trip.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(started(orders).getStringExtra(CommonWebActivity.EXTRA_URL).endsWith("?id=o2"));
        list.getChildAt(0).findViewById(R.id.tv_right).performClick();
        assertTrue(started(orders).getStringExtra(CommonWebActivity.EXTRA_URL).endsWith("tripDetail.html?id=tr2"));

        // The left button of the awaiting-rating row opens the comment screen, whose steward name
        // arrives from the stub.
        list.getChildAt(1).findViewById(R.id.tv_left).performClick();
        final CommentActivity comment = open(started(orders));
        StandIn.waitFor(() -> "王管家".equals(text(comment, R.id.steward_name)));
        GridView tags = comment.findViewById(R.id.grid_comment);
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        ((RatingBar) comment.findViewById(R.id.steward_ratingbar)).setRating(4);
        ((EditText) comment.findViewById(R.id.et_comment)).setText("管家很细心");
        ((CheckBox) comment.findViewById(R.id.is_nick)).setChecked(true);
        // With the rating at 4 and the nickname box checked, the stored evaluation holds both
        // scores as "4" and anonymous as "1", all as text.
        comment.findViewById(R.id.submit_btn).performClick();
        StandIn.waitFor(comment::isFinishing);

        JsonObject rating = backend.table("evaluations").get(0);
        assertEquals("4", rating.get("proScore").getAsString());
        assertEquals("4", rating.get("steScore").getAsString());
        assertEquals("1", rating.get("anonymous").getAsString());
        // Back on the list, the rated order's status changes to done without any further action
        // from the test.
        StandIn.waitFor(() -> "已完成".equals(text(list.getChildAt(1), R.id.status)));
    }

    /** Job 8: the trips, a trip's detail page and a recommended project. */
    @Test
    public void tripsListLeadsToDetailAndProject() throws Exception {
        StandIn.start();
        StandIn.signIn("13800000001");
        MockActivity trips = open(MockActivity.genIntent(TripFragment.class, null));
        ListView list = list(trips, R.id.trip_list_view);
        // The list holds three rows while the count label reports two trips.
        waitRows(list, 3);
        assertEquals("您有2个行程记录", text(trips, R.id.trip_count));

        // Row 1 opens the web detail page of trip tr2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        String url = started(trips).getStringExtra(CommonWebActivity.EXTRA_URL);
        assertTrue(url, url.endsWith("tripDetail.html?id=tr2"));
        LinearLayout gallery = trips.findViewById(R.id.item_gallery);
        // The first image of the gallery opens project p1.
        gallery.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals("p1", started(trips).getStringExtra("projectId"));
    }

    /** The booking intent the project screen makes when a signed-in user taps a group. */
    static Intent bookingIntent(String project, int group) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("projectId", project);
        MockActivity detail = open(MockActivity.genIntent(ProductDetailFragment.class, extras));
        final GridView groups = detail.findViewById(R.id.grid_tuanqi);
        // Waits until the grid holds more than group items so getChildAt(group) has a view; group
        // 0, for example, needs at least one. group is passed as both position and id.
        StandIn.waitFor(() -> groups.getAdapter() != null && groups.getCount() > group);
        groups.performItemClick(groups.getChildAt(group), group, group);
        return started(detail);
    }

    /** Fills a traveller row through its form (OptimizeCustomerActivity) and hands the result back. */
    static void traveller(AddCustomerActivity add, int row, String name, String phone, String id) throws Exception {
        ListView rows = add.findViewById(R.id.list_view);
        // Each traveller row has its own edit button, which starts the form for a result.
        rows.getChildAt(row).findViewById(R.id.edit).performClick();
        Intent request = started(add);
        final Activity form = open(request);
        ((EditText) form.findViewById(R.id.customer_name)).setText(name);
        ((EditText) form.findViewById(R.id.customer_mobile)).setText(phone);
        ((EditText) form.findViewById(R.id.customer_ID)).setText(id);
        form.findViewById(R.id.customer_add).performClick();
        StandIn.waitFor(form::isFinishing);
        // The form's result intent returns under the same request, as the system delivers it on
        // RESULT_OK.
        Shadows.shadowOf(add).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(form).getResultIntent());
        // Idling lets the booking screen redraw the filled row before the next step reads it.
        ShadowLooper.idleMainLooper();
    }

    /** Rows without a picture: the trips list them, a reloaded article row drops the picture it showed. */
    @Test
    public void rowsWithoutAPictureAreListedAndShowNoneFromBefore() throws Exception {
        BackendStub backend = StandIn.start();
        StandIn.signIn("13800000001");
        // Removing picUrl from trip tr1 checks that a trip without a picture is still listed among
        // the three rows.
        row(backend, "trips", "tr1").remove("picUrl");
        MockActivity trips = open(MockActivity.genIntent(TripFragment.class, null));
        waitRows(list(trips, R.id.trip_list_view), 3);

        Bundle city = new Bundle();
        city.putString(ArticleAllFragment.CITY_ID, "c1");
        MockActivity articles = open(MockActivity.genIntent(ArticleAllFragment.class, city));
        final ListView rows = list(articles, R.id.list_view);
        waitRows(rows, 3);
        Article first = (Article) rows.getItemAtPosition(0);
        // Keeps the picture's file name from the last slash on, for example "/a.jpg" from
        // ".../img/a.jpg", so the check does not depend on how the full address is written.
        final String picture = first.getPicUrl().substring(first.getPicUrl().lastIndexOf('/'));
        assertTrue(picture(rows.getChildAt(0)).contains(picture));
        // Emptying the stored picture and dragging 400 px down from y=20 reloads the list; row 0
        // must then drop the old picture rather than go on showing it.
        row(backend, "articles", first.getGuid()).addProperty("picUrl", "");
        drag(articles.findViewById(R.id.list_view), 20, 420);
        StandIn.waitFor(() -> !picture(rows.getChildAt(0)).contains(picture));
        // The title is unchanged, so the same article is still in row 0 after the reload.
        assertEquals(first.getTitle(), text(rows.getChildAt(0), R.id.title));
    }

    private static String picture(View row) {
        // Only the text of the row image's controller is compared; the test looks for the
        // picture's file name in it.
        return ((SimpleDraweeView) row.findViewById(R.id.item_img)).getController().toString();
    }

    /** Keyword results, then a keyword nothing matches: the grid empties, says so, and the search ends. */
    @Test
    public void aKeywordWithoutMatchesEndsTheSearchWithNoData() throws Exception {
        StandIn.start();
        MockActivity host = open(MockActivity.genIntent(SearchResultFragment.class, null));
        SearchResultFragment results = (SearchResultFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final List<Integer> finished = new ArrayList<>();
        // The listener records the result size of each finished search, so the number of entries
        // tells how many searches have ended.
        results.setSearchStatusListener(new SearchResultFragment.SearchStatusListener() {
            @Override
            public void onSearchStart(String keyword) {
            }

            @Override
            public void onSearchFinish(List<ProjectBean> searchList) {
                finished.add(searchList.size());
            }
        });
        results.setType(2, "");
        final GridView grid = host.findViewById(R.id.result_gridview);
        results.updateKeyWord("三亚");
        // The first keyword must finish with results before the second starts, so the second
        // finish belongs to the keyword without matches.
        StandIn.waitFor(() -> finished.size() == 1 && grid.getCount() > 0);
        results.updateKeyWord("北极");
        StandIn.waitFor(() -> finished.size() == 2);
        // A search without matches empties the grid and shows no_data.
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.no_data).getVisibility());
    }
}
