// Stand-in for the JPush SDK's CustomPushNotificationBuilder (not served here): records the
// notification layout and its view ids; the push stand-in shows no notifications.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

    public int statusBarDrawable;

    public int layoutIconDrawable;

    final int layoutId;

    final int iconId;

    final int titleId;

    final int textId;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId,
            int textId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }
}
