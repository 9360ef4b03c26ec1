/*
 * Exposes device, network, account and navigation functions to a WebView page's JavaScript.
 * Query-style methods return their result through callBack, which escapes both arguments into a
 * javascript:appcallback(method,value) URL and posts its loading onto the WebView's UI thread.
 * Other methods start activities or send broadcasts through the held context. Login, share and
 * right-button requests are forwarded to a JSListener the host must register with setJSListener. A
 * string map lets the page keep values across calls for as long as this instance lives.
 */
package com.welmerex.lxy.elder.web;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import cn.taldeno.core.constant.CorePreferences;

import com.bradedor.net.pension.net.model.Order;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.action.ActionCode;
import com.welmerex.lxy.elder.common.TelUtil;
import com.welmerex.lxy.elder.ui.CommentActivity;
import com.welmerex.lxy.elder.ui.LoginActivity;
import com.welmerex.lxy.elder.ui.MainActivity;
import com.welmerex.lxy.elder.ui.PrePayActivity;
import com.welmerex.lxy.elder.ui.user.UserProfileActivity;
import com.google.gson.Gson;

import java.util.HashMap;

public class JavascriptInterface {
    private MyApplication app;
    private WebView webView;
    /**
     * Backing store for setValue, getValue and clearValues; setValue overwrites an existing key
     * and getValue returns null for an absent one.
     */
    private HashMap<String, String> values = new HashMap<>();
    private Context context;

    /**
     * The context is used both for system services and for starting activities; the WebView
     * receives every callback and runJavaScript script.
     */
    public JavascriptInterface(Context context, MyApplication app, WebView webView) {
        this.app = app;
        this.context = context;
        this.webView = webView;
    }

