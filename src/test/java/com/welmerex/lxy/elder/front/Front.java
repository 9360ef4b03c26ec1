package com.welmerex.lxy.elder.front;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.ui.MainActivity;
import com.welmerex.lxy.elder.ui.MockActivity;

import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** What the front page's screen tests share: opening screens, reading and working their lists. */
final class Front {

    private Front() {
    }

    /** The main screen on its front page tab, with what it starts on its own dropped. */
    static MainActivity frontPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (started(main) != null) {
            // config and version checks
        }
        return main;
    }

    /** The view of the front page's pager page of that type (null while not made). */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        Fragment front = main.getSupportFragmentManager().findFragmentByTag("0");
        for (Fragment f : front.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** A fragment screen as the app opens it: MockActivity.genIntent, then the started intent. */
    static MockActivity open(Class<? extends Fragment> fragment, Bundle extras) {
        return start(MockActivity.genIntent(fragment, extras));
    }

    static MockActivity start(Intent intent) {
        return Robolectric.buildActivity(MockActivity.class, intent).setup().get();
    }

    /** The next activity the app started (the screens start theirs through the host activity). */
    static Intent started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The list inside the pull-to-refresh view R.id.list_view under root. */
    static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.list_view)).getActualListView();
    }

    /** Taps row position of a list (positions count header views, as onItemClick gets them). */
    static void tap(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Pulls the list's footer (up) or header (down) far enough to load, with a finger. */
    static void pull(View root, boolean up) {
        PullToRefreshListView view = (PullToRefreshListView) root.findViewById(R.id.list_view);
        ListView list = view.getActualListView();
        list.setSelection(up ? list.getCount() - 1 : 0);
        ShadowLooper.idleMainLooper();
        if (up) {
            // rows may be taller than the list: scroll to the very end of the last one
            list.scrollListBy(list.getChildAt(list.getChildCount() - 1).getBottom() - list.getHeight());
            ShadowLooper.idleMainLooper();
        }
        float from = up ? 300 : 20, to = up ? 0 : 320;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** Whether a shown TextView under root holds the text. */
    static boolean shows(View root, String text) {
        ShadowLooper.idleMainLooper();
        return find(root, text);
    }

    private static boolean find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
