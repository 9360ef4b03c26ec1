/*
 * Turns JPush broadcasts into stored records, in-app broadcasts and system notifications.
 * onReceive sends a received custom message to onMessage and an opened notification to onOpened.
 * onMessage builds a PendingIntent that sends ACTION_NOTIFICATION_OPENED back to this same
 * receiver, carrying the message id and the extra JSON, so a tap on the notification arrives in
 * onOpened. Both handlers use pageUrl to turn the extra JSON into a target page. The message id is
 * the key that ties together the stored record, the notification and the later read mark.
 */
package com.welmerex.lxy.elder.jpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.taldeno.core.bean.NotificationDataRec;

import com.bradedor.net.pension.net.url.Links;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.action.ActionCode;
import com.welmerex.lxy.elder.fragment.message.MessageFragment;
import com.welmerex.lxy.elder.ui.MockActivity;

import org.json.JSONObject;

/**
 * Receives JPush's broadcasts. A custom message is kept in the app's push records, announced to
 * the running app (ActionCode.INTENT_ACTION_PUSH_MSG) and shown as a notification; tapping it marks
 * the record read and opens the message's page: its order or trip (resourceType 2 / 3 with
 * resourceId in the message's extra JSON, as in the message centre) or else the message centre.
 * While push is switched off nothing is kept or shown.
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    private static final String CHANNEL_ID = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast without extras carries no message and is ignored.
        if (bundle == null) {
            return;
        }
        String action = intent.getAction();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            onMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            onOpened(context, bundle);
        }
    }

    /**
     * Push counts as off when JPush itself is stopped or the loaded profile turns notifications
     * off. While no profile is loaded, only JPush's own state decides.
     */
    private boolean isPushOff(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        return JPushInterface.isPushStopped(context)
                || (app.appProfile != null && !app.appProfile.isEnablePushNotification());
    }

    private void onMessage(Context context, Bundle bundle) {
        if (isPushOff(context)) {
            return;
        }
        String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // A message without an id gets the current time in milliseconds as its id. That way it
        // still has a key for its record, its notification id and its request code.
        if (TextUtils.isEmpty(msgId)) {
            msgId = String.valueOf(System.currentTimeMillis());
        }
        if (TextUtils.isEmpty(title)) {
            // The app name stands in for a missing title, both in the stored record and on the
            // notification.
            title = context.getString(R.string.app_name);
        }

        MyApplication app = (MyApplication) context.getApplicationContext();
        // The record keeps the page URL already resolved from the extra, so the stored entry and a
        // tap on the notification lead to the same page.
        app.addNotificationDataRecRec(new NotificationDataRec(msgId, title, message,
                pageUrl(extra), 0, app.getCityName()));
        Intent pushMsg = new Intent(ActionCode.INTENT_ACTION_PUSH_MSG);
        // setPackage limits the broadcast to receivers inside this app.
        pushMsg.setPackage(context.getPackageName());
        context.sendBroadcast(pushMsg);

        // The explicit component makes the tap come back to this receiver rather than to JPush's
        // default handling.
        Intent open = new Intent(context, JPushReceiver.class);
        open.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
        open.putExtra(JPushInterface.EXTRA_MSG_ID, msgId);
        open.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. FLAG_IMMUTABLE exists from API 23, and a mutability flag is required when
        // targeting API 31 or later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the id's hash, so each message gets its own PendingIntent. Two ids
        // with equal hashes would share one, and the later extras would win.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, msgId.hashCode(), open, flags);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O. Creating a channel whose id already exists
        // is allowed, so the call runs for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.text_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // The notification id is the same hash, so a message that arrives again with the same id
        // replaces its earlier notification instead of adding a second one.
        manager.notify(msgId.hashCode(), builder.build());
    }

    private void onOpened(Context context, Bundle bundle) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // The id here is the one onMessage put into the PendingIntent, so the read mark hits the
        // record stored for that message.
        app.markNotificationIsAlreadyRead(bundle.getString(JPushInterface.EXTRA_MSG_ID));
        String url = pageUrl(bundle.getString(JPushInterface.EXTRA_EXTRA));
        if (!TextUtils.isEmpty(url)) {
            IntentRedirect.linkTo(IntentRedirect.TYPE_WEB, "", url, context);
        } else {
            // With no page to open, the message centre is shown. FLAG_ACTIVITY_NEW_TASK is needed
            // because a receiver's context is not an activity.
            Intent intent = MockActivity.genIntent(MessageFragment.class, null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The page a message points at: its order (resourceType 2) or trip (3) page, else "".
     */
    static String pageUrl(String extra) {
        // The result is "" for an empty extra, a missing resourceId, an unknown type or bad JSON.
        // For example, {"resourceType":2,"resourceId":"42"} gives HTTP_ORDER_DETAIL_URL +
        // "?id=42".
        if (TextUtils.isEmpty(extra)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(extra);
            String resourceId = json.optString("resourceId");
            if (TextUtils.isEmpty(resourceId)) {
                return "";
            }
            // optInt gives 0 when the key is missing or not numeric, and 0 matches neither branch.
            int resourceType = json.optInt("resourceType");
            if (resourceType == 2) {
                return Links.HTTP_ORDER_DETAIL_URL + "?id=" + resourceId;
            } else if (resourceType == 3) {
                return Links.HTTP_TRIP_URL + "?id=" + resourceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
