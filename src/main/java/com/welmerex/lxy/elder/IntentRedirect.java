package com.welmerex.lxy.elder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welmerex.lxy.elder.web.CommonWebActivity;

/**
 * Opens a link inside the app. Type 1 (the one every caller uses) is an H5 page: url plus the
 * query (for example "?id=12"; null or "" adds nothing) in CommonWebActivity.
 */
public class IntentRedirect {

    public static final int TYPE_WEB = 1;

    public static void linkTo(int type, String query, String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String link = TextUtils.isEmpty(query) ? url : url + query;
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra(CommonWebActivity.EXTRA_URL, link);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