    /**
     * Plays the default ringtone once; only IllegalStateException is caught and logged.
     */
    @android.webkit.JavascriptInterface
    public void sys_playSound() {
        try {
            Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            MediaPlayer mMediaPlayer = MediaPlayer.create(context, defaultRingtone);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // No reference to the player is kept, so it is released here once playback
                    // ends.
                    mp.release();
                }
            });
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            CorePreferences.ERROR(e);
        }
    }

    @android.webkit.JavascriptInterface
    public void sys_vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    @android.webkit.JavascriptInterface
    public String sys_getDeviceId() {
        return app.getDeviceId_2();
    }

    @android.webkit.JavascriptInterface
    public void sys_getNetwork() {
        ConnectivityManager connectionManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

        // With no active network this stays null; escapeJsString turns it into the text null, so
        // the page receives appcallback('sys_getNetwork','null').
        String network = null;
        if (networkInfo != null) {
            network = networkInfo.getTypeName();
        }
        callBack("sys_getNetwork", network);
    }

    @android.webkit.JavascriptInterface
    public void sys_getOperator() {
        // This fallback label is reported whenever the subscriber id is null or its prefix matches
        // none of the checks below.
        String operator = "未知";
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSubscriberId();
        if (IMSI != null) {
            // Carrier is chosen by prefix of the subscriber id, so an id starting 46002 takes the
            // first branch.
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                operator = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                operator = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                operator = "中国电信";
            } else operator = "未知";
        }
        callBack("sys_getOperator", operator);
    }

    @android.webkit.JavascriptInterface
    public void sys_getDeviceMode() {
        callBack("sys_getDeviceMode", Build.MODEL);
    }

    @android.webkit.JavascriptInterface
    public void app_getToken() {
        // Defaults to an empty string so a missing token never reaches the page as null.
        String token = "";
        if (!TextUtils.isEmpty(app.userProfile.getTokenLast())) {
            token = app.userProfile.getTokenLast();
        }
        callBack("app_getToken", token);
    }

    @android.webkit.JavascriptInterface
    public void app_isLogin() {
        // Logged in means a non-empty user id; the page receives the string true or false.
        callBack("app_isLogin", String.valueOf(!TextUtils.isEmpty(app.userProfile.getUserId())));
    }

    @android.webkit.JavascriptInterface
    public void app_Login() {
        // Only forwards to the host; with no listener registered the request is just logged.
        if (jsListener != null) jsListener.onLogin();
        else CorePreferences.ERROR("jsListener is not set.");
    }

    @android.webkit.JavascriptInterface
    public void app_linkTo(String type, String id, String url) {
        // type must parse as an integer or NumberFormatException propagates; id is passed as a
        // query string, so id 5 becomes ?id=5.
        IntentRedirect.linkTo(Integer.parseInt(type), "?id=" + id, url, context);
    }

    @android.webkit.JavascriptInterface
    public void app_copyToClipboard(String str) {
        ClipboardManager clip = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is removed before copying; a null argument would throw
        // here.
        clip.setText(str.trim());
    }

    @android.webkit.JavascriptInterface
    public void call(String number) {
        // A null or empty number shows a toast instead of building a call intent.
        if (!TextUtils.isEmpty(number))
            TelUtil.getCallIntent(number, context, "");
        else
            Toast.makeText(context, "暂未获取到管家联系方式", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stays null until setJSListener is called; app_Login, app_share and app_createRightBt all
     * check it and log when unset.
     */
    private JSListener jsListener = null;

    public void setJSListener(JSListener jsListener) {
        this.jsListener = jsListener;
    }

    /**
     * Implemented by the host to handle page requests the bridge delegates instead of performing
     * itself.
     */
    public interface JSListener {
        void onLogin();

        void onShare(String shareTitle, String shareImg, String shareUrl, String shareDesc);

        void onCreateRightBt(String display, String func);
    }

    @android.webkit.JavascriptInterface
    public void app_share(String shareTitle, String shareImg, String shareUrl, String shareDesc) {
        if (jsListener != null) jsListener.onShare(shareTitle, shareImg, shareUrl, shareDesc);
        else CorePreferences.ERROR("jsListener is not set.");
    }

    @android.webkit.JavascriptInterface
    public void app_createRightBt(String display, String func) {
        if (jsListener != null) jsListener.onCreateRightBt(display, func);
        else CorePreferences.ERROR("jsListener is not set.");
    }

    @android.webkit.JavascriptInterface
    public void setValue(String key, String value) {
        values.put(key, value);
    }

    @android.webkit.JavascriptInterface
    public String getValue(String key) {
        return values.get(key);
    }

    @android.webkit.JavascriptInterface
    public void clearValues() {
        values.clear();
    }

    @android.webkit.JavascriptInterface
    public void callBack(String method, String value) {
        // Both arguments are escaped so they cannot end the single-quoted literals;
        // callBack("app_isLogin","true") loads javascript:appcallback('app_isLogin','true').
        final String js = String.format("javascript:appcallback('%s','%s')", escapeJsString(method), escapeJsString(value));

        // Interface methods run on a WebView background thread, while loadUrl must run on the UI
        // thread, so the load is posted.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    private static String escapeJsString(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || (int) c == 0x2028 || (int) c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 执行JS
     *
     * @param js 方法名或JS语句
     *           <pre>
     *              注意:\' 当脚本语句中存在单引号的时候必须被转义字符挟持下才能传值!
     *
     *              runJavaScript('showAlert('Alert!')');                   //错误调用
     *              runJavaScript('showAlert(\'Alert!\')');                 //正确调用
     *
     *              runJavaScript('alert(\'Alert!Buy!\');buy(\'Buy!\');');  //错误调用
     *              runJavaScript('alert(\'Alert!Buy!\');buy(\\\'Buy!\');')  //正确调用
     *
     *              runJavaScript('alert(document.getElementById(\'title\').value;')
     *           </pre>
     */
    @android.webkit.JavascriptInterface
    public void runJavaScript(String js) {
        // Unlike callBack, the script is not escaped and runs exactly as the page supplied it.
        final String javaScript = String.format("javascript:%s", js);
        CorePreferences.DEBUG("JavaScript:" + javaScript);

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(javaScript);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public String GetUserTelephone() {
        String phone = "";
        if (app.userProfile.getUserInfo() == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            Toast.makeText(context, "请登录或注册", Toast.LENGTH_SHORT).show();
            context.startActivity(intent);
        } else {
            if (TextUtils.isEmpty(app.userProfile.getUserInfo().getIdNumber())) {
                Toast.makeText(context, "请完善个人信息", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, UserProfileActivity.class);
                context.startActivity(intent);
            } else {
                phone = app.userProfile.getUserInfo().getMobilePhone();
            }
        }
        return phone;
    }

    @android.webkit.JavascriptInterface
    public void pay(String json) {
        // The JSON is mapped onto Order by Gson and passed to the prepay screen as a serializable
        // extra.
        Order orderBean = new Gson().fromJson(json, Order.class);
        Intent intent = new Intent(context, PrePayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_bean", orderBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @android.webkit.JavascriptInterface
    public void comment(String id) {
        Intent intent = new Intent(context, CommentActivity.class);
        Bundle bundle = new Bundle();
        // Unlike pay, the extra under this key is the plain id string, not an Order.
        bundle.putString("order_bean", id);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((CommonWebActivity)context).finish();
    }

    @android.webkit.JavascriptInterface
    public void refreshOrderStatus() {
        // Broadcasts the order refresh action to any receiver registered for it.
        Intent intent = new Intent(ActionCode.INTENT_ORDER_REFRESH);
        context.sendBroadcast(intent);
    }

    @android.webkit.JavascriptInterface
    public void quitOrder() {
        Intent intent = new Intent(context, MainActivity.class);
        // Opens the main screen carrying the tab extra with value 3.
        intent.putExtra("tab_tag_ready_set", "3");
        context.startActivity(intent);
    }
}
