/*
 * initView sets up the WebView, its clients and the JavaScript bridge, then initData loads the
 * page the caller gave. The bridge reports login, share and right-button requests back through
 * JSListener, and share and button requests are posted to the main thread before they touch views.
 * rightFunc is stored by the button request and run by a tap on the button; it is the only state
 * those paths share. onDestroy detaches the bridge and destroys the WebView.
 */
package com.welmerex.lxy.elder.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.tool.ShareOperation;
import com.welmerex.lxy.elder.ui.LoginActivity;

/**
 * In-app H5 page. Loads the "url" extra with JavaScript on and the app bridge (JavascriptInterface)
 * added under the name "android". The page title becomes the screen title; back goes back in the
 * page history first.
 */
public class CommonWebActivity extends BaseCommonActivity implements View.OnClickListener,
        JavascriptInterface.JSListener {

    /**
     * An empty or missing value closes the screen before anything loads.
     */
    public static final String EXTRA_URL = "url";
    public static final String JS_NAME = "android";

    private WebView webView;
    private TextView titleView;
    private TextView rightButton;
    private ProgressBar progressBar;
    private JavascriptInterface jsInterface;
    private String rightFunc;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_web);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        titleView = findViewById(R.id.title);
        rightButton = findViewById(R.id.right_button);
        rightButton.setOnClickListener(this);
        progressBar = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web addresses stay in the WebView, since false lets it load them. Other schemes
                // go to whatever app handles them, and returning true stops the WebView from
                // loading them even when no app is found.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again when a later load reports less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        jsInterface = new JavascriptInterface(this, (MyApplication) mApplication, webView);
        // The listener is set before the bridge is exposed to pages.
        jsInterface.setJSListener(this);
        webView.addJavascriptInterface(jsInterface, JS_NAME);
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            goBack();
        } else if (id == R.id.right_button && !TextUtils.isEmpty(rightFunc)) {
            // A bare function name gets "()" appended: "save" runs javascript:save(), while
            // "save(1)" runs as given.
            webView.loadUrl("javascript:" + (rightFunc.contains("(") ? rightFunc : rightFunc + "()"));
        }
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Does the same as goBack for the hardware key; on the first page the key falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void onShare(final String shareTitle, final String shareImg, final String shareUrl,
                        final String shareDesc) {
        // Runs on the main thread whatever thread the bridge calls from, because the share works
        // with views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareOperation.shareMessageDirect(CommonWebActivity.this, webView, shareTitle, shareDesc,
                        shareImg, shareUrl, (MyApplication) mApplication, null);
            }
        });
    }

    @Override
    public void onCreateRightBt(final String display, final String func) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty display hides the button but still stores func, and onClick also skips
                // an empty func.
                rightFunc = func;
                rightButton.setText(display);
                rightButton.setVisibility(TextUtils.isEmpty(display) ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The bridge name is removed before the WebView is destroyed, and both happen before
        // super.onDestroy.
        if (webView != null) {
            webView.removeJavascriptInterface(JS_NAME);
            webView.destroy();
        }
        super.onDestroy();
    }
}
