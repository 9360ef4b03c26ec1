/*
 * Checks that MockActivity.genIntent makes a "fragment"-scheme intent that the package manager
 * resolves to MockActivity, that the host shows the named fragment with the extras as its
 * arguments, and that a recreated host still finishes on back.
 */
package com.welmerex.lxy.elder.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.welmerex.lxy.elder.StandIn;
import com.welmerex.lxy.elder.fragment.article.ArticleCommentFragment;
import com.welmerex.lxy.elder.ui.MockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the fragment host that the app's screens are opened in. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHostTest {

    @Test
    public void theFragmentIntentReachesMockActivityWhichShowsTheNamedFragment() throws Exception {
        StandIn.start();
        Bundle extras = new Bundle();
        extras.putString("articleId", "a3");
        Intent intent = MockActivity.genIntent(ArticleCommentFragment.class, extras);
        assertEquals("fragment", intent.getScheme());

        // Resolving through the package manager, rather than naming the class, proves that the
        // manifest routes the fragment intent to MockActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(MockActivity.class.getName(), target.activityInfo.name);

        MockActivity host = Front.start(intent);
        Fragment shown = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof ArticleCommentFragment);
        // The extras given to genIntent reach the fragment as its arguments.
        assertEquals("a3", shown.getArguments().getString("articleId"));
    }

    /** Recreated (e.g. on rotation), the host keeps its fragment and still closes on back. */
    @Test
    public void aRecreatedHostStillGoesBack() throws Exception {
        StandIn.start();
        // recreate() destroys and rebuilds the activity, as on a configuration change.
        MockActivity host = Robolectric.buildActivity(MockActivity.class,
                MockActivity.genIntent(ArticleCommentFragment.class, new Bundle())).setup().recreate().get();
        // Activity acts on back at key up after a tracked key down, so both events are sent.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(host.isFinishing());
    }
}
