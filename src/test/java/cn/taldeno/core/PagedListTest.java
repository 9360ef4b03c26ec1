/*
 * Drives a PullToRefreshListView with real touch drags and checks how BaseListAsyncTask pages data
 * into a BaseCacheListAdapter. AsyncTasks run inline, so each pull's page is loaded before the
 * main looper is idled. A header pull starts over from the first page, footer pulls append the
 * following pages through the shared RefreshInfo, and the requests and footerPulls counters record
 * how often the task fetched and the footer fired.
 */
package cn.taldeno.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagedListTest {

	/**
	 * With pages of 10, as the first assert shows, 25 rows come as 10, 10 and 5, and the short
	 * third page is the last.
	 */
	private static final int ROWS = 25;

	/**
	 * PageTask reads page and avgpage from it; the refresh listener sets refresh before each task.
	 */
	private final RefreshInfo refreshInfo = new RefreshInfo();
	private PullToRefreshListView listView;
	private RowAdapter adapter;
	private int requests;
	private int footerPulls;

	static class RowAdapter extends BaseCacheListAdapter<String> {
		RowAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Blank rows of fixed 8-pixel height; only the count and items are checked.
			View row = new View(context);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 8));
			return row;
		}
	}

	/** Serves rows 0..24 a page at a time, as a list screen's task does. */
	class PageTask extends BaseListAsyncTask<String> {
		PageTask(Context context, PullToRefreshListView listView, RefreshInfo info, BaseListAdapter adapter) {
			super(context, listView, info, adapter);
		}

		@Override
		public List<String> onDoInBackground() {
			requests++;
			List<String> page = new ArrayList<String>();
			// Worked example: page 3 with avgpage 10 gives from 20 and rows 20 to 24; page 4 gives
			// from 30 and no rows.
			int from = (refreshInfo.getPage() - 1) * refreshInfo.getAvgpage();
			for (int i = from; i < Math.min(from + refreshInfo.getAvgpage(), ROWS); i++) {
				page.add("row" + i);
			}
			// An empty page is returned as null.
			return page.isEmpty() ? null : page;
		}
	}

	@Before
	public void setUp() {
		// Runs each task synchronously inside execute().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new PullToRefreshListView(activity);
		adapter = new RowAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				refreshInfo.refresh = true;
				new PageTask(activity, listView, refreshInfo, adapter).execute();
			}

			@Override
			public void onFooterRefresh() {
				footerPulls++;
				refreshInfo.refresh = false;
				new PageTask(activity, listView, refreshInfo, adapter).execute();
			}
		});
		activity.setContentView(listView);
		// Lets layout and posted work settle before the first drag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a down event, ten evenly spaced moves 10 ms apart and an up event at 120 ms, then
	 * idles the looper so task results are applied; drag(20, 320) moves 30 px per step.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingPagesThroughTheListAndStopsAfterTheLastPage() {
		// A downward drag at the top pulls the header: the first page loads and the header springs
		// back to scrollY 0.
		drag(20, 320);
		assertEquals(10, adapter.getCount());
		assertEquals(0, listView.getScrollY());

		// An upward drag pulls the footer and appends the next page.
		drag(300, 0);
		assertEquals(20, adapter.getCount());
		assertEquals("row19", adapter.getItem(19));
		drag(300, 0);
		assertEquals(ROWS, adapter.getCount());
		// One header request and two footer requests.
		assertEquals(3, requests);

		// the short last page closed the footer: neither a pull nor a started task asks again
		drag(300, 0);
		// The fourth drag did not fire the footer.
		assertEquals(2, footerPulls);
		refreshInfo.refresh = false;
		// A task started directly with refresh false does not fetch either: requests stays at 3
		// and the row count is unchanged.
		new PageTask(listView.getContext(), listView, refreshInfo, adapter).execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, requests);
		assertEquals(ROWS, adapter.getCount());

		// a reload starts over from the first page and opens the footer again
		drag(20, 320);
		assertEquals(10, adapter.getCount());
		drag(300, 0);
		assertEquals(20, adapter.getCount());
		assertEquals(5, requests);
	}
}
