// Stand-in for UnionPay's UPPayAssistEx (billing; not served here). startPay answers unpaid: the
// calling activity's onActivityResult receives (on the main thread) an Intent whose "pay_result"
// is "cancel". Only test code may set PAID_FOR_TESTS to get "success" (without "result_data").
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UPPayAssistEx {

    /** Test-only switch: true makes the payment answer success. Never set by the app. */
    public static volatile boolean PAID_FOR_TESTS = false;

    /** Request code the result is delivered under. */
    public static final int REQUEST_CODE = 10;

    /**
     * Returns 0 (plugin present). serverMode "00" is production, "01" the test server; neither is
     * contacted.
     */
    public static int startPay(final Activity activity, String spId, String sysProvider,
            String orderInfo, String serverMode) {
        final Intent data = new Intent();
        data.putExtra("pay_result", PAID_FOR_TESTS ? "success" : "cancel");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, data);
            }
        });
        return 0;
    }

    private static void deliver(Activity activity, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class,
                        Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
