/*
 * Every public method funnels into show. show builds a Dialog in the dialog style from the given
 * layout, fills its title, message and two buttons, and wires both buttons to the listener. The
 * int overloads turn string resource ids into text through the context first. Each layout used
 * must contain the four view ids that show looks up. Only a forced upgrade turns cancelable off;
 * the plain and call dialogs always pass true.
 */
package com.welmerex.lxy.elder.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.taldeno.core.inter.ConfirmDialogListener;

import com.welmerex.lxy.elder.R;

/**
 * Two-button confirm dialogs. A button press calls the listener with the dialog, then closes it.
 * An empty title hides the title row; an empty button text hides that button.
 */
public class CustomDialogUtil {

    /**
     * Every id is resolved to a string before delegating, so both buttons show unless a resolved
     * string is empty.
     */
    public static void showCustomDialog(Context context, int title, int msg, int ok, int cancel,
                                          ConfirmDialogListener listener) {
        showCustomDialog(context, context.getString(title), context.getString(msg),
                context.getString(ok), context.getString(cancel), listener);
    }

    public static void showCustomDialog(Context context, String title, String msg, String ok,
                                          String cancel, ConfirmDialogListener listener) {
        show(context, R.layout.dialog_custom_confirm, title, msg, ok, cancel, true, listener);
    }

    /**
     * Same as showCustomDialog, with the number in the large call layout.
     */
    public static void showTelDialog(Context context, String title, String msg, String ok,
                                     String cancel, ConfirmDialogListener listener) {
        show(context, R.layout.dialog_tel_confirm, title, msg, ok, cancel, true, listener);
    }

    /**
     * Release notes with confirm and cancel. A forced upgrade has no cancel button and cannot be
     * dismissed with back or a touch outside.
     */
    public static void showUpgradeDialog(Context context, boolean force, int title, CharSequence notes,
                                         int ok, int cancel, ConfirmDialogListener listener) {
        // With force set, cancel becomes null, which setText hides, and cancelable becomes false,
        // so the confirm button is the only way out.
        show(context, R.layout.dialog_custom_confirm, context.getString(title), notes,
                context.getString(ok), force ? null : context.getString(cancel), !force, listener);
    }

    private static void show(Context context, int layout, CharSequence title, CharSequence msg,
                             CharSequence ok, CharSequence cancel, boolean cancelable,
                             final ConfirmDialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(layout);
        // Dismissal by the back key and by a touch outside both follow the same flag.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // The lookups come after setContentView, because the views exist only once the layout is
        // inflated into the dialog.
        TextView titleView = dialog.findViewById(R.id.dialog_title);
        TextView msgView = dialog.findViewById(R.id.dialog_message);
        TextView okView = dialog.findViewById(R.id.dialog_ok);
        TextView cancelView = dialog.findViewById(R.id.dialog_cancel);
        setText(titleView, title);
        setText(msgView, msg);
        setText(okView, ok);
        setText(cancelView, cancel);
        // The listener runs before dismiss, so it gets the dialog while it is still showing; with
        // a null listener the button just closes it.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositive(dialog);
                }
                dialog.dismiss();
            }
        });
        // A hidden cancel button cannot be pressed, so onNegative never runs for a forced upgrade.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegative(dialog);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one hides the view; a non-empty text
     * makes the view visible again.
     */
    private static void setText(TextView view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
