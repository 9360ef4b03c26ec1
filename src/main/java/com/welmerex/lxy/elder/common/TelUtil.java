/*
 * Shows a confirmation dialog with a formatted phone number and places the call when the user
 * confirms; a separate helper opens an SMS composer. Numbers are kept in two forms: handleTel
 * turns separators into 转 for display, and filterTel turns 转 back into commas and strips dashes,
 * spaces and extra numbers to build the tel: or smsto: URI. Each dialing path checks CALL_PHONE
 * first. When it is missing, the path asks for it through requestCallPermission instead of
 * dialing, so the user must confirm again after granting it. The overloads differ in dialog title,
 * dialog type and whether a caller's listener is forwarded.
 */
package com.welmerex.lxy.elder.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.taldeno.core.inter.ConfirmDialogListener;

import com.welmerex.lxy.elder.R;

public class TelUtil {
    /**
     * 展示对话框
     *
     * @param mobile
     * @param context
     * @param info
     */
    public static void getCallIntent(String mobile, final Context context, String info) {
        // Delegates with a null dialogContent. The dialog title here is always the fixed
        // call-dialog string.
        getCallIntent(mobile, context, info, null);
    }

    /**
     * 展示对话框
     *
     * @param mobile
     * @param context
     * @param info
     */
    public static void getCallIntent(final String mobile, final Context context,
                                     String info, String dialogContent) {
        // The dialog body shows handleTel's display form. The number that is dialed is rebuilt
        // from the raw mobile with filterTel when the user confirms.
        CustomDialogUtil.showCustomDialog(context,
                context.getString(R.string.text_call_dialog_title), handleTel(mobile),
                context.getString(R.string.text_make_call_confirm),
                context.getString(R.string.text_apply_cancel),
                new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        try {
                            String tel = "tel:";
                            // A null mobile leaves a bare tel: URI, because filterTel would throw
                            // on null.
                            if (mobile != null) {
                                tel += TelUtil.filterTel(mobile);
                            }
                            Uri uri = Uri.parse(tel);
                            Intent it = new Intent(Intent.ACTION_CALL, uri);
                            it.addCategory(Intent.CATEGORY_DEFAULT);
                            // ACTION_CALL needs CALL_PHONE. Without that grant it is asked for and
                            // the user confirms the call again.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                context.startActivity(it);
                            } else {
                                requestCallPermission(context);
                            }
                        } catch (Exception ex) {
                            // Exceptions while building or starting the call intent are only
                            // logged, so a failure shows the user nothing.
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
    }

    /**
     * 跳转到短信
     *
     * @param mobile
     * @param context
     */
    public static void getMessageIntent(String mobile, Context context, String info) {
        try {
            // There is no confirmation dialog or permission check here, since ACTION_SENDTO only
            // opens a composer and needs no CALL_PHONE. The message body starts empty.
            String tel = "smsto:";
            if (mobile != null) {
                tel += filterTel(mobile);
            }
            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(tel));
            it.putExtra("sms_body", "");
            // Throws ActivityNotFoundException if nothing handles smsto:, and the catch only logs
            // it.
            context.startActivity(it);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 展示新房对话框
     *
     * @param mobile
     * @param context
     */
    public static void getCallIntentNewHouse(final String mobile, String title, final Context context,
                                             String dialogContent) {
        // Uses showTelDialog with a caller-supplied title. Unlike the first dialog overload, there
        // is no try/catch around starting the call here.
        CustomDialogUtil.showTelDialog(context,
                title, handleTel(mobile),
                context.getString(R.string.text_make_call_confirm),
                context.getString(R.string.text_apply_cancel),
                new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        String tel = "tel:";
                        if (mobile != null) {
                            tel += TelUtil.filterTel(mobile);
                        }
                        Uri uri = Uri.parse(tel);
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        it.addCategory(Intent.CATEGORY_DEFAULT);
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            context.startActivity(it);
                        } else {
                            requestCallPermission(context);
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
    }

    /**
     * 打电话
     *
     * @param mobile
     * @param info
     * @param context
     */
    public static void getCallIntent(final String mobile, int info, final Context context, String dialogContent) {
        // Resolves the string resource used as the title and forwards no listener.
        getCallIntent(mobile, context.getString(info), context, dialogContent, null);
    }

    /**
     * 打电话
     *
     * @param mobile
     * @param info
     * @param context
     */
    public static void getCallIntent(final String mobile, String info, final Context context, String dialogContent,
                                     final ConfirmDialogListener listener) {
        // The info argument becomes the dialog title.
        CustomDialogUtil.showCustomDialog(context, info, handleTel(mobile),
                context.getString(R.string.text_make_call_confirm),
                context.getString(R.string.text_apply_cancel),
                new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        String tel = "tel:";
                        if (mobile != null) {
                            tel += TelUtil.filterTel(mobile);
                        }
                        Uri uri = Uri.parse(tel);
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        it.addCategory(Intent.CATEGORY_DEFAULT);
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            context.startActivity(it);
                            // The caller's onPositive fires only after the call was actually
                            // started. Without the permission, neither callback fires.
                            if (listener != null) {
                                listener.onPositive(dialog);
                            }
                        } else {
                            requestCallPermission(context);
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        // Cancel is forwarded whenever a listener was passed, independent of the
                        // permission state.
                        if (listener != null) {
                            listener.onNegative(dialog);
                        }
                    }
                });
    }

    /**
     * Nothing else asks for CALL_PHONE, so a call confirmed without it asks here.
     */
    private static void requestCallPermission(Context context) {
        // requestPermissions needs an Activity. From any other Context no request is made and the
        // call does not happen. The request code is 0.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    public static String handleTel(String mobile) {
        String new_mobile;
        // Builds the display form. Null or empty input and the two listed literal texts all map to
        // the fixed string 4008.
        if (TextUtils.isEmpty(mobile) || "暂无".equals(mobile) || "待定".equals(mobile)) {
            new_mobile = "4008";
        } else {
            // Double separators are checked first so that a pair collapses to one 转: "010,,123"
            // gives "010转123", where the single-comma branch would give "010转转123". Only the first
            // matching kind is replaced, so "010,123 4" becomes "010转123 4" and keeps its space.
            if (mobile.contains(",,")) {
                new_mobile = mobile.replace(",,", "转");
            } else if (mobile.contains(",")) {
                new_mobile = mobile.replace(",", "转");
            } else if (mobile.contains("  ")) {
                new_mobile = mobile.replace("  ", "转");
            } else if (mobile.contains(" ")) {
                new_mobile = mobile.replace(" ", "转");
            } else {
                new_mobile = mobile;
            }
        }
        return new_mobile;
    }

    /**
     * 过滤掉多余信息：“转”换成拨号停顿符，去掉“-”和空格，多个号码只取第一个
     *
     * @param strTel
     * @return java.lang.String
     */
    public static String filterTel(String strTel) {
        String tmp;
        // Unlike handleTel, this does not handle null, which would throw at replace, so callers
        // check for null first. Empty input and the two literal texts give 4008.
        if ("".equals(strTel) || "暂无".equals(strTel) || "待定".equals(strTel)) {
            tmp = "4008";
        } else {
            // Reverses handleTel's display form: "010转123" becomes "010,,123".
            tmp = strTel.replace("转", ",,");
            tmp = tmp.replace("-", "");
            tmp = tmp.replace(" ", "");
            // For example, "010-1234 5678/139" loses its dash and space to become
            // "01012345678/139", and the split then keeps "01012345678".
            if (tmp.contains("/")) {
                String[] split = tmp.split("/");
                tmp = split[0];
            }
        }
        return tmp;
    }
}
