/*
 * Shows a share panel at the bottom of the screen and hands the chosen link to WeChat through the
 * app's shared IWXAPI. shareMessageDirect inflates the panel and wires all three buttons to one
 * listener. That listener closes the panel first and then calls shareToWeChat with the scene that
 * matches the button; cancel only closes the panel. shareToWeChat needs MyApplication.wxApi to be
 * set and WeChat to be installed, and otherwise shows a toast.
 */
package com.welmerex.lxy.elder.tool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;

/**
 * Share panel at the bottom of the screen: the link goes to a WeChat chat or to the WeChat
 * moments as a web page message with title and text.
 */
public class ShareOperation {

    public static void shareMessageDirect(final Activity activity, View anchor, final String title,
                                          final String text, String imageUrl, final String url,
                                          final MyApplication app, PopupWindow.OnDismissListener dismissListener) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A PopupWindow needs a background for outside taps and the back key to dismiss it on
        // older Android versions. A transparent one meets that without changing the look.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // The caller's dismiss listener runs on every way of closing: a button, an outside tap or
        // the back key.
        popup.setOnDismissListener(dismissListener);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                int id = v.getId();
                if (id == R.id.share_wechat) {
                    shareToWeChat(activity, SendMessageToWX.Req.WXSceneSession, title, text, url);
                } else if (id == R.id.share_moments) {
                    shareToWeChat(activity, SendMessageToWX.Req.WXSceneTimeline, title, text, url);
                }
            }
        };
        content.findViewById(R.id.share_wechat).setOnClickListener(listener);
        content.findViewById(R.id.share_moments).setOnClickListener(listener);
        content.findViewById(R.id.share_cancel).setOnClickListener(listener);
        // The anchor only supplies the window. The panel sits at the bottom edge across the full
        // width.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private static void shareToWeChat(Activity activity, int scene, String title, String text, String url) {
        IWXAPI api = MyApplication.wxApi;
        if (api == null || !api.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.text_share_no_wechat, Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction distinct, and WeChat echoes the
        // transaction back in its response.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // sendReq only hands the request over to WeChat; the outcome is not reported back to this
        // method.
        api.sendReq(req);
    }
}
