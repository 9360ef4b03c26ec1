package com.welmerex.lxy.elder.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.welmerex.lxy.elder.R;

/**
 * Modal loading dialog: a spinner over a short text. setResId changes the text, also while the
 * dialog is showing; the text stays for later shows.
 */
public class CustomProgressDialog extends Dialog {

    private int resId;
    private TextView loadingText;

    public CustomProgressDialog(Context context) {
        this(context, R.style.dialog);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        loadingText = findViewById(R.id.loading_text);
        showText();
    }

    public void setResId(int resId) {
        this.resId = resId;
        showText();
    }

    private void showText() {
        if (loadingText != null) {
            if (resId != 0) {
                loadingText.setText(resId);
            } else {
                loadingText.setText("");
            }
        }
    }
}
