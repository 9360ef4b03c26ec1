package com.welmerex.lxy.elder.person;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.ui.MockActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.*;

/** What the person-area screen tests share: opening screens, reading list rows, confirm dialogs. */
final class Screens {

    private Screens() {
    }

    /** Opens a copy of the intent, so the caller's (as the app started it) stays unchanged. */
    static MockActivity host(Intent intent) {
        return open(MockActivity.class, intent);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent == null ? null : new Intent(intent)).setup().get();
    }

    /** The class an intent opens: its activity, or the fragment a MockActivity intent names. */
    static String target(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return intent.getData().getPath().replace("/", "");
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static ListView list(Activity activity, int id) {
        return list(activity.findViewById(id));
    }

    static ListView list(View pullList) {
        return ((PullToRefreshListView) pullList).getActualListView();
    }

    /** Rows of data (without the pull list's header and footer). */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Lays the list out and returns the row view of data row position. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    static void click(ListView list, int position) {
        list.performItemClick(row(list, position), list.getHeaderViewsCount() + position, 0);
    }

    /** Presses the confirm (or cancel) button of the latest CustomDialogUtil dialog. */
    static void answer(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ok ? R.id.dialog_ok : R.id.dialog_cancel).performClick();
    }

    static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
    }
}
