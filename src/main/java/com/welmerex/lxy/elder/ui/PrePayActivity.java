/*
 * Lets the user pay for one order and then hands the outcome to PayResultActivity. The Order comes
 * in as a serialized extra and fills the summary views. Three checkboxes are kept mutually
 * exclusive by their listeners and by the row clicks. Confirming with the first or second option
 * posts orderGuid and payWay to queryPay. The first option's tn goes through mUnionHandler to
 * UPPayAssistEx.startPay, and its outcome returns in onActivityResult, which calls verify or
 * queryPayResult. The second option's orderInfo goes to aliPay, whose PayTask result comes back on
 * mHandler. The third option opens IntimateAccountActivity instead. Most routes share payInfo,
 * verifyResult, payResult and the progress dialog, and they end in jumpToPayResult.
 */
package com.welmerex.lxy.elder.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.TimeUtil;

import com.alipay.sdk.app.PayTask;
import com.bradedor.net.pension.net.model.Order;
import com.bradedor.net.pension.net.model.PayBean;
import com.bradedor.net.pension.net.model.PayRoot;
import com.bradedor.net.pension.net.model.QueryTnRoot;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.ui.alipay.AuthResult;
import com.welmerex.lxy.elder.ui.alipay.PayResult;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.unionpay.UPPayAssistEx;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PrePayActivity extends BaseCommonActivity implements View.OnClickListener {
    public static final String LOG_TAG = "PrePayActivity";
    public static final String ORDER_ID = "order_id";
    /**
     * The caller must put an Order under this key, because preparedCreate calls getGuid on it
     * directly.
     */
    public static final String ORDER_BEAN = "order_bean";

    /**
     * One progress dialog serves every request: the code shows it before a call and the callbacks
     * dismiss it.
     */
    private CustomProgressDialog dialog;
    /**
     * Kept from a successful first-option response, so that queryPayResult can send its txnTime.
     */
    private PayBean payInfo;

    /**
     * Passed unchanged to UPPayAssistEx.startPay and to verify.
     */
    private String mMode = "00";
    private RelativeLayout unionpay_rl;
    private CheckBox unionPayCheck;
    private CheckBox aliCheck;
    private CheckBox wxCheck;
    private CheckBox proxyCheck;
    private SimpleDraweeView image;
    private TextView pro_title;
    private TextView order_amount;
    private TextView order_detail;
    /**
     * Sent as payWay. It is "1" for the first checkbox and "2" for the second, and it is not set
     * for the proxy checkbox.
     */
    private String paymentType;
    /**
     * Holds the last server verdict. If a response carries no verdict, the old value decides the
     * outcome text, and that value starts false.
     */
    private boolean verifyResult;
    /**
     * The outcome text that jumpToPayResult hands to the result screen.
     */
    private String payResult = "";
    private String txnTime;
    private static final int REQ_VIEW_ORDER_LIST_TO_LOGIN = 1001;

    /**
     * The order guid copied from prePayOrder. It is sent as orderGuid to queryPay, as orderId to
     * queryPayResult, and passed on to the result screen.
     */
    private static String orderId;
    private Order prePayOrder;

    private MyApplication mApp;
    /**
     * The payment result dialog. initData sets its title and button, and onActivityResult adds a
     * message for the "fail" case.
     */
    AlertDialog.Builder builder;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pre_pay);
        mApp = (MyApplication) mApplication;
        prePayOrder = (Order) getIntent().getSerializableExtra(ORDER_BEAN);
        orderId= prePayOrder.getGuid();
    }

    @Override
    protected void initView() {
        builder = new AlertDialog.Builder(this);
        dialog = new CustomProgressDialog(this, R.style.dialog);
        unionpay_rl = (RelativeLayout) findViewById(R.id.unionpay_rl);
        unionPayCheck = (CheckBox) findViewById(R.id.unionpay_checkbox_iv);
        aliCheck = (CheckBox) findViewById(R.id.alipay_checkbox_iv);
        proxyCheck = (CheckBox) findViewById(R.id.proxy_checkbox_iv);
        image = (SimpleDraweeView) findViewById(R.id.pro_img);
        pro_title = (TextView) findViewById(R.id.pro_title);
        order_amount = (TextView) findViewById(R.id.order_amount);
        order_detail = (TextView) findViewById(R.id.order_detail);

        if(prePayOrder!=null){
            // For example, amount 200, price 100 and peoNum 2 give "¥ 200" and " (¥ 100 * 2人)".
            image.setImageURI(Uri.parse(prePayOrder.getPicUrl()));
            pro_title.setText(String.valueOf(prePayOrder.getProTitle()));
            order_amount.setText("¥ " + String.valueOf(prePayOrder.getAmount()));
            order_detail.setText(" (¥ " + String.valueOf(prePayOrder.getPrice()) + " * "
                    + prePayOrder.getPeoNum() + "人)");
        }

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.unionpay_rl).setOnClickListener(this);
        findViewById(R.id.alipay_rl).setOnClickListener(this);
        findViewById(R.id.proxy_rl).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        // Checking one box unchecks the other two. Their listeners then get false and do nothing,
        // so the calls do not loop. Unchecking a box changes nothing else, so all three can end up
        // off, and confirm catches that case.
        unionPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unionPayCheck.setChecked(true);
                    aliCheck.setChecked(false);
                    proxyCheck.setChecked(false);
                }

            }
        });
        aliCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unionPayCheck.setChecked(false);
                    aliCheck.setChecked(true);
                    proxyCheck.setChecked(false);
                }
            }
        });
        proxyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unionPayCheck.setChecked(false);
                    aliCheck.setChecked(false);
                    proxyCheck.setChecked(true);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Only the "fail" branch of onActivityResult shows this dialog.
        builder.setTitle("支付结果通知");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // mUnionHandler is assigned only here, and the first option's onNext needs it to forward
        // the tn.
        mUnionHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null or empty tn shows a separate error dialog instead of starting the SDK.
                if (msg.obj == null || ((String) msg.obj).length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PrePayActivity.this);
                    builder.setTitle("错误提示");
                    builder.setMessage("网络连接失败,请重试!");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    String tn = "";
                    tn = (String) msg.obj;
                    // Starts the payment SDK with the tn and mMode. The outcome is handled in
                    // onActivityResult through its "pay_result" extra.
                    UPPayAssistEx.startPay(PrePayActivity.this, null, null, tn, mMode);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.unionpay_rl:
                unionPayCheck.setChecked(true);
                aliCheck.setChecked(false);
                proxyCheck.setChecked(false);
                break;
            case R.id.alipay_rl:
                unionPayCheck.setChecked(false);
                aliCheck.setChecked(true);
                proxyCheck.setChecked(false);
                break;
            case R.id.proxy_rl:
                unionPayCheck.setChecked(false);
                aliCheck.setChecked(false);
                proxyCheck.setChecked(true);
                break;
            case R.id.confirm_btn:
                txnTime = TimeUtil.getOrderTime(TimeUtil.getCurrentTime());
                // With nothing selected, only a toast appears and no request is sent.
                if (!aliCheck.isChecked() && !proxyCheck.isChecked() && !unionPayCheck.isChecked()) {
                    showToast("请选择支付方式");
                } else {
                    // The checks run first option, then second, then proxy. The listeners keep at
                    // most one box checked anyway.
                    if (unionPayCheck.isChecked()) {
                        paymentType = "1";
                    } else if (aliCheck.isChecked()) {
                        paymentType = "2";
                    } else if (proxyCheck.isChecked()) {
                        // The proxy option skips queryPay. It opens IntimateAccountActivity with
                        // daifu=true and the order guid under request code DAIFU, and returns at
                        // once.
                        Intent intent = new Intent(PrePayActivity.this, IntimateAccountActivity.class);
                        intent.putExtra("daifu",true);
                        intent.putExtra("order_id", prePayOrder.getGuid());
                        startActivityForResult(intent, DAIFU);
                        return;
                    }
                    // The request body is {"orderGuid": orderId, "payWay": paymentType}.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("orderGuid", orderId);
                        jsonObject.put("payWay", paymentType);
                    } catch (Exception e) {
                    }
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    // The dialog text is set once here, before whichever request shows the dialog.
                    dialog.setResId(R.string.text_get_tn);
                    if(unionPayCheck.isChecked()){
                        //  银联支付
                        dialog.show();
                        // Both options use the same queryPay call. This branch reads the tn from
                        // the response, and the next branch reads orderInfo.
                        mApp.getOkHttpApi().getService()
                                .queryPay(body)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<PayRoot>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showToast(R.string.text_get_tn_failed);
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onNext(PayRoot result) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        if (result != null) {
                                            // A usable answer needs code 1, non-null data and a
                                            // non-empty tn. Anything else falls through to a
                                            // toast.
                                            if (result.getCode() == 1 && result.getData() != null
                                                    && !TextUtils.isEmpty(result.getData().getTn())) {
                                                // The tn goes through mUnionHandler, which dismisses
                                                // the dialog and starts the SDK. The data is kept in
                                                // payInfo so that queryPayResult can later send its
                                                // txnTime.
                                                Message msg = mUnionHandler.obtainMessage();
                                                msg.obj = result.getData().getTn();
                                                mUnionHandler.sendMessage(msg);
                                                payInfo = result.getData();
                                            } else {
                                                // The server's message wins when present. Otherwise
                                                // a fixed failure string is shown.
                                                if (!TextUtils.isEmpty(result.getMsg())) {
                                                    showToast(result.getMsg());
                                                } else {
                                                    showToast(R.string.text_get_tn_failed);
                                                }
                                            }
                                        } else {
                                            showToast(R.string.text_get_tn_failed);
                                        }
                                    }
                                });
                    }else if(aliCheck.isChecked()){
                        // 支付宝支付
                        dialog.show();
                        mApp.getOkHttpApi().getService()
                                .queryPay(body)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<PayRoot>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showToast("请求异常");
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onNext(PayRoot result) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        if (result != null) {
                                            // With code 1 and non-null data, orderInfo goes
                                            // straight to aliPay, which runs the SDK off the main
                                            // thread.
                                            if (result.getCode() == 1 && result.getData() != null) {
                                                String orderInfo = result.getData().getOrderInfo();
                                                aliPay(orderInfo);
                                            } else {
                                                if (!TextUtils.isEmpty(result.getMsg())) {
                                                    showToast(result.getMsg());
                                                } else {
                                                    showToast("获取支付信息失败");
                                                }
                                            }
                                        } else {
                                            showToast("获取支付信息为空");
                                        }
                                    }
                                });
                    }

                }
                break;
        }
    }

    /**
     * The what value aliPay puts on its message, so that mHandler reads obj as the PayTask result
     * map.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The what value of the branch that reads obj as an authorization result map.
     */
    private static final int SDK_AUTH_FLAG = 2;

    private static final String TN_URL_01 = "http://101.231.204.84:8091/sim/getacptn";

    protected static final int ALIPAY = 1;
    protected static final int UNIONPAY = 2;
    protected static final int WECHATPAY = 0;
    /**
     * The request code for IntimateAccountActivity. onActivityResult checks it together with
     * RESULT_OK.
     */
    protected static final int DAIFU = 100;

    protected Handler mUnionHandler;

    /**
     * Created as a field initializer, so it is bound to the thread that builds the activity.
     * aliPay's worker thread posts here to get back onto that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Only resultStatus "9000" counts as success and moves on to the result
                    // screen. Any other status just shows a toast and leaves this screen open for
                    // another try.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PrePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        PrePayActivity.this.payResult = "支付成功！";
                        jumpToPayResult();
                    } else {
                        Toast.makeText(PrePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // Success needs both resultStatus "9000" and resultCode "200". Both toasts
                    // show the auth code.
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(PrePayActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PrePayActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }

        ;
    };

    /**
     * payV2 blocks while the SDK runs, so it runs on a new thread. The result map is posted to
     * mHandler with SDK_PAY_FLAG.
     */
    public void aliPay(final String orderInfo) {

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PrePayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // finish only schedules the close, so the method still goes on to the checks below.
        if (resultCode == RESULT_OK && requestCode == DAIFU) {
            finish();
        }
        if (data == null) {
            return;
        }
        // The handled values are "success", "fail" and "cancel", compared without regard to case.
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            // A success that carries result_data is checked by verify. A success without it is
            // looked up by order through queryPayResult.
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // getString throws JSONException when "sign" or "data" is missing. The catch
                    // then skips verify.
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    verify(resultJson.toString(), mMode);
                } catch (JSONException e) {
                }
            } else {
                queryPayResult();
            }
        } else if (str.equalsIgnoreCase("fail")) {
            // Only the "fail" case shows the dialog. "cancel" just records the text and stays on
            // this screen.
            payResult = "支付失败！";
            builder.setMessage(payResult);
            builder.setInverseBackgroundForced(true);
            builder.create().show();
        } else if (str.equalsIgnoreCase("cancel")) {
            payResult = "用户取消了支付";
        }
    }

    int startpay(Activity act, String tn, int serverIdentifier) {
        return 0;
    }

    /**
     * Posts the SDK's result JSON to verifyPayResult. A "true" verdict broadcasts an order
     * refresh. Each non-null response ends in jumpToPayResult, and a failed call falls back to
     * queryPayResult.
     */
    private void verify(String resultJson, final String mode) {
        dialog.setResId(R.string.text_verify_pay_result);
        dialog.show();
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                resultJson);
        mApp.getOkHttpApi().getCommonService()
                .verifyPayResult(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QueryTnRoot>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        queryPayResult();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(QueryTnRoot result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (result != null) {
                            if (result.getCode() == 1 && result.getData() != null
                                    && !TextUtils.isEmpty(result.getData().getResult())) {
                                if ("true".equals(result.getData().getResult())) {
                                    // Broadcast so that receivers of this action can refresh their
                                    // order data.
                                    Intent intent = new Intent("com.welmerex__lxy_elder.intent.order_refresh");
                                    sendBroadcast(intent);
                                    verifyResult = true;
                                    showToast("支付成功！");
                                } else {
                                    verifyResult = false;
                                    showToast("支付失败！");
                                }
                            } else {
                                // With no verdict, verifyResult keeps its earlier value. On a
                                // first attempt that value is false, so the text becomes "支付失败！".
                                if (!TextUtils.isEmpty(result.getMsg())) {
                                    showToast(result.getMsg());
                                } else {
                                    showToast(R.string.text_verify_pay_failed);
                                }
                            }
                        } else {
                            // A null response hands over to queryPayResult, which opens the
                            // result screen itself.
                            queryPayResult();
                            showToast(R.string.text_verify_pay_failed);
                            return;
                        }

                        if (verifyResult) {
                            payResult = "支付成功！";
                        } else {
                            payResult = "支付失败！";
                        }
                        jumpToPayResult();
                    }
                });
    }

    /**
     * Asks the server for the order's payment status by orderId, adding txnTime only when payInfo
     * was stored. Unlike onNext, onError only resets verifyResult and does not leave this screen.
     */
    public void queryPayResult() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);
            if (payInfo != null) {
                jsonObject.put("txnTime", payInfo.getTxnTime());
            }
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        mApp.getOkHttpApi().getCommonService()
                .queryPayResult(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QueryTnRoot>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        verifyResult = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(QueryTnRoot result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (result != null) {
                            if (result.getCode() == 1 && result.getData() != null
                                    && !TextUtils.isEmpty(result.getData().getResult())) {
                                // Only the exact string "true" counts as paid. Any other non-empty
                                // result counts as failure.
                                if ("true".equals(result.getData().getResult())) {
                                    Intent intent = new Intent("com.welmerex__lxy_elder.intent.order_refresh");
                                    sendBroadcast(intent);
                                    verifyResult = true;
                                } else {
                                    verifyResult = false;
                                }
                            } else {
                                if (!TextUtils.isEmpty(result.getMsg())) {
                                    showToast(result.getMsg());
                                } else {
                                    showToast(R.string.text_verify_pay_failed);
                                }
                            }
                        } else {
                            showToast(R.string.text_verify_pay_failed);
                        }

                        // Every onNext path reaches this point, so a response always leads to the
                        // result screen, even after an error toast.
                        if (verifyResult) {
                            payResult = "支付成功！";
                        } else {
                            payResult = "支付失败！";
                        }
                        jumpToPayResult();
                    }
                });
    }

    /**
     * Passes orderId under ORDER_ID and the outcome text under PAY_RESULT, the keys
     * PayResultActivity reads. It then finishes, so back from the result
     * screen skips this one.
     */
    public void jumpToPayResult() {
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        intent.putExtra(PayResultActivity.PAY_RESULT, payResult);
        startActivity(intent);
        finish();
    }

    /**
     * The back key finishes this screen and consumes the event, so the base class never receives
     * it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
