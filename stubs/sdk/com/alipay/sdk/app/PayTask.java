// Stand-in for Alipay's PayTask (billing; not served here). payV2 answers unpaid: the map says the
// user cancelled (resultStatus "6001"). Only test code may set PAID_FOR_TESTS to get "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Test-only switch: true makes payV2 answer paid. Never set by the app. */
    public static volatile boolean PAID_FOR_TESTS = false;

    public PayTask(Activity activity) {
    }

    /**
     * Called off the main thread, like the real one. Keys: resultStatus, result, memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (PAID_FOR_TESTS) {
            result.put("resultStatus", "9000");
            result.put("result", "{}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }
}
