package com.welmerex.lxy.elder.front;

import static com.welmerex.lxy.elder.front.Front.list;
import static com.welmerex.lxy.elder.front.Front.open;
import static com.welmerex.lxy.elder.front.Front.shows;
import static com.welmerex.lxy.elder.front.Front.started;
import static com.welmerex.lxy.elder.front.Front.tap;
import static com.welmerex.lxy.elder.front.Front.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.fragment.article.ArticleCommentFragment;
import com.welmerex.lxy.elder.fragment.article.ArticleDetailFragment;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.plugins.RxJavaHooks;

/** Jobs 5 and 6: the article detail (like, share, related projects, comments) and the comment screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private BackendStub backend;
    /**
     * Host of the screen under test; openArticle and Front.start replace it, so it always points
     * at the latest screen opened.
     */
    private MockActivity screen;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    /**
     * Opens ArticleDetailFragment in a MockActivity with the id under "articleId", the same key
     * the tests read back from the intents that screens start.
     */
    private void openArticle(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("articleId", id);
        screen = open(ArticleDetailFragment.class, bundle);
    }

    /**
     * The decor view, so shows and text search the whole window, the fragment's views included.
     */
    private View root() {
        return screen.getWindow().getDecorView();
    }

    private List<String> rows(String table, String... keys) {
        List<String> out = new ArrayList<>();
        for (JsonObject row : backend.table(table)) {
            StringBuilder line = new StringBuilder();
            for (String key : keys) {
                line.append(row.has(key) ? row.get(key).getAsString() : "-").append(' ');
            }
            out.add(line.toString().trim());
        }
        return out;
    }

    @Test
    public void anArticleIsShownLikedAndUnlikedSharedAndLeadsToItsProjects() throws Exception {
        JsonObject comment = new JsonObject();
        comment.addProperty("guid", "co1");
        comment.addProperty("articleId", "a6");
        comment.addProperty("userId", "u1");
        comment.addProperty("comment", "周末去走了一圈");
        comment.addProperty("parentId", "");
        backend.table("comments").add(comment);
        String me = StandIn.signIn("13900000002").getUser().getGuid();
        openArticle("a6");
        StandIn.waitFor(() -> shows(root(), "海边散步的好处"));
        assertEquals("海边", text(root(), R.id.tag1));
        assertEquals("运动", text(root(), R.id.tag2));
        assertTrue(shows(root().findViewById(R.id.comment_list), "周末去走了一圈"));
        assertEquals(" (1)", text(root(), R.id.commentCount));

        final int likes = Integer.parseInt(text(root(), R.id.likeView));
        screen.findViewById(R.id.likeView).performClick();
        StandIn.waitFor(() -> text(root(), R.id.likeView).equals(String.valueOf(likes + 1)));
        // An article like is stored as type 3, under the signed-in user's guid.
        assertEquals("[" + me + " 3 a6]", rows("likes", "userId", "type", "id").toString());
        // A second click unlikes: the count drops back and the row is deleted.
        screen.findViewById(R.id.likeView).performClick();
        StandIn.waitFor(() -> text(root(), R.id.likeView).equals(String.valueOf(likes)));
        assertEquals(0, backend.table("likes").size());

        screen.findViewById(R.id.share_btn).performClick();
        // The share panel is a PopupWindow, so it is found through the application's shadow rather
        // than the activity's.
        PopupWindow share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_wechat).performClick();
        assertEquals(screen.getString(R.string.text_share_no_wechat), ShadowToast.getTextOfLatestToast());

        ListView projects = screen.findViewById(R.id.project_list);
        // Tapping the first related project starts ProductDetailFragment through a fragment intent
        // whose data path is "/" plus the class name, with the id under "projectId".
        assertTrue(shows(projects, "三亚海边旅居15天"));
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        Intent intent = started(screen);
        assertEquals("/" + ProductDetailFragment.class.getName(), intent.getData().getPath());
        assertEquals("p1", intent.getStringExtra("projectId"));
    }

    @Test
    public void likingNeedsLoginAndAnUnknownArticleClosesTheScreen() throws Exception {
        openArticle("a6");
        StandIn.waitFor(() -> shows(root(), "海边散步的好处"));
        screen.findViewById(R.id.likeView).performClick();
        // Signed out, a like click starts LoginActivity and writes no row.
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
        assertEquals(0, backend.table("likes").size());

        openArticle("a404");
        StandIn.waitFor(() -> screen.isFinishing());
        assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsAreWrittenAndRepliedTo() throws Exception {
        String me = StandIn.signIn("13900000002").getUser().getGuid();
        openArticle("a6");
        StandIn.waitFor(() -> shows(root(), "海边散步的好处"));
        // "View all" opens the comment screen through the same kind of fragment intent;
        // Front.start then runs that intent, as the app would.
        screen.findViewById(R.id.viewAllComment).performClick();
        Intent intent = started(screen);
        assertEquals("/" + ArticleCommentFragment.class.getName(), intent.getData().getPath());
        screen = Front.start(intent);
        assertEquals("每天走一走", text(root(), R.id.content));

        final EditText input = screen.findViewById(R.id.et_comment);
        input.setText("写得很好");
        screen.findViewById(R.id.btn_send).performClick();
        final ListView list = list(root());
        // The wait needs both the new row and the cleared input, and the screen clears the input
        // only after a successful post.
        StandIn.waitFor(() -> list.getCount() == 1 && input.getText().length() == 0);
        String first = backend.table("comments").get(0).get("guid").getAsString();

        // Tapping a comment row turns the next send into a reply to it, and the hint switches to
        // name that comment's user.
        tap(list, 0);
        assertEquals("回复用户0002", input.getHint().toString());
        input.setText("同意");
        screen.findViewById(R.id.btn_send).performClick();
        StandIn.waitFor(() -> list.getCount() == 2);
        // the newest first, quoting the comment it answers
        assertTrue(shows(list.getChildAt(0), "同意"));
        assertTrue(shows(list.getChildAt(0).findViewById(R.id.replyContent), "写得很好"));

        // the author line makes the next one a comment on the article again
        screen.findViewById(R.id.layout_author).performClick();
        input.setText("再来一次");
        screen.findViewById(R.id.btn_send).performClick();
        StandIn.waitFor(() -> list.getCount() == 3);
        // Three rows in posting order: the first comment with no parent, the reply carrying the
        // first comment's guid, then a plain comment again.
        assertEquals("[a6 " + me + " 写得很好, a6 " + me + " 同意 " + first + ", a6 " + me + " 再来一次]",
                rows("comments", "articleId", "userId", "comment", "parentId").toString());
    }

    @Test
    public void emptyCommentsAreRefusedAndSendingNeedsLogin() throws Exception {
        // Opened directly and signed out, to check the login gate before the blank-input check.
        Bundle bundle = new Bundle();
        bundle.putString("articleId", "a6");
        screen = open(ArticleCommentFragment.class, bundle);
        EditText input = screen.findViewById(R.id.et_comment);
        input.setText("想去");
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
        // The typed text survives the detour to login.
        assertEquals("想去", input.getText().toString());

        StandIn.signIn("13900000002");
        // Both empty and whitespace-only input are refused with the same toast; resetting
        // ShadowToast each round makes sure the toast came from this click.
        for (String blank : new String[] {"", "  \n "}) {
            ShadowToast.reset();
            input.setText(blank);
            screen.findViewById(R.id.btn_send).performClick();
            assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, backend.table("comments").size());
    }

    @Test
    public void screensLeftBeforeTheirAnswersAreLeftAlone() throws Exception {
        StandIn.signIn("13900000002");
        Bundle bundle = new Bundle();
        bundle.putString("articleId", "a6");
        List<Throwable> errors = new ArrayList<>();   // what the answers' callbacks fail with
        EditText input;
        // Saves RxJava's global error hook and collects errors into the list instead; the finally
        // puts the old hook back for later tests.
        Action1<Throwable> was = RxJavaHooks.getOnError();
        RxJavaHooks.setOnError(errors::add);
        try {
            ActivityController<MockActivity> article, comments;
            synchronized (backend) {   // the stand-in answers once the screen is gone
                article = Robolectric.buildActivity(MockActivity.class, MockActivity.genIntent(ArticleDetailFragment.class, bundle)).setup();
                article.get().findViewById(R.id.share_btn).performClick();   // nothing to share yet
                article.pause().stop().destroy();
            }
            comments = Robolectric.buildActivity(MockActivity.class, MockActivity.genIntent(ArticleCommentFragment.class, bundle)).setup();
            input = comments.get().findViewById(R.id.et_comment);
            input.setText("写得很好");
            synchronized (backend) {
                comments.get().findViewById(R.id.btn_send).performClick();
                comments.pause().stop().destroy();
            }
            // About two seconds of sleeping and draining the main looper, so that late answers and
            // their callbacks run before the checks.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            RxJavaHooks.setOnError(was);
        }
        // No callback threw on a destroyed screen.
        assertEquals("[]", errors.toString());
        assertEquals("写得很好", input.getText().toString());   // the post's answer found no screen to clear
    }
}
